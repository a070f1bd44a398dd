package com.elbedor.cr.portlet;

import com.elbedor.cr.CRRequest;
import com.elbedor.cr.RequestProcessor;
import com.elbedor.cr.exceptions.CRException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Base class of portlets that display the object of a contentid through a velocity template.
 */
public abstract class AContentDisplayPortlet extends AElbedorPortlet {

	/**
	 * request attribute that holds the displayed object.
	 */
	public static final String CONTENT_ATTRIBUTE = "crBean";

	/**
	 * attributes to fetch, from the "attributes" setting.
	 */
	protected List<String> attributes;

	/**
	 * RequestProcessor for this portlet instance.
	 */
	private RequestProcessor rp;

	/**
	 * {@inheritDoc} Sets up the request processor and the attributes.
	 */
	@Override
	protected void initialize() {
		attributes = new ArrayList<String>(Arrays.asList(StringUtils.split(getCrConf().getString("attributes", ""), ",")));
		try {
			rp = getCrConf().getNewRequestProcessorInstance(1);
		} catch (CRException e) {
			log.error("FAILED TO INITIALIZE REQUEST PROCESSOR... " + e.getStringStackTrace());
		}
	}

	/**
	 * Renders the view; a PortletException goes to {@link #handleError}.
	 */
	@Override
	public void doView(final RenderRequest request, final RenderResponse response) throws PortletException, IOException {
		response.setContentType("text/html");
		try {
			doInternalView(request, response);
		} catch (PortletException e) {
			handleError(request, response, e);
		}
	}

	/**
	 * Fetches the object of the contentid and puts it on the request as {@link #CONTENT_ATTRIBUTE}.
	 * @throws PortletException when the object cannot be fetched
	 */
	protected void prepareDisplayResponse(final RenderRequest request, final RenderResponse response) throws PortletException {
		if (rp == null) {
			throw new PortletException("No request processor for " + getCrConf().getName());
		}
		try {
			final CRRequest req = new CRRequest();
			req.setContentid(getContentid(request));
			req.setAttributeArray(attributes.toArray(new String[] {}));
			request.setAttribute(CONTENT_ATTRIBUTE, rp.getFirstMatchingResolvable(req));
		} catch (CRException e) {
			throw new PortletException(e);
		}
	}

	/**
	 * Renders the template of the portlet mode (template or edittemplate) with the request's attributes.
	 * @throws PortletException when the template cannot be read or rendered
	 */
	protected void dispatch(final RenderRequest request, final RenderResponse response) throws PortletException, IOException {
		final String key = PortletMode.EDIT.equals(request.getPortletMode()) ? INITPARAM_EDITTEMPLATE_NAME : INITPARAM_VIEWTEMPLATE_NAME;
		final Map<String, Object> objects = new HashMap<String, Object>();
		for (Enumeration<String> names = request.getAttributeNames(); names.hasMoreElements();) {
			final String name = names.nextElement();
			objects.put(name, request.getAttribute(name));
		}
		objects.put("request", request);
		objects.put("response", response);
		try {
			response.getWriter().write(getTemplate(getCrConf().getString(key)).render(objects));
		} catch (CRException e) {
			throw new PortletException(e);
		}
	}

	/**
	 * Handles an error of the view.
	 */
	protected abstract void handleError(RenderRequest request, RenderResponse response, PortletException exception)
			throws PortletException;

	/**
	 * Renders the view.
	 */
	protected abstract void doInternalView(RenderRequest request, RenderResponse response) throws PortletException, IOException;

	/**
	 * @return the request processor
	 */
	protected RequestProcessor getRp() {
		return rp;
	}
}
