package quarito.config;

/** Body of the user authentication commands: identity, challenge, response, type, flags, peer. */
public class UserAuth {
	public char[] szIdentity = new char[128];
	public char[] szChallenge = new char[128];
	public char[] szResponse = new char[128];
	public int lType;
	public int lFlags;
	public byte[] addrPeer = new byte[4];
}
