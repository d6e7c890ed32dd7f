/*
 * STAND-IN for the Windows service control manager (none can be had here). It starts
 * WelviBex.main with its own arguments and hands each event ID read from standard input, one a
 * line, to SCMEventManager, as the Windows service host does.
 *
 * java -cp target/welvibex.jar stubs/ScmHost.java [WelviBex options]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import welvibex.jvmi2.SCMEventManager;
import welvibex.ui.WelviBex;

public class ScmHost {
	public static void main(String[] args) throws Exception {
		WelviBex.main(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.isBlank()) {
				SCMEventManager.getInstance().dispatchSCMEvent(Integer.parseInt(line.trim()));
			}
		}
	}
}
