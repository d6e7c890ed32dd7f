/*
 * Keeps one background AuthManagerThread per host:port:ip key, plus the AuthInfo it works on, in
 * two Hashtables. auth(info) runs the handshake first and registers and starts the thread only on
 * success. auth(info, true) registers without a handshake, so the thread connects by itself.
 * unAuth variants stop threads, saveList and loadList move entries through a serialized file, and
 * all callers share the single instance in manager.
 */
package welvibex.ui;

import com.Elbero.util.Props;
import com.Elbero.util.log;

import welvibex.util.WelviBexUtil;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class AuthManager {
	
	/**
	 * Authenticates one hand-built entry, then blocks on console input, because the keep-alive
	 * thread is a daemon and would end with the JVM.
	 */
	public static void main(String[] args) throws IOException{
		AuthInfo info = new AuthInfo();
		String host = "203.0.113.1";
		String fw = "203.0.113.2";
		info.setHost(fw);
		info.setUserName("user01");
		info.setPassword("<password>");
		info.setPort(40076);
		info.setChallenge("default");
		
		manager.auth(info);
		System.out.println("done, if you don't see error then you are login, you can access"+host);
		System.in.read();
	}
	
	
	/** The Constant manager. */
	protected final static AuthManager manager = new AuthManager();

	/** The threads. */
	private Hashtable<String, AuthManagerThread> threads = new Hashtable<String, AuthManagerThread>();

	/** The connections. */
	private Hashtable<String, AuthInfo> connections = new Hashtable<String, AuthInfo>();

	/**
	 * Auth.
	 * 
	 * @param info
	 *            the info
	 * 
	 * @return <ul>
	 *         <li>&nbsp; -1 = unknown</li>
	 *         <li>&nbsp; -2 = Access denied</li>
	 *         <li>&nbsp; 0 = success</li>
	 *         </ul>
	 */
	public int auth(AuthInfo info){
		
		// When no property group is set, a DefaultProperties group is installed so the Props
		// lookups in initialize have a source.
		if (Props.getPropertiesGroup() == null) {
			Props.setPropertiesGroup(new Properties[] { new DefaultProperties() });
		}
		
		// Example key: host "h", port 40076 and ip null give "h:40076:null". Every lookup method
		// rebuilds this same format.
		String key = "" + info.getHost() + ":" + info.getPort() + ":" + info.getIp();
		
		log.msg("Creating auth thread! [" + key + "]");
		AuthManagerThread am = new AuthManagerThread(info);
		int ret = 0;
		try {
			// The handshake runs synchronously and returns 0 on success or -2 on denial.
			// markAttempt then makes the thread loop skip its own first connect.
			ret = am.initialize();
			am.markAttempt();
		} catch (Exception e) {
			ret = -1;
			log.msg("Failed initialization [" + info.toString() + "] " + e.getMessage());
			am.shutdown();
		}
		
		if (ret == -2) {
			log.msg("Access denied to [" + info.getHost() + "]");
			am.shutdown();
			return ret;
		}
		if (ret != 0) {
			return ret;
		}
			
		synchronized(threads){

			// An existing thread is replaced only if its AuthInfo reads as unauthenticated: either
			// flagged false or not refreshed within two minutes. Otherwise the new thread is shut
			// down below.
			if (threads.containsKey(key)){
				
				AuthInfo ai = connections.get(key);
				
				if (!ai.isAuthenticated()) {
					threads.remove(key).shutdown();
				}
			}

			log.msg("Starting auth thread! [" + key + "]");

			if (!threads.containsKey(key)){
				threads.put(key, am);
				am.start();
				
				connections.remove(key);
				// The stored AuthInfo is the same object the thread updates, so later
				// isAuthenticated checks reflect that thread's state.
				connections.put(key, info);
				
			} else {
				am.shutdown();
			}
		}
		
		return ret;
	}
	
	
	/**
	 * With list true, no handshake happens and ret stays -1, yet the thread is still started; its
	 * loop calls initialize after 150 ms. With list false this works like auth(info), except it
	 * never replaces an existing thread.
	 */
	public int auth(AuthInfo info, boolean list){
		
		String key = "" + info.getHost() + ":" + info.getPort() + ":" + info.getIp();
		
		log.msg("Creating auth thread (list?=" + list + ") [" + key + "]");
		AuthManagerThread am = new AuthManagerThread(info);
		int ret = -1;
		try {
			if (!list) {
				ret = am.initialize();
				am.markAttempt();
			} 
		} catch (Exception e) {
			ret = -1;
			log.msg("Failed initialization to [" + key + "] " + e.getMessage());
		}

		log.msg("ret=" + ret);
		
		if (ret != 0) {
			if (!list) {
				am.shutdown();
				return ret;
			}
			// In list mode the entry is recorded before the threads lock is taken.
			if (!connections.containsKey(key)) {
				connections.put(key, info);
			}
		}

		synchronized(threads){

			if (!threads.containsKey(key)){
				log.msg("Starting auth thread [" + key + "] Connected=" + (ret == 0 ? "YES" : "NOTYET"));
				threads.put(key, am);
				am.start();
				
				connections.remove(key);
				connections.put(key, info);
				
			} else {
				am.shutdown();
			}
		}
		
		return ret;
		
	}
	
	
	/**
	 * Un auth.
	 * 
	 * @param info
	 *            the info
	 * 
	 * @return the int
	 */
	public int unAuth(AuthInfo info){
		// Only the threads table decides the result: 0 after stopping the thread and removing both
		// entries, -10 if no thread holds the key.
		synchronized(this){
				
			String key = "" + info.getHost() + ":" + info.getPort() + ":" + info.getIp();
			synchronized(threads){
				
				if (threads.containsKey(key)){
					AuthManagerThread thread = threads.get(key);
					thread.shutdown();
					threads.remove(key);
					connections.remove(key);
					log.msg("Shutdown thread [" + key + "]");
					return 0;
				}
			}
			log.msg("Key no found [" + key + "]");
			return -10;
			
		}
	}
	

	/**
	 * Un auth group.
	 * 
	 * @param info
	 *            the info
	 * 
	 * @return the int
	 */
	public int unAuthGroup(AuthInfo info){

		// Under the threads lock, collects every stored AuthInfo whose compareTo with info is 0,
		// meaning same user name, host and port whatever the ip. It then unAuths each one outside
		// the lock and always returns 0.
		log.msg("Disconnecting thread-group bound to [" + info.getHost()+"|" + info.getUserName()+ "|" + info.getPort()+"]");
		
		Vector<AuthInfo> list = new Vector<AuthInfo>();
		
		synchronized(threads){
			Iterator<String> iter = threads.keySet().iterator();
			while(iter.hasNext()){
				
				String key = iter.next();
				AuthInfo current = connections.get(key);
				if (current.compareTo(info) == 0){
					list.add(current);
				}
			}
		}
		
		Iterator<AuthInfo> iter = list.iterator();
		while(iter.hasNext()){
			unAuth(iter.next());
		}
		
		return 0;
	}
	
	/**
	 * Soft un auth.
	 * 
	 * @param info
	 *            the info
	 * 
	 * @return the int
	 */
	public int softUnAuth(AuthInfo info){
		
		// Stops the thread but keeps both table entries, so list() and size() still count it. A
		// later auth(info) replaces it only once its AuthInfo reads as unauthenticated; auth(info,
		// true) never replaces it.
		String key = info.getHost() + ":" + info.getPort() + ":" + info.getIp();
	
		synchronized(threads){
			
			if (threads.containsKey(key)){
				AuthManagerThread thread = threads.get(key);
				thread.shutdown();
				return 0;
			}
		}
		return -10;
	}
	

	/**
	 * List.
	 * 
	 * @return the enumeration
	 */
	public Enumeration <AuthInfo>list(){
		return connections.elements();
	}
	

	/**
	 * Size.
	 * 
	 * @return the int
	 */
	public int size(){
		return connections.size();
	}
	
	
	/**
	 * Save list.
	 * 
	 * @param filename
	 *            the filename
	 * 
	 * @return true, if successful
	 */
	public boolean saveList(String filename){
	
		// Writes the entries as consecutive objects with no count; loadList reads until EOF.
		// Transient fields such as the base flag, timeout and created time are not saved.
		try (FileOutputStream out = new FileOutputStream(filename)) {
			log.msg("Saving file to [" + filename + "]");
			ObjectOutputStream os = new ObjectOutputStream(out);
	
			Enumeration<AuthInfo> list = list();
			while(list.hasMoreElements()){
				
				AuthInfo value = list.nextElement();
				os.writeObject(value);
			}
			os.close();
			return true;
			
		} catch (IOException e) {
			return false;
		}
	
	}

	
	/**
	 * Each entry is re-registered in list mode. When authallifs is set, the entry is cloned once
	 * per local address, so n addresses give n keys. Otherwise the ip comes from ipOverride, then
	 * the stored ip, then the main address. The base flag is true only where the ip equals the
	 * main address.
	 */
	public boolean loadList(String filename, String ipOverride){

		FileInputStream in = null;
		try {
			log.msg("Loading file [" + filename + "]!!!");
			
			boolean authAllIfs = Props.getBoolean("authallifs");
			String[] ifs = WelviBexUtil.getIPs();
			
			in = new FileInputStream(filename);
			ObjectInputStream os = new ObjectInputStream(in);
			AuthInfo o = (AuthInfo) os.readObject();

			while (o != null) {
				String host = o.getHost();
				boolean filter = "203.0.113.3".equals(host) || "203.0.113.4".equals(host);
				filter = true;
				
				if (filter) {
					log.msg("Loading ath entry = " + o);
				} else {
					log.msg("Ignored entry = " + o);
				}
				
				if (filter) {
					if (authAllIfs) {
						
						for (int i = 0; i < ifs.length; ++i) {
							AuthInfo ifauth = new AuthInfo(o);
							ifauth.setIp(ifs[i]);
							ifauth.setBaseIP(WelviBexUtil.getMainIp().equals(ifauth.getIp()));
							
							log.msg("Loading list (multiple ifs): base=" + ifauth.isBaseIP() + " " + ifauth.getIp() + " local:" + WelviBexUtil.getMainIp());
							auth(ifauth, true);
							
						}
						
					} else {
						
						if (ipOverride != null) {
							o.setIp(ipOverride);
						}
						
						if (o.getIp() == null) {
							o.setIp(WelviBexUtil.getMainIp()); 
						}
						
						o.setBaseIP(WelviBexUtil.getMainIp().equals(o.getIp()));
						log.msg("Loading list (single if): base=" + o.isBaseIP() + " " + o.getIp() + " local:" + WelviBexUtil.getMainIp());
						auth(o, true);
					}
				
				}
				
				// End of file surfaces as an EOFException, which is caught below as normal
				// completion returning true.
				o = (AuthInfo) os.readObject();
			}
			
			log.msg("List load complete");
			
			os.close();
			
		} catch (EOFException e) {
		
			log.msg("AuthManager.loadList(): EOF");
			
		} catch (IOException e) {
			log.err("AuthManager.loadList(): IOException ", e);
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closes the file in every path, including the EOF path that skipped os.close.
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	

	/**
	 * Load list2.
	 * 
	 * @param filename
	 *            the filename
	 * 
	 * @return true, if successful
	 */
	@Deprecated
	public boolean loadList2(String filename){

		// Authenticates each entry at once and records the result on the first entry per
		// user+host+port. It then re-registers each distinct entry in list mode, bound to the main
		// address.
		try (FileInputStream in = new FileInputStream(filename)) {
			log.msg("Loading file2 from [" + filename + "]");
			ObjectInputStream os = new ObjectInputStream(in);
			
			Object o = os.readObject();
			HashMap<String, AuthInfo> map = new HashMap<String, AuthInfo>();
			
			while(o != null){
				AuthInfo info = (AuthInfo)o;
				if (info.getIp() == null) {
					info.setIp(WelviBexUtil.getMainIp());
				}
				
				info.setBaseIP(WelviBexUtil.getMainIp().equals(info.getIp()));
				
				String key = info.getUserName() + "" + info.getHost() + "" + info.getPort();
				
				if (!map.containsKey(key)){
					map.put(key, info);
				}
				
				if (auth(info) == 0){
					map.get(key).setAuthenticated(true);
				}else{
					map.get(key).setAuthenticated(false);
				}
				
				// Any read error here, including EOF, ends the loop instead of failing the load.
				try {
					o = os.readObject();
				} catch (IOException e) {
					o = null;
				}
			}
			
			os.close();
			
			Iterator<String> iter = map.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				AuthInfo info = map.get(key);
				info.setIp(WelviBexUtil.getMainIp());  
				info.setBaseIP(true);
				auth(info, true);
			}
		
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	
	}
	

	/**
	 * Shutdown.
	 */
	public void shutdown(){
		// Signals every thread to stop but leaves both tables filled; any exception during the
		// sweep is ignored.
		try{
			Enumeration<String> keys = threads.keys();
			while(keys.hasMoreElements()){
				AuthManagerThread value = threads.get(keys.nextElement());
				value.shutdown();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Gets the timeout.
	 * 
	 * @param info
	 *            the info
	 * 
	 * @return long
	 */
	public long getTimeout(AuthInfo info){
		
		// Returns the thread's absolute deadline in epoch milliseconds, 0 when it has none, or -1
		// when no thread holds the key.
		String key = info.getHost() + ":" + info.getPort() + ":" + info.getIp();

		if (threads.containsKey(key)){
			AuthManagerThread thread = threads.get(key);
			return thread.getTimeout();
		}
			
		return -1;
	}
	
	
	/**
	 * Gets the connection.
	 * 
	 * @param info
	 *            the info
	 * 
	 * @return AuthInfo
	 */
	public AuthInfo getConnection(AuthInfo info){
			
		String key = info.getHost() + ":" + info.getPort() + ":" + info.getIp();
		
		return connections.get(key);
		
	}
	
}
