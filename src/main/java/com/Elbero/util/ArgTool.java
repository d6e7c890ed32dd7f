package com.Elbero.util;

public class ArgTool {
	/**
	 * Returns -1 for a bad call, 0 for no match, 1 when arg is the short option and 2 when it is the
	 * long option. A long option written with a trailing "=" matches any argument starting with it;
	 * any other long option matches whole or followed by "=value".
	 */
	public static int compareArgument(String arg, String shortOpt, String longOpt) {
		if (arg == null || (shortOpt == null && longOpt == null)) {
			return -1;
		}
		if (arg.equals(shortOpt)) {
			return 1;
		}
		if (longOpt != null) {
			if (longOpt.endsWith("=") ? arg.startsWith(longOpt)
					: (arg.equals(longOpt) || arg.startsWith(longOpt + "="))) {
				return 2;
			}
		}
		return 0;
	}

	/** Returns the text after the first "=", or null when there is none. */
	public static String getArgValue(String arg) {
		int i = arg.indexOf('=');
		return i < 0 ? null : arg.substring(i + 1);
	}
}
