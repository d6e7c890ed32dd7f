/*
 * Same command 400 exchange as the 396-byte variant, but without the peer address. The body is
 * three 128-byte strings plus type and flags ints, so MAIN_SIZE is 392 (3*128 + 4 + 4). The reply
 * is parsed into the held UserAuth, replacing its fields in place.
 */
package quarito.rmc.auth;

import quarito.config.Constants;
import quarito.config.UserAuth;
import quarito.rmc.RMC_Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RMC_UserAuthChallengeGet35 extends RMC_Command
{
	public static final int MAIN_SIZE = 392;
	public static final int EXTRA_SIZE = 0;
	
	private UserAuth user;
	
	public RMC_UserAuthChallengeGet35()
	{
		cmdType = 400;
		mainSize = MAIN_SIZE;
		extraSize = EXTRA_SIZE;
		user = new UserAuth();
		initCommand();
	}
	
	public UserAuth getUser()
	{
		return user;
	}
	public void setUser(UserAuth value)
	{
		user = value;
	}

	/**
	 * The header is written and flushed by RMC_Header.writeHeader, then this body follows and is
	 * flushed by sendCmd.
	 */
	protected void writeCommand(DataOutputStream out) throws IOException
	{
		try
		{
			super.writeCommand(out);
		}
		catch(IOException ioe)
		{
			if (Constants.DEBUG)
				System.out.println("IOException: " + ioe.getMessage());
			throw new IOException("Failed to write command.");
		}
		
		byte[] identityBytes = new byte[128];
		byte[] challengeBytes = new byte[128];
		byte[] responseBytes = new byte[128];

		// Chars are cut to their low 8 bits and short arrays leave zero padding; an array longer
		// than 128 overruns its buffer and throws.
		for (int i=0; i < user.szIdentity.length; i++)
			identityBytes[i] = (byte)user.szIdentity[i];
		for (int i=0; i < user.szChallenge.length; i++)
			challengeBytes[i] = (byte)user.szChallenge[i];
		for (int i=0; i < user.szResponse.length; i++)
			responseBytes[i] = (byte)user.szResponse[i];

		out.write(identityBytes, 0, 128);
		out.write(challengeBytes, 0, 128);
		out.write(responseBytes, 0, 128);
		out.writeInt(user.lType);
		out.writeInt(user.lFlags);
	}
	protected void readCommand(DataInputStream in) throws IOException
	{
		try
		{
			super.readCommand(in);
		}
		catch(IOException ioe)
		{
			if (Constants.DEBUG)
				System.out.println("IOException: " + ioe.getMessage());
			throw new IOException("Failed to read command.", ioe);
		}

		// A positive errno in the reply header stops parsing before the body, which leaves those
		// bytes on the stream.
		if (isError())
			throw new IncorrectVersionException();
		
		byte[] identityBytes = new byte[128];
		byte[] challengeBytes = new byte[128];
		byte[] responseBytes = new byte[128];

		in.readFully(identityBytes, 0, 128);
		in.readFully(challengeBytes, 0, 128);
		in.readFully(responseBytes, 0, 128);

		// Only as many bytes as each array holds are copied, and the rest of the 128 are
		// discarded.
		for (int i=0; i<user.szIdentity.length; i++)
			user.szIdentity[i] = (char)identityBytes[i];
		for (int i=0; i<user.szChallenge.length; i++)
			user.szChallenge[i] = (char)challengeBytes[i];
		for (int i=0; i<user.szResponse.length; i++)
			user.szResponse[i] = (char)responseBytes[i];

		user.lType = in.readInt();
		user.lFlags = in.readInt();
	}

}
