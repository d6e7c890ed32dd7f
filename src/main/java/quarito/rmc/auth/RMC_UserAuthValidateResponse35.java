/*
 * Command 401 counterpart of the 392-byte request without a peer address. The reply is the header
 * followed by result and expiry ints, stored into the held UserAuthStatus.
 */
package quarito.rmc.auth;

import quarito.config.Constants;
import quarito.config.UserAuthStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RMC_UserAuthValidateResponse35 extends RMC_UserAuthChallengeGet35
{
	public static final int MAIN_SIZE = 392;
	public static final int EXTRA_SIZE = 0;
	
	private UserAuthStatus userStatus;
	
	public RMC_UserAuthValidateResponse35()
	{
		// The parent constructor already set up the header as command 400; repeating initCommand
		// here replaces it with 401 and this class's sizes.
		cmdType = 401;
		mainSize = MAIN_SIZE;
		extraSize = EXTRA_SIZE;
		userStatus = new UserAuthStatus();
		initCommand();
	}

	public UserAuthStatus getUserStatus()
	{
		return userStatus;
	}
	public void setUserStatus(UserAuthStatus value)
	{
		userStatus = value;
	}
	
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
	}

	protected void readCommand(DataInputStream in) throws IOException
	{
		try
		{
			// The parent's reply parser is bypassed and errno is not tested, so a failed header
			// still leads to reading the two status ints.
			readHeader(in);
			userStatus.lResult = in.readInt();
			userStatus.lTimeExpire = in.readInt();
		}
		catch(IOException ioe)
		{
			if (Constants.DEBUG)
				System.out.println("IOException: " + ioe.getMessage());
			throw new IOException("Failed to read command.", ioe);
		}
	}	
}
