package com.elbedor.cr.portlet;

import com.elbedor.api.lib.etc.ObjectTransformer;
import com.elbedor.api.lib.resolving.Resolvable;
import com.elbedor.cr.CRRequest;
import com.elbedor.cr.rest.RESTSimpleStreamContainer;
import com.elbedor.cr.util.CCPortletConfig;
import com.elbedor.cr.util.CRRequestBuilder;
import com.elbedor.cr.util.PortletResponseTypeSetter;
import com.elbedor.cr.util.PortletResponseWrapper;
import com.elbedor.cr.util.PortletSessionWrapper;
import com.elbedor.cr.util.RequestBeanWrapper;
import com.elbedor.cr.util.search.SearchTermBuilder;
import com.elbedor.cr.util.search.SearchTermBuilderImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.EventRequest;
import javax.portlet.EventResponse;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.lang.StringUtils;

public class BaseContentPortlet extends AContentDisplayPortlet {

	/**
	 * Default name of the search config file.
	 */
	private static final String SEARCHCONFIGNAME_DEFAULT = "searchresult";

	/**
	 * Key of the config parameter which defines the search config file.
	 */
	private static final String SEARCHCONFIGNAME_CONFIG_KEY = "searchconfigfilename";
	
	/**
	 * Key for the config parameter that defines the class name of the
	 * {@link SearchTermBuilder} that is used.
	 */
	private static final String SEARCHTERM_BUILDER_CLASS_KEY = "searchtermbuilder.class";
	
	/**
	 * Default searchterm builder class name.
	 */
	private String searchtermBuilderClass = "com.elbedor.cr.util.search.SearchTermBuilderImpl";

	private Class<?> searchTermBuilderClazz = SearchTermBuilderImpl.class;

	/**
	 * Name of the mode parameter.
	 */
	public static final String MODE_NAME = "viewmode";

	/**
	 * Name of the mode for viewing the content.
	 */
	public static final String MODE_CONTENT = "content";

	/**
	 * Name of the mode for viewing the search result.
	 */
	public static final String MODE_SEARCH = "search";

	/**
	 * Search container to query the content repository.
	 */
	private RESTSimpleStreamContainer searchContainer;

	/**
	 * Config for the search portlet.
	 */
	private CCPortletConfig crSearchConf;

	/**
	 * Instance of the search term builder that is used.
	 */
	private SearchTermBuilder searchTermBuilder;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initialize() {
		super.initialize();
		String searchConfigFilename = ObjectTransformer.getString(getCrConf().getString(SEARCHCONFIGNAME_CONFIG_KEY),
				SEARCHCONFIGNAME_DEFAULT);
		// When the key is absent this overwrites the field default with null. The blank check
		// below then keeps SearchTermBuilderImpl as the class.
		searchtermBuilderClass = ObjectTransformer.getString(
				getCrConf().getString(SEARCHTERM_BUILDER_CLASS_KEY), null);
		crSearchConf = new CCPortletConfig(searchConfigFilename, this
				.getPortletConfig());
		searchContainer = new RESTSimpleStreamContainer(crSearchConf);
		try {
			if (!StringUtils.isBlank(searchtermBuilderClass)) {
				searchTermBuilderClazz = Class.forName(searchtermBuilderClass);
			}
			// IllegalArgumentException is not among the caught types below, so it propagates out
			// of initialize() and init().
			if (!SearchTermBuilder.class.isAssignableFrom(searchTermBuilderClazz)) {
				throw new IllegalArgumentException("Class " + 
						searchTermBuilderClazz + " does not implement interface " +
						SearchTermBuilder.class.getSimpleName());
			}
			searchTermBuilder = (SearchTermBuilder) searchTermBuilderClazz.newInstance();
			searchTermBuilder.init(getCrConf());
		} catch (ClassNotFoundException e) {
			// On these errors searchTermBuilder stays null, and processAction and
			// prepareSearchResponse then skip it.
			log.error("Error while initializing searcht term builder " + searchtermBuilderClass, e);
		} catch (InstantiationException e) {
			log.error("Error while initializing searcht term builder " + searchtermBuilderClass, e);
		} catch (IllegalAccessException e) {
			log.error("Error while initializing searcht term builder " + searchtermBuilderClass, e);
		}
	}
	
	/**
	 * {@inheritDoc} Processes the search form if the portlet is in the search mode.
	 */
	@Override
	public void processAction(ActionRequest request, ActionResponse response)
	throws PortletException, IOException {
		super.processAction(request, response);
		
		String action = request.getParameter(MODE_NAME);
		// Without a non-blank filter, viewmode is not set to search, so the next render shows the
		// content view. start is still forwarded.
		if (action != null && MODE_SEARCH.equals(action)) {
			String filter = request.getParameter("filter");
			if (!StringUtils.isBlank(filter)) {
				response.setRenderParameter(MODE_NAME, MODE_SEARCH);
				response.setRenderParameter("filter", filter);
			}
			String start = request.getParameter("start");
			if (!StringUtils.isBlank(start)) {
				response.setRenderParameter("start", start);
			}
			if (searchTermBuilder != null) {
				searchTermBuilder.processAction(request, response);
			}
		} else {
			// Any other or missing viewmode switches explicitly back to the content view.
			response.setRenderParameter(MODE_NAME, MODE_CONTENT);
		}
	}

	/**
	 * Dispatches the incoming search event.
	 */
	public final void processEvent(EventRequest request, EventResponse response)
			throws PortletException, IOException {
		// The value of a ELBEDOR_SEARCH event, via toString(), becomes the filter and switches to
		// search mode, as a submitted search form would.
		if ("ELBEDOR_SEARCH".equals(request.getEvent().getName())) {
			String filter = request.getEvent().getValue().toString();
			response.setRenderParameter("filter", filter);
			response.setRenderParameter(MODE_NAME, MODE_SEARCH);
		}
	}

	
	/**
	 * Render the form for editing the portlet.
	 */
	public final void doEdit(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
		long s = new Date().getTime();
		response.setContentType("text/html");
		try {
			// handleError in this class rethrows, so a PortletException here leaves doEdit and the
			// timing log is skipped.
			prepareDisplayResponse(request, response);
			dispatch(request, response);
		} catch (PortletException e) {
			this.handleError(request, response, e);
		}
		if (log.isDebugEnabled()) {
			long e = new Date().getTime();
			log.debug("Executiontime for Edit View " + getCrConf().getName() + ":" + (e - s));
		}
	}
	
	/**
	 * {@inheritDoc} If an error occurs during rendering, the exception is simply rethrown.
	 */
	@Override
	protected void handleError(RenderRequest request, RenderResponse response, PortletException exception) throws PortletException {
		// Logged only when debug is enabled. The exception is rethrown either way.
		if (log.isDebugEnabled()) {
			log.error("Error while rendering portlet " + this.getPortletName(), exception	);
		}
		throw exception;
	}

	@Override
	protected void doInternalView(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
		String mode = request.getParameter(MODE_NAME);
		// Search results are streamed straight to the writer by the search container. Only the
		// content view goes through dispatch.
		if (MODE_SEARCH.equals(mode)) {
			prepareSearchResponse(request, response);
		} else {
			prepareDisplayResponse(request, response);
			dispatch(request, response);
		}
	}

	private void prepareSearchResponse(RenderRequest request,
			RenderResponse response) throws IOException {
		PrintWriter writer = response.getWriter();
		try {
			HashMap<String, Resolvable> objects = new HashMap<String, Resolvable>();
			objects.put("request", new RequestBeanWrapper(request));
			// getPortletSession() creates a session if none exists.
			objects.put("response", new PortletResponseWrapper(response));
			objects.put("session", new PortletSessionWrapper(request
					.getPortletSession()));
			CRRequestBuilder rB = new CRRequestBuilder(request, crSearchConf);
			CRRequest crRequest = rB.getCRRequest();
			if (searchTermBuilder != null) {
				crRequest.setRequestFilter(searchTermBuilder.buildTerm(request));
			}
			log.debug("REPO TYPE: "
					+ rB.getContentRepositoryConfig().getRepositoryType());
			this.searchContainer.processService(crRequest, rB
					.getContentRepositoryConfig(), objects, writer,
					new PortletResponseTypeSetter(response));
		} finally {
			// The writer is flushed and closed even when the search fails, so nothing more can be
			// written to this response afterwards.
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void destroy() {
		// searchContainer is null if initialize() failed before creating it.
		if (this.searchContainer != null) {
			this.searchContainer.finalize();
		}
	}
}
