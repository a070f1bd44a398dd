package com.elbedor.cr.util;

import com.elbedor.cr.CRRequest;

import javax.portlet.PortletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Builds the request to the content repository from the filter, start and count parameters and the config
 * (attributes, sort, count).
 */
public class CRRequestBuilder {

	private final PortletRequest request;

	private final CCPortletConfig config;

	public CRRequestBuilder(final PortletRequest request, final CCPortletConfig config) {
		this.request = request;
		this.config = config;
	}

	public CRRequest getCRRequest() {
		final CRRequest crRequest = new CRRequest();
		crRequest.setRequestFilter(request.getParameter("filter"));
		crRequest.setStart(NumberUtils.toInt(request.getParameter("start"), 0));
		crRequest.setCount(NumberUtils.toInt(request.getParameter("count"), NumberUtils.toInt(config.getString("count"), -1)));
		crRequest.setAttributeArray(StringUtils.split(config.getString("attributes", ""), ","));
		crRequest.setSortArray(StringUtils.split(config.getString("sort"), ","));
		return crRequest;
	}

	/**
	 * @return the config of the repository output
	 */
	public CCPortletConfig getContentRepositoryConfig() {
		return config;
	}
}
