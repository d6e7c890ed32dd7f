/*
 * Checks Props lookups across layers of Properties searched in order. The first layer holding a
 * key wins, and booleans accept several spellings. A value that cannot be parsed falls through to
 * later layers.
 */
package com.Elbero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class PropsTest {

	@Test
	public void firstLayerWinsAndBadValuesFallThrough() {
		Properties args = new Properties();
		Properties file = new Properties();
		Properties defaults = new Properties();
		args.setProperty("a", "from-args");
		file.setProperty("a", "from-file");
		file.setProperty("b", "from-file");
		defaults.setProperty("c", "from-defaults");
		args.setProperty("yes", "YES");
		args.setProperty("off", "off");
		args.setProperty("flag", "maybe");
		defaults.setProperty("flag", "on");
		args.setProperty("n", "x");
		file.setProperty("n", "7");
		Props.setPropertiesGroup(new Properties[] { args, file, defaults });

		assertEquals("from-args", Props.getString("a"));
		assertEquals("from-file", Props.getString("b"));
		assertEquals("from-defaults", Props.getString("c"));
		assertTrue(Props.exists("c"));
		assertFalse(Props.exists("d"));
		// "YES" counts as true regardless of case, and "off" as false.
		assertTrue(Props.getBoolean("yes"));
		assertFalse(Props.getBoolean("off"));
		// "maybe" in args is not a boolean, so the lookup moves on to the defaults' "on".
		assertTrue(Props.getBoolean("flag"));
		// The failed lookup removes the unparsable value from the args layer itself.
		assertFalse(args.containsKey("flag"));
		// "x" in args is not a number, so both getInt and getLong fall through to the file's 7.
		assertEquals(7, Props.getInt("n"));
		assertEquals(7L, Props.getLong("n"));
	}
}
