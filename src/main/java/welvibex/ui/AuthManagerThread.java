/*
 * Daemon thread that keeps one login alive. initialize connects through WelviBexWorker and runs a
 * request/response exchange. The loop then sends a keep-alive every 30 s and, after a failure,
 * waits three minutes and re-initializes. It stops on shutdown or the optional deadline, recording
 * state in the shared AuthInfo.
 */
package welvibex.ui;

import com.Elbero.util.Props;
import com.Elbero.util.log;

import welvibex.util.WelviBexWorker;

import java.io.IOException;

public class AuthManagerThread extends Thread{

	private AuthInfo info;
	private WelviBexWorker worker = new WelviBexWorker();
	private long timeout;
	private boolean running = true;
	private boolean attempted = false;
	private boolean keepAliveException;

	public AuthManagerThread(AuthInfo info){
		this.info = info;
	
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		setName("Auth thread[" + info.toString() + "]");
	}
	
	/**
	 * A zero or positive worker response maps to 0 and a negative one to -2. Socket and send
	 * errors propagate as exceptions.
	 */
	public int initialize() throws Exception{
		
		
		int ret = 0;
		
		if (Props.getBoolean("servermode")) {
			worker.createSocket(info.getHost(), info.getPort(), info.getIp() == null ? Props.getString("localhost") : info.getIp());
		} else {
			worker.createSocket(info.getHost(), info.getPort());
		}
		
		// The ip is sent only in server mode or when an ip-client property exists; otherwise null
		// is passed.
		boolean setPeer = Props.getBoolean("servermode") || Props.exists("ip-client");
		
		
		worker.sendRequest(info.getUserName(), info.getChallenge(), info.getPassword(), (setPeer ? info.getIp() : null));
		ret = worker.sendResponse(info.getUserName(), info.getChallenge(), info.getPassword(), (setPeer ? info.getIp() : null));
		
		
		log.msg("initialize(connect) : ret=" + ret);
		
		if (ret >= 0){
			
			ret = 0;
			info.setAuthenticated(true);
			
		}else{
			
			ret = -2;
			info.setAuthenticated(false);
		
		}

		
		log.msg("initialize(connect) : " + (info.isAuthenticated() ? "Success" : "Failed"));
		
		return ret;
	}
	
	
	/**
	 * Mark attempt.
	 */
	public synchronized void markAttempt(){
		attempted = true;
	}
	
	@Override
	public void run(){
		
		try{
			
			runImp();
			
		}catch(Throwable e){
			
			e.printStackTrace();
			
		}
	}
	
	
	public void runImp(){
	
		log.msg("Thread loop starts");
		
		timeout = 0;
		
		// The AuthInfo timeout is in seconds, so 60 gives a deadline 60000 ms after the loop
		// starts. A value of 0 or less means no deadline.
		if (info.getTimeout() > 0){
			timeout = System.currentTimeMillis() + (info.getTimeout() * 1000);
		}
		
		// If the caller has already run initialize and markAttempt, the first pass goes straight
		// to the keep-alive.
		boolean connectionAttempted = attempted;
		
		while(running){
		
			try {

				if (!connectionAttempted){
					connectionAttempted = true;
					
					sleep(150);
					
					if (initialize() != 0) {
						throw new IOException("Access denied to " + info.getHost());
					}
				}
				
				// Locking the worker keeps shutdown's killall from cutting into a keep-alive.
				synchronized(worker){
					worker.sendKeepAlive();
				}
				
				// Refreshing every 30 s keeps the AuthInfo inside its two-minute freshness window.
				info.setAuthenticated(true);
				
				sleep(30000);
			
				if (timeout > 0 && timeout < System.currentTimeMillis()) {
					break;
				}
			
			} catch (IOException e) {
				log.err("AuthManagerThread.run():Connection to Firewall " + info.getHost() + " was lost", e);
				info.setAuthenticated(false);
				try{
					worker.closeSocket();
					try {
						sleep(180000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Clearing this makes the next pass call initialize again.
					connectionAttempted = false;
				}catch(Exception ee){
					log.dbg("Connection lost: " + info.toString());
				}
			} catch (InterruptedException e) {
				log.err("AuthManagerThread.run():Connection to Firewall " + info.getHost() + " was lost", e);
				info.setAuthenticated(false);
			}catch(Exception e){
				log.err("AuthManagerThread.run():Connection to Firewall " + info.getHost() + " was lost, UNEXPECTED Exception", e);
				info.setAuthenticated(false);
				try{
					worker.closeSocket();
					try {
						sleep(180000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					connectionAttempted = false;
				}catch(Exception ee){
					log.dbg("Connection lost: " + info.toString());
				}
				
			}
		}
		log.dbg("Connection closed: " + info.toString());
		info.setAuthenticated(false);
	}
	
	
	/**
	 * Shutdown.
	 */
	public void shutdown(){
		// running is cleared before interrupt, so the interrupted loop sees it and exits.
		running = false;
		interrupt();
		synchronized(worker){
			worker.killall();
		}
	}
	
	
	/**
	 * Gets the timeout.
	 * 
	 * @return long
	 */
	public long getTimeout(){
		return timeout;
	}
	
	/**
	 * Sets the timeout.
	 * 
	 * @param timeout
	 *            the new timeout
	 */
	public void setTimeout(long timeout){
		this.timeout = timeout;
	}
	
}
