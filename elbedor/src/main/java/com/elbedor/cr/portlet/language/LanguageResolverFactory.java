/*
 * Every getResolver call returns the same LanguageResolver, created once when the class loads.
 */
package com.elbedor.cr.portlet.language;

/**
 * Hands out the language resolver.
 */
public final class LanguageResolverFactory {

	private static final LanguageResolver RESOLVER = new LanguageResolver();

	private LanguageResolverFactory() {
	}

	public static LanguageResolver getResolver() {
		return RESOLVER;
	}
}
