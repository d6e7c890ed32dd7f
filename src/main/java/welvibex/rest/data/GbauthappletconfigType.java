package welvibex.rest.data;

/** The services to check and the firewalls to authenticate to. */
public class GbauthappletconfigType {
	ServicesType services;
	FirewallsType firewalls;

	public ServicesType getServices() {
		return services;
	}

	public FirewallsType getFirewalls() {
		return firewalls;
	}
}
