package com.elbedor.cr.template;

import com.elbedor.cr.exceptions.CRException;

import java.util.Map;

/**
 * Template that renders with a map of objects.
 */
public interface ITemplate {

	/**
	 * @param objects objects that the template sees by their keys
	 * @return the rendered text
	 * @throws CRException when rendering fails
	 */
	String render(Map<String, Object> objects) throws CRException;
}
