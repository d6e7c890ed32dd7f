/*
 * Runs a low-priority daemon thread that starts itself on construction, reports the initial
 * authentication status, then probes each listed service over TCP and polls the applet's auth
 * manager every five seconds until shutdown. Auth and service checks share one status scheme: 0
 * means all passed or the service list was empty, -1 means none passed (an empty auth list also
 * gives -1), and 2 means mixed. The service list is probed once at start, then again only when the
 * auth status flips between failing and passing. Each probe writes "true" or "false" back into
 * element 0 of that service's array.
 */
package welvibex.ui;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class SmallWelviBexAppletThread extends Thread {

	/**
	 * The SmallWelviBexApplet instance.
	 */
	private SmallWelviBexApplet applet;
	
	/**
	 * A state boolean of this thread's execution, set to false
	 * when shutdown() is called.
	 */
	private boolean running = true;
	
	protected SmallWelviBexAppletThread(SmallWelviBexApplet ui) {
		super();
		applet = ui;
		setPriority(MIN_PRIORITY);
		setDaemon(true);
		// start() runs last, so applet and priority are set before run() reads them.
		start();
	}
	
	public void run() {
		boolean authon = false;
		// Any result of zero or more counts as authenticated for the change tracking below.
		int auth = applet.connectToAll(applet.loadFwList());
		System.out.println("** Auth status: "+auth);
		if (auth >= 0) {
			applet.setAuthStatus(auth);
			authon = true;
		} else {
			applet.setAuthStatus(auth);
		}
		// Status 1 is shown while the first service probe runs.
		applet.setServiceStatus(1);
		System.out.println("Checking service list...");
		applet.setServiceStatus(checkServiceList(applet.loadServiceList()));
		while (running) {
			try {
				System.out.println("Checking auth list (main loop)...");
				auth = checkAuthList();
				// Services are re-probed only on a transition; repeated failures or successes skip
				// the probe.
				if (auth < 0) {
					applet.setAuthStatus(-1);
					if (authon)
						applet.setServiceStatus(checkServiceList(applet.loadServiceList()));
					authon = false;
				} else {
					applet.setAuthStatus(auth);
					if (!authon)
						applet.setServiceStatus(checkServiceList(applet.loadServiceList()));
					authon = true;
				}
				// An interrupt from shutdown() lands here; the catch only prints, and the loop
				// then exits because running is false.
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.out.println("SmallWelviBexAppletThread: stopped.");
	}
	
	/**
	 * @return the running
	 */
	protected boolean isRunning() {
		return running;
	}

	/**
	 * @param value the running to set
	 */
	protected void setRunning(boolean value) {
		running = value;
	}
	
	protected void shutdown() {
		System.out.println(
				"SmallWelviBexAppletThread: alive: " + isAlive());
		System.out.println("SmallWelviBexAppletThread: shutting down.");
		setRunning(false);
		interrupt();
	}
	
	/**
	 * Example: [not authed, authed] gives -1 after the first entry, then 2 once one entry has
	 * passed. [authed, authed] stays 0, and an empty list returns -1 at once.
	 */
	protected int checkAuthList() {
		int ret = 0;
		boolean one = false;
		Enumeration<AuthInfo> list = applet.manager.list();
		if (!list.hasMoreElements())
			return -1;
		while (list.hasMoreElements() && running) {
			AuthInfo info = list.nextElement();
			if (!info.isAuthenticated()) {
				ret = -1;
				if (one)
					ret = 2;
				continue;
			} else {
				one = true;
				if (ret == -1)
					ret = 2;
			}
		}
		return ret;
	}
	
	/**
	 * Element 1 is the host, element 2 the port and element 3 a fallback host, which is tried when
	 * element 1 is null or fails. A non-numeric port ends the whole scan, returning 2 if some
	 * service already passed and 0 otherwise.
	 */
	private int checkServiceList(Vector services) {
		int ret = 0;
		boolean one = false;
		try {
			Enumeration list = services.elements();
			while (list.hasMoreElements() && running) {
				String[] service = (String[]) list.nextElement();
				boolean verified;
				if (service[1] != null) {
					verified = verifyService(service[1],
							Integer.parseInt(service[2]),
							"tcp");
					if (!verified && service[3] != null) {
						verified = verifyService(service[3],
								Integer.parseInt(service[2]),
								"tcp");
					}
				} else {
					verified = verifyService(service[3],
							Integer.parseInt(service[2]),
							"tcp");
				}
				if (!verified) {
					ret = -1;
					if (one)
						ret = 2;
					service[0] = "false";
					continue;
				} else {
					one = true;
					if (ret == -1)
						ret = 2;
					service[0] = "true";
				}
			}
			return ret;
		} catch (NumberFormatException e) {
			if (one)
				return 2;
			return 0;
		}
	}
	
	private boolean verifyService(String host, int port, String protocol) {
		// A port below 1 fails without any network access.
		if (port < 1)
			return false;
		try {
			if (protocol.equalsIgnoreCase("udp")) {
				DatagramSocket socket = new DatagramSocket();
				socket.connect(InetAddress.getByName(host), port);
				socket.disconnect();
			} else {
				Socket s = new Socket();
				// A connect that does not complete within 15 seconds, an unresolvable host or a
				// refused connection all end up in the IOException catch and count as unreachable.
				s.connect(new InetSocketAddress(host,port), 15000);
				s.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
}
