package com.elbedor.cr.portlet.cache;

import com.elbedor.cr.CRRequest;
import com.elbedor.cr.CRResolvableBean;
import com.elbedor.cr.RequestProcessor;
import com.elbedor.cr.exceptions.CRException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of navigation trees by start folder, child filter and request processor.
 */
public final class NavigationCache {

	/**
	 * cached marker of a start folder without navigation.
	 */
	public static final CRResolvableBean CACHED_NULL = new CRResolvableBean(new HashMap<String, Object>(), new String[0]);

	private static final NavigationCache INSTANCE = new NavigationCache();

	private final Map<List<Object>, CRResolvableBean> cache = new ConcurrentHashMap<List<Object>, CRResolvableBean>();

	private NavigationCache() {
	}

	public static NavigationCache get() {
		return INSTANCE;
	}

	/**
	 * @return the cached navigation tree, {@link #CACHED_NULL}, or null when nothing is cached
	 */
	public CRResolvableBean getCachedNavigationObject(final String startFolder, final String childFilter,
			final RequestProcessor rp) {
		return cache.get(Arrays.<Object>asList(startFolder, childFilter, rp));
	}

	/**
	 * Fetches the navigation through the request processor and caches its first bean.
	 * @return the first bean, or {@link #CACHED_NULL} when there is none
	 * @throws CRException when the navigation cannot be fetched
	 */
	public CRResolvableBean fetchAndCacheNavigationObject(final String startFolder, final String childFilter,
			final RequestProcessor rp, final CRRequest request) throws CRException {
		final Collection<CRResolvableBean> beans = rp.getNavigation(request);
		final CRResolvableBean bean = beans.isEmpty() ? CACHED_NULL : beans.iterator().next();
		cache.put(Arrays.<Object>asList(startFolder, childFilter, rp), bean);
		return bean;
	}
}
