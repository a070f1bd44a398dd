package com.elbedor.cr;

import com.elbedor.lib.log.NodeLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties file of the configuration folder: &lt;configuration folder&gt;/&lt;name&gt;.properties.
 */
public class CRConfigFileLoader extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * logger instance.
	 */
	private static final NodeLogger LOG = NodeLogger.getNodeLogger(CRConfigFileLoader.class);

	/**
	 * Loads the configuration; a missing file gives an empty configuration.
	 * @param name name of the properties file, without ending
	 * @param webapproot root of the web application; the configuration folder does not depend on it
	 */
	public CRConfigFileLoader(final String name, final String webapproot) {
		final File file = new File(CRConfigUtil.getConfigPath(), name + ".properties");
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		} catch (IOException e) {
			LOG.error("Could not load configuration file " + file, e);
		}
	}

	public String getString(final String key) {
		return getProperty(key);
	}

	public String getString(final String key, final String defaultValue) {
		return getProperty(key, defaultValue);
	}
}
