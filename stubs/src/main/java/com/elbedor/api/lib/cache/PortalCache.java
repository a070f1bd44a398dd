/*
 * Stand-in for the maker's cache library, which no registry serves: an in-memory cache, one per zone name.
 */
package com.elbedor.api.lib.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of one zone.
 */
public final class PortalCache {

	/**
	 * caches by zone name.
	 */
	private static final Map<String, PortalCache> ZONES = new ConcurrentHashMap<String, PortalCache>();

	/**
	 * entries of this zone.
	 */
	private final Map<Object, Object> entries = new ConcurrentHashMap<Object, Object>();

	private PortalCache() {
	}

	/**
	 * @param zone name of the cache zone
	 * @return the cache of the zone, created on first use
	 * @throws PortalCacheException when the zone cannot be had
	 */
	public static PortalCache getCache(final String zone) throws PortalCacheException {
		return ZONES.computeIfAbsent(zone, z -> new PortalCache());
	}

	public Object get(final Object key) throws PortalCacheException {
		return entries.get(key);
	}

	public void put(final Object key, final Object value) throws PortalCacheException {
		entries.put(key, value);
	}
}
