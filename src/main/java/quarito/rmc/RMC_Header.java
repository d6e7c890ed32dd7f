/*
 * Holds the fixed header that starts every command and reply, and converts it to and from
 * big-endian bytes on a data stream. The layout is the same in both directions: signature,
 * command, flags, main and extra byte counts, errno, a spare short, an 80-byte error message and a
 * reserved int, 104 bytes in all (4+2+2+4+4+2+2+80+4).
 */
package quarito.rmc;

import com.Elbero.util.log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public class RMC_Header extends RMC_HeaderBase
{
	private static final int RMC_SIGNATURE = 0x524D4331;
	public static final int ERROR_MSG_SIZE = 80;
	
	private char[] szErrorMsg;

	public RMC_Header()
	{
		lSignature = RMC_SIGNATURE;
		wCmd = 0;
		wFlags = 0;
		dwNumBytesMain = 0;
		dwNumBytesExtra = 0;
		errno = 0;
		unused = 0;
		szErrorMsg = new char[ERROR_MSG_SIZE];
		dwReserved = 0;
	}
	/**
	 * The returned string is always 80 chars long, with any trailing zero padding included.
	 */
	public String getErrorMsg()
	{
		return new String(szErrorMsg);
	}
	public void readHeader(DataInputStream in) throws InterruptedIOException, IOException
	{
		byte[] errorMsgBytes = new byte[RMC_Header.ERROR_MSG_SIZE];
		
		// The incoming signature replaces the constructor's value without any comparison.
		lSignature = in.readInt();
		wCmd = in.readShort();
		wFlags = in.readShort();
		dwNumBytesMain = in.readInt();
		dwNumBytesExtra = in.readInt();
		errno = in.readShort();
		unused = in.readShort();
		in.readFully(errorMsgBytes, 0, RMC_Header.ERROR_MSG_SIZE);
		dwReserved = in.readInt();
		
		for (int i=0; i < szErrorMsg.length; i++)
			szErrorMsg[i] = (char)errorMsgBytes[i];

		log.dbg("sZErrorMsg=" + new String(szErrorMsg) + " errno=" + errno);
	}

	public void writeHeader(DataOutputStream out) throws IOException
	{
		// Flags are forced to zero on every write, whatever a previous read stored there.
		wFlags = 0;
		byte[] errorMsgBytes = new byte[RMC_Header.ERROR_MSG_SIZE];

		for (int i=0; i < RMC_Header.ERROR_MSG_SIZE; i++)
			errorMsgBytes[i] = (byte)szErrorMsg[i];
		
		out.writeInt(lSignature);
		out.writeShort(wCmd);
		out.writeShort(wFlags);
		out.writeInt(dwNumBytesMain);
		out.writeInt(dwNumBytesExtra);
		out.writeShort(errno);
		out.writeShort(unused);
		out.write(errorMsgBytes, 0, RMC_Header.ERROR_MSG_SIZE);
		out.writeInt(dwReserved);
		out.flush();

	}
}
