/*
 * Holds the firewall entries; the getter returns the mutable field itself.
 */
package welvibex.rest.data;

import java.util.ArrayList;
import java.util.List;

public class FirewallsType {
	final List<FirewallType> firewall = new ArrayList<FirewallType>();

	public List<FirewallType> getFirewall() {
		return firewall;
	}
}
