/*
 * Builds the application's default settings as one Properties table: fixed name and version
 * strings, help and about texts assembled from those entries, file names for the stored host and
 * identity lists, and "no" flags for the optional modes. The order of puts in the constructor
 * matters, because the later texts read earlier entries back with get, so a value must be put
 * before any text that embeds it. setAppVersion may replace the hard-coded version with one read
 * from the package manifest.
 */
package welvibex.ui;

import welvibex.util.WelviBexUtil;

import java.util.Properties;

/**
 * Extends Properties so a single instance can go to code that expects a Properties, with every
 * default in place once the constructor returns.
 */
public class DefaultProperties extends Properties
{
//////////////////////////////////////////////////////////////////////
/////////////////////////////// FIELDS ///////////////////////////////
//////////////////////////////////////////////////////////////////////
    private static final long serialVersionUID = 7492258829664263839L;

//////////////////////////////////////////////////////////////////////
//////////////////////////// CONSTRUCTORS ////////////////////////////
//////////////////////////////////////////////////////////////////////
	public DefaultProperties()
	{
		put("app.name", "Java WelviBex");
		put("app.name.short", "JGBAuth");
		put("app.version.major", "1");
		put("app.version.minor", "4.0");
		// Runs after the hard-coded major and minor are put, so a manifest version overwrites
		// them. It runs before app.info and app.info.about are built, so those texts show
		// whichever version won.
		setAppVersion();
		put("app.year", "2007");
		put("app.copyright", "Copyrights (C) 2004-2008\nSample Networks Ltd.");
		put("app.licence", "All rights reserved.");
        // Embeds app.name.short twice by reading it back with get, so it must stay after that key
        // is put; get returns Object, and string concatenation turns it into its text.
        put("app.help", "Usage: " + get("app.name.short") + "[-c filename] [-g]|[-a|-x -u uid " +
        "-w password -f firewall -p firewall_port] [-P local_port] [-l filename] " +
        "[-L connections_file [--dump]] [-d] [-v] [-h]\n"+
		"Options:\n"+
		"  -c filename, --cfg-file=filename     configuration file name.\n"+
		"  -l filename, --log-file=filename     log file name.\n"+
		"  -d         , --debug                 enable debug mode.\n"+
        "  -v         , --verbose               enable verbose mode.\n"+
		"  -h         , --help                  display this help and exit.\n"+
        "  -a         , --auth                  auth to firewall.\n"+
        "  -x         , --unauth                stop firewall auth.\n" +
        "  -q\t\t\t, --query                 list authenticated firewalls.\n" +
        "  -u         , --uid                   auth id.\n" +
        "  -w         , --password              auth password.\n" +
        "  -f         , --host                  firewall host or ip.\n" +
        "  -p         , --port                  firewall auth port.\n" +
        "  -ip        , --ip-client             ip to authenticate (force a specific ip to authenticate rather than the default)\n" +
        "  -lh        , --localhost             local host to bind.\n" +
        "  -P         , --localport             local port to bind.\n" +
        "  -S         , --servermode            run in server mode (bind to specific network interface).\n" +
        "  -A         , --autoload              autoload default connections list\n" +
		"             , --xauthallifs            authenticate all network interfaces on this machine\n" +
        "  -s         , --list-available-ip-aliases\n"+
		get("app.name.short") + "\n"+
		"  -L         , --list-file load connections list from file.\n"+
		"             , --dump list contents of the specified connections file\n"+
		"  -H         , --home set application home directory\n"+
		"                 (data files are stored there).\n"+
        "             , --gui                   start in GUI mode.\n" +
        "             , --console               all the messages are printed to stdout.\n"+
		"               --version               display version information and exit"
		);
		put("app.info",
			"\n"+
			get("app.name")+ "," + get("app.name.short") + " v" + get("app.version.major") + "." + get("app.version.minor") + "\n"+
			get("app.copyright")+"\n"+
			"\n"+
			get("app.licence")+"\n"
			);
		// Like app.info but without the short name, and with the running JRE's java.version system
		// property appended, read once when this object is built.
		put("app.info.about",
				get("app.name") + " v" + get("app.version.major") + "." + get("app.version.minor") + "\n" +
				"\n" +
				get("app.copyright") + "\n" +
				"\n" +
				get("app.licence") + "\n" +
				"\nJRE version: " + System.getProperty("java.version")
		);

		// File names for the host and identity lists that the applet loads and saves; they are
		// relative, so they resolve against the process's working directory.
		put("cfg.ui.hosts", "gbhosts.props");
		put("cfg.ui.users", "gbusers.props");
		put("autoload.filename", "autoload.ath");
		// Switches are stored as the text "no", not as booleans, so readers must compare strings.
		put("autoload", "no");
		put("authallifs", "no");
		put("verbose", "no");
		put("log.copy_to_console","no");
		put("debug", "no");
		put("trace", "no");
		put("names", "no");
		put("show.help", "no");
		put("show.version", "no");
		// Kept as text like every other value; users of this key must parse 9555 themselves.
		put("localport", "9555");
		put("license","license.txt");
		put("servermode","no");	
		
		// Hashtable.put rejects a null value, so a null from getMainIp would make this constructor
		// throw NullPointerException.
		put("localhost",WelviBexUtil.getMainIp());
	}

	
	/**
	 * Parses a version of the form major.minor-bBUILD. For example, 2.3.1-b45 gives "-b" at index
	 * 5 and the first dot at 1, so major is 2, minor is 3.1 and the revision is 45, stored as
	 * minor 3.1-b45. A missing version, "-b" or dot leaves the defaults alone.
	 */
	private void setAppVersion() {
		
		// Reads the package's Implementation-Version manifest attribute, which is null when the
		// package carries none, for instance when classes run outside a jar.
		String version = DefaultProperties.class.getPackage().getImplementationVersion();
		
		if (version != null) {
			
			int buildi = version.indexOf("-b");
			// A "-b" that is missing (index -1) or at the very start returns before anything is
			// changed.
			if (buildi < 1) return;
					
			int minori = version.indexOf(".");
			if (minori < 1) return;
					
			String major = version.substring(0, minori);
			// Everything between the first dot and "-b" becomes the minor part, so any further
			// dots stay inside it.
			String minor = version.substring(minori+1, buildi);	
			String revision = version.substring(buildi+2);
				
			put("app.version.major", major);
			// The build number is folded into app.version.minor, which is how the info texts come
			// to show it after major.minor.
			put("app.version.minor", minor+"-b"+revision);
			
		}		
		
	}
}
