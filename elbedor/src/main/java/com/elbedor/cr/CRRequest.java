package com.elbedor.cr;

/**
 * Request to the content repository: the object of a contentid, or the objects that a rule matches.
 */
public class CRRequest {

	/**
	 * contentid of the requested object, or null for all objects.
	 */
	private String contentid;

	/**
	 * names of the attributes to fill.
	 */
	private String[] attributeArray = new String[0];

	/**
	 * rule that the children of a navigation match.
	 */
	private String childFilter;

	/**
	 * sort keys such as "sortorder:asc".
	 */
	private String[] sortArray;

	/**
	 * rule that the requested objects match.
	 */
	private String requestFilter;

	/**
	 * index of the first object to return.
	 */
	private int start;

	/**
	 * number of objects to return, negative for all.
	 */
	private int count = -1;

	public String getContentid() {
		return contentid;
	}

	public void setContentid(final String contentid) {
		this.contentid = contentid;
	}

	public String[] getAttributeArray() {
		return attributeArray;
	}

	public void setAttributeArray(final String[] attributeArray) {
		this.attributeArray = attributeArray;
	}

	public String getChildFilter() {
		return childFilter;
	}

	public void setChildFilter(final String childFilter) {
		this.childFilter = childFilter;
	}

	public String[] getSortArray() {
		return sortArray;
	}

	public void setSortArray(final String[] sortArray) {
		this.sortArray = sortArray;
	}

	public String getRequestFilter() {
		return requestFilter;
	}

	public void setRequestFilter(final String requestFilter) {
		this.requestFilter = requestFilter;
	}

	public int getStart() {
		return start;
	}

	public void setStart(final int start) {
		this.start = start;
	}

	public int getCount() {
		return count;
	}

	public void setCount(final int count) {
		this.count = count;
	}
}
