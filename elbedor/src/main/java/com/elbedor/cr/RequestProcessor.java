package com.elbedor.cr;

import com.elbedor.cr.exceptions.CRException;

import java.util.Collection;

/**
 * Answers requests to the content repository.
 */
public abstract class RequestProcessor {

	/**
	 * @param request contentid and/or request filter, sort array, start and count
	 * @return the matching objects, sorted and paged
	 * @throws CRException when the repository cannot be read or a rule is wrong
	 */
	public abstract Collection<CRResolvableBean> getObjects(CRRequest request) throws CRException;

	/**
	 * @param request contentid of the start folder, child filter and sort array
	 * @return the start folder with its children tree
	 * @throws CRException when the repository cannot be read or a rule is wrong
	 */
	public abstract Collection<CRResolvableBean> getNavigation(CRRequest request) throws CRException;

	/**
	 * @param request the request
	 * @return the first object of {@link #getObjects(CRRequest)}, or null
	 * @throws CRException when the repository cannot be read or a rule is wrong
	 */
	public CRResolvableBean getFirstMatchingResolvable(final CRRequest request) throws CRException {
		final Collection<CRResolvableBean> objects = getObjects(request);
		return objects.isEmpty() ? null : objects.iterator().next();
	}
}
