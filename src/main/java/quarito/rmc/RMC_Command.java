/*
 * Base for request/reply commands that travel over a pair of data streams behind a fixed
 * RMC_Header. A subclass sets cmdType, mainSize and extraSize, then calls initCommand to copy them
 * into the header. sendCmd writes the command, flushes, and reads the reply back into the same
 * object, so afterwards header fields such as errno describe the reply. Subclasses extend
 * writeCommand and readCommand to add or parse their own body after the header.
 */
package quarito.rmc;

import com.Elbero.util.log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public abstract class RMC_Command
{
	/**
	 * Bit flags: the first three sit in the low byte covered by the FLG_RMC_VALIDATION mask 0xFF,
	 * and the rest start at bit 8 above it.
	 */
	public static final int FLG_RMC_VLD_KEY = 0x00000001;
	public static final int FLG_RMC_VLD_LOGGED_IN = 0x00000002;
	public static final int FLG_RMC_SRV_ADMIN = 0x00000004;
	public static final int FLG_RMC_VALIDATION = 0x000000FF;
	public static final int FLG_RMC_SRV_FLP_ACCESS = 0x00000100;
	public static final int FLG_RMC_SRV_REBOOT = 0x00000200;
	public static final int FLG_RMC_SRV_HALT = 0x00000400;
	public static final int FLG_RMC_SRV_UPDATE_MSG = 0x00000800;
	public static final int FLG_RMC_SRV_CLOSE = 0x00001000;

	protected short cmdType = 0;
	protected RMC_Header hdr = new RMC_Header();
	protected int mainSize = 0;
	protected int extraSize = 0;

	public short getErrno()
	{
		return hdr.getErrno();
	}
	public String getErrStr()
	{
		return null;
	}
	public String getErrorMsg()
	{
		return hdr.getErrorMsg();
	}
	public RMC_Header getHeader()
	{
		return hdr;
	}
	public void initCommand()
	{
		initHeader();
	}
	private void initHeader()
	{
		hdr.setCmd(cmdType);
		hdr.setNumBytesMain(mainSize);
		hdr.setNumBytesExtra(extraSize);
	}
	/**
	 * Only a positive errno counts as an error; because errno is a short, a negative value such as
	 * -1 also returns false.
	 */
	public boolean isError()
	{
		return (getErrno() > 0);
	}

	/**
	 * InterruptedIOException is a subclass of IOException, so both branches end the same way: any
	 * read failure, a timeout included, reaches the caller as a plain IOException with the
	 * original as its cause.
	 */
	protected void readCommand(DataInputStream in) throws IOException,
		InterruptedIOException
	{
		log.dbg("RMC_Command.readCommand(): START ");
		try
		{
			readHeader(in);
		}
		catch(InterruptedIOException ioe)
		{
			ioe.printStackTrace();
			throw new IOException("Failed to read command.", ioe);
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			throw new IOException("Failed to read command.", ioe);
		}
	}
	protected void readHeader(DataInputStream in) throws IOException,
		InterruptedIOException
	{
		hdr.readHeader(in);
	}
	public void sendCmd(DataOutputStream out, DataInputStream in)
		throws InterruptedIOException, IOException
	{
		writeCommand(out);
		out.flush();
		readCommand(in);
	}

	/**
	 * errno is cleared first so a request never carries an error code left over from an earlier
	 * reply; on failure the caller gets only a fixed message, and the original message goes to
	 * standard output.
	 */
	protected void writeCommand(DataOutputStream out) throws IOException
	{
		log.dbg("RMC_Command.writeCommand(): START ");
		short errno = 0;
		hdr.setErrno(errno);
		try
		{
			hdr.writeHeader(out);
		}
		catch(IOException ioe)
		{
			System.out.println("IOException: " + ioe.getMessage());
			throw new IOException("Failed to write command.");
		}
	}
}
