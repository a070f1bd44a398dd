package com.elbedor.cr.nav;

import com.elbedor.cr.CRResolvableBean;
import com.elbedor.cr.exceptions.CRException;
import com.elbedor.cr.template.ITemplate;
import com.elbedor.cr.util.CCPortletConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Node of a navigation tree. The template renders one node, seen as $nav, and its children with
 * $child.render(), each child a node one level deeper rendered with the same template.
 */
public class NavObject {

	private final CCPortletConfig config;

	private final CRResolvableBean bean;

	private final int level;

	private final NavObject parent;

	private final ITemplate template;

	/**
	 * objects that the template sees beside $nav.
	 */
	private final Map<String, Object> objects;

	public NavObject(final CCPortletConfig config, final CRResolvableBean bean, final int level,
			final NavObject parent, final ITemplate template, final Map<String, Object> objects) {
		this.config = config;
		this.bean = bean;
		this.level = level;
		this.parent = parent;
		this.template = template;
		this.objects = objects;
	}

	/**
	 * @return this node rendered by the template
	 * @throws CRException when rendering fails
	 */
	public String render() throws CRException {
		final Map<String, Object> context = new HashMap<String, Object>(objects);
		context.put("nav", this);
		return template.render(context);
	}

	/**
	 * @return the nodes of the bean's children
	 */
	public List<NavObject> getChildren() {
		final List<NavObject> children = new ArrayList<NavObject>();
		for (CRResolvableBean child : bean.getChildRepository()) {
			children.add(new NavObject(config, child, level + 1, this, template, objects));
		}
		return children;
	}

	public CRResolvableBean getBean() {
		return bean;
	}

	public int getLevel() {
		return level;
	}

	public NavObject getParent() {
		return parent;
	}
}
