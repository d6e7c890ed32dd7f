/*
 * Runs the WelviBex command-line program inside this JVM against two firewall stub processes, one
 * started with --v35, and checks its printed log, its exit code and the shared
 * AuthManager.manager. run() always puts "-P service" first so that every run uses the same local
 * service port, and it captures both the log and System.out. The static field last keeps the most
 * recent WelviBex so a test can read its exit code. start() does a first run with the home
 * directory, and unauthAll() after each test ends every session so none carries into the next. A
 * few tests start the program as a child java process or talk to the service socket and the server
 * directly.
 */
package welvibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Elbero.util.LogSystem;
import com.Elbero.util.log;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommandLineJobsTest {
	static StubProcess firewall;
	static StubProcess firewall35;
	/**
	 * A port taken from freePort() and passed as -P to every in-process run.
	 */
	static int service;
	static File home;
	static String fw;
	/**
	 * Set before initialize() runs, so it is available even when initialize fails.
	 */
	static WelviBex last;

	@BeforeClass
	public static void start() throws Exception {
		firewall = StubProcess.firewall();
		firewall35 = StubProcess.firewall("--v35");
		fw = "" + firewall.port;
		service = StubProcess.freePort();
		home = Files.createTempDirectory("home").toFile();
		run("-H", home.getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		firewall.process.destroy();
		firewall35.process.destroy();
	}

	@After
	public void unauthAll() {
		// Collections.list copies the enumeration first, so unAuth can remove sessions without
		// disturbing the loop.
		for (AuthInfo info : Collections.list(AuthManager.manager.list())) {
			AuthManager.manager.unAuth(info);
		}
	}

	/** Runs the command line against the test's local service; returns its log and output. */
	static String run(String... args) {
		StringWriter out = new StringWriter();
		// The program's log goes to a StringWriter and System.out to a buffer; the original
		// System.out is restored in finally even if initialize throws.
		log.setLogSystem(new LogSystem(out));
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(stdout, true));
		try {
			// With args ("-q") the final array is {"-P", service, "-q"}.
			String[] all = new String[args.length + 2];
			all[0] = "-P";
			all[1] = "" + service;
			System.arraycopy(args, 0, all, 2, args.length);
			last = new WelviBex(all);
			last.initialize();
		} finally {
			System.setOut(old);
		}
		// The log text comes first, followed by whatever the program printed.
		return out + stdout.toString();
	}

	static String auth(String mode, String password, String port, String... more) {
		// Builds mode -u user -w password -f loopback -p port, then appends the extra arguments.
		String[] args = { mode, "-u", "alice", "-w", password, "-f", "127.0.0.1", "-p", port };
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return run(all);
	}

	@Test
	public void authenticateAndItsErrors() throws Exception {
		// Each outcome has its own printed status, and the firewall stub logs ACCEPTED or REFUSED
		// for every attempt it sees.
		assertTrue(auth("-a", "secret", fw).contains("Auth: OK"));
		assertTrue(firewall.saw("ACCEPTED alice"));
		assertTrue(auth("-a", "wrong", fw).contains("Auth: LOGIN FAILED"));
		assertTrue(firewall.saw("REFUSED alice"));
		assertTrue(auth("-a", "secret", "" + StubProcess.freePort()).contains("Auth: CONNECTION FAILED"));
		// With only a user given, every missing argument is reported on its own, followed by the
		// usage text.
		String out = run("-a", "-u", "alice");
		assertTrue(out.contains("Missing argument: firewall host/ip"));
		assertTrue(out.contains("Missing argument: firewall port"));
		assertTrue(out.contains("Missing argument: firewall auth password"));
		assertTrue(out.contains("Usage:"));
	}

	@Test
	public void fallsBackToThe35Commands() throws Exception {
		// The stub started with --v35 still accepts the same login.
		assertTrue(auth("-a", "secret", "" + firewall35.port).contains("Auth: OK"));
		assertTrue(firewall35.saw("ACCEPTED alice"));
	}

	@Test
	public void stopAnAuthentication() {
		auth("-a", "secret", fw);
		assertTrue(auth("-x", "secret", fw).contains("UnAuth: OK"));
		// A second unauth for the same firewall finds no session left to end.
		assertTrue(auth("-x", "secret", fw).contains("UnAuth: OBJECT NOT FOUND"));
	}

	@Test
	public void query() {
		// With no sessions the query exits with ERROR; after one successful login it exits with
		// NO_ERROR.
		assertTrue(run("-q").contains("0 firewalls OK, 0 firewalls disconnected"));
		assertEquals(WelviBex.ERROR, last.getExitCode());
		auth("-a", "secret", fw);
		assertTrue(run("-q").contains("1 firewalls OK, 0 firewalls disconnected"));
		assertEquals(WelviBex.NO_ERROR, last.getExitCode());
	}

	@Test
	public void theServiceListsSessionsWithoutTheirPasswords() throws Exception {
		auth("-a", "secret", fw);
		// Sends a raw "list" line to the local service; the reply is pipe-separated, giving host,
		// port, authenticated flag and user, and the password never appears in it.
		try (java.net.Socket s = new java.net.Socket("localhost", service)) {
			s.getOutputStream().write("list\n".getBytes());
			String line = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream())).readLine();
			assertTrue(line.startsWith("127.0.0.1|" + fw + "|true|alice|"));
			assertFalse(line.contains("secret"));
		}
		// AuthInfo equality and hashCode treat the third argument without regard to case, so "FW"
		// and "fw" give the same HashSet entry.
		assertTrue(new java.util.HashSet<>(Collections.singleton(new AuthInfo("alice", "secret", "FW", 76, "127.0.0.1")))
				.contains(new AuthInfo("alice", "secret", "fw", 76, "127.0.0.1")));
	}

	@Test
	public void keepAliveThreads() {
		assertTrue(auth("--add-keepalive-thread", "secret", fw).contains("Auth: OK"));
		assertTrue(run("--display-all-keepalives").contains("|alice|127.0.0.1(Base IP)|Is authenticated]"));
		assertTrue(auth("--remove-keepalive-thread", "secret", fw).contains("UnAuth: OK"));
		// Once the keep-alive thread is removed, the thread count is back to 0.
		assertTrue(run("--display-all-keepalives").contains("Current threads [0]"));
	}

	@Test
	public void ipAliases() {
		auth("-a", "secret", fw);
		assertTrue(run("-s").contains("Ip 127.0.0.1\tis sending keep-alives"));
	}

	@Test
	public void connectionsFiles() throws Exception {
		auth("-a", "secret", fw);
		File saved = new File(home, "saved.ath");
		// The client connects to the service the runs use and saves the current sessions; saveFile
		// returns 0 on success.
		WelviBexClient client = new WelviBexClient(null, service);
		client.connect();
		assertEquals(0, client.saveFile(saved.getPath()));
		client.disconnect();
		assertTrue(run("-L", saved.getPath(), "--dump").contains("FW:127.0.0.1:" + fw + "\tAUTH_IP:127.0.0.1"));
		unauthAll();

		// -ip replaces the auth IP of a loaded session.
		run("-L", saved.getPath(), "-ip", "127.0.0.3");
		assertEquals("127.0.0.3", Collections.list(AuthManager.manager.list()).get(0).getIp());
		unauthAll();

		// --xauthallifs creates one session per local IP that WelviBexUtil.getIPs() returns.
		run("-L", saved.getPath(), "--xauthallifs");
		assertEquals(welvibex.util.WelviBexUtil.getIPs().length, AuthManager.manager.size());
		unauthAll();

		// A file named autoload.ath in the home directory is loaded by -A.
		Files.copy(saved.toPath(), new File(home, "autoload.ath").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		run("-A", "-H", home.getPath());
		assertEquals(1, AuthManager.manager.size());
	}

	@Test
	public void configAndLogFiles() throws Exception {
		File cfg = new File(home, "cfg.props");
		try (FileWriter w = new FileWriter(cfg)) {
			w.write("uid=alice\npassword=secret\nhost=127.0.0.1\nport=" + fw + "\n");
		}
		File logFile = new File(home, "w.log");
		run("-c", cfg.getPath(), "-l", logFile.getPath(), "-a");
		assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("Auth: OK"));
		assertEquals(1, AuthManager.manager.size());
		unauthAll();

		// A config file that does not exist makes initialize() return false.
		assertFalse(new WelviBex(new String[] { "-c", new File(home, "missing.props").getPath(), "-P",
				"" + service }).initialize());

		// -d turns debug logging on for that run, and a run without it turns it off again.
		run("-d");
		assertTrue(log.dbg("debug on"));
		run();
		assertFalse(log.dbg("debug off"));
	}

	@Test
	public void serverModeSendsTheClientIp() throws Exception {
		int port = StubProcess.freePort();
		String[] mode = { "-S", "-lh", "127.0.0.1", "-P", "" + port };
		// The first run starts the server; the second connects through it, and the firewall stub
		// logs the IP given with -ip as the client address.
		run(mode);
		assertTrue(run("-S", "-lh", "127.0.0.1", "-P", "" + port, "-a", "-u", "alice", "-w", "secret", "-f",
				"127.0.0.1", "-p", fw, "-ip", "127.0.0.2").contains("Auth: OK"));
		assertTrue(firewall.saw("ACCEPTED alice 127.0.0.2"));
	}

	@Test
	public void shutdownLineStopsTheServer() throws Exception {
		int port = StubProcess.freePort();
		WelviBexServer server = new WelviBexServer(port, null);
		server.start();
		// Waits until the server socket is bound, because connecting earlier would be refused.
		while (!server.isBound()) {
			Thread.sleep(50);
		}
		java.net.Socket s = new java.net.Socket("localhost", port);
		s.getOutputStream().write("shutdown\n".getBytes());
		s.getOutputStream().flush();
		// read() blocks until the server answers or closes the connection, so isRunning is checked
		// only after the shutdown line has been handled.
		s.getInputStream().read();
		s.close();
		assertFalse(server.isRunning());
	}

	@Test
	public void anotherLoginEndsTheThreadOfARefusedOne() throws Exception {
		AuthInfo refused = new AuthInfo("bob", "wrong", "127.0.0.1", firewall.port, "127.0.0.1");
		// The session is passed with true and is refused; its retry thread is stored under the key
		// host:port:auth IP.
		AuthManager.manager.auth(refused, true);
		assertTrue(firewall.saw("REFUSED bob"));
		java.util.Map<String, AuthManagerThread> threads = AppletJobsTest.field(AuthManager.manager, "threads");
		AuthManagerThread old = threads.get("127.0.0.1:" + fw + ":127.0.0.1");
		// The sleep lands inside the thread's delay before it tries again.
		Thread.sleep(500); // in the delay before it tries again
		assertFalse(refused.isAuthenticated());
		// A successful login with the same key ends the old thread within 5 s, and the firewall
		// stub sees the refused user exactly once.
		assertEquals(0, AuthManager.manager.auth(new AuthInfo("alice", "secret", "127.0.0.1", firewall.port, "127.0.0.1")));
		old.join(5000);
		assertFalse(old.isAlive());
		assertEquals(1, firewall.lines.stream().filter(l -> l.startsWith("REFUSED bob")).count());
	}

	@Test
	public void aRunThatFailsExitsWithAnError() throws Exception {
		assertEquals(WelviBex.ERROR, exitCode("--bogus"));
		assertEquals(WelviBex.ERROR, exitCode("-c", new File(home, "missing.props").getPath()));
		assertEquals(WelviBex.NO_ERROR, exitCode("--help"));
	}

	static int exitCode(String... args) throws Exception {
		// Runs WelviBex as a separate JVM from target/classes with its own free -P port and its
		// output discarded, so its exit value can be read; 20 s is the limit.
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "welvibex.ui.WelviBex",
				"-P", "" + StubProcess.freePort()));
		cmd.addAll(java.util.Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	public void keepAliveMarksAListedSessionAuthenticated() throws Exception {
		AuthInfo info = new AuthInfo("alice", "secret", "127.0.0.1", firewall.port, "127.0.0.1");
		// auth returns -1 at first, but the keep-alive thread marks the session authenticated
		// within about 5 s.
		assertEquals(-1, AuthManager.manager.auth(info, true));
		for (int i = 0; i < 50 && !info.isAuthenticated(); i++) {
			Thread.sleep(100);
		}
		assertTrue(info.isAuthenticated());
	}

	@Test
	public void desktopWindow() throws Exception {
		auth("-a", "secret", fw);
		// Deleting autoload.ath means the window starts with only the session made by the login
		// just above.
		new File(home, "autoload.ath").delete();
		run("--gui", "-H", home.getPath());
		WelviBexGUI gui = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof WelviBexGUI && f.isVisible()) {
				gui = (WelviBexGUI) f;
			}
		}
		assertEquals(1, gui.model.getRowCount());
		assertEquals("Authenticated", gui.model.getValueAt(0, 5));
		WelviBexGUI shown = gui;
		// authenticate() opens a modal form, so it runs on its own thread while this one finds the
		// dialog.
		new Thread(() -> shown.authenticate()).start();
		javax.swing.JDialog form = AppletJobsTest.window(javax.swing.JDialog.class);
		// The text fields in search order are host, port, user, password and a final one left
		// empty; the login goes to the --v35 firewall.
		String[] values = { "127.0.0.1", fw35(), "alice", "secret", "" };
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			java.util.List<javax.swing.JTextField> fields = textFields(form, new java.util.ArrayList<>());
			for (int i = 0; i < values.length; i++) {
				fields.get(i).setText(values[i]);
			}
			AppletJobsTest.button(form, "OK").doClick();
		});
		for (int i = 0; i < 50 && gui.model.getRowCount() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals("Auth: OK", gui.bgStatusLabel.getText());
		assertEquals(2, gui.model.getRowCount());
		// save() writes autoload.ath to the home directory, and disconnecting the first row leaves
		// one row.
		gui.save();
		assertTrue(new File(home, "autoload.ath").exists());
		gui.table.setRowSelectionInterval(0, 0);
		gui.disconnect();
		assertEquals(1, gui.model.getRowCount());
		gui.dispose();
	}

	static String fw35() {
		return "" + firewall35.port;
	}

	/**
	 * Depth-first collection of text fields; JPasswordField is a JTextField, so password fields
	 * are included, and the children of a text field are never searched.
	 */
	static java.util.List<javax.swing.JTextField> textFields(java.awt.Container c, java.util.List<javax.swing.JTextField> found) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JTextField) {
				found.add((javax.swing.JTextField) child);
			} else if (child instanceof java.awt.Container) {
				textFields((java.awt.Container) child, found);
			}
		}
		return found;
	}

	@Test
	public void serviceStopEventEndsTheProgram() throws Exception {
		// Starts stubs/ScmHost.java with the built classes on the class path, waits 3 s, writes a
		// line to its standard input and expects it to exit with 0 within 20 s.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"stubs/ScmHost.java", "-P", "" + StubProcess.freePort()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Thread.sleep(3000);
		p.getOutputStream().write("1\n".getBytes());
		p.getOutputStream().flush();
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
