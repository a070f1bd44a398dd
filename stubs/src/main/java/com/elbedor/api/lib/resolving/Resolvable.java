/*
 * Stand-in for the maker's resolving library, which no registry serves.
 */
package com.elbedor.api.lib.resolving;

/**
 * Object whose properties are resolved by name, as templates read them.
 */
public interface Resolvable {

	/**
	 * @param key name of the property
	 * @return value of the property, or null
	 */
	Object get(String key);
}
