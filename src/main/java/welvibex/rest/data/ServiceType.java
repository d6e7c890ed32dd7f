/*
 * Plain holder of one service's host, ip, description and port, set by XMLConfigUnmarshaller.
 */
package welvibex.rest.data;

public class ServiceType {
	String host;
	String ip;
	String description;
	int port;

	public String getHost() {
		return host;
	}

	public String getIp() {
		return ip;
	}

	public String getDescription() {
		return description;
	}

	public int getPort() {
		return port;
	}
}
