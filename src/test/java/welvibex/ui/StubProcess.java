package welvibex.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs a stand-in of stubs/ in its own process and reads the port it listens on. */
class StubProcess {
	final Process process;
	final int port;
	/**
	 * CopyOnWriteArrayList lets saw() iterate while the reader thread keeps adding lines.
	 */
	final List<String> lines = new CopyOnWriteArrayList<String>();

	/** The firewall stand-in, with the user alice=secret. */
	static StubProcess firewall(String... options) throws IOException {
		File users = File.createTempFile("users", ".props");
		users.deleteOnExit();
		try (FileWriter w = new FileWriter(users)) {
			w.write("alice=secret\n");
		}
		String[] args = new String[options.length + 1];
		args[0] = users.getPath();
		System.arraycopy(options, 0, args, 1, options.length);
		return new StubProcess("FirewallStub", args);
	}

	StubProcess(String name, String... args) throws IOException {
		String[] cmd = new String[2 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "stubs/" + name + ".java";
		System.arraycopy(args, 0, cmd, 2, args.length);
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		// Output before the listening line is skipped; a null line means the process ended first.
		while ((line = in.readLine()) != null && !line.startsWith(name + " listening on 127.0.0.1:")) {
		}
		if (line == null) {
			throw new IOException(name + " did not start");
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
		// As a daemon, the reader thread does not keep the test JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits up to 5 s for a line of the stand-in's output that starts with text. */
	boolean saw(String text) throws InterruptedException {
		// 50 rounds of 100 ms; earlier lines count too, so a match from an earlier test also
		// passes.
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

	/**
	 * The socket is closed on return, so the port is free but not reserved; tests use it as a
	 * closed port or bind it later.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
