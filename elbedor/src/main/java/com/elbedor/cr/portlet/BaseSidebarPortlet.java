package com.elbedor.cr.portlet;

import com.elbedor.cr.CRRequest;
import com.elbedor.cr.CRResolvableBean;
import com.elbedor.cr.exceptions.CRException;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * This is the base sidebar portlet.
 */
public class BaseSidebarPortlet extends AContentDisplayPortlet {
	
	/**
	 * Key for propertyname configuration value in portlet configuration.
	 */
	private static final String PROPERTYNAME_KEY = "propertyname";
	
	/**
	 * Propertyname this portlet shall display from the main bean.
	 */
	private String propertyname;
	
	/**
	 * Performs additional initialization: reads the propertyname from the
	 * configuration and adds it to the attributes to read for main contents.
	 */
	@Override
	protected void initialize() {
		// The parent initialization runs first, before propertyname is appended to the attributes
		// read for the main content.
		super.initialize();
		this.propertyname = this.getCrConf().getString(PROPERTYNAME_KEY);
		this.attributes.add(this.propertyname);
	}
	
	/**
	 * Writes error message to portlet page only if log level is set to debug.
	 * @param request {@link RenderRequest} 
	 * @param response {@link RenderResponse}
	 * @param exception {@link PortletException} caused by errors on initializing the renderer.
	 */
	@Override
	protected void handleError(final RenderRequest request, final RenderResponse response,
			final PortletException exception) {
		try {
			response.setContentType("text/html");
			if (log.isDebugEnabled()) {
				response.getWriter().write(exception.getMessage());
			} else {
				// Outside debug logging the error is hidden, and an empty body is written.
				response.getWriter().write("");
			}
			response.getWriter().flush();
			// The writer is closed, so nothing more can be written to this response.
			response.getWriter().close();
		} catch (IOException e) {
			this.log.error("Error while displaying error", e);
		}
	}

	
	/**
	 * Returns the id of the sidebar content.
	 * The main content is fetched and the bean referenced by the configured
	 * propertyname is used. If no such bean exists, the configured startpage
	 * is used.
	 * @param request the request object
	 * @return the id of the sidebar content
	 * @throws CRException 
	 */
	@Override
	protected String getContentid(RenderRequest request) throws CRException {
		// The main content is found through the usual lookup order. The sidebar content is the
		// bean held in its propertyname attribute.
		String maincontent = super.getContentid(request);		
		String contentid = this.getStartpage();
		if (maincontent != null) {
			CRRequest req = new CRRequest();
			req.setContentid(maincontent);
			req.setAttributeArray(this.attributes.toArray(new String[]{}));
			CRResolvableBean crBean = this.getRp().getFirstMatchingResolvable(req);
			if (crBean != null) {
				CRResolvableBean sbBean = null;
				try {
					// The property must hold a bean. Any other type is logged, and the startpage
					// is kept.
					sbBean = (CRResolvableBean) crBean.get(propertyname);
				} catch (ClassCastException e) {
					log.error("Could not extract Resolvable Bean from main Bean: " + maincontent + " please sync the propertyname of this instance (" + this.getPortletName() + ") with the property name and ensure, that the right tagmap entry exists");
				}
				// The main bean is exposed as "parent" even when no sidebar bean is found.
				request.setAttribute("parent",crBean);
				if (sbBean != null) {
					contentid = sbBean.getContentid();
				}
			}
		}
		return contentid;
	}

	
	/**
	 * Display additional content.
	 * @param request Render request reference.
	 * @param response Render response reference.
	 * @throws PortletException
	 * @throws IOException
	 */
	@Override
	protected void doInternalView(RenderRequest request, RenderResponse response)
	throws PortletException, IOException {
		prepareDisplayResponse(request,response);
		this.dispatch(request, response);
	}
}
