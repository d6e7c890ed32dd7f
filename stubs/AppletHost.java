/*
 * STAND-IN for the applet host (no browser runs applets any more). It starts the named applet
 * class in a JFrame with an AppletStub whose getParameter answers from the name=value arguments
 * and whose code and document base are the current folder, then calls init() and start().
 *
 * java -cp target/welvibex.jar stubs/AppletHost.java welvibex.ui.WelviBexApplet [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		URL base = new File(".").getCanonicalFile().toURI().toURL();
		JFrame frame = new JFrame(args[0]);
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
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
				frame.setSize(width, height + 30);
			}
		});
		frame.getContentPane().add(applet);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(440, 260);
		// init() runs before the frame is shown: SmallWelviBexApplet.init holds the applet's lock
		// while its modal terms dialog is open, and painting the applet would wait for that lock.
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}
