/*
 * Parses a Velocity source once, at construction, into a Template bound to one shared runtime,
 * then renders it against a copy of the caller's map; a parse error surfaces as CRException from
 * the constructor.
 */
package com.elbedor.cr.template;

import com.elbedor.cr.exceptions.CRException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.parser.ParseException;

/**
 * Velocity template parsed once from its source.
 */
public class PortletsuiteStringTemplate implements ITemplate {

	/**
	 * velocity runtime of all templates.
	 */
	private static final RuntimeInstance RUNTIME = new RuntimeInstance();

	static {
		// Velocity's own logging is switched off; the property is set before init, which reads it.
		RUNTIME.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
		RUNTIME.init();
	}

	/**
	 * the parsed template.
	 */
	private final Template template = new Template();

	/**
	 * @param source velocity source of the template
	 * @throws CRException when the source cannot be parsed
	 */
	public PortletsuiteStringTemplate(final String source) throws CRException {
		template.setName("PortletsuiteStringTemplate");
		template.setRuntimeServices(RUNTIME);
		try {
			// Parsing happens here, so a malformed source fails at construction, not on render.
			template.setData(RUNTIME.parse(new StringReader(source), template.getName()));
		} catch (ParseException e) {
			throw new CRException(e);
		}
		// initDocument prepares the parsed tree for merging, so it runs after setData.
		template.initDocument();
	}

	@Override
	public String render(final Map<String, Object> objects) throws CRException {
		final StringWriter writer = new StringWriter();
		// The map is copied, so values the template sets do not reach the caller's map.
		template.merge(new VelocityContext(new HashMap<String, Object>(objects)), writer);
		return writer.toString();
	}
}
