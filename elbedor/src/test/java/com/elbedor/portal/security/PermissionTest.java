/*
 * Tests the permission checker factory, the group-based view and edit checks, and how the default
 * content id is found. The factory keeps its checker in the static field permissionChecker. The
 * test clears that field by reflection so the next get reads permissionchecker.properties from the
 * config path again. The @After method restores both the config path property and the field.
 */
package com.elbedor.portal.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elbedor.cr.CRConfigUtil;
import com.elbedor.cr.CRResolvableBean;
import com.elbedor.portal.PortalDefaultContentHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletRequest;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortalContext;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class PermissionTest {

	/**
	 * Read when the test instance is created, so restore can put back the path a test changed.
	 */
	private final String configPath = CRConfigUtil.getConfigPath();

	@After
	public void restore() throws Exception {
		System.setProperty(CRConfigUtil.CONFIG_PATH_PROPERTY, configPath);
		setFactoryChecker(null);
	}

	@Test
	public void factoryMakesTheConfiguredCheckerOrFallsBack() throws Exception {
		// Under the original config path, the factory gives the plain PermissionChecker.
		assertEquals(PermissionChecker.class, PermissionCheckerFactory.get().getClass());
		File dir = Files.createTempDirectory("config").toFile();
		System.setProperty(CRConfigUtil.CONFIG_PATH_PROPERTY, dir.getPath());
		// Pairs of configured class name and expected checker name; an unknown class, a class that
		// is not a checker, and an empty value all fall back to PermissionChecker.
		String[][] cases = {{DummyPermissionChecker.class.getName(), "DummyPermissionChecker"},
				{"no.such.Checker", "PermissionChecker"}, {"java.lang.String", "PermissionChecker"}, {"", "PermissionChecker"}};
		for (String[] c : cases) {
			Files.write(new File(dir, "permissionchecker.properties").toPath(), ("permissioncheckerclass=" + c[0]).getBytes());
			// Without clearing the field, get would return the checker from the previous round.
			setFactoryChecker(null);
			assertEquals(c[0], c[1], PermissionCheckerFactory.get().getClass().getSimpleName());
		}
	}

	@Test
	public void viewAndEditNeedTheAnonymousGroupOrAMappedRole() {
		PermissionChecker checker = new PermissionChecker();
		checker.init();
		// Group lists come both as a text like "[1, 7]" and as a List. Anonymous requests pass on
		// group 1; group 5 needs both a remote user and the role pluto.
		CRResolvableBean open = bean("permgroups_view", "[1, 7]", "permgroups_edit", "[1]");
		CRResolvableBean members = bean("permgroups_view", "[5]", "permgroups_edit", Arrays.asList((Object) "5"));
		MockRenderRequest anonymous = new MockRenderRequest();
		MockRenderRequest member = request("user", "pluto");
		MockRenderRequest noRole = request("user", "other");
		MockRenderRequest roleWithoutLogin = request(null, "pluto");
		assertTrue(checker.checkViewPermission(anonymous, open));
		assertTrue(checker.checkEditPermission(anonymous, open));
		for (PortletRequest denied : new PortletRequest[] {anonymous, noRole, roleWithoutLogin}) {
			assertFalse(checker.checkViewPermission(denied, members));
			assertFalse(checker.checkEditPermission(denied, members));
		}
		assertTrue(checker.checkViewPermission(member, members));
		assertTrue(checker.checkEditPermission(member, members));
		// A bean without group attributes, empty group lists or a null bean all deny.
		assertFalse(checker.checkViewPermission(member, bean()));
		CRResolvableBean noGroups = bean("permgroups_view", "[]", "permgroups_edit", "");
		assertFalse(checker.checkViewPermission(member, noGroups) || checker.checkEditPermission(member, noGroups));
		assertFalse(checker.checkViewPermission(member, null));
		assertTrue(new DummyPermissionChecker().checkEditPermission(anonymous, members));
	}

	@Test
	public void defaultContentIdComesFromPortalContextOrPreference() throws Exception {
		MockPortalContext portal = new MockPortalContext();
		MockRenderRequest request = new MockRenderRequest(portal, new MockPortletContext());
		assertNull(PortalDefaultContentHelper.getDefaultContentId(request));
		request.getPreferences().setValue("gps-portalcontext", "home");
		assertEquals("10007.1", PortalDefaultContentHelper.getDefaultContentId(request));
		// The portal property overrides the preference: "unmapped" yields null even though the
		// preference maps home to 10007.1.
		portal.setProperty("gps-portalcontext", "unmapped");
		assertNull(PortalDefaultContentHelper.getDefaultContentId(request));
	}

	private static MockRenderRequest request(String user, String role) {
		MockRenderRequest request = new MockRenderRequest();
		request.setRemoteUser(user);
		request.addUserRole(role);
		return request;
	}

	/**
	 * Arguments alternate attribute name and value; the map's keys become the bean's attribute
	 * names.
	 */
	private static CRResolvableBean bean(Object... attributes) {
		Map<String, Object> object = new HashMap<String, Object>();
		for (int i = 0; i < attributes.length; i += 2) {
			object.put((String) attributes[i], attributes[i + 1]);
		}
		return new CRResolvableBean(object, object.keySet().toArray(new String[0]));
	}

	/**
	 * The field is static, so it is set with a null target.
	 */
	private static void setFactoryChecker(AbstractPortalPermissionChecker checker) throws Exception {
		Field field = PermissionCheckerFactory.class.getDeclaredField("permissionChecker");
		field.setAccessible(true);
		field.set(null, checker);
	}
}
