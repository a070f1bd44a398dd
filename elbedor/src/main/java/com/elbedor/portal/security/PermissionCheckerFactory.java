package com.elbedor.portal.security;

import com.elbedor.cr.CRConfigFileLoader;
import com.elbedor.lib.log.NodeLogger;

/**
 * This is a thread secure object factory class. It looks for a PermissionChecker
 * implementation class in the permissionchecker configuration. This class must be
 * assignable from AbstractPortalPermissionChecker.class. If no
 * permissionchecker is configured the default com.elbedor.portal.security.PermissionChecker
 * is chosen. After initialization, this class will provide a singleton instance
 * of the desired PermissionChecker.
 */
public final class PermissionCheckerFactory {
	/**
	 * Logger instance of this class.
	 */
	private static NodeLogger log = NodeLogger.getNodeLogger(PermissionCheckerFactory.class);

	/**
	 * single instance of the factory
	 */
	private static AbstractPortalPermissionChecker permissionChecker;

	/**
	 * name of the permissionchecker properties file.
	 */
	private static final String PROPERTY_FILENAME = "permissionchecker";

	/**
	 * property key this factory will look for.
	 */
	private static final String CLASS_KEY = "permissioncheckerclass";

	/**
	 * Class of the chosen type
	 */
	private static Class<? extends AbstractPortalPermissionChecker> clazz;

	/**
	 * private constructor to prohibit instantiation from outside of the class.
	 */
	private PermissionCheckerFactory() {
	}

	/**
	 * creates a new instance of the pemissionChecker
	 */
	@SuppressWarnings("unchecked")
	private static synchronized void init() {
		// Checked again under the class lock, so concurrent first calls to get() create a single
		// instance.
		if (permissionChecker == null) {
			CRConfigFileLoader crConf = new CRConfigFileLoader(PROPERTY_FILENAME, null);
			String type = crConf.getString(CLASS_KEY);
			try {
				// The default is set before the configured name is read, so a missing, empty or
				// unassignable class name falls back to PermissionChecker.
				clazz = PermissionChecker.class;

				if (type != null && !"".equals(type)) {
	
						Class<?> newClass = Class.forName(type);
						Class<AbstractPortalPermissionChecker> appcClass = AbstractPortalPermissionChecker.class;
	
						if (log.isDebugEnabled()) {
							log.debug("type = " + type);
							log.debug("appcClass = " + appcClass);
							log.debug("newClass = " + newClass + " from = "
									+ newClass.getClass().getProtectionDomain().getCodeSource());
						}
	
						// The configured class must be AbstractPortalPermissionChecker or a
						// subclass of it; otherwise an error is logged and the default is kept.
						boolean assignableFrom = appcClass.isAssignableFrom(newClass);
						if (log.isDebugEnabled()) {
							log.debug("assignableFrom = " + assignableFrom);
						}
	
						if (assignableFrom) {
							clazz = (Class<? extends AbstractPortalPermissionChecker>) newClass;
						} else {
							log.error(
									"There is a permissionchecker implementation class configured, but it's not assignable from AbstractPortalPermissionChecker.class. Please correct.");
						}
					}
					else{
						log.info("No permissionchecker implementation class configured, defaulting to " + clazz.getName());
					}
					// newInstance needs an accessible no-argument constructor. An abstract class
					// gives InstantiationException.
					permissionChecker = clazz.newInstance();

					if (log.isDebugEnabled()) {
						log.debug("initializing PermissionChecker...");
						log.debug("type: " + clazz.getName());
					}

					// Loads the anonymous group and the role maps from the permissionchecker file,
					// once per singleton.
					permissionChecker.init();

			} catch (ClassNotFoundException e) {
				// give error message
				log.error("Class not found: " + type);
				log.error(e.getStackTrace());
				// An unknown class falls back to PermissionChecker, as an unassignable one does.
				permissionChecker = new PermissionChecker();
				permissionChecker.init();
			} catch (InstantiationException e) {
				// After this failure and the next, permissionChecker stays null, so get() returns
				// null and the next call tries again.
				log.error("Cannot Instantiate PermissionChecker with given Class: " + clazz);
				log.error(e.getStackTrace());
			} catch (IllegalAccessException e) {
				// give error message here
				log.error("Cannot Instantiate PermissionChecker with given Class: " + clazz);
				log.error(e.getStackTrace());
			}

		} else {
			log.info("permissionchecker already initiated");
		}
	}

	/**
	 * get the singleton instance of the permissionChecker this method
	 * initializes the instance if necessary.
	 * 
	 * @return singleton instance of the permissionChecker.
	 */
	public static synchronized AbstractPortalPermissionChecker get() {
		if (log.isDebugEnabled()) {
			log.debug("getting Permissionchecker instance");
		}

		// The checker is created lazily, on the first call.
		if (permissionChecker == null) {
			init();
		}

		log.debug("permissionChecker = " + permissionChecker);
		return permissionChecker;
	}
}
