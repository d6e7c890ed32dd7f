package welvibex.rest.data;

/** The root of the applet's config: the user name and the applet config. */
public class RootType {
	String username;
	GbauthappletconfigType gbauthappletconfig;

	public String getUsername() {
		return username;
	}

	public GbauthappletconfigType getGbauthappletconfig() {
		return gbauthappletconfig;
	}
}
