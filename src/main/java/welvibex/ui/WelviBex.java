/*
 * Parses command-line arguments into a layered set of properties, optionally loads a properties
 * file, configures logging, and then performs one requested action by talking to a local command
 * server over TCP. The argument, config-file and default property sets are registered with Props
 * together, and every later decision reads them back through Props. initialize() runs
 * checkArguments, loadConfigFile, initLog and runApp in that order, and each step relies on the
 * properties the earlier ones filled. runApp tests the modes in a fixed order and the first match
 * returns; if none matches, it starts or reuses the local server, then loads connection lists,
 * authenticates or opens the GUI. exitCode is shared between the action methods and main, and main
 * turns it into the process exit status.
 */
package welvibex.ui;

import com.Elbero.util.ArgTool;
import com.Elbero.util.LogSystem;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import welvibex.jvmi2.SCMEvent;
import welvibex.jvmi2.SCMEventListener;
import welvibex.jvmi2.SCMEventManager;
import welvibex.util.WelviBexUtil;

import quarito.tools.RollingFileWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**Command line version UI for jWelviBex*/
public class WelviBex implements SCMEventListener
{
    /**
     * Three property layers: defProps starts from DefaultProperties and initialize() later
     * rewrites some of its path entries; cfgProps is filled only by loadConfigFile(); argProps is
     * filled only by checkArguments().
     */
    protected Properties defProps = null;
    protected Properties cfgProps = null;
    protected Properties argProps = null;

    /**
     * Kept until initialize() passes it to checkArguments(); the constructor does no parsing.
     */
    protected String[] args;

	/**
	 * Starts at NO_ERROR. It becomes ERROR when a query finds no authenticated firewall, or when
	 * main sees initialize() fail outside --help and --version. main reads it after initialize()
	 * returns.
	 */
	private int exitCode=NO_ERROR;

	public static final int NO_ERROR = 0;
	/**
	 * Non-zero status that main passes to System.exit; NO_ERROR (0) never triggers an explicit
	 * exit.
	 */
	public static final int ERROR = 128;

    /**
     * Stays null when isServerRunning() reports localport as taken, when WelviBexServer
     * construction fails, or when runApp returns before reaching startServer().
     */
    private WelviBexServer server;


    //arglist is  {<short_option>, <long_option>, <true_if_requires_param>, <parsed_arg_value>, <property>}

    /**constructs the WelviBex (UI comman line version) */
    public WelviBex(String[] args){
        super();
        defProps = new DefaultProperties();
        cfgProps = new Properties();
        argProps = new Properties();
        this.args = args;
        // The array order sets the layer order handed to Props: parsed arguments first, then the
        // config file, then the defaults.
        Properties[] props = {argProps, cfgProps, defProps};
        Props.setPropertiesGroup(props);

        //prepare default logging
        log.getLogSystem().setDebug(Props.getBoolean("debug"));
        // At construction argProps and cfgProps are still empty, so these flags come only from the
        // defaults; initLog() reapplies them once the arguments and the config file are known.
        log.getLogSystem().setWarning(Props.getBoolean("verbose"));
        log.getLogSystem().setError(true);
        log.getLogSystem().setNormal(true);

        log.getLogSystem().setTimeStamp(true);
        log.getLogSystem().setShowSign(false);
        log.getLogSystem().setCopyToConsole(Props.getBoolean("log.copy_to_console"));
        log.getLogSystem().setFlush(true);
    }

    //check arguments for validity;
    //if method return true means all arguments are valid
    protected boolean checkArguments(String[] args){
        // For each argument, scans argList for the first row that ArgTool.compareArgument reports
        // as a short or a long match, and records its value in column 3. Any unknown argument,
        // short flag missing its value, unparsable long form or bad-call result makes the method
        // return false at once. After the scan, every recorded value is copied into argProps under
        // the row's property name. --version or --help also yields false, after the help or
        // version text is printed.
        log.dbg("CHECKING COMMAND LINE ARGUMENTS...");
        log.dbg("args no: "+args.length);

        for(int i=0; i<args.length; i++){

            log.dbg("chk arg #"+i+": "+args[i]);
            boolean found = false;
            //check for matches
            int j;
            for(j=0; j<argList.length; j++){
                // Row layout: [0] short form or null, [1] long form, [2] whether a value is
                // required, [3] parsed value (null until matched), [4] property name. Rows such as
                // --version pass a null short form.
                int result = ArgTool.compareArgument(args[i], (String)argList[j][0], (String)argList[j][1]);

                switch(result){
                case -1: //BAD CALL
                    log.err("UNEXPECTED (WelviBex): bad checkArgument() call for "+args[i]+"/"
                            +argList[j][0]+"/"+argList[j][1]);
                    return false;
                case 0: //NO MATCH
                    break;
                case 1: //MATCHES SHORT
                    log.dbg("matches list["+j+"] == "+argList[j][0]);
                    // Identity comparison works because the table stores the Boolean.TRUE constant
                    // itself. Example: for {"-c", "app.cfg"}, i points at "-c", args[++i] stores
                    // "app.cfg", and the outer loop's i++ then skips past the consumed value.
                    if(argList[j][2]==Boolean.TRUE){
                        //requires a value
                        if(i==args.length-1){
                            log.err("MISSING VALUE: for argument "+args[i]);
                            return false;
                        }
                        else
                            argList[j][3] = args[++i];
                    }
                    else //requires just key
                        argList[j][3] = Boolean.TRUE;
                    found = true;
                    break;
                case 2: //MATCHES LONG
                    log.dbg("mathes list["+j+"] == "+argList[j][1]);
                    if(argList[j][2]==Boolean.TRUE){
                        //requires a value
                        argList[j][3] = ArgTool.getArgValue(args[i]);
                        if(argList[j][3] == null){
                            log.err("BAD ARGUMENT: "+args[i]);
                            return false;
                        }
                    }
                    else //requires just key
                        argList[j][3] = Boolean.TRUE;
                    found = true;
                    break;
                // found stays false here, so the scan moves on to the next row instead of
                // stopping.
                default:
                    log.err("UNEXPECTED (WelviBex): value returned, "+result);
                }
                if(found){
                    log.dbg("match found, break");
                    break;
                }
            }
            // j reaches argList.length only when the inner loop ran through every row without a
            // break. Every error case has already returned before this point.
            if(j==argList.length){//no match was found
                log.dbg("no match found");
                log.err("UNKNOWN ARGUMENT: "+args[i]);
                return false;
            }
        }

        log.dbg("ARG PROPERTIES:");
        for(int j=0; j<argList.length; j++){
            if(argList[j][3] != null){
                // Flag rows are stored as the string "true" through String.valueOf(Boolean.TRUE);
                // value rows are stored exactly as given. argList is an instance field, so values
                // from an earlier call would still be present here.
                argProps.put((String)argList[j][4], String.valueOf(argList[j][3]));
                log.dbg("argList ["+j+"]: "+argList[j][4]+"="+argList[j][3]);
            }
        }

        // These are checked only after argProps has been filled, so Props can see them. Returning
        // false stops initialize(), and main recognises the two flags and leaves exitCode at
        // NO_ERROR.
        if(Props.getBoolean("show.version")){
            System.out.println(Props.getString("app.info"));
            return false;
        }
        else if(Props.getBoolean("show.help")){
            System.out.println(Props.getString("app.help"));
            return false;
        }

        return true;
    }

    protected int getExitCode(){
    	return this.exitCode;
    }

  //---------------------------------------

    private Object[][] argList = {
            //--abbrev or null           --long            req value prop
            {null,                      "--version",        Boolean.FALSE, null, "show.version"},
            {"-h",                      "--help",           Boolean.FALSE, null,     "show.help"},
            {"-c",                      "--cfg-file=",      Boolean.TRUE, null,  "cfg.file"},
            {"-l",                      "--log-file=",      Boolean.TRUE, null,  "log.file"},

            {"-d",                      "--debug",          Boolean.FALSE, null,    "debug"},
            {"-a",                      "--auth",           Boolean.FALSE, null,  "auth"},
            {"-x",                      "--unauth",         Boolean.FALSE, null, "unauth"},
            {"-q",                      "--query",         Boolean.FALSE, null, "query"},
            {"-f",                      "--host",           Boolean.TRUE, null,  "host"},
            {"-p",                      "--port",           Boolean.TRUE, null,  "port"},
            {"-ip",                     "--ip-client",      Boolean.TRUE, null,  "ip-client"},

            {"-u",                      "--uid",            Boolean.TRUE, null,  "uid"},
            {"-w",                      "--password",       Boolean.TRUE, null,  "password"},
            {"-lh",                     "--localhost",           Boolean.TRUE, null,  "localhost"},
            {"-P",                      "--localport",           Boolean.TRUE, null,  "localport"},
            {"-L",                      "--list-file",           Boolean.TRUE, null,  "cfg.list"},
            {null,                      "--dump", Boolean.FALSE, null,  "cfg.list.dump"},
            {"-H",                      "--home", Boolean.TRUE, null,  "app.home"},
            {"-S",                      "--servermode", Boolean.FALSE, null,  "servermode"},
            {"-A",                      "--autoload", Boolean.FALSE, null,  "autoload"},
            {null,                      "--xauthallifs", Boolean.FALSE, null,  "authallifs"},
            {"-s",                      "--list-available-ip-aliases", Boolean.FALSE, null,  "list.ip"},

            {null,                      "--add-keepalive-thread", Boolean.FALSE, null,  "add.thread"},
            {null,                      "--remove-keepalive-thread", Boolean.FALSE, null,  "remove.thread"},
            {null,                      "--display-all-keepalives", Boolean.FALSE, null,  "display.threads"},

            {null,                      "--gui", Boolean.FALSE, null,  "gui"},

            {null,                      "--console", Boolean.FALSE, null,  "log.copy_to_console"},
            {"-v",                      "--verbose", Boolean.FALSE, null,  "verbose"},
    };



    /**
     * Tries the modes in order and returns from the first one that applies: dump, IP listing, add,
     * remove and display keep-alive threads, then query. Otherwise it starts or reuses the server
     * and handles GUI, auth/unauth, list loading and autoload. Any Throwable, including failures
     * to connect a client, is logged and turned into false, which main maps to ERROR.
     */
    private boolean runApp() {
        AuthInfo info;
        WelviBexClient client;
        int ret;
        try {
            // Both properties are needed: --dump without -L falls through to the other modes, and
            // -L alone loads the list instead of dumping it.
            if(Props.exists("cfg.list") && Props.exists("cfg.list.dump") ){
                dumpConnectionsFile(Props.getString("cfg.list"));
                this.exitCode = NO_ERROR;
                return true;
            }

            if (Props.exists("list.ip"))
            {
                client = this.getClientConnection();
                this.listIp(client);
                Thread.sleep(5000);
                client.disconnect();
                this.exitCode = NO_ERROR;
                return true;
            }
            if (Props.exists("add.thread"))
            {
                return this.addThread();
            }
            if (Props.exists("remove.thread"))
            {
                return this.removeThread();
            }
            if (Props.exists("display.threads"))
            {
                return this.displayThreads();
            }
            // Prints each firewall entry and counts authenticated against not authenticated.
            // Example: 0 OK and 3 disconnected sets exitCode to ERROR, so main exits with 128. An
            // empty list also counts as 0 OK.
            if (Props.exists("query"))
            {
                client = this.getClientConnection();
                Vector<AuthInfo> list = client.list();
                System.out.println("\nFirewall(s) authentication status:");
                int ok = 0;
                int disconnected = 0;
                for (int i = 0; i < list.size(); i++)
                {
                    info = list.elementAt(i);
                    if (info.isAuthenticated())
                    {
                        ok++;
                    }
                    else
                    {
                        disconnected++;
                    }
                    System.out.println(info);
                }
                System.out.println("\n" + ok + " firewalls OK, " + disconnected + " firewalls disconnected.");
                client.disconnect();
                if(ok<1){
                	this.exitCode = ERROR;
                }
                return true;
            }
            // A failed start is only logged and the flow continues; client calls below then go to
            // whatever listens on localport, and a connect failure ends up in the catch.
            if(!this.startServer()){
            	log.err("Failed to start server");
            }else{
            	log.msg("Server started.");
            }

            // The GUI path loads the -L list, then the autoload file, then performs auth or
            // unauth. It returns true in every case, even when the auth information is incomplete.
            if (Props.exists("gui"))
            {
                WelviBexGUI gui = new WelviBexGUI();
                gui.setVisible(true);
                if (Props.exists("cfg.list"))
                {
                    log.msg("Loading connections file " + Props.getString("cfg.list"));
                    client = this.getClientConnection();
                    gui.setBgStatus("Loading list...");
                    client.loadFile(Props.getString("cfg.list"), Props.getString("ip-client"));
                    gui.setBgStatus(" ");
                    client.disconnect();
                }
                if (Props.getBoolean("autoload"))
                {
                    File autof = new File(Props.getString("autoload.filename"));
                    if (autof.exists())
                    {
                        log.msg("Loading auto connections file " + Props.getString("autoload.filename"));
                        client = this.getClientConnection();
                        gui.setBgStatus("Loading auto...");
                        client.loadFile(Props.getString("autoload.filename"), null);
                        gui.setBgStatus(" ");
                        client.disconnect();
                    }
                    else
                    {
                        log.msg("Auto connections file doesn't exist: " + Props.getString("autoload.filename"));
                    }
                }

                if (Props.exists("auth") || Props.exists("unauth"))
                {
                    boolean runok = this.checkAuthInformation();
                    if (runok)
                    {
                        // The firewall host, port, user and password all come from the layered
                        // properties. Port is read as an int.
                        info = new AuthInfo(Props.getString ("uid"), Props.getString ("password"), Props.getString ("host"),
                                Props.getInt ("port"));
                        if (Props.exists("ip-client"))
                        {
                            info.setIp(Props.getString("ip-client"));
                        }
                        else
                        {
                            // Without --ip-client, the machine's main IP is used and the entry is
                            // flagged as the base IP.
                            info.setIp(WelviBexUtil.getMainIp());
                            info.setBaseIP(true);
                        }
                        log.msg(" IP CLIENT " + Props.getString("ip-client"));

                        client = this.getClientConnection();
                        if (Props.exists("auth"))
                        {
                            ret = client.auth(info);
                            // Return codes other than -1, -2 and 0 produce no message.
                            switch (ret)
                            {
                                case -1:
                                    log.msg(info.toString() + " Auth: CONNECTION FAILED");
                                    break;
                                case -2:
                                    log.msg(info.toString() + " Auth: LOGIN FAILED");
                                    break;
                                case 0:
                                    log.msg(info.toString() + " Auth: OK");
                                    break;
                            }
                        }
                        else
                        {
                            ret = client.unAuth(info);
                            switch(ret)
                            {
                                case -10:
                                    log.msg(info.toString() + " UnAuth: OBJECT NOT FOUND");
                                    break;
                                case 0:
                                    log.msg(info.toString() + " UnAuth: OK");
                                    break;
                            }
                        }
                        client.disconnect();
                    }
                }
                return true;
            }
            else if (Props.exists("auth") || Props.exists("unauth"))
            {
                // Same auth/unauth handling as the GUI path but without a window. Incomplete auth
                // information prints the help text and returns false, so main sets ERROR.
                boolean runok = this.checkAuthInformation();
                if (runok)
                {
                    info = new AuthInfo(Props.getString ("uid"), Props.getString ("password"), Props.getString ("host"),
                            Props.getInt ("port"));
                    if (Props.exists("ip-client"))
                    {
                        info.setIp(Props.getString("ip-client"));
                    }
                    else
                    {
                        info.setIp(WelviBexUtil.getMainIp());
                        info.setBaseIP(true);
                    }
                    log.msg(" IP CLIENT " + Props.getString("ip-client"));

                    client = this.getClientConnection();
                    if (Props.exists("auth"))
                    {
                        ret = client.auth(info);
                        switch (ret)
                        {
                            case -1:
                                log.msg(info.toString() + " Auth: CONNECTION FAILED");
                                break;
                            case -2:
                                log.msg(info.toString() + " Auth: LOGIN FAILED");
                                break;
                            case 0:
                                log.msg(info.toString() + " Auth: OK");
                                break;
                        }
                    }
                    else
                    {
                        ret = client.unAuth(info);
                        switch(ret)
                        {
                            case -10:
                                log.msg(info.toString() + " UnAuth: OBJECT NOT FOUND");
                                break;
                            case 0:
                                log.msg(info.toString() + " UnAuth: OK");
                                break;
                        }
                    }
                    client.disconnect();
                    return true;
                }
                // Reached only when checkAuthInformation() failed, so runok is false here.
                System.out.println(Props.getString("app.help"));
                return runok;
            }
            else if (Props.exists("cfg.list"))
                {
                    // loadFile's return value is logged as the load error message, whatever it
                    // contains.
                    log.msg("Loading connections file " + Props.getString("cfg.list"));
                    client = this.getClientConnection();
                    log.msg("Load error msg: " + client.loadFile(Props.getString("cfg.list"), Props.getString("ip-client")));
                    client.disconnect();
                    log.msg("Configuration loaded.");

                }
                // This check sits outside the else-if chain, so it runs after the -L branch or
                // when no mode matched. The GUI and auth branches have already returned by this
                // point.
                if (Props.getBoolean("autoload"))
                {
                    File autof = new File(Props.getString("autoload.filename"));
                    if (autof.exists())
                    {
                        log.msg("Loading auto connections file " + Props.getString("autoload.filename"));
                        client = this.getClientConnection();
                        log.msg("Auto load error msg: " + client.loadFile(Props.getString("autoload.filename"), null));
                        client.disconnect();
                        log.msg("Auto configuration loaded.");
                        return true;
                    }
                    else
                    {
                        log.msg("Auto connections file doesn't exist: " + Props.getString("autoload.filename"));
                    }
                }
            // A run that only started the server ends here with true, and main then returns
            // without exiting.
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            log.err("WelviBex.initialize(): Unexpected Exception: ", e);
            return false;
        }
	}

    /**
     * Connects to localport on the localhost property in server mode, and passes a null host
     * otherwise. The returned client is already connected, and the caller must disconnect it.
     */
    static WelviBexClient getClientConnection() throws IOException
    {
        WelviBexClient result;

        // Prints the same host expression that is passed to the constructor, so desktop mode shows
        // "null".
        System.out.println("client connection to " + (Props.getBoolean("servermode") ? Props.getString("localhost"): null) + ":" + Props.getInt("localport"));
        result = new WelviBexClient(
                (Props.getBoolean("servermode") ? Props.getString("localhost"): null),
                Props.getInt("localport"));



        result.connect();
        return result;
    }

    /**
     * When the port is already held, no WelviBexServer is created and `server` stays null. Later
     * client commands go to whatever is listening on localport.
     */
    private boolean startServer() {
        // Creates and starts a server only when the port probe reports it free. In desktop mode a
        // null bind address is passed; in server mode the localhost property is resolved.
        if (!this.isServerRunning())
        {
            log.msg("Running in " + (Props.getBoolean("servermode") ? "server" : "desktop") +
                    " mode on tcp port " + Props.getString("localport") + ". You can send your commands later.");
            try {
                server = new WelviBexServer(Props.getInt("localport"),
                        (Props.getBoolean("servermode") ? InetAddress.getByName(Props.getString("localhost")): null));
            } catch (UnknownHostException e1) {
                log.err("startServer():", e1);
                return false;
            }
            server.start();

            // Polls every 100 ms until the server reports bound, or stops running, with no upper
            // limit. An interrupt is printed and the polling continues.
            while (server.isRunning() && !server.isBound())
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The server stopped before binding, for example because the port was taken in the
            // meantime, so startup counts as failed.
            if (!server.isRunning())
            {
                return false;
            }

        }
        return true;
    }

    /**
     * Probes localport by binding a ServerSocket on the address from the localhost property, in
     * both modes. A successful bind means the port is free and returns false. A BindException
     * means something already holds it and returns true. An unknown host or any other IOException
     * also ends in true, so startServer() then creates no server.
     */
    private boolean isServerRunning()
    {
        ServerSocket server = null;
        try {
            server = new ServerSocket(
                Props.getInt("localport"),
                0, InetAddress.getByName(Props.getString("localhost")));
            // Closed right away so that the port is free again for WelviBexServer. The finally
            // block closes it a second time.
            server.close();
            return false;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (BindException e) {
            return true;
        } catch (IOException e) {
        }
        finally
        {
            if (server != null)
            {
                try {
                    server.close();
                } catch (IOException e1) {
                }
            }
        }
        return true;
    }

    /**
     * For every local IP from WelviBexUtil.getIPs, reports whether the server's list holds an
     * entry with that exact IP.
     */
    private void listIp(WelviBexClient client) throws IOException
    {
        Vector<AuthInfo> vector = client.list();
        String[] ips = WelviBexUtil.getIPs();
        for (int i = 0; i < ips.length; i++)
        {
            if (this.isAlreadyRunning(ips[i], vector))
            {
                log.msg(" Ip " + ips[i] + "\tis sending keep-alives");
            }
            else
            {
                log.msg(" Ip " + ips[i] + "\tis not sending keep-alives");
            }
        }
    }

    /**
     * Linear scan with String.equals on the IP text, stopping at the first match. An entry whose
     * getIp() is null simply does not match.
     */
    private boolean isAlreadyRunning(String ip, Vector<AuthInfo> vector)
    {
        boolean response = false;
        Iterator<AuthInfo> iter = vector.iterator();
        AuthInfo auth;
        while (iter.hasNext())
        {
            auth = iter.next();
            if (ip.equals(auth.getIp()))
            {
                response = true;
                break;
            }
        }
        return response;
    }

    /**parses the arguments, loads the configuration, sets up logging and runs the application */
    protected boolean initialize(){

        // The order matters: arguments must be in argProps before the cfg.file check, and the
        // config file must be loaded before initLog() so that its log settings apply.
        if(!checkArguments(args)){
            return false;
        }
        // loadConfigFile() runs only when a config file was named, so a missing -c is not an
        // error.
        if(Props.exists("cfg.file") && !loadConfigFile()){
            return false;
        }
        if(!initLog()){
            return false;
        }

        //setup app home dir
        {
            // The JVM system property JGBAUTH_PATH takes precedence over app.home, and an empty
            // string counts as no home directory.
            String home = System.getProperty("JGBAUTH_PATH");
            if(home==null)
                home = Props.getString("app.home");
            if(home!=null && home.length()<1)
                home = null;
            if(home!=null){
                // Prefixes the current effective value and stores the result in the defaults
                // layer. Example: home "/opt/app" and cfg.ui.hosts "hosts.txt" give
                // "/opt/app/hosts.txt" with a Unix separator. A second call would prefix again.
                defProps.setProperty("cfg.ui.hosts", home+File.separator+Props.getString("cfg.ui.hosts"));
                defProps.setProperty("cfg.ui.users", home+File.separator+Props.getString("cfg.ui.users"));
                defProps.setProperty("autoload.filename", home + File.separator + Props.getString("autoload.filename"));
                defProps.setProperty("license", home + File.separator + Props.getString("license"));
            }
            log.msg("Running WelviBex v. " + Props.getString("app.version.major") + "." + Props.getString("app.version.minor"));
            log.msg("Server mode: " + Props.getBoolean("servermode"));
            log.msg("Home dir is set to: "+home);
        }

        return this.runApp();
    }

/**
 * With log.file set, builds a RollingFileWriter configured from the whole property group and
 * installs a new LogSystem in place of the one the constructor set up. Without it, only adjusts
 * the existing logger. An IOException while opening the file returns false, which stops
 * initialize().
 */
protected boolean initLog(){
    try {
        if(Props.exists("log.file")){
            RollingFileWriter file = new RollingFileWriter(Props.getString("log.file"), Props.getPropertiesGroup());
            System.out.println("Default rolling policy, pattern = "+file.policy.getRolledFilePattern()+
                    " max rolled="+file.policy.getMaxRolled()+
                    " max archived="+file.policy.getMaxArchived());
            LogSystem ls = new LogSystem(file);

            ls.setDebug(Props.getBoolean("debug"));
            ls.setWarning(Props.getBoolean("verbose"));
            ls.setError(true);
            ls.setNormal(true);
            ls.setTimeStamp(true);
            // The file logger shows signs, while the console default set in the constructor does
            // not.
            ls.setShowSign(true);
            ls.setCopyToConsole(Props.getBoolean("log.copy_to_console"));
            ls.setFlush(true);
            // trace and names are read only for the file logger; names is forced on again below
            // for both cases.
            ls.setTrace(Props.getBoolean("trace"));
            ls.setNames(Props.getBoolean("names"));
            log.setLogSystem(ls);
            log.err("LOG FILE is: "+Props.getString("log.file"));
            log.err("Default rolling policy, pattern = "+file.policy.getRolledFilePattern()+
                    " max rolled="+file.policy.getMaxRolled()+
                    " max archived="+file.policy.getMaxArchived());
        }
        else {
            log.getLogSystem().setTimeStamp(true);
            log.getLogSystem().setDebug(Props.getBoolean("debug"));
            log.getLogSystem().setWarning(Props.getBoolean("verbose"));
        }

    } catch (IOException e) {
        log.err("FILE LOG: cannot initialize, "+Props.getString("log.file")+", ", e);
        return false;
    }
    log.dbg("COPY LOG TO CONSOLE: "+Props.getBoolean("log.copy_to_console"));
    if(Props.exists("cfg.file"))
        log.dbg("CFG FILE: "+Props.getString("cfg.file"));
    log.dbg("DEBUG: "+Props.getBoolean("debug"));
    log.dbg("VERBOSE: "+Props.getBoolean("verbose"));
    // From here on, names are always on; debug output follows --debug.
    log.getLogSystem().setNames(true);
    log.getLogSystem().setDebug(Props.getBoolean("debug"));
    return true;
}

    /**
     * Loads the named file into cfgProps; try-with-resources closes the stream. Each failure type
     * is logged with its own message, and every failure returns false, which stops initialize().
     */
    protected boolean loadConfigFile(){
        try {
            if(!Props.exists("cfg.file")) {
                log.err("cfg.file property not defined!");
                return false;
            }
            System.out.println("Loading cfg "+Props.getString("cfg.file"));
            try (FileInputStream in = new FileInputStream(Props.getString("cfg.file"))) {
                // Properties.load adds or replaces keys in cfgProps and leaves keys that are
                // absent from the file unchanged.
                cfgProps.load(in);
            }
            return true;
        } catch (FileNotFoundException e) {
            log.err("WelviBex.loadConfigFile(): Can not find properties file! EXITING!");
            return false;
        } catch (IOException e) {
            log.err("WelviBex.loadConfigFile(): Can not read from properties file! EXITING!");
            return false;
        } catch (Exception e) {
            log.err("WelviBex.loadConfigFile(): UNEXPECTED: "+e.getMessage());
            return false;
        }
    }

    /**
     * Registers the instance for SCM events before initialize(), so an event can end the process
     * while a run is in progress. With exit code 0, main returns without System.exit, and the JVM
     * ends only when its remaining non-daemon threads finish.
     */
    public static void main(String[] args) {
        WelviBex auth = new WelviBex(args);
        SCMEventManager scm = SCMEventManager.getInstance();
        scm.addSCMEventListener(auth);
        // A run that stops on an error exits with ERROR; --help and --version stop with 0.
        if(!auth.initialize() && !Props.getBoolean("show.help") && !Props.getBoolean("show.version")){
            auth.exitCode = ERROR;
        }
        if(auth.getExitCode()!=NO_ERROR){
        	System.exit(auth.getExitCode());
        }
    }

    @Override
    public void handleSCMEvent(SCMEvent event)
    {
        // ID 1 ends the process with status 0; every other event ID is ignored.
        if (event.getID() == 1)
        {
            System.exit(NO_ERROR);
        }
    }

    /**
     * Checks that the auth information is complete, builds an AuthInfo, and asks the server to
     * authenticate it. The result is returned as true unless the information is incomplete or an
     * exception occurs; the auth return code itself does not affect it. On an exception, the
     * client is disconnected, and an error during that disconnect is ignored.
     */
    private boolean addThread() {
        boolean response = true;
        WelviBexClient client = null;
        try
        {
            if (this.checkAuthInformation())
            {
                client = this.getClientConnection();
                AuthInfo info = new AuthInfo(Props.getString ("uid"), Props.getString ("password"), Props.getString ("host"),
                        Props.getInt ("port"));
                if (Props.exists("ip-client"))
                {
                    info.setIp(Props.getString("ip-client"));
                }
                else
                {
                    info.setIp(WelviBexUtil.getMainIp());
                    // Same main-IP fallback as runApp, including marking the entry as the base IP.
                    info.setBaseIP(true);
                    log.msg("Using Primary IP");
                }
                int ret = client.auth(info);
                switch (ret)
                {
                    case -1:
                        log.msg(info.toString() + " Auth: CONNECTION FAILED");
                        break;
                    case -2:
                        log.msg(info.toString() + " Auth: LOGIN FAILED");
                        break;
                    case 0:
                        log.msg(info.toString() + " Auth: OK");
                        break;
                }
                client.disconnect();
                this.exitCode = NO_ERROR;
                }
                else
                {
                response = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            response = false;
            if (client != null)
            {
                try {
                    client.disconnect();
                } catch (IOException e1) {
                }
            }
        }
        return response;
    }

    /**
     * Mirror of addThread() that asks the server to unauthenticate the entry. Unlike addThread(),
     * it does not mark the fallback main IP as the base IP.
     */
    private boolean removeThread() {
        boolean response = true;
        WelviBexClient client = null;
        try
        {
            if (this.checkAuthInformation())
            {
                client = this.getClientConnection();
                // Without --ip-client, the main IP is used, as in addThread().
                AuthInfo info = new AuthInfo(Props.getString ("uid"), Props.getString ("password"), Props.getString ("host"),
                        Props.getInt ("port"));
                if (Props.exists("ip-client"))
                {
                    info.setIp(Props.getString("ip-client"));
                }
                else
                {
                    info.setIp(WelviBexUtil.getMainIp());
                }
                // Only -10 and 0 are reported; any other code passes without a message and still
                // returns true.
                int ret = client.unAuth(info);
                switch(ret)
                {
                    case -10:
                        log.msg(info.toString() + " UnAuth: OBJECT NOT FOUND");
                        break;
                    case 0:
                        log.msg(info.toString() + " UnAuth: OK");
                        break;
                    }
                client.disconnect();
                this.exitCode = NO_ERROR;
                }
                else
                {
                response = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            response = false;
            if (client != null)
            {
                try {
                    client.disconnect();
                } catch (IOException e1) {
                }
            }
        }
        return response;
    }

    /**
     * Tests all four fields instead of stopping at the first gap, so each missing one is logged in
     * a single run.
     */
    public boolean checkAuthInformation()
    {
        boolean runok = true;
        if (!Props.exists("host")){
            log.err("Missing argument: firewall host/ip");
            runok = false;
        }
        if (!Props.exists("port")){
            log.err("Missing argument: firewall port");
            runok = false;
        }
        if (!Props.exists("uid")){
            log.err("Missing argument: firewall auth id");
            runok = false;
        }
        if (!Props.exists("password")){
            log.err("Missing argument: firewall auth password");
            runok = false;
        }
        return runok;
    }

    /**
     * Fetches the server's list and logs one line per entry showing host, port, user, IP, base
     * flag and authentication state. An IOException returns false; other exceptions propagate to
     * runApp's catch.
     */
    private boolean displayThreads() {
        boolean response = true;
        System.out.println("Display threads");
        try
        {
            WelviBexClient client = this.getClientConnection();
            Vector<AuthInfo> vector = client.list();
            System.out.println("Current threads [" + vector.size() + "]");
            Iterator<AuthInfo> iter = vector.iterator();
            AuthInfo info;
            String isbase;
            String auth;
            while (iter.hasNext())
            {
                info = iter.next();
                isbase = "";
                if (info.isBaseIP())
                {
                    isbase = "(Base IP)";
                }
                auth = "";
                if (info.isAuthenticated())
                {
                    auth = "Is authenticated";
                }else{
                    auth = "Is not authenticated";
                }
                log.msg("Running thread [" + info.getHost() + "|" + info.getPort() + "|" + info.getUserName() + "|" +
                        info.getIp() + isbase + "|" + auth + "]");
            }
            client.disconnect();
            this.exitCode = NO_ERROR;
        }
        catch(IOException e)
        {
            response = false;
        }
        return response;
    }

    /**
     * Reads serialized AuthInfo objects one after another and prints each one, password included.
     * The loop ends when readObject returns null or throws an IOException such as the EOFException
     * at end of stream. A failure to open the file, or to read its stream header, returns false.
     */
    private boolean dumpConnectionsFile(String filename) {
        try (FileInputStream in = new FileInputStream(filename))
        {
            ObjectInputStream os = new ObjectInputStream(in);
            Object o = os.readObject();
            AuthInfo info;
            while(o != null)
            {
                // An object that is not an AuthInfo throws ClassCastException. It is not caught
                // here and reaches runApp()'s catch.
                info = (AuthInfo)o;
                System.out.println("FW:" + info.getHost() + ":" + info.getPort() + "\tAUTH_IP:" + info.getIp() + "\tBASE_IP:" +
                        info.isBaseIP() + "\tU:" + info.getUserName() + "\tPW:" + info.getPassword());
                try
                {
                    o = os.readObject();
                }
                catch(IOException e)
                {
                    // Any IOException after the first object is treated as the end of the data,
                    // not as a failure, so the method still returns true.
                    o = null;
                    log.dbg("No objects left to read");
                }
            }
            os.close();
        }
        catch (IOException e)
        {
            // Reached when the file cannot be opened, the stream header is invalid, or reading the
            // first object fails.
            log.err("Connections file dump failed: ", e);
            return false;
        }
        catch (ClassNotFoundException e)
        {
            // Raised when a serialized class cannot be found on the classpath.
            log.err("Connections file dump failed: ", e);
            return false;
        }
        return true;
    }

}
