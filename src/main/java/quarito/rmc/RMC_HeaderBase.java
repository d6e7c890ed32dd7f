/*
 * Callers fill in the command number, the two body byte counts and the errno. Only errno can be
 * read back, so signature, flags and reserved stay with the package and subclasses.
 */
package quarito.rmc;

/** The fields of the wire header; RMC_Header reads and writes them. */
public class RMC_HeaderBase
{
	protected int lSignature;
	protected short wCmd;
	protected short wFlags;
	protected int dwNumBytesMain;
	protected int dwNumBytesExtra;
	protected short errno;
	protected short unused;
	protected int dwReserved;

	public void setCmd(short value)
	{
		wCmd = value;
	}
	public void setNumBytesMain(int value)
	{
		dwNumBytesMain = value;
	}
	public void setNumBytesExtra(int value)
	{
		dwNumBytesExtra = value;
	}
	public void setErrno(short value)
	{
		errno = value;
	}
	public short getErrno()
	{
		return errno;
	}
}
