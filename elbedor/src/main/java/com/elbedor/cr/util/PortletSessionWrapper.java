package com.elbedor.cr.util;

import com.elbedor.api.lib.resolving.Resolvable;

import javax.portlet.PortletSession;

/**
 * A portlet session for templates: its attributes in portlet scope.
 */
public class PortletSessionWrapper implements Resolvable {

	private final PortletSession session;

	public PortletSessionWrapper(final PortletSession session) {
		this.session = session;
	}

	@Override
	public Object get(final String key) {
		return session.getAttribute(key);
	}
}
