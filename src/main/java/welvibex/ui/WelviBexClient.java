/*
 * Sends requests to a server over one TCP socket in a line-based text protocol: each request is a
 * single line of |-separated fields, and each reply is read back line by line. connect must run
 * first; it opens the socket that every other method writes to and reads from, and disconnect
 * closes it. Every method is synchronized on this object, so requests from several threads go out
 * and are answered one at a time.
 */
package welvibex.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

public class WelviBexClient
{
//////////////////////////////////////////////////////////////////////
//////////////////////////// CONSTRUCTORS ////////////////////////////
//////////////////////////////////////////////////////////////////////
public WelviBexClient(String host, int port)
{
// A null host falls back to localhost, so the default is a server on the same machine.
this.host = host;
this.port = port;
// local host by default
if (host == null)
	this.host = "localhost";
}

//////////////////////////////////////////////////////////////////////
/////////////////////////// "DO" METHODS /////////////////////////////
//////////////////////////////////////////////////////////////////////
public synchronized void connect() throws IOException
{
client = new Socket(host, port);
// Each read waits at most 300000 ms (five minutes) before readLine throws SocketTimeoutException.
client.setSoTimeout(300000);
}

public synchronized void disconnect() throws IOException
{
client.close();
}

public synchronized int auth(AuthInfo info) throws IOException
{
// Request line: command, user, password, host, port, ip and base-IP flag, joined by "|" and ended
// by a newline; null fields are written as the text "null".
client.getOutputStream().write(
	("auth|" +
		info.getUserName() + "|" + info.getPassword() + "|" +
		info.getHost() + "|" + info.getPort() + "|" + info.getIp() +
		"|" + info.isBaseIP() + "\n").getBytes()
	);
client.getOutputStream().flush();
BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
// The reply must be one line holding an integer status; any other text throws
// NumberFormatException.
return Integer.parseInt(reader.readLine());
}

public synchronized int unAuth(AuthInfo info) throws IOException
{
client.getOutputStream().write(
	("unauth|" +
		info.getUserName() + "|" + info.getPassword() + "|" +
		info.getHost() + "|" + info.getPort() + "|" +
		info.getIp() + "|" + info.isBaseIP() + "\n").getBytes()
	);
client.getOutputStream().flush();
BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
return Integer.parseInt(reader.readLine());
}

/**
 * Sends the same fields as unAuth under the unauthgroup command.
 */
public synchronized int unAuthGroup(AuthInfo info) throws IOException
{
client.getOutputStream().write(
	("unauthgroup|" +
			info.getUserName() + "|" + info.getPassword() + "|" +
			info.getHost() + "|" + info.getPort() + "|" +
			info.getIp() + "|" + info.isBaseIP() + "\n").getBytes()
	);
client.getOutputStream().flush();
BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
return Integer.parseInt(reader.readLine());
}

/**
 * Each reply line holds host|port|authenticated, optionally followed by user, ip, base-IP flag and
 * password in that order; lines with fewer than three fields are skipped. For example,
 * "fw|77|true|bob" gives host fw, port 77, authenticated and user bob. The result is sorted by
 * AuthInfo's natural ordering.
 */
public synchronized Vector<AuthInfo> list() throws IOException
{
Vector<AuthInfo> list = new Vector<>();
client.getOutputStream().write("list\n".getBytes());
client.getOutputStream().flush();
BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
String line = reader.readLine();
// the server ends the list with a line holding "0"
while (!line.equals("0"))
{
StringTokenizer st = new StringTokenizer(line, "|");
if (st.countTokens() >= 3)
{
	AuthInfo info = new AuthInfo(null, null, st.nextToken(), Integer.parseInt(st.nextToken()));

	// Boolean.valueOf gives true only for the text "true", ignoring case; anything else counts as
	// not authenticated.
	info.setAuthenticated(Boolean.valueOf(st.nextToken()));
	if (st.hasMoreTokens())
		info.setUserName(st.nextToken());
	if (st.hasMoreTokens())
		info.setIp(st.nextToken());
	if (st.hasMoreTokens())
		info.setBaseIP(Boolean.parseBoolean(st.nextToken()));
	if (st.hasMoreTokens())
		info.setPassword(st.nextToken());
	list.add(info);
}
line = reader.readLine();
}
Collections.sort(list);
return list;
}

public synchronized int saveFile(String filename) throws IOException
{
// The save and load commands end with a newline followed by a carriage return, unlike the other
// requests.
client.getOutputStream().write(("save|" + filename + "\n\r").getBytes());
client.getOutputStream().flush();
BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
return Integer.parseInt(reader.readLine());
}

public synchronized int loadFile(String filename, String ipOverride) throws IOException
{
// With an override the ip is sent as a third field; without one, the line carries only the command
// and the file name.
if (ipOverride != null)
client.getOutputStream().write(("load|" + filename + "|" + ipOverride + "\n\r").getBytes());
else
client.getOutputStream().write(("load|" + filename + "\n\r").getBytes());
client.getOutputStream().flush();
BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
return Integer.parseInt(reader.readLine());
}

//////////////////////////////////////////////////////////////////////
//////////////////////////// /////////////////// ///////////////////////////
//////////////////////////// PROTECTED/PRIVATE ///////////////////////////
//////////////////////////// /////////////////// ///////////////////////////
//////////////////////////////////////////////////////////////////////
private String host;
private int port;
/**
 * Null until connect runs; every request method writes to it.
 */
private Socket client;
}
