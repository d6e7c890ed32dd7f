/*
 * STAND-IN for the firewall (no real firewall can be had here). It listens with TLS on 127.0.0.1
 * and speaks the commands that quarito.rmc writes: 400 (challenge get), 401 (validate response)
 * and the keep-alive of quarito.rmc.gbc.RMC_Alive. Users come from a properties file
 * (identity=password). A self-signed certificate is made with the JDK's keytool at each start.
 *
 * java stubs/FirewallStub.java users.props [port (0 = any free)] [--v35] [--expire seconds]
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class FirewallStub {
	static final int CHALLENGE_GET = 400;
	static final int VALIDATE_RESPONSE = 401;
	static final int ALIVE = 1;
	static final int SIZE_36 = 396;

	static Properties users = new Properties();
	static boolean v35 = false;
	static int expire = 3600;

	public static void main(String[] args) throws Exception {
		try (FileInputStream in = new FileInputStream(args[0])) {
			users.load(in);
		}
		int port = 0;
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--v35")) {
				v35 = true;
			} else if (args[i].equals("--expire")) {
				expire = Integer.parseInt(args[++i]);
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		SSLServerSocket server = (SSLServerSocket) context().getServerSocketFactory()
				.createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("FirewallStub listening on 127.0.0.1:" + server.getLocalPort() + (v35 ? " (3.5)" : ""));
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static SSLContext context() throws Exception {
		File dir = File.createTempFile("fwstub", "");
		dir.delete();
		dir.mkdir();
		File store = new File(dir, "stub.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "changeit").inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "changeit".toCharArray());
		}
		store.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void serve(Socket s) {
		String source = s.getInetAddress().getHostAddress();
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				in.readInt(); // signature
				int cmd = in.readShort();
				in.readShort(); // flags
				int main = in.readInt();
				int extra = in.readInt();
				in.skipNBytes(2 + 2 + 80 + 4); // errno, unused, message, reserved
				byte[] body = new byte[main + extra];
				in.readFully(body);
				if (cmd == CHALLENGE_GET) {
					if (v35 && main == SIZE_36) {
						header(out, cmd, 0, 1);
					} else {
						header(out, cmd, body.length, 0);
						out.write(body);
					}
				} else if (cmd == VALIDATE_RESPONSE) {
					String identity = field(body, 0);
					String response = field(body, 256);
					String address = source;
					if (main == SIZE_36 && (body[392] | body[393] | body[394] | body[395]) != 0) {
						// the peer address comes in reverse byte order
						address = (body[395] & 0xff) + "." + (body[394] & 0xff) + "." + (body[393] & 0xff) + "."
								+ (body[392] & 0xff);
					}
					boolean ok = response.equals(users.getProperty(identity));
					System.out.println((ok ? "ACCEPTED " : "REFUSED ") + identity + " " + address);
					header(out, cmd, 8, 0);
					out.writeInt(ok ? 0 : 1);
					out.writeInt(expire);
					if (!ok) {
						out.flush();
						return; // a refused login ends the session
					}
				} else if (cmd == ALIVE) {
					System.out.println("KEEPALIVE " + source);
					header(out, cmd, 0, 0);
				} else {
					header(out, cmd, 0, 1);
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the session
		}
	}

	static String field(byte[] body, int offset) {
		int end = offset;
		while (end < offset + 128 && body[end] != 0) {
			end++;
		}
		return new String(body, offset, end - offset);
	}

	static void header(DataOutputStream out, int cmd, int main, int errno) throws IOException {
		out.writeInt(0x524D4331);
		out.writeShort(cmd);
		out.writeShort(0);
		out.writeInt(main);
		out.writeInt(0);
		out.writeShort(errno);
		out.writeShort(0);
		out.write(new byte[80]);
		out.writeInt(0);
	}
}
