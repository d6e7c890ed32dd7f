/*
 * Checks WelviBex.checkArguments on its own. Long --name=value options and short options each land
 * in argProps under keys such as cfg.file, host, port, log.file, localhost, localport and debug.
 * -f sets host, and an option not given stays null. An unknown option, a missing value or
 * --version makes it return false.
 */
package welvibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WelviBexArgumentsTest {

	/**
	 * Fails the test at once if the arguments are rejected, so each test works only with argument
	 * lists that parse.
	 */
	private static WelviBex parsed(String... args) {
		WelviBex app = new WelviBex(args);
		assertTrue(app.checkArguments(args));
		return app;
	}

	@Test
	public void longAndShortOptionsLandOnTheirOwnRows() {
		WelviBex app = parsed("--cfg-file=x.props", "--host=fw", "-p", "76", "-l", "a.log", "-lh", "127.0.0.1",
				"-P", "9600", "--debug");
		assertEquals("x.props", app.argProps.get("cfg.file"));
		assertEquals("fw", app.argProps.get("host"));
		assertEquals("76", app.argProps.get("port"));
		assertEquals("a.log", app.argProps.get("log.file"));
		assertEquals("127.0.0.1", app.argProps.get("localhost"));
		assertEquals("9600", app.argProps.get("localport"));
		assertEquals("true", app.argProps.get("debug"));

		app = parsed("-f", "fw2");
		assertEquals("fw2", app.argProps.get("host"));
		assertNull(app.argProps.get("port"));
	}

	@Test
	public void unknownOptionOrMissingValueStopsTheRun() {
		assertFalse(new WelviBex(new String[0]).checkArguments(new String[] { "--bogus" }));
		// "-f" with no value after it is rejected, just as "--host" with no "=value".
		assertFalse(new WelviBex(new String[0]).checkArguments(new String[] { "-a", "-f" }));
		assertFalse(new WelviBex(new String[0]).checkArguments(new String[] { "--host" }));
		assertFalse(new WelviBex(new String[0]).checkArguments(new String[] { "--version" }));
	}
}
