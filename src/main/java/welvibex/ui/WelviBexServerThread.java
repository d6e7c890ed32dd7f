package welvibex.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The WelviBexServerThread class is a runnable thread that waits for connections
 * to the WelviBexServer class and when a connection is made, processes the
 * command and performs the corresponding task on the local machine.
 * 
 * It is terminated when a command has been processed.
 * 
 */
public class WelviBexServerThread extends Thread {
	
	/**
	 * The Socket connected to the client.
	 */
	private Socket socket;
	
	/**
	 * The WelviBexServer server instance that spawned this server thread.
	 */
	private WelviBexServer server;
	
	/**
	 * Creates a new WelviBexServerThread to listen to the specified
	 * client connection.
	 * 
	 * @param parent the parent server to this thread
	 * @param con the connection to the client
	 */
	public WelviBexServerThread(WelviBexServer parent, Socket con) {
		super();
		setPriority(MIN_PRIORITY);
		setDaemon(false);
		socket = con;
		server = parent;
		setName("WelviBex server thread");
		start();
	}
	
	/**
	 * Launches the client communication in a new thread.
	 */
	public void run() {
		try (Socket client = socket) {
			talkWithClient(client);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Talks with the connected client to determine
	 * which commands to pass to the WelviBex service.
	 * 
	 * @param socket
	 * @throws IOException
	 * @return return code (0 is success)
	 */
	public int talkWithClient(Socket socket) throws IOException {
		String[] cmd = readCmd(socket.getInputStream());
		if (cmd == null) {
			socket.getOutputStream().write("-101\n\r".getBytes());
			socket.getOutputStream().flush();
			return -3;
		}
		if (cmd.length == 1) {
			if (cmd[0].equalsIgnoreCase("list")) {
				Enumeration<AuthInfo> list = AuthManager.manager.list();
				while (list.hasMoreElements()) {
					AuthInfo info = list.nextElement();
					socket.getOutputStream().write((info.getHost()+"|"+
							info.getPort()+"|"+
							info.isAuthenticated()+"|"+
							info.getUserName()+"|"+
							info.getIp()+"|"+
							info.isBaseIP()+"\n\r").getBytes());
					socket.getOutputStream().flush();
				}
				socket.getOutputStream().write("0\n\r".getBytes());
				socket.getOutputStream().flush();
				return 0;
			} else {
				socket.getOutputStream().write("-102\n\r".getBytes());
				socket.getOutputStream().flush();
				return -3;
			}
		} else if (cmd.length == 2 || cmd.length == 3) {
			if (cmd[0].equalsIgnoreCase("save")) {
				if (AuthManager.manager.saveList(cmd[1])) {
					socket.getOutputStream().write("0\n\r".getBytes());
					socket.getOutputStream().flush();
					return 0;
				} else {
					socket.getOutputStream().write("-20\n\r".getBytes());
					socket.getOutputStream().flush();
					return -20;
				}
			} else if (cmd[0].equalsIgnoreCase("load")) {
				String ipOverride = null;
				if (cmd.length > 2) {
					ipOverride = cmd[2];
				}
				try {
					if (AuthManager.manager.loadList(cmd[1], ipOverride)) {
						socket.getOutputStream().write("0\n\r".getBytes());
						socket.getOutputStream().flush();
						return 0;
					} else {
						socket.getOutputStream().write("-20\n\r".getBytes());
						socket.getOutputStream().flush();
						return -20;
					}
				} catch (IOException e) {
					socket.getOutputStream().write("-20\n\r".getBytes());
					socket.getOutputStream().flush();
					throw e;
				} catch (Exception e) {
					socket.getOutputStream().write("-20\n\r".getBytes());
					socket.getOutputStream().flush();
					throw new IOException(e);
				}
			} else {
				return -3;
			}
		} else {
			AuthInfo info = new AuthInfo(cmd[1], cmd[2],
					cmd[3], Integer.parseInt(cmd[4]),
					cmd[5], Boolean.parseBoolean(cmd[6]));
			int ret = -103;
			if (cmd[0].equalsIgnoreCase("auth")) {
				ret = AuthManager.manager.auth(info);
			}
			if (cmd[0].equalsIgnoreCase("unauth")) {
				ret = AuthManager.manager.unAuth(info);
			} else if (cmd[0].equalsIgnoreCase("unauthgroup")) {
				ret = AuthManager.manager.unAuthGroup(info);
			}
			socket.getOutputStream().write((ret+"\n\r").getBytes());
			socket.getOutputStream().flush();
			return ret;
		}
	}
	
	/**
	 * Reads a command from the network stream.
	 * @param input the input stream to buffer
	 * @return a formatted string array of command arguments
	 * @throws IOException
	 */
	public String[] readCmd(InputStream input) throws IOException {
		BufferedReader br = new BufferedReader(
				new InputStreamReader(input));
		String tmp = br.readLine();
		if (tmp == null) {
			return null;
		}
		if (tmp.startsWith("shutdown")) {
			server.shutdown();
			return null;
		} else if (tmp.startsWith("list")) {
			String[] r = {"list"};
			return r;
		} else if (tmp.startsWith("load")) {
			StringTokenizer st = new StringTokenizer(tmp,"|");
			String[] r = new String[st.countTokens()];
			r[0] = "load";
			st.nextToken();
			int i = 1;
			while (st.hasMoreTokens()) {
				r[i] = st.nextToken();
				i++;
			}
			return r;
		} else if (tmp.startsWith("save")) {
			String[] r = new String[2];
			r[0] = "save";
			int sep = tmp.indexOf("|"); 
			if (sep < 0)
				return null;
			r[1] = tmp.substring(sep + 1);
			System.out.println(r[1]);
			return r;
		}
		StringTokenizer st = new StringTokenizer(tmp,"|");
		if (st.countTokens() != 7) {
			return null;
		}
		String[] r = new String[7];
		for (int i=0; i<7; i++) {
			r[i] = st.nextToken();
		}
		return r;
	}

}
