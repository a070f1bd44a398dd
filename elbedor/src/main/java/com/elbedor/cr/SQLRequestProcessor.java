package com.elbedor.cr;

import com.elbedor.cr.exceptions.CRException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Request processor that reads the content repository over JDBC (schema.sql): objects in cr_object, their
 * attributes in cr_attribute.
 */
public class SQLRequestProcessor extends RequestProcessor {

	/**
	 * columns of cr_object, which every bean holds.
	 */
	static final String[] COLUMNS = {"contentid", "obj_type", "obj_id", "mother_id"};

	static {
		// Registers the JDBC drivers of this web application, which DriverManager does not find by itself in a
		// servlet container.
		for (Driver driver : ServiceLoader.load(Driver.class, SQLRequestProcessor.class.getClassLoader())) {
			driver.getClass();
		}
	}

	private final String url;

	private final String user;

	private final String password;

	public SQLRequestProcessor(final String url, final String user, final String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	@Override
	public Collection<CRResolvableBean> getObjects(final CRRequest request) throws CRException {
		try (Connection con = DriverManager.getConnection(url, user, password)) {
			List<Map<String, Object>> objects = request.getContentid() == null ? load(con, "", null)
					: load(con, " WHERE contentid = ?", request.getContentid());
			objects = select(objects, request.getRequestFilter(), request.getSortArray());
			final int from = Math.min(request.getStart(), objects.size());
			final int to = request.getCount() < 0 ? objects.size() : Math.min(from + request.getCount(), objects.size());
			final Collection<CRResolvableBean> beans = new ArrayList<CRResolvableBean>();
			for (Map<String, Object> object : objects.subList(from, to)) {
				beans.add(new CRResolvableBean(object, request.getAttributeArray()));
			}
			return beans;
		} catch (SQLException e) {
			throw new CRException(e);
		}
	}

	@Override
	public Collection<CRResolvableBean> getNavigation(final CRRequest request) throws CRException {
		try (Connection con = DriverManager.getConnection(url, user, password)) {
			final Collection<CRResolvableBean> beans = new ArrayList<CRResolvableBean>();
			for (Map<String, Object> object : load(con, " WHERE contentid = ?", request.getContentid())) {
				beans.add(tree(con, object, request));
			}
			return beans;
		} catch (SQLException e) {
			throw new CRException(e);
		}
	}

	/**
	 * @return the bean of the object with the children in its folder that match the child filter, each with its own children
	 */
	private CRResolvableBean tree(final Connection con, final Map<String, Object> object, final CRRequest request)
			throws SQLException, CRException {
		final CRResolvableBean bean = new CRResolvableBean(object, request.getAttributeArray());
		final List<Map<String, Object>> children = load(con, " WHERE mother_id = ?", object.get("obj_id"));
		for (Map<String, Object> child : select(children, request.getChildFilter(), request.getSortArray())) {
			bean.getChildRepository().add(tree(con, child, request));
		}
		return bean;
	}

	/**
	 * @return the objects that match the rule (all for null), sorted by the sort array
	 */
	private List<Map<String, Object>> select(final List<Map<String, Object>> objects, final String rule,
			final String[] sortArray) throws CRException {
		final Rule filter = rule == null ? null : new Rule(rule);
		final List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> object : objects) {
			if (filter == null || filter.matches(object)) {
				selected.add(object);
			}
		}
		// Stable sorts from the last key to the first give the order of all keys.
		for (int i = sortArray == null ? -1 : sortArray.length - 1; i >= 0; i--) {
			final String[] sort = sortArray[i].split(":");
			final Comparator<Map<String, Object>> order = (a, b) -> Rule.compare(a.get(sort[0]), b.get(sort[0]));
			selected.sort(sort.length > 1 && "desc".equalsIgnoreCase(sort[1]) ? order.reversed() : order);
		}
		return selected;
	}

	/**
	 * @return the objects that the where clause selects, each with its columns and all its attributes
	 */
	private List<Map<String, Object>> load(final Connection con, final String where, final Object parameter)
			throws SQLException {
		final List<Map<String, Object>> objects = objects(con, where, parameter);
		try (PreparedStatement st = con.prepareStatement("SELECT name, text_value, link FROM cr_attribute WHERE contentid = ?")) {
			for (Map<String, Object> object : objects) {
				st.setObject(1, object.get("contentid"));
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						final String link = rs.getString("link");
						object.put(rs.getString("name"), link == null ? rs.getString("text_value") : linked(con, link));
					}
				}
			}
		}
		return objects;
	}

	/**
	 * @return the bean of the linked object, without attributes, or null when it does not exist
	 */
	private CRResolvableBean linked(final Connection con, final String contentid) throws SQLException {
		final List<Map<String, Object>> objects = objects(con, " WHERE contentid = ?", contentid);
		return objects.isEmpty() ? null : new CRResolvableBean(objects.get(0), new String[0]);
	}

	/**
	 * @return the columns of the objects that the where clause selects
	 */
	private List<Map<String, Object>> objects(final Connection con, final String where, final Object parameter)
			throws SQLException {
		final List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
		try (PreparedStatement st = con.prepareStatement("SELECT * FROM cr_object" + where + " ORDER BY contentid")) {
			if (!where.isEmpty()) {
				st.setObject(1, parameter);
			}
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					final Map<String, Object> object = new HashMap<String, Object>();
					for (String column : COLUMNS) {
						object.put(column, rs.getObject(column));
					}
					objects.add(object);
				}
			}
		}
		return objects;
	}
}
