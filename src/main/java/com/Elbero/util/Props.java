/*
 * Static lookup of typed settings across an ordered array of Properties groups, which must be set
 * with setPropertiesGroup before any getter runs. Each getter scans groups from index 0 and
 * returns the first value found, so earlier groups override later ones. Boolean, int and long
 * values that fail to parse are logged and removed from that group, so the scan continues to later
 * groups and the bad value is not reported again. When no group holds the name, the getter logs
 * and returns false, 0 or null.
 */
package com.Elbero.util;

import java.util.Enumeration;
import java.util.Properties;

public class Props {
	private static Properties[] props;

	public static boolean exists(String name) {
		for (int i = 0; i < props.length; i++) {
			if (props[i].getProperty(name) != null) {
				return true;
			}
		}

		return false;
	}

	public static boolean getBoolean(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				// Case-insensitive: "Yes" gives true, while "maybe" is removed and the scan goes
				// on.
				prop = prop.toLowerCase();
				if (prop.equals("true") || prop.equals("yes") || prop.equals("on")) {
					return true;
				}
				if (prop.equals("false") || prop.equals("no") || prop.equals("off")) {
					return false;
				}

				log.err("PROPERTY VALUE (should be true/false, yes/no, on/off): " + name + "=" + prop);
				props[i].remove(name);
			}
		}

		log.err("UNEXPECTED: property must have a default, " + name);
		return false;
	}

	public static int getInt(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				try {
					return Integer.parseInt(prop);
				} catch (NumberFormatException e) {
					log.err("PROPERTY VALUE (should be int): " + name + "=" + prop, e);
					props[i].remove(name);
				}
			}
		}

		log.err("UNEXPECTED: property must have a default, " + name);
		return 0;
	}

	public static long getLong(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				try {
					return Long.parseLong(prop);
				} catch (NumberFormatException e) {
					log.err("PROPERTY VALUE (should be long): " + name + "=" + prop, e);
					props[i].remove(name);
				}
			}
		}

		log.err("UNEXPECTED: property must have a default, " + name);
		return 0;
	}

	public static Properties[] getPropertiesGroup() {
		return props;
	}

	public static String getString(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				return prop;
			}
		}

		log.err("UNEXPECTED: property must have a default, " + name);
		return null;
	}

	/**
	 * Collects each key once from every non-null group; groups are copied last to first so values
	 * from earlier groups overwrite, though only the keys are returned.
	 */
	public static Enumeration keys() {
		Properties pr = new Properties();
		for (int i = props.length - 1; i >= 0; i--) {
			if (props[i] != null) {
				Enumeration tmp = props[i].keys();
				while (tmp.hasMoreElements()) {
					Object key = tmp.nextElement();
					pr.put(key, props[i].get(key));
				}
			}
		}
		return pr.keys();
	}

	public static void setPropertiesGroup(Properties props[]) {
		Props.props = props;
	}
}
