/*
 * Exercises the navigation, content, sidebar and search portlets as a portlet container would,
 * against an in-memory H2 database built from a schema script and a sample-data script. Each test
 * builds a portlet through init, which puts the repository URL and a title bundle into a mock
 * config ahead of the test's own init parameters. The test then drives the portlet with mock
 * render, action or event requests and checks the rendered HTML or the render parameters. Template
 * cache entries live in a static zone, so anything a test puts there stays for the rest of the
 * JVM.
 */
package com.elbedor.cr.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elbedor.api.lib.cache.PortalCache;
import com.elbedor.cr.CRConfigUtil;
import com.elbedor.cr.CRResolvableBean;
import com.elbedor.cr.template.ITemplate;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockEvent;
import org.springframework.mock.web.portlet.MockEventRequest;
import org.springframework.mock.web.portlet.MockEventResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * The portlets as the container calls them, on the sample repository.
 */
public class PortletsTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the portlets
	 * and the test's own connection see the same data; the escaped semicolon separates the two
	 * RUNSCRIPT commands inside the INIT setting instead of ending the URL's settings.
	 */
	private static final String URL = "jdbc:h2:mem:elbedor;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'classpath:schema.sql'\\;RUNSCRIPT FROM 'classpath:sample.sql'";

	/**
	 * Output ignores its argument, so a render that equals "cached template" exactly proves the
	 * portlet took the template from the cache rather than from the file.
	 */
	private static final ITemplate MARKER = objects -> "cached template";

	@Test
	public void navigationShowsTheTreeWithAndWithoutCaches() throws Exception {
		// Runs once with both the navigation and template caches on and once with both off; the
		// same string is the init parameter value and the assertion message.
		for (String cached : new String[] {"true", "false"}) {
			GenericPortlet navigation = init(new BaseNavigationPortlet(), "navigation", "startfolder", "10002.1",
					"templatepath", "navigation.vm", "attributes", "name,page,navhidden,permgroups_view",
					"rootattribute", "navroot", "navigationcache", cached, "templatecache", cached);
			// With contentid 10007.3 the About link must carry class="active" and come before
			// Products and Widgets, while Archive and Members must not appear at all.
			String html = render(navigation, request(PortletMode.VIEW, "contentid", "10007.3"));
			assertTrue(html, html.matches("(?s).*class=\"active\">About</a>.*>Products</a>.*>Widgets</a>.*"));
			assertFalse(html.contains("Archive") || html.contains("Members"));
			// Renames the About page straight in the database and renders again, then restores the
			// name before any assertion runs, so a failed assertion does not leave the rename
			// behind.
			try (Connection con = DriverManager.getConnection(URL)) {
				con.createStatement().execute("UPDATE cr_attribute SET text_value = 'Renamed' WHERE contentid = '10002.3' AND name = 'name'");
				html = render(navigation, request(PortletMode.VIEW, "contentid", "10007.3"));
				con.createStatement().execute("UPDATE cr_attribute SET text_value = 'About' WHERE contentid = '10002.3' AND name = 'name'");
			}
			// With the navigation cache on, the second render still shows the old name "About";
			// with it off, the rename shows through.
			assertEquals(cached, Boolean.valueOf(cached), html.contains(">About<"));
			// The key is the hashCode of the template File, the same key templateFile builds; with
			// the template cache on, the render must return MARKER's output, and with it off, the
			// file's own output.
			PortalCache.getCache(AElbedorPortlet.TEMPLATE_CACHEZONE_KEY).put(templateFile("navigation.vm").hashCode(), MARKER);
			assertEquals(cached, Boolean.valueOf(cached), render(navigation, request(PortletMode.VIEW)).equals(MARKER.render(null)));
		}
		// Built without the cache parameters and with only name and permgroups_view as attributes.
		GenericPortlet navigation = init(new BaseNavigationPortlet(), "navigation", "startfolder", "10002.1",
				"templatepath", "navigation.vm", "attributes", "name,permgroups_view", "rootattribute", "navroot");
		// Both pages must show Widgets and must not show About.
		for (String page : new String[] {"10007.2", "10007.6"}) {
			String html = render(navigation, request(PortletMode.VIEW, "contentid", page));
			assertTrue(html, html.contains("Widgets") && !html.contains("About"));
		}
	}

	@Test
	public void contentShowsTheObjectOfTheContentidInLookupOrder() throws Exception {
		// Action with both contentid and content_contentid: the contentid render parameter keeps
		// 10007.3.
		GenericPortlet content = content("content.vm");
		MockActionRequest action = new MockActionRequest();
		action.setParameter("contentid", "10007.3");
		action.setParameter("content_contentid", "10007.2");
		MockActionResponse actionResponse = new MockActionResponse();
		content.processAction(action, actionResponse);
		assertEquals("10007.3", actionResponse.getRenderParameter("contentid"));
		// Shares the action's session and sets the home portal context. The same request rendered
		// twice gives two different pages, so the second result depends on state changed by the
		// first render.
		MockRenderRequest render = request(PortletMode.VIEW, "contentid", "10007.3", "content_contentid", "10007.5");
		render.setSession(action.getPortletSession());
		render.getPreferences().setValue("gps-portalcontext", "home");
		assertTrue(render(content, render).contains("<h1>Our products</h1>"));
		assertTrue(render(content, render).contains("<h1>Members area</h1>"));
		// A fresh request carrying only contentid, with a new session, shows About us.
		render = request(PortletMode.VIEW, "contentid", "10007.3");
		assertTrue(render(content, render).contains("<h1>About us</h1>"));
		// No contentid at all: the home portal context alone selects the Welcome page.
		render = request(PortletMode.VIEW);
		render.getPreferences().setValue("gps-portalcontext", "home");
		assertTrue(render(content, render).contains("<h1>Welcome</h1>"));
		// An id that names no object still renders a page (Our products) rather than failing.
		assertTrue(render(content, request(PortletMode.VIEW, "contentid", "bad")).contains("<h1>Our products</h1>"));

		// An action whose contentid names no object sets no contentid render parameter.
		action = new MockActionRequest();
		action.setParameter("contentid", "no.id");
		actionResponse = new MockActionResponse();
		content.processAction(action, actionResponse);
		assertNull(actionResponse.getRenderParameter("contentid"));
	}

	@Test
	public void editModeRendersTheEditTemplateAndRethrowsErrors() throws Exception {
		// EDIT mode renders edit.vm, which prints "Edit: " before the object's name.
		assertTrue(render(content("content.vm"), request(PortletMode.EDIT, "contentid", "10007.3")).contains("Edit: About us"));
		try {
			// A missing edit template must surface as a PortletException from render.
			render(init(new BaseContentPortlet(), "content", "edittemplate", "missing.vm"), request(PortletMode.EDIT));
			fail();
		} catch (PortletException expected) {
		}
	}

	@Test
	public void templateCacheServesTheSecondRead() throws Exception {
		// edit.vm serves as both the view and the edit template, so the first VIEW render reads
		// that file under the key the test then overwrites with MARKER; the EDIT render must then
		// return exactly MARKER's output.
		GenericPortlet content = init(new BaseContentPortlet(), "content", "template", "edit.vm", "edittemplate", "edit.vm",
				"startpage", "10007.1", "attributes", "name", "templatecache", "true");
		assertTrue(render(content, request(PortletMode.VIEW)).contains("Edit: Welcome"));
		PortalCache.getCache(AElbedorPortlet.TEMPLATE_CACHEZONE_KEY).put(templateFile("edit.vm").hashCode(), MARKER);
		assertEquals("cached template", render(content, request(PortletMode.EDIT)));
	}

	@Test
	public void sidebarShowsTheLinkedObjectOrTheStartpage() throws Exception {
		// Renders with contentid 10007.1, expects News, and expects that page to be stored as the
		// request attribute "parent".
		GenericPortlet sidebar = init(new BaseSidebarPortlet(), "sidebar", "startpage", "10007.7", "template", "sidebar.vm",
				"attributes", "name,content", "propertyname", "sidebar");
		MockRenderRequest request = request(PortletMode.VIEW, "contentid", "10007.1");
		assertTrue(render(sidebar, request).contains("<h2>News</h2>"));
		assertEquals("10007.1", ((CRResolvableBean) request.getAttribute("parent")).getContentid());
		assertTrue(render(sidebar, request(PortletMode.VIEW, "contentid", "10007.3")).contains("<h2>Opening hours</h2>"));

		// With a missing template, the render is empty at the default log level. With FINE
		// switched on for this class's logger, the output names the template. Resetting the level
		// to null in finally lets the logger inherit its parent's level again.
		GenericPortlet broken = init(new BaseSidebarPortlet(), "sidebar", "startpage", "10007.7", "template", "missing.vm",
				"propertyname", "sidebar");
		assertEquals("", render(broken, request(PortletMode.VIEW)));
		Logger logger = Logger.getLogger(BaseSidebarPortlet.class.getName());
		logger.setLevel(Level.FINE);
		try {
			assertTrue(render(broken, request(PortletMode.VIEW)).contains("missing.vm"));
		} finally {
			logger.setLevel(null);
		}
	}

	@Test
	public void searchActionAndEventSetTheModeAndFilter() throws Exception {
		GenericPortlet content = content("content.vm");
		// Each case holds the action's viewmode and filter, then the expected viewmode and filter
		// render parameters. A blank filter sets neither parameter; a viewmode other than search
		// gives "content" with no filter. The start parameter is sent but never checked.
		String[][] cases = {{"search", "widgets", "search", "widgets"}, {"search", " ", null, null}, {"other", "widgets", "content", null}};
		for (String[] c : cases) {
			MockActionRequest action = new MockActionRequest();
			action.setParameter("viewmode", c[0]);
			action.setParameter("filter", c[1]);
			action.setParameter("start", "3");
			MockActionResponse response = new MockActionResponse();
			content.processAction(action, response);
			assertEquals(c[2], response.getRenderParameter("viewmode"));
			assertEquals(c[3], response.getRenderParameter("filter"));
		}
		MockEventResponse response = new MockEventResponse();
		// An ELBEDOR_SEARCH event carrying "news" must set the same render parameters as a search
		// action.
		content.processEvent(new MockEventRequest(new MockEvent("ELBEDOR_SEARCH", "news")), response);
		assertEquals("search", response.getRenderParameter("viewmode"));
		assertEquals("news", response.getRenderParameter("filter"));
	}

	@Test
	public void searchListsTheMatchingPagesPagedByStart() throws Exception {
		GenericPortlet content = content("content.vm");
		// The filter "products" lists About us, Our products and Welcome in that order, followed
		// by a Next link; start=1 leaves only Our products and no Next.
		String html = render(content, request(PortletMode.VIEW, "viewmode", "search", "filter", "products"));
		assertTrue(html, html.matches("(?s).*>About us<.*>Our products<.*>Welcome<.*>Next</a>.*"));
		html = render(content, request(PortletMode.VIEW, "viewmode", "search", "filter", "products", "start", "1"));
		assertTrue(html, html.contains(">Our products<") && !html.contains("About us") && !html.contains("Next"));
		// Both a term with no match and a term holding a quote and a trailing backslash must give
		// an empty result list, not an error.
		for (String nothing : new String[] {"nothing", "say \"hi\\"}) {
			html = render(content, request(PortletMode.VIEW, "viewmode", "search", "filter", nothing));
			assertTrue(html, html.contains("<ul class=\"searchresult\">") && !html.contains("<li>"));
		}
	}

	@Test
	public void searchTermBuilderClassIsChecked() throws Exception {
		try {
			// A class that exists but is not accepted as a search term builder fails init with
			// IllegalArgumentException. An unknown class name still lets search run, and the
			// filter written as an expression matches only News.
			init(new BaseContentPortlet(), "content", "searchtermbuilder.class", "java.lang.String");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		GenericPortlet content = init(new BaseContentPortlet(), "content", "searchtermbuilder.class", "no.such.Builder");
		String html = render(content, request(PortletMode.VIEW, "viewmode", "search", "filter", "object.name == \"News\""));
		assertTrue(html, html.contains(">News<") && !html.contains("Welcome"));
	}

	/**
	 * Content portlet with startpage 10007.2, the given view template, edit.vm for EDIT mode, and
	 * name and content as attributes.
	 */
	private static GenericPortlet content(String template) throws PortletException {
		return init(new BaseContentPortlet(), "content", "startpage", "10007.2", "template", template,
				"edittemplate", "edit.vm", "attributes", "name,content");
	}

	/**
	 * The parameters alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
	 * The bundle makes the portlet title equal its name.
	 */
	private static GenericPortlet init(GenericPortlet portlet, String name, String... parameters) throws PortletException {
		MockPortletConfig config = new MockPortletConfig(name);
		config.addInitParameter("rp.1.url", URL);
		config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
			@Override
			protected Object[][] getContents() {
				return new Object[][] {{"javax.portlet.title", name}};
			}
		});
		for (int i = 0; i < parameters.length; i += 2) {
			config.addInitParameter(parameters[i], parameters[i + 1]);
		}
		portlet.init(config);
		return portlet;
	}

	/**
	 * Each request gets a new session, so no state carries over unless a test sets the session
	 * itself.
	 */
	private static MockRenderRequest request(PortletMode mode, String... parameters) {
		MockRenderRequest request = new MockRenderRequest(mode);
		request.setSession(new MockPortletSession());
		for (int i = 0; i < parameters.length; i += 2) {
			request.setParameter(parameters[i], parameters[i + 1]);
		}
		return request;
	}

	private static String render(GenericPortlet portlet, MockRenderRequest request) throws Exception {
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(request, response);
		return response.getContentAsString();
	}

	/**
	 * The same File the test hashes to plant MARKER under the template cache key.
	 */
	private static File templateFile(String name) {
		return new File(CRConfigUtil.DEFAULT_TEMPLATE_PATH + File.separator + name);
	}
}
