package com.elbedor.cr.util;

import com.elbedor.cr.CRConfigFileLoader;
import com.elbedor.cr.RequestProcessor;
import com.elbedor.cr.SQLRequestProcessor;
import com.elbedor.cr.exceptions.CRException;

import java.util.Enumeration;
import java.util.Properties;

import javax.portlet.PortletConfig;

/**
 * Settings of a portlet: its init parameters, or a named properties file of the configuration folder.
 */
public class CCPortletConfig {

	/**
	 * name of the portlet or of the properties file.
	 */
	private final String name;

	/**
	 * the settings.
	 */
	private final Properties properties;

	/**
	 * @param config portlet config whose init parameters are read
	 */
	public CCPortletConfig(final PortletConfig config) {
		name = config.getPortletName();
		properties = new Properties();
		for (Enumeration<String> keys = config.getInitParameterNames(); keys.hasMoreElements();) {
			final String key = keys.nextElement();
			properties.setProperty(key, config.getInitParameter(key));
		}
	}

	/**
	 * @param configName name of the properties file in the configuration folder
	 * @param config portlet config
	 */
	public CCPortletConfig(final String configName, final PortletConfig config) {
		name = configName;
		properties = new CRConfigFileLoader(configName, null);
	}

	public Object get(final String key) {
		return properties.getProperty(key);
	}

	public String getString(final String key) {
		return properties.getProperty(key);
	}

	public String getString(final String key, final String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public boolean getBoolean(final String key, final boolean defaultValue) {
		final String value = getString(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the output type of the repository, such as VELOCITY
	 */
	public String getRepositoryType() {
		return getString("repositorytype");
	}

	/**
	 * Creates a request processor from the settings rp.&lt;n&gt;.url, rp.&lt;n&gt;.user and rp.&lt;n&gt;.password.
	 * @param n number of the request processor
	 * @return new request processor
	 * @throws CRException when no url is set
	 */
	public RequestProcessor getNewRequestProcessorInstance(final int n) throws CRException {
		final String prefix = "rp." + n + ".";
		final String url = getString(prefix + "url");
		if (url == null) {
			throw new CRException("No request processor " + n + " configured for " + name);
		}
		return new SQLRequestProcessor(url, getString(prefix + "user", ""), getString(prefix + "password", ""));
	}
}
