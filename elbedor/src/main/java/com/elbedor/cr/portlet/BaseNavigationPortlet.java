package com.elbedor.cr.portlet;

import com.elbedor.api.lib.resolving.Resolvable;
import com.elbedor.cr.CRRequest;
import com.elbedor.cr.CRResolvableBean;
import com.elbedor.cr.RequestProcessor;
import com.elbedor.cr.exceptions.CRException;
import com.elbedor.cr.nav.NavObject;
import com.elbedor.cr.portlet.cache.NavigationCache;
import com.elbedor.cr.portlet.language.LanguageResolver;
import com.elbedor.cr.portlet.language.LanguageResolverFactory;
import com.elbedor.cr.template.ITemplate;
import com.elbedor.cr.util.velocity.VelocityTools;
import com.elbedor.portal.security.PermissionCheckerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.tools.generic.ListTool;

/**
 * Basic Portlet for Navigation. 
 */
public class BaseNavigationPortlet extends AElbedorPortlet {

	/**
	 * Filter to traverse processed navigation. 
	 */
	public static final String CHILDFILTER = "object.obj_type==10002 AND object.navhidden != 1";

	/**
	 * Key that holds the information if caching is enabled or not.
	 */
	public static final String NAVIGATIONCACHE_CONFIG_KEY = "navigationcache";
	
	/**
	 * config key for template path.
	 */
	private static final String TEMPLATE_PATH_KEY = "templatepath";
	
	/**
	 * Name of the attribute that contains the startfolder.
	 */
	private static final String ROOT_ATTRIBUTE_KEY = "rootattribute";

	/**
	 * Attribute that specifies attributename of current folder.
	 */
	private String rootAttribute;

	/**
	 * RequestProcessor for this portlet instance.
	 */
	private RequestProcessor rp;

	/**
	 * Path of template file.
	 */
	private String tmplPath;

	/**
	 * Velocity template, loaded at initialization if the template cache is disabled.
	 */
	private ITemplate template;

	/**
	 * VelocityTool for this portlet instance.
	 */
	private VelocityTools tools;

	/**
	 * default attributes to retrieve.
	 */
	private String[] attributes = new String[] { "name", "mimetype", "navhidden" };

	/**
	 * indicates if cached navobjects should be used or not.
	 */
	private boolean isCached = false;

	/**
	 * Initializes the Portlet with portlet configuration.
	 */
	@Override
	protected void initialize() {
		this.tmplPath = (String) this.getCrConf().get(TEMPLATE_PATH_KEY);
		this.rootAttribute = this.getCrConf().getString(ROOT_ATTRIBUTE_KEY);
		this.tools = new VelocityTools();
		String attributesString = (String) this.getCrConf().get("attributes");
		if (attributesString != null) {
			// Split without trimming, so "name, mimetype" yields " mimetype" with a leading space.
			this.attributes = attributesString.split(",");
		}
		// Loaded once only when the template cache is off. With the cache on, template stays null
		// and doView calls getTemplate on each render, which then serves from the cache. If
		// loading fails here, doView also retries on every render.
		if (!this.getCrConf().getBoolean(TEMPLATECACHE_CONFIG_KEY, false)) {
			try {
				this.template = this.getTemplate(this.tmplPath);
			} catch (FileNotFoundException e) {
				this.log.error("Configured Template file could not be found!",
						e);
			} catch (CRException e) {
				this.log.error("Error while fetching template!", e);
			}
		}
		try {
			// On failure rp stays null, the error is logged and doView throws a PortletException.
			this.rp = this.getCrConf().getNewRequestProcessorInstance(1);
		} catch (CRException e) {
			CRException ex = new CRException(e);
			this.log.error("FAILED TO INITIALIZE REQUEST PROCESSOR... "
					+ ex.getStringStackTrace());
		}
		if (this.getCrConf().getBoolean(NAVIGATIONCACHE_CONFIG_KEY, false)) {
			this.isCached = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void doView(final RenderRequest request,
			final RenderResponse response) throws PortletException, IOException {
		response.setContentType("text/html");
		long start = System.currentTimeMillis();
		String startFolder = this.getStartfolder();
		if (rp == null) {
			throw new PortletException("No request processor for " + this.getCrConf().getName());
		}
		try {
			request.setAttribute("crConf", this.getCrConf());
			CRResolvableBean activePage = null;
			String activeId = this.getContentid(request);
			if (StringUtils.isNotEmpty(activeId)) {
				CRRequest req = new CRRequest();
				// Only the folder and root attribute of the active page are needed here.
				req.setAttributeArray(new String[] {"folder_id", this.rootAttribute});
				req.setContentid(activeId);
				activePage = rp.getFirstMatchingResolvable(req);
			}
			// The root attribute may hold a contentid string or a linked object, in which case the
			// object's contentid is used. Empty values and the literal "null" keep the configured
			// start folder.
			if ((this.rootAttribute != null && activePage != null)) {
				String fetchedStartFolder = null;
				if (activePage.get(rootAttribute) instanceof String) {
					fetchedStartFolder = (String) activePage.get(this.rootAttribute);
				} else if (activePage.get(rootAttribute) instanceof Resolvable) {
					fetchedStartFolder = (String) ((Resolvable) activePage.get(this.rootAttribute)).get("contentid");
				}
				if (StringUtils.isNotEmpty(fetchedStartFolder) && !"null".equals(fetchedStartFolder)) {
					startFolder = fetchedStartFolder;
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Preparing CRRequest parameter for folder with id "	+ startFolder + " took " + (System.currentTimeMillis() - start) + " ms");
				start = System.currentTimeMillis();
			}
			CRResolvableBean crBean = this.getCrBean(startFolder);
			if (log.isDebugEnabled()) {
				log.debug("Fetching Navigation object for folder with id "	+ startFolder + " took " + (System.currentTimeMillis() - start) + " ms");
				start = System.currentTimeMillis();
			}
			// When no navigation object is found, nothing is written to the response.
			if (crBean != null) {
				HashMap<String, Object> objects = new HashMap<String, Object>();
				objects.put("response", response);
				objects.put("request", request);
				// set language
				LanguageResolver lr = LanguageResolverFactory.getResolver();
				objects.put("lang", lr.getCurrentLanguage(request));
				// set listtool
				objects.put("listtool", new ListTool());
				// set velocity tools
				objects.put("tools", tools);
				// set permissionchecker
				
				objects.put("permissionchecker", PermissionCheckerFactory.get());
				if (activePage != null) {
					
					// Builds the folder contentid with the type prefix used in CHILDFILTER, e.g.
					// mother id 42 gives "10002.42".
					Collection<String> activePath = this.getActivePath(crBean, "10002." + activePage.getMother_id());
					objects.put("active", activePath);
				}
				if (log.isDebugEnabled()) {
					log.debug("Getting actice path for folder with id " + startFolder + " took " + (System.currentTimeMillis() - start) + " ms");
					start = System.currentTimeMillis();
				}

				// Without a template from initialize(), getTemplate is called on every render.
				ITemplate currentTemplate;
				if (this.template != null) {
					currentTemplate = this.template;
				} else {
					currentTemplate = this.getTemplate(this.tmplPath);
				}
				NavObject n = new NavObject(this.getCrConf(), crBean, 0, null, currentTemplate, objects);
				if (log.isDebugEnabled()) {
					log.debug("Creation of navigation object for folder with id "	+ startFolder + " took " + (System.currentTimeMillis() - start) + " ms");
					start = System.currentTimeMillis();
				}
				response.setContentType("text/html");
				response.getWriter().write(n.render());
				if (log.isDebugEnabled()) {
					log.debug("Rendering of navigation for folder with id " + startFolder + " took " + (System.currentTimeMillis() - start) + " ms");
					start = System.currentTimeMillis();
				}
			}
		} catch (CRException e1) {
			// Only CRException is caught here. PortletException from getCrBean and runtime errors
			// propagate.
			log.error("Error while building Navigation " + this.getCrConf().getName(), e1);
		}
	}

	/**
	 * Retrieve Navigationobject for start folder.
	 * 
	 * @param startFolder ID of start folder
	 * @return navigation object of the start folder, or null if none was found
	 * @throws CRException
	 * @throws PortletException 
	 */
	private CRResolvableBean getCrBean(String startFolder) throws CRException, PortletException {
		CRResolvableBean crBean = null;
		if (this.isCached) {
			// Returns null on a cache miss, which leads to fetchAndCacheNavigationObject below.
			crBean = NavigationCache.get().getCachedNavigationObject(startFolder, CHILDFILTER, this.rp);
		}
		Collection<CRResolvableBean> crBeanCollection = null;
		if (crBean == null) {
			CRRequest req = new CRRequest();
			req.setContentid(startFolder);
			req.setAttributeArray(this.attributes);
			req.setChildFilter(BaseNavigationPortlet.CHILDFILTER);
			// Children are ordered by sortorder, ascending.
			req.setSortArray(new String[] { "sortorder:asc" });
			if (this.isCached) {
				crBean = NavigationCache.get().fetchAndCacheNavigationObject(
						startFolder, CHILDFILTER, this.rp, req);
			} else {
				crBeanCollection = this.rp.getNavigation(req);
				if (crBeanCollection.size() > 0) {
					// The first bean of the navigation result is taken as the tree of the start
					// folder.
					crBean = crBeanCollection.iterator().next();
				} else {
					log.error("Navigation is empty for startfolder {"+ startFolder + "} and childfilter {" + CHILDFILTER + "}");
				}
			}
		}
		// CACHED_NULL marks a cached "not found", and callers only ever see null for it.
		if (crBean == NavigationCache.CACHED_NULL) {
			return null;
		} else {
			return crBean;
		}

	}

	/**
	 * @return the tmplPath
	 */
	public String getTmplPath() {
		return tmplPath;
	}

	/**
	 * get activepath of page.
	 * 
	 * @param crBean
	 *            navigation object to search in
	 * @param active
	 *            contentid of the folder of the active page
	 * @return list with active path, or null if the folder is not found
	 */
	private LinkedList<String> getActivePath(CRResolvableBean crBean, String active) {
		LinkedList<String> ret = null;
		// Nodes are matched by contentid, in the form built in doView.
		if (active.equals(crBean.getContentid())) {
			ret = new LinkedList<String>();
			ret.add(crBean.getContentid());
			return ret;
		}
		for (CRResolvableBean child : crBean.getChildRepository()) {
			ret = getActivePath(child, active);
			if (ret != null) {
				// Each level appends its own id, so ids run from the match back to crBean.
				ret.add(crBean.getContentid());
				return ret;
			}
		}
		return null;
	}
}
