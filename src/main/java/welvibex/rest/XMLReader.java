/*
 * Fetches XML from a URL, sending a cookie header, and parses it into a DOM. Before connecting,
 * getDocument calls getProxy and copies the proxy it finds into the http.proxyHost and
 * http.proxyPort system properties. loadDocument separately drains a stream into a byte array.
 */
package welvibex.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLReader {
	
	/**
	 * Returns {host, port} for the last proxy the default selector lists. Both entries are empty
	 * when that proxy has no address or the lookup fails.
	 */
	public static String[] getProxy() {
		String[] proxyport = { "", "" };
		
		try {
			System.setProperty("java.net.useSystemProxies", "true");
			List proxies = ProxySelector.getDefault().select(
					new URI("http://www.google.com"));

			for (Iterator iter = proxies.iterator(); iter.hasNext();) {
				Proxy proxy = (Proxy) iter.next();

				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if (addr == null) { // no proxy
					proxyport[0] = "";
					proxyport[1] = "";
				} else { // proxy present
					proxyport[0] = addr.getHostName();
					// The port becomes its decimal string, e.g. 8080 gives "8080".
					proxyport[1] = addr.getPort() + "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxyport;
	}

	public static Document getDocument(String filepath, String myCookie) {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Keep external entities and DTDs out of the parse.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			
			String[] proxy = getProxy();
			
			Properties p = System.getProperties();
			// These are JVM-wide system properties, so they stay visible to any later code in the
			// process.
			p.put("http.proxyHost", proxy[0]);
			p.put("http.proxyPort", proxy[1]);
			
			URL url = new URL(filepath);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Cookie", myCookie);
			return builder.parse(urlConn.getInputStream());
		} catch (Exception e) {
			// Any failure in parsing, connecting or reading is printed here, and the method then
			// returns null.
			e.printStackTrace();
		}
		return null;
	}//getDocument

	public static byte[] loadDocument(InputStream input) throws IOException{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Reads one byte per call until read() returns -1; the input stream is left open.
		int read = input.read();
		while (read >= 0) {
			bout.write(read);
			read = input.read();
		}
		return bout.toByteArray();
		
	}
	
}
