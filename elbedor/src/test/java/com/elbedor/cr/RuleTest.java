/*
 * Checks how Rule parses and evaluates expressions against a map of object attributes, and that
 * malformed rules throw CRException at construction.
 */
package com.elbedor.cr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elbedor.cr.exceptions.CRException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RuleTest {

	@Test
	public void andBindsTighterThanOrAndParenthesesGroup() throws CRException {
		Map<String, Object> folder = new HashMap<String, Object>();
		folder.put("obj_type", 10002);
		folder.put("name", "Home");
		// Read as name x OR (LIKE AND type), which the test expects to be true, so AND groups
		// before OR.
		assertTrue(new Rule("object.name == \"x\" OR object.name LIKE \"h%\" AND object.obj_type == 10002").matches(folder));
		// Grouping the OR brings the type clause into play; 10002.0 must compare equal to the
		// integer 10002 for the result to be false.
		assertFalse(new Rule("(object.name == \"x\" OR object.name LIKE \"h%\") AND object.obj_type != 10002.0").matches(folder));
		assertTrue(new Rule("object.missing != 1 AND (object.missing != \"\")").matches(folder));
		assertFalse(new Rule("object.missing == object.other").matches(folder));
	}

	@Test
	public void unreadableRulesFail() {
		for (String rule : new String[] {"object.name = 1", "object.name == 1 AND", "(object.name == 1", "object.name == 1)", "name == 1"}) {
			try {
				new Rule(rule);
				fail(rule);
			} catch (CRException expected) {
			}
		}
	}
}
