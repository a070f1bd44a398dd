package com.elbedor.cr.portlet;

import com.elbedor.api.lib.cache.PortalCache;
import com.elbedor.api.lib.cache.PortalCacheException;
import com.elbedor.cr.CRConfigUtil;
import com.elbedor.cr.exceptions.CRException;
import com.elbedor.cr.template.ITemplate;
import com.elbedor.cr.template.PortletsuiteStringTemplate;
import com.elbedor.cr.util.CCPortletConfig;
import com.elbedor.cr.util.PortletSuiteUtils;
import com.elbedor.lib.log.NodeLogger;
import com.elbedor.portal.PortalDefaultContentHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.apache.commons.io.IOUtils;

/**
 * This class is a base class for all Elbedor Portlets and is derived from the JSR 286 <code>GenericPortlet</code>.
 * It provides functionality for portlet configuration,
 * noticing and storing the contentid and retrieving velocity templates.<br />
 * Sub classes have to implement the <code>initialize()</code> method.<br />
 */
public abstract class AElbedorPortlet extends GenericPortlet {

	/**
	 * init parameter name for startpage.
	 */
	public static final String INITPARAM_STARTPAGE_NAME = "startpage";
	
	/**
	 * init parameter name for startfolder.
	 */
	public static final String INITPARAM_STARTFOLDER_NAME = "startfolder";
	
	/**
	 * init parameter name for viewtemplate.
	 */
	public static final String INITPARAM_VIEWTEMPLATE_NAME = "template";
	
	/**
	 * init parameter name for edittemplate.
	 */
	public static final String INITPARAM_EDITTEMPLATE_NAME = "edittemplate";
	
	/**
	 * name for public render parameter for contentid handling.
	 */
	public static final String CONTENTID_RENDER_PARAMETER = "contentid";
	
	/**
	 * name for non-public render parameter for contentid handling.
	 */
	public static final String CONTENTID_OVERRIDE_ATTRIBUTE = "contentidoverride";
	
	public static final String TEMPLATECACHE_CONFIG_KEY = "templatecache";
	
	public static final String TEMPLATE_CACHEZONE_KEY = "elbedor-portletsuite-velocity-templates";
	
	/**
	 * Rule to check if objects are pages.
	 */
	public static final String PAGE_RULE = "object.obj_type == 10007 AND object.mimetype LIKE \"%html%\"";

	/**
	 * logger instance.
	 */
	protected NodeLogger log;
	
	/**
	 * CCPortletConfig instance.
	 */
	private CCPortletConfig crConf;
	
	/**
	 * Startfolder for this portlet.
	 */
	private String startfolder;
	
	/**
	 * Startpage for this portlet.
	 */
	private String startpage;
	
	/**
	 * Cache for parsed velocity templates. Filled only if templatecache == true
	 */
	private PortalCache templateCache;
	
	/**
	 * {@inheritDoc}
	 */
	public final void init() {
		// start stays 0 unless debug logging is on, and it is only read under the same check.
		long start = 0L;
		final PortletConfig conf = this.getPortletConfig();
		log = NodeLogger.getNodeLogger(getClass());
		if (log.isDebugEnabled()) {
			start = System.currentTimeMillis();
			log.debug("initializing " + this.getPortletName() + " instance...");
		}
		// All settings are read before initialize() so subclasses can rely on getCrConf(),
		// getStartpage(), getStartfolder() and the template cache being set.
		crConf = new CCPortletConfig(conf);
		setStartpage(crConf.getString(INITPARAM_STARTPAGE_NAME));
		setStartfolder(crConf.getString(INITPARAM_STARTFOLDER_NAME));
		// Caching is opt-in and the key defaults to false. If the cache zone cannot be obtained,
		// templateCache stays null and getTemplate reads the file on every call.
		if(getCrConf().getBoolean(TEMPLATECACHE_CONFIG_KEY, false)) {
			try {
				templateCache = PortalCache.getCache(TEMPLATE_CACHEZONE_KEY);
				log.debug("Initialized " + this.getPortletName() + " portlet for template cache zone \"" + TEMPLATE_CACHEZONE_KEY + "\".");
			} catch (PortalCacheException ex) {
				log.error("Could not initialize template Cache for portlet " + getCrConf().getName());
			}
		}
		// Runs last, after every base field has been set.
		initialize();
		if (log.isDebugEnabled()) {
			log.debug("Initializing portlet instance took " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/**
	 * Method to be implemented by sub classes. Will be called as last step in <code>init()</code> method.
	 */
	protected abstract void initialize();

	/**
	 * {@inheritDoc}
	 */
	public void processAction(final ActionRequest request, final ActionResponse response) throws PortletException, IOException {
		final String contentId = request.getParameter(CONTENTID_RENDER_PARAMETER);
		if (PortletSuiteUtils.isContentId(contentId)) {
			// Only values that pass isContentId are forwarded to the render phase.
			response.setRenderParameter(CONTENTID_RENDER_PARAMETER, contentId);
		}
		// The override name is per portlet, e.g. portlet "navigation" gives
		// "navigation_contentid", so one portlet's override does not reach others on the page.
		final String contentIdOverideParamName = getPortletConfig().getPortletName() + "_" + CONTENTID_RENDER_PARAMETER;
		final String contentIdOverride = request.getParameter(contentIdOverideParamName);
		if (PortletSuiteUtils.isContentId(contentIdOverride)) {
			// Stored in portlet scope so only this portlet sees it. getContentid removes it after
			// the first render that reads it. Invalid values are dropped, not stored.
			request.getPortletSession().setAttribute(contentIdOverideParamName, contentIdOverride, PortletSession.PORTLET_SCOPE);
		}
	}
	
	/**
	 * Tries to extract the content id from various render parameters.
	 * It tries in the following order to find a valid content id:
	 * <ol>
	 * <li>portlet session attribute</li>
	 * <li>non  public render parameter</li>
	 * <li>public render parameter</li>
	 * <li>default/start page content id from portaldefaultcontent.properties</li>
	 * </ol> <br /><br />
	 * NOTE: contentid will be removed from the session if the attribute was found in there.
	 * @param request Current PortletRequest
	 * @return Contentid as string
	 * @throws CRException 
	 */
	protected String getContentid(final RenderRequest request) throws CRException {
		String contentId = null;
		final String portletName = getPortletConfig().getPortletName();
		final String contentIdParamName = portletName + "_" + CONTENTID_RENDER_PARAMETER;
		// false keeps this lookup from creating a session. When no session exists, this source is
		// skipped.
		final PortletSession portletSession = request.getPortletSession(false);
		try {
			String contentIdOverride = null;
			if (portletSession != null) {
				contentIdOverride = (String) portletSession.getAttribute(contentIdParamName, PortletSession.PORTLET_SCOPE);
			}
			if (PortletSuiteUtils.isContentId(contentIdOverride)) {
				contentId = contentIdOverride;
				if (log.isDebugEnabled()) {
					log.debug(portletName + ": obtaining contentId from portlet session: " + contentId);
				}
				// Consumed once, so later renders fall back to the parameters below.
				portletSession.removeAttribute(contentIdParamName, PortletSession.PORTLET_SCOPE);
			}
			if (contentId == null) {
				contentIdOverride = request.getParameter(contentIdParamName);
				if (PortletSuiteUtils.isContentId(contentIdOverride)) {
					contentId = contentIdOverride;
					if (log.isDebugEnabled()) {
						log.debug(portletName + " - found contentid in override parameter: " + contentId);
					}
				}
			}
			if (contentId == null) {
				final String requestParamContentId = request.getParameter(CONTENTID_RENDER_PARAMETER);
				if (PortletSuiteUtils.isContentId(requestParamContentId)) {
					contentId = requestParamContentId;
					if (log.isDebugEnabled()) {
						log.debug(portletName + " - found contentid in public render parameter");
					}
				}
			}
			if (contentId == null) {
				final String defaultContentId = PortalDefaultContentHelper.getDefaultContentId(request);
				if (PortletSuiteUtils.isContentId(defaultContentId)) {
					contentId = defaultContentId;
					if (log.isDebugEnabled()) {
						log.debug(portletName + " - found a configured startpage in the " + 
								PortalDefaultContentHelper.PROPERTY_FILENAME + ".properties : " + contentId);
					}
				}
			}
			// Whatever startpage holds, null included, is returned unchanged.
			if (contentId == null) {
				contentId = startpage;
				log.debug(portletName + " - not found any content id set, returning startpage: " + contentId);
			}
		} catch (Exception e) {
			// Any failure in the lookups above ends in the start page instead of failing the
			// render.
			log.error("FAILED TO GET CONTENT ID PARAMETER!", e);
			contentId = startpage;
		}
		
		return contentId;
	}
	
	/**
	 * Returns the template read from the given file, using the template cache if enabled.
	 * Relative paths are resolved against the default template path.
	 * @param templatePath
	 *            Path of the velocity template file
	 * @return template
	 * @throws FileNotFoundException
	 * @throws CRException
	 */
	protected ITemplate getTemplate(final String templatePath) throws FileNotFoundException, CRException {
		// A relative path such as "nav.vm" becomes DEFAULT_TEMPLATE_PATH + separator + "nav.vm".
		// Absolute paths are used as given.
		File file = new File(templatePath);
		if (!file.isAbsolute()) {
			file = new File(CRConfigUtil.DEFAULT_TEMPLATE_PATH + File.separator + templatePath);
		}
		
		if (templateCache != null) {
			Object obj = null;
			try {
				// The key is the hash of the resolved File path, so the same file reached through
				// two different path spellings is cached twice. Read errors from the cache are
				// ignored and treated as a miss.
				obj = templateCache.get(file.hashCode());
			} catch (PortalCacheException e) {}
			if (obj != null && obj instanceof ITemplate) {
				//template is cached and - most important - the cached instance is a ITemplate instance
				return (ITemplate) obj;
			}
		}
		//template is not cached right now...
		final ITemplate tmpl;
		// Serializes file reads within this portlet instance. Two threads that miss at the same
		// time still both read the file, and the later put replaces the earlier entry.
		synchronized (this) {
			try {
				try (InputStream in = new FileInputStream(file)) {
					tmpl = new PortletsuiteStringTemplate(IOUtils.toString(in, "UTF-8"));
				}
				
			} catch (IOException ex) {
				log.error("Could not read velocity template from file: " + templatePath, ex);
				throw new CRException(ex);
			}
		}
		// A failed put is thrown as CRException even though the template itself was read.
		if (templateCache != null) {
			try {
				//file.hashCode() is used as cache key
				templateCache.put(file.hashCode(), tmpl);
			} catch (PortalCacheException ex) {
				log.error("Could not put template into template cache", ex);
				throw new CRException(ex);
			}
		}
		return tmpl;
	}
	
	/**
	 * @return the log
	 */
	protected NodeLogger getLog() {
		return log;
	}

	/**
	 * @param logger the log to set
	 */
	protected void setLog(NodeLogger logger) {
		this.log = logger;
	}

	/**
	 * @return the crConf
	 */
	protected CCPortletConfig getCrConf() {
		return crConf;
	}

	/**
	 * @param crConfig the crConf to set
	 */
	protected void setCrConf(CCPortletConfig crConfig) {
		this.crConf = crConfig;
	}

	/**
	 * @return the startfolder
	 */
	protected String getStartfolder() {
		return startfolder;
	}

	/**
	 * @param sf the startfolder to set
	 */
	private void setStartfolder(String sf) {
		this.startfolder = sf;
	}

	/**
	 * @return the startpage
	 */
	protected String getStartpage() {
		return startpage;
	}

	/**
	 * @param sp the startpage to set
	 */
	private void setStartpage(String sp) {
		this.startpage = sp;
	}

}
