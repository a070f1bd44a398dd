/*
 * Lets templates read a portlet request by key through Resolvable.
 */
package com.elbedor.cr.util;

import com.elbedor.api.lib.resolving.Resolvable;

import javax.portlet.PortletRequest;

/**
 * A portlet request for templates: its parameters, else its attributes.
 */
public class RequestBeanWrapper implements Resolvable {

	private final PortletRequest request;

	public RequestBeanWrapper(final PortletRequest request) {
		this.request = request;
	}

	@Override
	public Object get(final String key) {
		final String parameter = request.getParameter(key);
		// A parameter shadows a request attribute of the same name; null when neither exists.
		return parameter != null ? parameter : request.getAttribute(key);
	}
}
