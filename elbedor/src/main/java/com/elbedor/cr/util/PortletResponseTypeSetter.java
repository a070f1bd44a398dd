package com.elbedor.cr.util;

import javax.portlet.RenderResponse;

/**
 * Sets the content type of a render response.
 */
public class PortletResponseTypeSetter {

	private final RenderResponse response;

	public PortletResponseTypeSetter(final RenderResponse response) {
		this.response = response;
	}

	public void setContentType(final String contentType) {
		response.setContentType(contentType);
	}
}
