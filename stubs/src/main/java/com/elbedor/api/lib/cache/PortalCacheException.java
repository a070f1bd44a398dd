/*
 * Stand-in for the maker's cache library, which no registry serves.
 */
package com.elbedor.api.lib.cache;

/**
 * Error of the portal cache.
 */
public class PortalCacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortalCacheException(final String message) {
		super(message);
	}
}
