/*
 * Turns a config XML stream into a RootType tree using the JDK's DOM parser. The stream entry
 * point parses and closes the stream, then hands the Document to the second unmarshall. That
 * method walks the tree with the child, children, text and number helpers. An absent section
 * leaves its field null instead of raising an error.
 */
package welvibex.rest.data;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the applet's config XML with the JDK's DOM:
 * root(username, gbauthappletconfig(services(service*), firewalls(firewall*))), where a service
 * holds host, ip, port and description and a firewall host, port, id and password.
 */
public class XMLConfigUnmarshaller {

	/**
	 * Closes the stream on every outcome, parse errors included. A ParserConfigurationException is
	 * wrapped as an IOException, so callers only handle IO and SAX exceptions.
	 */
	public static RootType unmarshall(InputStream in) throws IOException, SAXException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return unmarshall(factory.newDocumentBuilder().parse(in));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public static RootType unmarshall(Document document) {
		Element root = document.getDocumentElement();
		RootType result = new RootType();
		// Only direct children of the root are searched, so a username nested deeper is ignored
		// and yields null.
		result.username = text(root, "username");
		Element config = child(root, "gbauthappletconfig");
		// A missing gbauthappletconfig leaves that field null, as do missing services or firewalls
		// inside it, so callers must check each level.
		if (config != null) {
			result.gbauthappletconfig = new GbauthappletconfigType();
			Element services = child(config, "services");
			if (services != null) {
				result.gbauthappletconfig.services = new ServicesType();
				for (Element e : children(services, "service")) {
					ServiceType service = new ServiceType();
					service.host = text(e, "host");
					service.ip = text(e, "ip");
					// A missing port becomes 0; text that is not an integer throws
					// NumberFormatException out of unmarshall.
					service.port = number(e, "port");
					service.description = text(e, "description");
					result.gbauthappletconfig.services.service.add(service);
				}
			}
			Element firewalls = child(config, "firewalls");
			if (firewalls != null) {
				result.gbauthappletconfig.firewalls = new FirewallsType();
				for (Element e : children(firewalls, "firewall")) {
					FirewallType firewall = new FirewallType();
					firewall.host = text(e, "host");
					firewall.port = number(e, "port");
					firewall.id = text(e, "id");
					firewall.password = text(e, "password");
					result.gbauthappletconfig.firewalls.firewall.add(firewall);
				}
			}
		}
		return result;
	}

	/**
	 * Scans only immediate child nodes and keeps the elements whose tag name equals name, in
	 * document order. Text and comment nodes are skipped.
	 */
	private static java.util.List<Element> children(Element parent, String name) {
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * When several children share the name, the first wins and later duplicates are ignored.
	 */
	private static Element child(Element parent, String name) {
		java.util.List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		// Trims surrounding whitespace, so <host> a </host> yields "a"; an empty element yields an
		// empty string, not null.
		return e == null ? null : e.getTextContent().trim();
	}

	private static int number(Element parent, String name) {
		String value = text(parent, name);
		// The value is already trimmed, so " 80 " gives 80, while "80a" throws.
		return value == null ? 0 : Integer.parseInt(value);
	}
}
