/*
 * Builds a search rule from the request's filter parameter alone; init and processAction do
 * nothing.
 */
package com.elbedor.cr.util.search;

import com.elbedor.cr.portlet.AElbedorPortlet;
import com.elbedor.cr.util.CCPortletConfig;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.RenderRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Default search term builder: the pages whose content holds the filter parameter.
 */
public class SearchTermBuilderImpl implements SearchTermBuilder {

	@Override
	public void init(final CCPortletConfig config) {
	}

	@Override
	public void processAction(final ActionRequest request, final ActionResponse response) {
	}

	@Override
	public String buildTerm(final RenderRequest request) {
		final String filter = request.getParameter("filter");
		// A null, empty or whitespace-only filter means no search.
		if (StringUtils.isBlank(filter)) {
			return null;
		}
		// Backslashes are escaped before quotes, or the backslashes added for quotes would be
		// doubled and the quote would end the string literal.
		final String term = filter.replace("\\", "\\\\").replace("\"", "\\\"");
		return "(" + AElbedorPortlet.PAGE_RULE + ") AND object.content LIKE \"%" + term + "%\"";
	}
}
