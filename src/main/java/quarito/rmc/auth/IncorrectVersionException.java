package quarito.rmc.auth;

import java.io.IOException;

/** The firewall refused a command of this version; the caller falls back to the older commands. */
public class IncorrectVersionException extends IOException
{
	private static final long serialVersionUID = 1L;
}
