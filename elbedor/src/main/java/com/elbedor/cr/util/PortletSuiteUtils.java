package com.elbedor.cr.util;

/**
 * Helpers of the portlet suite.
 */
public final class PortletSuiteUtils {

	private PortletSuiteUtils() {
	}

	/**
	 * @param contentId value to check
	 * @return true for a content id such as 10007.12
	 */
	public static boolean isContentId(final String contentId) {
		return contentId != null && contentId.matches("\\d+\\.\\d+");
	}
}
