package com.elbedor.cr;

import com.elbedor.api.lib.resolving.Resolvable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Object of the content repository with the requested attributes. A link attribute holds the linked
 * object's bean.
 */
public class CRResolvableBean implements Resolvable {

	/**
	 * columns of the object and the requested attributes.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * children of a navigation.
	 */
	private final Collection<CRResolvableBean> childRepository = new ArrayList<CRResolvableBean>();

	/**
	 * @param object columns and attributes of the object
	 * @param attributeNames names of the attributes to keep beside the columns
	 */
	public CRResolvableBean(final Map<String, Object> object, final String[] attributeNames) {
		for (String column : SQLRequestProcessor.COLUMNS) {
			attributes.put(column, object.get(column));
		}
		for (String name : attributeNames) {
			if (object.get(name) != null) {
				attributes.put(name, object.get(name));
			}
		}
	}

	@Override
	public Object get(final String key) {
		return attributes.get(key);
	}

	public String getContentid() {
		return (String) get("contentid");
	}

	public Integer getObj_id() {
		return (Integer) get("obj_id");
	}

	public Integer getMother_id() {
		return (Integer) get("mother_id");
	}

	public Collection<CRResolvableBean> getChildRepository() {
		return childRepository;
	}
}
