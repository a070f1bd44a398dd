package com.elbedor.cr.util.search;

import com.elbedor.cr.util.CCPortletConfig;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.RenderRequest;

/**
 * Turns the search of a request into a rule for the request processor.
 */
public interface SearchTermBuilder {

	/**
	 * @param config settings of the portlet
	 */
	void init(CCPortletConfig config);

	/**
	 * Called when the search form is sent.
	 */
	void processAction(ActionRequest request, ActionResponse response);

	/**
	 * @return the rule of the search, or null for none
	 */
	String buildTerm(RenderRequest request);
}
