package com.elbedor.cr;

import com.elbedor.cr.exceptions.CRException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rule over the attributes of an object: <code>object.&lt;attribute&gt;</code> compared by <code>==</code>,
 * <code>!=</code> or <code>LIKE</code> with a number or a quoted string, joined by AND / OR, with parentheses.
 * An attribute that an object lacks equals no value; LIKE ignores case.
 */
public class Rule {

	/**
	 * a token: operator, parenthesis, quoted string with backslash escapes, or word.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*(==|!=|\\(|\\)|\"(?:\\\\.|[^\"\\\\])*\"|[\\w.%-]+)\\s*");

	/**
	 * tokens of the rule, read while parsing.
	 */
	private final List<String> tokens = new ArrayList<String>();

	/**
	 * index of the next token while parsing.
	 */
	private int position;

	/**
	 * the parsed rule.
	 */
	private final Predicate<Map<String, Object>> predicate;

	/**
	 * @param rule the rule
	 * @throws CRException when the rule cannot be read
	 */
	public Rule(final String rule) throws CRException {
		final Matcher matcher = TOKEN.matcher(rule);
		int end = 0;
		while (end < rule.length() && matcher.region(end, rule.length()).lookingAt()) {
			tokens.add(matcher.group(1));
			end = matcher.end();
		}
		if (end < rule.length()) {
			throw new CRException("Cannot read rule " + rule + " at " + rule.substring(end));
		}
		predicate = or();
		if (position < tokens.size()) {
			throw new CRException("Unexpected " + tokens.get(position) + " in rule " + rule);
		}
	}

	/**
	 * @param object columns and attributes of an object
	 * @return true when the object matches the rule
	 */
	public boolean matches(final Map<String, Object> object) {
		return predicate.test(object);
	}

	private Predicate<Map<String, Object>> or() throws CRException {
		Predicate<Map<String, Object>> result = and();
		while (accept("OR")) {
			result = result.or(and());
		}
		return result;
	}

	private Predicate<Map<String, Object>> and() throws CRException {
		Predicate<Map<String, Object>> result = comparison();
		while (accept("AND")) {
			result = result.and(comparison());
		}
		return result;
	}

	private Predicate<Map<String, Object>> comparison() throws CRException {
		if (accept("(")) {
			final Predicate<Map<String, Object>> result = or();
			if (!accept(")")) {
				throw new CRException("Missing ) in rule");
			}
			return result;
		}
		final Function<Map<String, Object>, Object> left = operand();
		final String operator = next();
		final Function<Map<String, Object>, Object> right = operand();
		if ("==".equals(operator)) {
			return o -> equal(left.apply(o), right.apply(o));
		} else if ("!=".equals(operator)) {
			return o -> !equal(left.apply(o), right.apply(o));
		} else if ("LIKE".equalsIgnoreCase(operator)) {
			return o -> like(left.apply(o), right.apply(o));
		}
		throw new CRException("Unknown operator " + operator);
	}

	private Function<Map<String, Object>, Object> operand() throws CRException {
		final String token = next();
		if (token.startsWith("object.")) {
			final String name = token.substring("object.".length());
			return o -> o.get(name);
		} else if (token.startsWith("\"")) {
			final String value = token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
			return o -> value;
		} else if (number(token) != null) {
			return o -> token;
		}
		throw new CRException("Unexpected " + token + " in rule");
	}

	private String next() throws CRException {
		if (position >= tokens.size()) {
			throw new CRException("Rule ends too early");
		}
		return tokens.get(position++);
	}

	private boolean accept(final String token) {
		if (position < tokens.size() && token.equalsIgnoreCase(tokens.get(position))) {
			position++;
			return true;
		}
		return false;
	}

	private static boolean equal(final Object a, final Object b) {
		return a != null && b != null && compare(a, b) == 0;
	}

	private static boolean like(final Object value, final Object pattern) {
		if (value == null || pattern == null) {
			return false;
		}
		final StringBuilder regex = new StringBuilder();
		for (char c : String.valueOf(pattern).toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(String.valueOf(value)).matches();
	}

	/**
	 * Compares numbers by value and anything else as string; null comes last.
	 * @return negative, zero or positive as a is before, equal to or after b
	 */
	static int compare(final Object a, final Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		final BigDecimal x = number(a);
		final BigDecimal y = number(b);
		return x != null && y != null ? x.compareTo(y) : String.valueOf(a).compareTo(String.valueOf(b));
	}

	private static BigDecimal number(final Object value) {
		final String text = String.valueOf(value);
		return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
	}
}
