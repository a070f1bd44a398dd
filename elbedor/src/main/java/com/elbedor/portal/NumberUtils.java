package com.elbedor.portal;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for numbers.
 */
public final class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * @param list numbers or their strings, or null
	 * @return the values as integers; empty for null
	 */
	public static List<Integer> convertListToInteger(final List<Object> list) {
		final List<Integer> integers = new ArrayList<Integer>();
		if (list != null) {
			for (Object value : list) {
				integers.add(value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim()));
			}
		}
		return integers;
	}
}
