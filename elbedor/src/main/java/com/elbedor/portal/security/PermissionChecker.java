package com.elbedor.portal.security;

import com.elbedor.cr.CRResolvableBean;
import com.elbedor.lib.log.NodeLogger;
import com.elbedor.portal.NumberUtils;
import com.elbedor.portal.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.portlet.PortletRequest;
import javax.security.auth.Subject;

/**
 * Compare of the permissions of roles to see
 * editor or view the contaned object / page
 *
 */
public class PermissionChecker extends AbstractPortalPermissionChecker {

	/**
	 * Logger instance of the PermissionHandler Class
	 */
	private static NodeLogger log = NodeLogger.getNodeLogger(PermissionChecker.class);

	/**
	 * SUBJECTNAMING to lookup permission subject in webserver
	 */
	private static final String SUBJECTNAMING = "java:comp/env/security/subject";

	/**
	 * Initializes an instance of this singleton.
	 */
	@Override
	public void init() {
		super.init();
		if (log.isDebugEnabled()) {
			log.debug("initialising " + this.getClass().getName() + " ...");
		}

	}

	/**
	 * Check if the User has permission for viewing a bean
	 * 
	 * @param request
	 * @param crBean
	 * @return boolean if user has permission to view bean or not
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean checkViewPermission(PortletRequest request, CRResolvableBean crBean) {
		Boolean hasViewPermission = false;

		if (log.isDebugEnabled()) {
			log.debug("checkViewPermissions called");
		}

		// A null bean gets no view permission.
		if (crBean != null) {

			if (log.isDebugEnabled()) {
				log.debug("checkViewPermission for Bean :" + crBean.getObj_id());
				log.debug("checkViewPermission viewgroups of Bean :" + crBean.get("permgroups_view"));
			}

			// permgroups_view may be a String such as "[1, 5, 9]" or a list. The string form is
			// parsed here.
			Object viewGroupObject = crBean.get("permgroups_view");
			List<Object> rawViewGroupList;

			if (viewGroupObject instanceof String) {

				String rawViewGroupString = (String) viewGroupObject;

				// cut of brackets
				int firstIndex = Math.min(1, rawViewGroupString.length());
				// Drops the first and last character, taken to be the brackets: "[1, 5]" becomes
				// "1, 5", which splits and trims to 1 and 5; "[]" and "" give no groups.
				int lastindex = Math.max(firstIndex, rawViewGroupString.length() - 1);

				// remove Listindex Seperator and parse object to string
				String[] rawViewGroupArray = rawViewGroupString.substring(firstIndex, lastindex).split(",");

				// create list for return
				rawViewGroupList = new ArrayList<Object>();

				// add every Listentry in the permissionlist for view
				for (String viewGroup : rawViewGroupArray) {
					if (!viewGroup.trim().isEmpty()) {
						rawViewGroupList.add(new Integer(viewGroup.trim()));
					}
				}

			} else {
				// Any other value is taken as a list, and its elements are converted by
				// NumberUtils below.
				rawViewGroupList = (List<Object>) crBean.get("permgroups_view");
			}

			List<Integer> viewGroupList = NumberUtils.convertListToInteger(rawViewGroupList);

			// If the bean lists the anonymous group, everyone may view it, logged in or not, and
			// no role is checked.
			if (CMS_ANONYMOUS_GROUP != null && viewGroupList.contains(CMS_ANONYMOUS_GROUP)) {
				if (log.isDebugEnabled()) {
					log.debug("This Bean " + crBean.getObj_id() + " views content for anonymous group");
				}

				hasViewPermission = true;

			} else {
				// Otherwise the user must be logged in and hold a portal role whose mapped CMS
				// groups share at least one id with the bean's groups. The first match ends the
				// search.
				if (isLoggedIn(request)) {
					for (String role : getViewRoleMap().keySet()) {
						if (request.isUserInRole(role)
								&& StringUtils.containsOneOf(getViewRoleMap().get(role), viewGroupList)) {

							if (log.isDebugEnabled()) {
								log.debug("User role: " + request.isUserInRole(role));
								log.debug("viewGroupList :" + viewGroupList);
							}

							hasViewPermission = true;
							break;
						}
					}
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("hasViewPermission :" + hasViewPermission);
		}

		return hasViewPermission;

	}

	/**
	 * Check if the User has permission for editing a bean
	 * 
	 * @param request
	 * @param crBean
	 * @return boolean if user has permission to edit bean or not
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean checkEditPermission(PortletRequest request, CRResolvableBean crBean) {
		Boolean hasEditPermission = false;

		if (log.isDebugEnabled()) {
			log.debug("checkEditPermission called");
		}

		if (crBean != null) {

			if (log.isDebugEnabled()) {
				log.debug("checkEditPermission editroups of Bean :" + crBean.get("permgroups_edit"));
			}

			// Same parsing as for view, using permgroups_edit and the edit role map.
			Object editGroupObject = crBean.get("permgroups_edit");
			List<Object> rawEditGroupList;

			if (editGroupObject instanceof String) {

				String rawEditGroupString = (String) editGroupObject;

				// cut of brackets
				int firstIndex = Math.min(1, rawEditGroupString.length());
				int lastindex = Math.max(firstIndex, rawEditGroupString.length() - 1);

				// remove Listindex Seperator and parse object to string
				String[] rawEditGroupArray = rawEditGroupString.substring(firstIndex, lastindex).split(",");

				// create list for return
				rawEditGroupList = new ArrayList<Object>();

				// add every Listentry in the permissionlist for edit
				for (String editGroup : rawEditGroupArray) {
					if (!editGroup.trim().isEmpty()) {
						rawEditGroupList.add(new Integer(editGroup.trim()));
					}
				}

			} else {
				rawEditGroupList = (List<Object>) crBean.get("permgroups_edit");
			}

			List<Integer> editGroupList = NumberUtils.convertListToInteger(rawEditGroupList);

			// As for view: the anonymous group in the edit list lets anyone edit, without login.
			if (CMS_ANONYMOUS_GROUP != null && editGroupList.contains(CMS_ANONYMOUS_GROUP)) {
				if (log.isDebugEnabled()) {
					log.debug("This Bean " + crBean.getObj_id() + " edit content for anonymous group");
				}

				hasEditPermission = true;

			} else {
				if (isLoggedIn(request)) {

					for (String role : getEditRoleMap().keySet()) {

						if (request.isUserInRole(role)
								&& StringUtils.containsOneOf(getEditRoleMap().get(role), editGroupList)) {

							if (log.isDebugEnabled()) {
								log.debug("User role: " + request.isUserInRole(role));
								log.debug("editGroupList :" + editGroupList);
							}

							hasEditPermission = true;
							break;
						}
					}
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("hasEditPermission :" + hasEditPermission);
		}

		return hasEditPermission;

	}

	@Override
	public Boolean isLoggedIn(PortletRequest request) {
		log.debug("isloggedin: " + request.getRemoteUser());
		// Being logged in means only that the container reports a remote user name.
		return request.getRemoteUser() != null;
	}

	/**
	 * returns the SUBJECT Object of a user, null if not found
	 * 
	 * @param request
	 * @return Subject subject
	 */
	@Override
	public Subject getSubject(PortletRequest request) {

		Subject subject = null;
		InitialContext ctx;

		// The naming lookup is done only for logged-in users; anonymous requests always get null.
		if (isLoggedIn(request)) {

			try {
				ctx = new InitialContext();

				// An object bound under this name that is not a Subject is ignored, and null is
				// returned.
				if (ctx.lookup(SUBJECTNAMING) instanceof Subject) {
					subject = (Subject) ctx.lookup(SUBJECTNAMING);
				}
			} catch (NamingException e) {
				// Naming failures are logged and give null, so this method never throws
				// NamingException.
				log.error("Could not find the Security Subject in the Given Naming: " + e);

			}
		}

		if (log.isDebugEnabled()) {
			log.debug("subject: " + (subject != null ? subject.getPrivateCredentials() : null));
		}

		return subject;
	}
}
