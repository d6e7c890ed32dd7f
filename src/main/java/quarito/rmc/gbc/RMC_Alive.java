package quarito.rmc.gbc;

import quarito.rmc.RMC_Command;

/** Keep-alive: a header with its own command number and no body; the reply is a header. */
public class RMC_Alive extends RMC_Command
{
	public RMC_Alive()
	{
		cmdType = 1;
		initCommand();
	}
}
