package com.Elbero.util;

/**
 * Static front of the current LogSystem; a console LogSystem is used until setLogSystem is called.
 */
public class log {
	private static LogSystem logSystem = new LogSystem();

	public static LogSystem getLogSystem() {
		return logSystem;
	}

	public static void setLogSystem(LogSystem ls) {
		logSystem = ls;
	}

	public static boolean dbg(String msg) {
		return logSystem.debug(msg);
	}

	public static boolean msg(String msg) {
		return logSystem.message(msg);
	}

	public static boolean err(String msg) {
		return logSystem.error(msg);
	}

	public static boolean err(String msg, Throwable t) {
		return logSystem.error(msg, t);
	}
}
