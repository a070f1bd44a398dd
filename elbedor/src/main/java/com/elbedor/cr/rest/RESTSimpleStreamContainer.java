package com.elbedor.cr.rest;

import com.elbedor.api.lib.resolving.Resolvable;
import com.elbedor.cr.CRConfigUtil;
import com.elbedor.cr.CRRequest;
import com.elbedor.cr.RequestProcessor;
import com.elbedor.cr.exceptions.CRException;
import com.elbedor.cr.template.PortletsuiteStringTemplate;
import com.elbedor.cr.util.CCPortletConfig;
import com.elbedor.cr.util.PortletResponseTypeSetter;
import com.elbedor.lib.log.NodeLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Writes the objects that a request matches through the velocity template that the config names.
 */
public class RESTSimpleStreamContainer {

	private static final NodeLogger LOG = NodeLogger.getNodeLogger(RESTSimpleStreamContainer.class);

	/**
	 * request processor made from the config.
	 */
	private RequestProcessor rp;

	public RESTSimpleStreamContainer(final CCPortletConfig config) {
		try {
			rp = config.getNewRequestProcessorInstance(1);
		} catch (CRException e) {
			LOG.error("Could not create the request processor of " + config.getName(), e);
		}
	}

	/**
	 * Writes the matching objects, as $objects beside the given objects and $crRequest, through the template
	 * named by the repository config.
	 */
	public void processService(final CRRequest request, final CCPortletConfig repositoryConfig,
			final Map<String, Resolvable> objects, final PrintWriter writer, final PortletResponseTypeSetter typeSetter) {
		typeSetter.setContentType("text/html");
		try {
			final Map<String, Object> context = new HashMap<String, Object>(objects);
			context.put("crRequest", request);
			context.put("objects", rp.getObjects(request));
			final File file = new File(CRConfigUtil.DEFAULT_TEMPLATE_PATH, repositoryConfig.getString("template"));
			writer.write(new PortletsuiteStringTemplate(FileUtils.readFileToString(file, "UTF-8")).render(context));
		} catch (CRException | IOException e) {
			LOG.error("Could not write the result of " + repositoryConfig.getName(), e);
		}
	}

	/**
	 * Releases the request processor.
	 */
	@Override
	public void finalize() {
		rp = null;
	}
}
