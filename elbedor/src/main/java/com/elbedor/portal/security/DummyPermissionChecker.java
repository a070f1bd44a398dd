/*
 * Grants every view and edit check and treats each request as logged in; the inherited init still
 * loads the role maps, but these overrides never read them.
 */
package com.elbedor.portal.security;

import com.elbedor.cr.CRResolvableBean;

import javax.naming.NamingException;
import javax.portlet.PortletRequest;
import javax.security.auth.Subject;

/**
 * permissionchecker that grants every permission
 *
 */
public class DummyPermissionChecker extends AbstractPortalPermissionChecker {

	@Override
	public Boolean checkViewPermission(PortletRequest request, CRResolvableBean bean) {
		return true;
	}

	@Override
	public Boolean checkEditPermission(PortletRequest request, CRResolvableBean bean) {
		return true;
	}

	@Override
	public Boolean isLoggedIn(PortletRequest request) {
		return true;
	}

	@Override
	public Subject getSubject(PortletRequest request) throws NamingException {
		// No naming lookup happens, so callers get no Subject although isLoggedIn reports true.
		return null;
	}


}
