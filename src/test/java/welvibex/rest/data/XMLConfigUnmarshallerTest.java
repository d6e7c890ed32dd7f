/*
 * Unmarshals an in-memory config document and checks the resulting RootType tree: the user name,
 * both firewalls in document order with their ports read as numbers, a password only where its
 * element exists, and the single service with its host, IP, port and description.
 */
package welvibex.rest.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class XMLConfigUnmarshallerTest {

	@Test
	public void readsUserFirewallsAndServices() throws Exception {
		String xml = "<root><username>alice</username><gbauthappletconfig>"
				+ "<firewalls><firewall><host>127.0.0.1</host><port>7676</port><id>alice</id><password>pw</password></firewall>"
				+ "<firewall><host>fw2</host><port>76</port><id>bob</id></firewall></firewalls>"
				+ "<services><service><host>localhost</host><ip>127.0.0.1</ip><port>8080</port>"
				+ "<description>web</description></service></services></gbauthappletconfig></root>";
		// The string is encoded as UTF-8 bytes so the unmarshaller reads from a stream, the same
		// way it would read a file or a download.
		RootType root = XMLConfigUnmarshaller.unmarshall(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("alice", root.getUsername());
		List<FirewallType> firewalls = root.getGbauthappletconfig().getFirewalls().getFirewall();
		assertEquals(2, firewalls.size());
		assertEquals("127.0.0.1", firewalls.get(0).getHost());
		assertEquals(7676, firewalls.get(0).getPort());
		assertEquals("pw", firewalls.get(0).getPassword());
		assertEquals("bob", firewalls.get(1).getId());
		// The second firewall has no password element, so its getter returns null, not an empty
		// string.
		assertNull(firewalls.get(1).getPassword());
		ServiceType service = root.getGbauthappletconfig().getServices().getService().get(0);
		assertEquals("localhost", service.getHost());
		assertEquals("127.0.0.1", service.getIp());
		assertEquals(8080, service.getPort());
		assertEquals("web", service.getDescription());
	}
}
