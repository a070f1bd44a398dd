package com.elbedor.cr.portlet.language;

import javax.portlet.RenderRequest;

/**
 * Tells the language of a request.
 */
public class LanguageResolver {

	/**
	 * @param request the request
	 * @return the language of the request's locale, such as "en"
	 */
	public String getCurrentLanguage(final RenderRequest request) {
		return request.getLocale().getLanguage();
	}
}
