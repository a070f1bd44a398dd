package com.elbedor.portal;

import com.elbedor.cr.CRConfigFileLoader;
import com.elbedor.lib.log.NodeLogger;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.RenderRequest;

/**
 * helper class to determine the default content id for a portal context
 * using the portaldefaultcontent configuration file
 */
public class PortalDefaultContentHelper {

	/**
	 * logger instance
	 */
	private static final NodeLogger log = NodeLogger.getNodeLogger(PortalDefaultContentHelper.class);

	/**
	 * name of the default content properties file.
	 */
	public static final String PROPERTY_FILENAME = "portaldefaultcontent";

	/**
	 * preference key used to determine which key of the config file should be used to determine the according contentid.
	 */
	private static final String PORTALCONTEXT_KEY_KEY = "portalcontext.key";
	
	/**
	 * portal context key
	 */
	private static String portalContextKey;

	/**
	 * reference to the CRConfigFileLoader holding the portaldefaultcontent properties-file.
	 */
	private static CRConfigFileLoader crConf;
	
	/**
	 * cache of content ids for keys of the default content configfile
	 */
	private static Map<String, String> cache = new HashMap<String, String>();

	/**
	 * private constructor to prohibit instantiation from outside of the class.
	 */
	private PortalDefaultContentHelper() {
	}
	
	/**
	 * init the PortalDefaultContentHelper class
	 */
	private static synchronized void init() {
		// The null check is repeated here under the class lock, so callers racing on the first
		// request load the config file only once; any later call only logs.
		if (crConf == null) {
			crConf = new CRConfigFileLoader(PROPERTY_FILENAME, null);
			// The value of portalcontext.key names the portal context property to read; without
			// it, "gps-portalcontext" is used.
			portalContextKey = crConf.getString(PORTALCONTEXT_KEY_KEY, "gps-portalcontext");
		} else {
			log.info("portal default content already initialized");
		}
	}

	/**
	 * get the default content id for this request
	 * @param request
	 * @return content id, or null if none is configured
	 */
	@SuppressWarnings("unchecked")
	public static synchronized String getDefaultContentId(RenderRequest request) {
		if (log.isDebugEnabled()) {
			log.debug("getting default portal content id");
		}
		
		if (request == null) {
			log.warn("looking with a null request");
			return null;
		}

		if (crConf == null) {
			init();
		}

		String portalContextKeyString = null;
		// Without a portal context no key string is found, and the method returns null below.
		if(request.getPortalContext() != null) {
			portalContextKeyString = request.getPortalContext().getProperty(portalContextKey);
			// The portal context property wins; the portlet preference of the same name is read
			// only when that property is absent.
			if (portalContextKeyString == null) {
				portalContextKeyString = request.getPreferences().getValue(portalContextKey, null);
			}
		}
		// A null or empty key string means no default content is configured for this context.
		if (org.apache.commons.lang.StringUtils.isEmpty(portalContextKeyString)) {
			return null;
		}

		// containsKey is used rather than a null check on get, so a key without an entry in the
		// file is cached as null and the file is not asked again.
		if (!cache.containsKey(portalContextKeyString)) {
			cache.put(portalContextKeyString, crConf.getString(portalContextKeyString, null));
		}

		log.debug("found default content id for context string: " + portalContextKeyString + ": contentid: "
				+ cache.get(portalContextKeyString));
		return cache.get(portalContextKeyString);
	}

}
