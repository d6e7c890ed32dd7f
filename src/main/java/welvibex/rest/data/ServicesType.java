/*
 * Holds the service entries; the getter returns the mutable field itself.
 */
package welvibex.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ServicesType {
	final List<ServiceType> service = new ArrayList<ServiceType>();

	public List<ServiceType> getService() {
		return service;
	}
}
