package com.elbedor.portal;

import java.util.List;

/**
 * Helpers for lists of ids.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return true when the lists share at least one value
	 */
	public static boolean containsOneOf(final List<Integer> list, final List<Integer> values) {
		for (Integer value : values) {
			if (list.contains(value)) {
				return true;
			}
		}
		return false;
	}
}
