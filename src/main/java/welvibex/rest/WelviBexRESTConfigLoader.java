/*
 * Loads the REST configuration into a RootType, either by fetching and parsing XML over the
 * network through XMLReader or by unmarshalling a local file.
 */
package welvibex.rest;

import welvibex.rest.data.RootType;
import welvibex.rest.data.XMLConfigUnmarshaller;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class WelviBexRESTConfigLoader {

	/**
	 * Captured once at class load, so each remote load resets the JVM-wide default HTTPS socket
	 * factory to the one present at startup.
	 */
	private static SSLSocketFactory defaultHttpsSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	
	public static RootType getRESTConfig(String restLocation, String ltpaToken) throws IOException, SAXException{
		
		// Any location starting with "http", including "https", is fetched remotely; anything else
		// is opened as a file path.
		if (restLocation.startsWith("http")) {
//			If it's a url, then get it from there.
			HttpsURLConnection.setFollowRedirects(true);
			HttpURLConnection.setFollowRedirects(true);
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultHttpsSSLSocketFactory);

			System.out.print("Reading REST config (" + restLocation + ")...");

			// getDocument returns null rather than throwing, so this check is the only sign of a
			// failed fetch or parse.
			Document xmlConfig = XMLReader.getDocument(restLocation, ltpaToken);
			if (xmlConfig == null) {
				throw new IOException("Cannot read the REST config from " + restLocation);
			}

			System.out.println("done.");
			return XMLConfigUnmarshaller.unmarshall(xmlConfig);
			
		} else {
//			This is local file, then read it
			return XMLConfigUnmarshaller.unmarshall(new FileInputStream(restLocation));
		}
		
	}

}
