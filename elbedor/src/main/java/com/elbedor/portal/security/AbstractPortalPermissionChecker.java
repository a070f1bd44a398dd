package com.elbedor.portal.security;

import com.elbedor.cr.CRConfigFileLoader;
import com.elbedor.cr.CRResolvableBean;
import com.elbedor.lib.log.NodeLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.portlet.PortletRequest;
import javax.security.auth.Subject;

/**
 * Basic PortalPermissionChecker Abstract class to provide
 * some default methods and to provide the check permission for an
 * object / page Checks are done over config / cr
 *
 */
public abstract class AbstractPortalPermissionChecker {

	/**
	 * Logger for this class
	 */
	private NodeLogger log = NodeLogger.getNodeLogger(getClass().getName());

	/**
	 * Propertiesname for permissionmanager
	 */
	private static final String PROPERTY_FILENAME = "permissionchecker";

	/**
	 * Integer saving the anonymous group Entry Point
	 */
	protected static Integer CMS_ANONYMOUS_GROUP;

	/**
	 * String defining the propertyname for the group to be applied as
	 * anonymous group
	 */
	protected static String PROPERTY_CMS_ANONYMOUS_GROUP = "group.cms.anonymous";

	/**
	 * Prefix for the property of the VIEW measure names. e.g.
	 * group.view.1.portal
	 */
	private static String PREFIX_VIEW_GROUP = "group.view.";

	/**
	 * Prefix for the property of the EDIT measure names. e.g.
	 * group.edit.1.portal
	 */
	private static String PREFIX_EDIT_GROUP = "group.edit.";

	/**
	 * Sufix for the portal pedant of the groups
	 */
	private static String SUFIX_PORTAL = ".portal";

	/**
	 * Sufix for the cms pedant of the groups
	 */
	private static String SUFIX_CMS = ".cms";

	/**
	 * This maps saves the differences betweet the viewers from the
	 * portal and the elbedor cms roles
	 */
	private Map<String, List<Integer>> viewRoleMap;

	/**
	 * This maps saves the differences betweet the editors from the
	 * portal and the elbedor cms roles
	 */
	private Map<String, List<Integer>> editRoleMap = new HashMap<String, List<Integer>>();

	/**
	 * reference to the CRConfigFileLoader holding the permissionchecker.
	 * properties-file.
	 */
	private CRConfigFileLoader crConf;

	/**
	 * initialize a permission checker object
	 */
	public void init() {
		if (log.isDebugEnabled()) {
			log.debug("Initialising PortalPermissionChecker ...");
		}

		try {
			crConf = new CRConfigFileLoader(PROPERTY_FILENAME, null);

			String cmsAnoymousGroupProperty = crConf.getString(PROPERTY_CMS_ANONYMOUS_GROUP);

			// A missing or non-numeric property ends up as NumberFormatException here;
			// CMS_ANONYMOUS_GROUP then keeps its earlier value. The field is static, so the last
			// init of any checker sets it for all subclasses.
			CMS_ANONYMOUS_GROUP = Integer.parseInt(cmsAnoymousGroupProperty);
		} catch (NumberFormatException e) {
			log.error("anonymous group could not be cast to integer");
		}

		// Runs even when the anonymous group failed to parse, so the role maps are always built.
		fillRoleMap();

		if (log.isDebugEnabled()) {
			log.debug("viewRoleMap: " + viewRoleMap.toString());
			log.debug("editRoleMap: " + editRoleMap.toString());
			log.debug("anongroup: " + CMS_ANONYMOUS_GROUP);
		}

	}

	/**
	 * fill viewroleMap with defined roles
	 */
	private void fillRoleMap() {

		// Numbering starts at 1 and must be contiguous. Each loop stops at the first index whose
		// .portal key is missing, so with entries 1, 2 and 4 only 1 and 2 are loaded.
		int viewIndex = 1;
		int editIndex = 1;

		try {
			// FOR THE VIEWERMAP
			this.viewRoleMap = new HashMap<String, List<Integer>>();
			String portalViewGroupName;

			while ((portalViewGroupName = crConf.getString(PREFIX_VIEW_GROUP + viewIndex + SUFIX_PORTAL)) != null) {

				Integer[] cmsViewRoleIntArray = null;

				// The index is incremented only here, after the .portal lookup, so both keys use
				// the same number. Example: group.view.3.portal=editors with group.view.3.cms=4,7
				// maps "editors" to [4, 7].
				String[] cmsViewRoleStringArray = crConf.getString(PREFIX_VIEW_GROUP + viewIndex++ + SUFIX_CMS, "")
						.split(",");
				cmsViewRoleIntArray = new Integer[cmsViewRoleStringArray.length];

				for (int i = 0; i < cmsViewRoleStringArray.length; i++) {
					// Entries are not trimmed before parsing, so "4, 7" throws
					// NumberFormatException; the list must be written without spaces.
					cmsViewRoleIntArray[i] = Integer.parseInt(cmsViewRoleStringArray[i]);
				}

				// A portal group name that appears under two indexes keeps only the list of the
				// later index.
				this.viewRoleMap.put(portalViewGroupName, Arrays.asList(cmsViewRoleIntArray));
			}
			// FOR THE EDITORMAP
			this.editRoleMap = new HashMap<String, List<Integer>>();
			String portalEditGroupName;

			while ((portalEditGroupName = crConf.getString(PREFIX_EDIT_GROUP + editIndex + SUFIX_PORTAL)) != null) {

				Integer[] cmsEditRoleIntArray = null;

				String[] cmsEditRoleStringArray = crConf.getString(PREFIX_EDIT_GROUP + editIndex++ + SUFIX_CMS, "")
						.split(",");
				cmsEditRoleIntArray = new Integer[cmsEditRoleStringArray.length];

				for (int i = 0; i < cmsEditRoleStringArray.length; i++) {
					cmsEditRoleIntArray[i] = Integer.parseInt(cmsEditRoleStringArray[i]);
				}

				editRoleMap.put(portalEditGroupName, Arrays.asList(cmsEditRoleIntArray));
			}

		} catch (NumberFormatException e) {
			// A bad or missing number stops loading at that entry. Later entries are skipped, and
			// when the view list fails, so are all edit entries; the edit map then stays empty.
			log.error("Error during initialization: " + e);
		}

	}

	/**
	 * Check if the User has permission for viewing a bean
	 * 
	 * @param request
	 *            PortletRequest context
	 * @param bean
	 *            Bean which should be tested
	 * @return True if user who is linked to the request is allowed to see the
	 *         bean
	 */
	abstract public Boolean checkViewPermission(PortletRequest request, CRResolvableBean bean);

	/**
	 * check EditPermission
	 * @param request
	 * @param bean
	 * @return true if permission was given
	 */
	abstract public Boolean checkEditPermission(PortletRequest request, CRResolvableBean bean);

	/**
	 * check if a user is logged in
	 * @param request
	 * @return true if user is looged in
	 */
	abstract public Boolean isLoggedIn(PortletRequest request);

	/**
	 * Get the Security Subject if there is one
	 * @param request
	 * @return Subject
	 * @throws NamingException
	 */
	abstract public Subject getSubject(PortletRequest request) throws NamingException;

	/**
	 * @return viewRoleMap
	 */
	protected Map<String, List<Integer>> getViewRoleMap() {
		// Keys are portal role names tested with isUserInRole; values are the CMS group ids that
		// role stands for.
		return viewRoleMap;
	}

	/**
	 * @return editRoleMap
	 */
	protected Map<String, List<Integer>> getEditRoleMap() {
		return editRoleMap;
	}

}
