/*
 * Drives the applet classes end to end against real sockets and child processes: a firewall stub,
 * a config portal stub, a ServerSocket that accepts connections and a port where nothing listens.
 * start() writes a config into a temp directory with two firewall entries, one without a password,
 * and two services, one answering and one down. Most tests host an applet on that config through
 * host(), which does the browser's part. field() and click() use reflection to reach private
 * members, while waitFor() and window() poll because checks and dialogs run on other threads. All
 * static fixtures are shared by every test in the class.
 */
package welvibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Elbero.util.Props;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import welvibex.rest.WelviBexRESTConfigLoader;
import welvibex.rest.XMLReader;

/**
 * The java.applet API is deprecated for removal; the class extends and hosts Applet and AppletStub
 * throughout.
 */
@SuppressWarnings("removal")
public class AppletJobsTest {
	static StubProcess firewall;
	static StubProcess portal;
	/**
	 * It is bound but never accept()ed; a TCP connect to a listening socket still completes, so
	 * the service on this port counts as responding.
	 */
	static ServerSocket answering;
	static File dir;
	static File config;
	/**
	 * The firewall stub's port as text, for building the config XML and the host:port strings
	 * typed into the login form.
	 */
	static String fw;
	/**
	 * This port came from freePort() and was closed again, so connections to the "down" service
	 * are expected to fail.
	 */
	static int down;

	@BeforeClass
	public static void start() throws Exception {
		firewall = StubProcess.firewall("76"); // WelviBexApplet's default port
		fw = "" + firewall.port;
		answering = new ServerSocket(0);
		down = StubProcess.freePort();
		dir = Files.createTempDirectory("applet").toFile();
		config = new File(dir, "config.xml");
		// Firewall one has a password and firewall two does not; service one points at answering
		// and service two at down, so the status checks see one service up and one down.
		Files.write(config.toPath(), ("<root><username>alice</username><gbauthappletconfig><firewalls>"
				+ "<firewall><host>127.0.0.1</host><port>" + fw + "</port><id>alice</id><password>secret</password></firewall>"
				+ "<firewall><host>127.0.0.1</host><port>" + fw + "</port><id>nopassword</id></firewall>"
				+ "</firewalls><services>"
				+ "<service><host>localhost</host><ip>127.0.0.1</ip><port>" + answering.getLocalPort() + "</port><description>up</description></service>"
				+ "<service><host>localhost</host><ip>127.0.0.1</ip><port>" + down + "</port><description>down</description></service>"
				+ "</services></gbauthappletconfig></root>").getBytes());
		// The portal stub is given a token=path pair; readsTheConfigFromThePortalWithTheToken
		// expects token "tok" to yield this config file.
		portal = new StubProcess("ConfigPortalStub", "0", "tok=" + config.getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		firewall.process.destroy();
		portal.process.destroy();
		answering.close();
	}

	/** Does the applet host's part: a frame, a stub answering the parameters, init and start. */
	static <T extends Applet> T host(T applet, String... params) throws Exception {
		// The varargs are read as name/value pairs, e.g. ("restUrl", path) becomes restUrl=path;
		// an odd count would run past the array and throw.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		// Document base and code base both point to the temp directory, so anything the applet
		// resolves against them lands next to config.xml.
		URL base = dir.toURI().toURL();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String name) {
				return map.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		JFrame frame = new JFrame();
		frame.getContentPane().add(applet);
		frame.setSize(440, 260);
		// init() and start() run before the frame is shown, in the same order as stubs/AppletHost,
		// whose comment gives the reason.
		applet.init();
		applet.start();
		frame.setVisible(true);
		return applet;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * The named no-arg method must return a JMenuItem. doClick() fires its listeners on the
	 * calling thread, so a listener that opens a modal dialog blocks the caller.
	 */
	static void click(Object o, String getter) throws Exception {
		Method m = o.getClass().getDeclaredMethod(getter);
		m.setAccessible(true);
		((JMenuItem) m.invoke(o)).doClick();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 150 times at 100 ms, about 15 s, then asserts once more so a condition that
		// turns true on the last round still passes.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		// Up to 50 rounds of 100 ms, about 5 s; it returns the first showing window of the type
		// found in Window.getWindows().
		for (int i = 0; i < 50; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Depth-first search for a button whose text matches exactly; it returns null when no
	 * descendant matches.
	 */
	static AbstractButton button(Container c, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container && button((Container) child, text) != null) {
				return button((Container) child, text);
			}
		}
		return null;
	}

	/** Presses a button of the terms dialog once it is shown. */
	static void answerTerms(String choice) {
		// The terms dialog is modal and host() stays inside init() while it is open, so the button
		// is pressed from a separate thread that must be started before host(). The click itself
		// runs on the event thread via invokeAndWait.
		new Thread(() -> {
			try {
				TermsDialog terms = window(TermsDialog.class);
				SwingUtilities.invokeAndWait(() -> button(terms, choice).doClick());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	static String connect(WelviBexApplet applet, String host, String password) throws Exception {
		// Fills the login form by reflection, calls connect() directly and returns the status
		// label text that connect() left behind.
		JComboBox<Object> hosts = field(applet, "hostComboBox");
		JComboBox<Object> ids = field(applet, "identityComboBox");
		hosts.setSelectedItem(host);
		ids.setSelectedItem("alice");
		((JPasswordField) field(applet, "responseTextField")).setText(password);
		applet.connect();
		return ((JLabel) field(applet, "statusLabel")).getText();
	}

	@Test
	public void loginFormConnectsAndRemembersHostsAndIdentities() throws Exception {
		// The hosts and users history files are pointed into the temp directory; the second applet
		// created at the end of this test reads the entries remembered here.
		Properties files = new Properties();
		files.setProperty("cfg.ui.hosts", new File(dir, "hosts.props").getPath());
		files.setProperty("cfg.ui.users", new File(dir, "users.props").getPath());
		Props.setPropertiesGroup(new Properties[] { files, new DefaultProperties() });
		WelviBexApplet applet = host(new WelviBexApplet());
		// A wrong password gives "Auth failed", while a port where nothing listens gives
		// "Connection failed", which is a different status.
		assertEquals("Auth failed", connect(applet, "127.0.0.1:" + fw, "wrong"));
		assertEquals("Connection failed", connect(applet, "127.0.0.1:" + StubProcess.freePort(), "secret"));
		assertEquals("Auth OK", connect(applet, "127.0.0.1", "secret"));
		assertEquals("Auth OK", connect(applet, "gnatbox://127.0.0.1:" + fw, "secret"));
		// The lookup compares host text: the loopback IP matches the session made above, while
		// "localhost" does not until a session is made under that name.
		assertTrue(applet.jsIsFirewallAuthenticated("127.0.0.1"));
		assertFalse(applet.jsIsFirewallAuthenticated("localhost"));
		assertFalse(applet.jsAuthFirewall("localhost", "alice", "wrong"));
		assertTrue(applet.jsAuthFirewall("localhost", "alice", "secret"));
		assertTrue(applet.jsIsFirewallAuthenticated("localhost"));
		// The port is passed as text; the non-numeric "http" is rejected.
		assertTrue(applet.jsIsServiceResponding("127.0.0.1", "" + answering.getLocalPort()));
		assertFalse(applet.jsCheckService("127.0.0.1", "" + down));
		assertFalse(applet.jsCheckService("127.0.0.1", "http"));
		// Connecting with an empty host succeeds but adds no session, so the count stays the same.
		int sessions = AuthManager.manager.size();
		assertEquals("Auth OK", connect(applet, "", "secret"));
		assertEquals(sessions, AuthManager.manager.size());
		// Cancel disconnects, and the manager holds exactly one session fewer.
		button(applet, "Cancel").doClick();
		assertEquals("Disconnected", ((JLabel) field(applet, "statusLabel")).getText());
		assertEquals(sessions - 1, AuthManager.manager.size());

		// A fresh applet starts with the two remembered hosts and the identity saved by the logins
		// above.
		WelviBexApplet next = host(new WelviBexApplet());
		assertEquals(2, ((JComboBox<?>) field(next, "hostComboBox")).getItemCount());
		assertEquals("alice", ((JComboBox<?>) field(next, "identityComboBox")).getItemAt(0));
	}

	@Test
	public void declinedTermsLeaveTheAppletEmpty() throws Exception {
		SmallWelviBexApplet applet = new SmallWelviBexApplet();
		// The answering thread is started before host() because init() waits for the modal terms
		// dialog.
		answerTerms("Decline");
		host(applet, "license", "Terms of use", "restUrl", config.getPath());
		// After a decline the applet adds no components and starts no firewall sessions.
		assertEquals(0, applet.getContentPane().getComponentCount());
		assertFalse(applet.manager.list().hasMoreElements());
	}

	static SmallWelviBexApplet started(String... params) throws Exception {
		SmallWelviBexApplet applet = host(new SmallWelviBexApplet(), params);
		// Waits for the status values the later assertions expect from this config: an auth status
		// of 0 and a service status of 2.
		waitFor(() -> applet.jsGetAuthStatus() == 0 && applet.jsGetServiceStatus() == 2);
		return applet;
	}

	@Test
	public void checksFirewallsAndServicesFromTheConfig() throws Exception {
		answerTerms("Accept");
		SmallWelviBexApplet applet = started("license", "Terms of use", "restUrl", config.getPath());
		// Only one session exists although the config lists two firewall entries; the second entry
		// has no password.
		assertEquals(1, applet.manager.size());
		assertEquals(Color.green, ((JLabel) field(applet, "securityStatusLabel")).getBackground());
		// Yellow matches this config's mix of one answering service and one down service.
		assertEquals(Color.yellow, ((JLabel) field(applet, "serviceStatusLabel")).getBackground());
		applet.destroy();
	}

	@Test
	public void readsTheConfigFromThePortalWithTheToken() throws Exception {
		String url = "http://127.0.0.1:" + portal.port + "/config";
		// An unknown token yields a null document from XMLReader, while the loader reports the
		// same case as an IOException.
		assertNull(XMLReader.getDocument(url, "LtpaToken=unknown"));
		try {
			WelviBexRESTConfigLoader.getRESTConfig(url, "LtpaToken=unknown");
			fail();
		} catch (IOException e) {
		}
		// With the "tok" token the applet loads its config from the portal over HTTP instead of
		// from a file path.
		SmallWelviBexApplet applet = started("restUrl", url, "ltpaToken", "tok");
		assertEquals("alice", applet.RESTLoadConfig().getUsername());
		applet.destroy();
	}

	@Test
	public void menuItems() throws Exception {
		SmallWelviBexApplet applet = started("restUrl", config.getPath());

		click(applet, "getVerifyServiceMenuItem");
		VerifyServiceFrame verify = window(VerifyServiceFrame.class);
		verify.hostField.setText("127.0.0.1");
		verify.portField.setText("" + answering.getLocalPort());
		// verify() is called directly; the first port answers and the second is free and closed.
		verify.verify();
		assertEquals("Service responding", verify.statusLabel.getText());
		verify.portField.setText("" + StubProcess.freePort());
		verify.verify();
		assertEquals("Service not responding", verify.statusLabel.getText());
		verify.dispose();

		// Logging in through the other-firewall frame adds a second session to the applet's
		// manager.
		click(applet, "getOtherFirewallMenuItem");
		WelviBexFrame other = window(WelviBexFrame.class);
		other.hostField.setText("localhost");
		other.portField.setText(fw);
		other.identityField.setText("alice");
		other.passwordField.setText("secret");
		other.connect();
		assertEquals("Auth OK", other.statusLabel.getText());
		other.dispose();
		assertEquals(2, applet.manager.size());

		click(applet, "getAuthenticatedListMenuItem");
		JList<?> list = field(applet, "authenticatedList");
		assertEquals(2, list.getModel().getSize());
		// Disconnecting the selected entry removes it from both the list model and the manager.
		list.setSelectedIndex(0);
		click(applet, "getDisconnectMenuItem");
		assertEquals(1, list.getModel().getSize());
		assertEquals(1, applet.manager.size());

		click(applet, "getServicesListMenuItem");
		// One row per configured service, the answering one and the down one.
		assertEquals(2, ((JTable) field(applet, "servicesTable")).getRowCount());
		button(field(applet, "servicesButtonPanel"), "Copy To Clipboard").doClick();
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.startsWith("STATE\tHOST\tPORT"));
		// The copied text is tab-separated with a header line; the row for the answering service
		// carries state, host, port, the IP twice and the description.
		assertTrue(copied.contains("true\tlocalhost\t" + answering.getLocalPort() + "\t127.0.0.1\t127.0.0.1\tup"));

		// The About item opens a modal option pane, and doClick() would block until it closed, so
		// it runs on its own thread while the test finds the dialog and disposes it.
		Thread about = new Thread(() -> {
			try {
				click(applet, "getAboutMenuItem");
			} catch (Exception e) {
			}
		});
		about.start();
		Window dialog = window(javax.swing.JDialog.class);
		JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) dialog).getContentPane().getComponent(0);
		assertEquals(Props.getString("app.info.about"), pane.getMessage());
		dialog.dispose();

		click(applet, "getReloadMenuItem");
		// Reload rebuilds from the config, and the test waits until it is back to one
		// authenticated session.
		waitFor(() -> applet.jsGetAuthStatus() == 0 && applet.manager.size() == 1);

		click(applet, "getStopMenuItem");
		// Stop sets the auth status to -1 at once; the session itself is marked not authenticated
		// only later, so that part is polled.
		assertEquals(-1, applet.jsGetAuthStatus());
		waitFor(() -> !applet.manager.list().nextElement().isAuthenticated());
	}

	@Test
	public void javaScriptCalls() throws Exception {
		SmallWelviBexApplet applet = started("restUrl", config.getPath());
		assertTrue(applet.jsIsFirewallAuthenticated("127.0.0.1"));
		// An address that appears nowhere in the config is never reported as authenticated.
		assertFalse(applet.jsIsFirewallAuthenticated("192.0.2.1"));
		assertEquals(0, applet.jsGetAuthStatus());
		assertEquals(2, applet.jsGetServiceStatus());
		// This overload with a numeric port returns a code: 0 on success and -2 for a refused
		// password.
		assertEquals(0, applet.jsAuthFirewall("localhost", firewall.port, "alice", "secret"));
		assertEquals(-2, applet.jsAuthFirewall("localhost", firewall.port, "alice", "wrong"));
		// jsCheckService is true only for a service that is both listed in the config and
		// answering; the portal answers but is not listed.
		assertTrue(applet.jsCheckService("127.0.0.1", answering.getLocalPort(), "tcp"));
		assertFalse(applet.jsCheckService("127.0.0.1", StubProcess.freePort(), "tcp"));
		assertFalse(applet.jsCheckService("127.0.0.1", portal.port, "tcp")); // answers, but is not listed
		assertFalse(applet.jsCheckService("127.0.0.1", down, "udp"));
		assertTrue(applet.jsIsServiceResponding("127.0.0.1", "" + answering.getLocalPort()));
		assertFalse(applet.jsIsServiceResponding("127.0.0.1", "" + down));
		// After a restart the test waits for the same state that started() waited for.
		applet.jsRestart();
		waitFor(() -> applet.jsGetAuthStatus() == 0 && applet.manager.size() == 1);
		applet.destroy();
	}

	@Test
	public void refusedFirewallEndsNotAuthenticated() throws Exception {
		File refused = new File(dir, "refused.xml");
		// The single firewall entry carries a password that the firewall stub refuses.
		Files.write(refused.toPath(), ("<root><username>bob</username><gbauthappletconfig><firewalls><firewall>"
				+ "<host>127.0.0.1</host><port>" + fw + "</port><id>bob</id><password>wrong</password>"
				+ "</firewall></firewalls></gbauthappletconfig></root>").getBytes());
		SmallWelviBexApplet applet = host(new SmallWelviBexApplet(), "restUrl", refused.getPath());
		assertTrue(firewall.saw("REFUSED bob"));
		Thread.sleep(6000); // the keep-alive, then a pass of the applet's 5 s check
		// The applet keeps the refused session in its manager, but it is not authenticated and the
		// overall status is -1.
		assertFalse(applet.manager.list().nextElement().isAuthenticated());
		assertEquals(-1, applet.jsGetAuthStatus());
		applet.destroy();
	}
}
