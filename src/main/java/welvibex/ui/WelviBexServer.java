/*
 * Runs a low-priority, non-daemon thread that listens on a TCP port, on one address if one is
 * given. It hands every accepted socket, together with this server, to a new WelviBexServerThread.
 * accept waits at most 15 seconds, so the loop rechecks the running flag that shutdown clears. On
 * the way out the socket is closed and running ends false.
 */
package welvibex.ui;

import com.Elbero.util.log;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class WelviBexServer extends Thread
{
//////////////////////////////////////////////////////////////////////
//////////////////////////// CONSTRUCTORS ////////////////////////////
//////////////////////////////////////////////////////////////////////
public WelviBexServer(int port, InetAddress bindAddr) {
	
	this.port = port;
	this.bindAddr = bindAddr; 
	
	setPriority(MIN_PRIORITY);
	// As a non-daemon thread, it keeps the JVM alive while the accept loop runs.
	setDaemon(false);
}

//////////////////////////////////////////////////////////////////////
/////////////////////////// "DO" METHODS /////////////////////////////
//////////////////////////////////////////////////////////////////////
@Override
public void run()
{
	try
	{
		
		//If no specific ip was specified, bind on all network interfaces / addresses
		log.msg("WelviBexServer: binding to " + this.bindAddr);
		
		// A null address binds all interfaces; a backlog of 0 asks ServerSocket for its default
		// queue length.
		if (this.bindAddr == null) server = new ServerSocket(this.port);
		else server = new ServerSocket (this.port,0, this.bindAddr);
		
		server.setSoTimeout(15000);
		
		while (running)
		{
			try
			{
				Socket client = server.accept();
				// The timeout caught below only breaks accept out so that the loop can test
				// running again.
				new WelviBexServerThread(this, client);
			}
			catch (SocketTimeoutException e) {}
		}
	}
	catch (BindException e)
	{
		// The port being in use, or the address being unavailable, ends the thread with running
		// false, which callers can see through isRunning.
		System.out.println("Server already running");
	}
	catch (IOException e)
	{
		e.printStackTrace();
	}
	finally
	{
		if (server != null)
		{
			try
			{
				server.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	running = false;
}

//////////////////////////////////////////////////////////////////////
//////////////////////////// GET METHODS /////////////////////////////
//////////////////////////////////////////////////////////////////////
public boolean isRunning()
{
return running;
}

public boolean isBound()
{
	// ServerSocket.isBound keeps returning true after close, so this shows that a bind happened,
	// not that the socket is still listening.
	if (server != null && server.isBound())
		return true;
	else
		return false;
}

public void shutdown()
{
running = false;
// interrupt does not wake a blocked ServerSocket.accept, so the loop can take up to the 15-second
// timeout to see running turn false.
interrupt();
}

//////////////////////////////////////////////////////////////////////
//////////////////////////// /////////////////// ///////////////////////////
//////////////////////////// PROTECTED/PRIVATE ///////////////////////////
//////////////////////////// /////////////////// ///////////////////////////
//////////////////////////////////////////////////////////////////////
private int port;
private InetAddress bindAddr;
/**
 * Volatile because shutdown writes it from another thread than the accept loop that reads it.
 */
private volatile boolean running = true;
private ServerSocket server;
}
