package welvibex.ui;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The ResourceManager class is a simple host-configuration based
 * resource management utility.  It can resolve resources using
 * either local, CLASSPATH, or webserver resources when the codeBase
 * is set.
 * 
 */
public class ResourceManager {
	
	/**
	 * The codeBase value used to resolve the webserver presence
	 * of a given resource.
	 */
	private static String codeBase = null;
	
	/**
	 * Returns any previously set codeBase for this ResourceManager.
	 * @return the current code base
	 */
	public static String getCodeBase() {
		return codeBase;
	}
	
	/**
	 * Sets the codeBase used to resolve resources from a webserver
	 * instead of the CLASSPATH.
	 * 
	 * @param value the new codeBase
	 */
	public static void setCodeBase(String value) {
		codeBase = value;
	}
	
	/**
	 * Returns the URL to the requested resource depending on whether
	 * a codeBase has been set or not.
	 * 
	 * @param name
	 * @return the found resource URL
	 */
	public static URL getResource(String name) {
		if (codeBase == null) {
			return ResourceManager.class.getResource(name);
		} else {
			try {
				return new URL(getCodeBase()+"/Resources/wsdl/"+name);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
