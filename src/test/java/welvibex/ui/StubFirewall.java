package welvibex.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs stubs/FirewallStub.java in its own process, with the user alice=secret. */
class StubFirewall {
	final Process process;
	final int port;
	final List<String> lines = new CopyOnWriteArrayList<String>();

	StubFirewall(String... options) throws IOException {
		File users = File.createTempFile("users", ".props");
		users.deleteOnExit();
		try (FileWriter w = new FileWriter(users)) {
			w.write("alice=secret\n");
		}
		String java = System.getProperty("java.home") + "/bin/java";
		String[] cmd = new String[3 + options.length];
		cmd[0] = java;
		cmd[1] = "stubs/FirewallStub.java";
		cmd[2] = users.getPath();
		System.arraycopy(options, 0, cmd, 3, options.length);
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = in.readLine()) != null && !line.startsWith("FirewallStub listening on 127.0.0.1:")) {
		}
		if (line == null) {
			throw new IOException("firewall stand-in did not start");
		}
		port = Integer.parseInt(line.replaceAll(".*:(\\d+).*", "$1"));
		Thread reader = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null;) {
					lines.add(l);
				}
			} catch (IOException e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits up to 5 s for a line of the stand-in's output that starts with text. */
	boolean saw(String text) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (String l : lines) {
				if (l.startsWith(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
