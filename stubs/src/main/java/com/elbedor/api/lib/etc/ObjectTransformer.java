/*
 * Stand-in for the maker's helper library, which no registry serves.
 */
package com.elbedor.api.lib.etc;

/**
 * Conversions of objects.
 */
public final class ObjectTransformer {

	private ObjectTransformer() {
	}

	/**
	 * @param object object to convert
	 * @param defaultValue value for null
	 * @return the object as string, or the default for null
	 */
	public static String getString(final Object object, final String defaultValue) {
		return object == null ? defaultValue : object.toString();
	}
}
