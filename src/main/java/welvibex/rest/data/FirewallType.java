/*
 * Plain holder of one firewall's host, port, id and password, filled by XMLConfigUnmarshaller.
 */
package welvibex.rest.data;

public class FirewallType {
	String host;
	int port;
	String id;
	String password;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}
}
