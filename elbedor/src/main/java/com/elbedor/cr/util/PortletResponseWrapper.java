/*
 * Exposes a portlet response to templates as a Resolvable whose only key, actionurl, creates a
 * fresh action URL on each lookup.
 */
package com.elbedor.cr.util;

import com.elbedor.api.lib.resolving.Resolvable;

import javax.portlet.MimeResponse;
import javax.portlet.PortletResponse;

/**
 * A portlet response for templates: "actionurl" gives a new action URL.
 */
public class PortletResponseWrapper implements Resolvable {

	private final PortletResponse response;

	public PortletResponseWrapper(final PortletResponse response) {
		this.response = response;
	}

	@Override
	public Object get(final String key) {
		// Render and resource responses are MimeResponses; any other response or key gives null.
		if ("actionurl".equals(key) && response instanceof MimeResponse) {
			return ((MimeResponse) response).createActionURL();
		}
		return null;
	}
}
