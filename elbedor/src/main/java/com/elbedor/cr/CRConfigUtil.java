package com.elbedor.cr;

import java.io.File;

/**
 * Locations of the configuration folder, which the system property {@link #CONFIG_PATH_PROPERTY} names.
 */
public final class CRConfigUtil {

	/**
	 * system property that names the configuration folder.
	 */
	public static final String CONFIG_PATH_PROPERTY = "com.elbedor.portletsuite.confpath";

	/**
	 * folder of the velocity templates: templates in the configuration folder.
	 */
	public static final String DEFAULT_TEMPLATE_PATH = getConfigPath() + File.separator + "templates";

	private CRConfigUtil() {
	}

	/**
	 * @return the configuration folder
	 */
	public static String getConfigPath() {
		return System.getProperty(CONFIG_PATH_PROPERTY);
	}
}
