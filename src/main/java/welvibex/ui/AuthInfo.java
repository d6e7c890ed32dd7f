package welvibex.ui;

import quarito.tools.IPTools;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class AuthInfo.
 */
public class AuthInfo implements Serializable, Comparable<Object> {

	/** The Constant serialVersionUID. */
	static final long serialVersionUID = -8348163210177347316L;

	/** The Constant OUTDATED. */
	private static final long OUTDATED = 2 * 60 * 1000;
	
	/** The user name. */
	private String userName;
	
	/** The challenge. */
	private String challenge = "default";
	
	/** The password. */
	private String password;
	
	/** The host. */
	private String host;
	
	/** The port. */
	private int port;
	
	/** The authenticated. */
	private boolean authenticated;
	
	/** The ip. */
	private String ip;
	
	
	/** The is base ip. */
	private transient boolean isBaseIP = false;
	
	/** The thread count. */
	private transient int threadCount;
	
	/** The failed thread count. */
	private transient int failedThreadCount;

	private long updated;

	public boolean isBaseIP() {
		return isBaseIP;
	}

	public void setFailedThreadCount(int p_count) {
		failedThreadCount = p_count;
	}
	
	public int getFailedThreadCount() {
		return failedThreadCount;
	}
	
	public void setBaseIP(boolean p_baseIP) {
		this.isBaseIP = p_baseIP;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int p_count) {
		threadCount = p_count;
	}
	
	
	/**
	 * Compare to.
	 * 
	 * @param object
	 *            the object
	 * 
	 * @return int
	 */
	public int compareTo(Object object){
		AuthInfo obj = (AuthInfo) object;
					
		int comp = 0;
		if (userName == null && obj.userName != null){
			comp = -1;
		}
		if (userName != null && obj.userName == null){
			comp = 1;
		}
		if (userName != null && obj.userName != null){
			comp = userName.compareTo(obj.userName);
		}
		if (comp != 0) {
			return comp;
		}
		
		if (host == null && obj.host != null){
			comp = -1;
		}
		if (host != null && obj.host == null){
			comp = 1;
		}
		if (host != null && obj.host != null){
			comp = IPTools.compareIPs(host, obj.host);
		}
		if (comp != 0) {
			return comp;
		}
		return port - obj.port;
	}
	
	
	/** The timeout. */
	private transient long timeout;
	
	/** The created. */
	private transient long created;
	

	/**
	 * Gets the created.
	 * 
	 * @return long
	 */
	public long getCreated() {
		return created;
	}
	

	/**
	 * Checks if is authenticated.
	 * 
	 * @return true, if is authenticated
	 */
	public synchronized boolean isAuthenticated() {
		return authenticated && isUpdatedRecently();
	}

	private boolean isUpdatedRecently() {
		return (System.currentTimeMillis() - updated) < OUTDATED;
	}

	/**
	 * Sets the authenticated.
	 * 
	 * @param authenticated
	 *            the new authenticated
	 */
	public synchronized void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
		updated = System.currentTimeMillis();
	}
	
	/**
	 * Instantiates a new auth info.
	 * 
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 */
	public AuthInfo(String userName, String password, String host, int port){
		this.userName = userName;
		this.password = password;
		this.host = host;
		this.port = port;
		
		created = (new Date()).getTime();

	}
	
	/**
	 * Instantiates a new auth info.
	 * 
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @param ip
	 *            the ip
	 */
	public AuthInfo(String userName, String password, String host, int port, String ip){
		this.userName = userName;
		this.password = password;
		this.host = host;
		this.port = port;
		setIp(ip);
		created = (new Date()).getTime();
	}
	
	public AuthInfo(String userName, String password, String host, int port, String ip, boolean p_isBASE) {
		this.userName = userName;
		this.password = password;
		this.host = host;
		this.port = port;
		setIp(ip);
		
		created = (new Date()).getTime();
		setBaseIP(p_isBASE);
	}
	
	public AuthInfo(AuthInfo p_other) {
		this.userName = p_other.getUserName();
		this.password = p_other.getPassword();
		this.host = p_other.getHost();
		this.port = p_other.getPort();
		setIp(p_other.getIp());
		
		created = (new Date()).getTime();
		setBaseIP(p_other.isBaseIP());
	}
	
	
	/**
	 * Instantiates a new auth info.
	 */
	public AuthInfo(){}
	

	
	/**
	 * Equals.
	 * 
	 * @param _other
	 *            the other
	 * 
	 * @return true, if successful
	 */
	public boolean equals(Object _other){

		if (!(_other instanceof AuthInfo)) {
			return false;
		}

		AuthInfo other = (AuthInfo) _other;
		
		if (other.getHost() != null && host == null){
			return false;
		}else
		if (other.getHost() == null && host != null){
			return false;
		}else
		if (other.getHost() != null &&  host != null
			&& !other.getHost().equalsIgnoreCase(host)){
			return false;
		}
		
		
		if (other.getPort() != port){
			return false;
		}
		
		
		if (other.getUserName() != null && userName == null){
			return false;
		}else
		if (other.getUserName() == null && userName != null){
			return false;
		}else
		if (other.getUserName() != null &&  userName != null
			&& !other.getUserName().equalsIgnoreCase(userName)){
			return false;
		}
			
		if (other.getChallenge() != null && challenge == null){
			return false;
		}else
		if (other.getChallenge() == null && challenge != null){
			return false;
		}else
		if (other.getChallenge() != null &&  challenge != null
			&& !other.getChallenge().equalsIgnoreCase(challenge)){
			return false;
		}
			
		if (other.getPassword() != null && password == null){
			return false;
		}else
		if (other.getPassword() == null && password != null){
			return false;
		}else
		if (other.getPassword() != null &&  password != null
			&& !other.getPassword().equalsIgnoreCase(password)){
			return false;
		}
			
		if (other.getIp() != null && ip == null){
			return false;
		}else
		if (other.getIp() == null && ip != null){
			return false;
		}else
		if (other.getIp() != null &&  ip != null
			&& !other.getIp().equalsIgnoreCase(ip)){
			return false;
		}
			
		return true;
	}
	
	/**
	 * Hashes the host, without case, and the port, which equals compares too.
	 */
	@Override
	public int hashCode(){
		return (host == null ? 0 : host.toLowerCase().hashCode()) * 31 + port;
	}
	
	
	/**
	 * To string.
	 * 
	 * @return the string
	 */
	@Override
	public String toString(){
		return "" + host + "|" + port + "|" + authenticated + "|" + ip;
	}
	
	
	/**
	 * Gets the challenge.
	 * 
	 * @return the challenge
	 */
	public String getChallenge() {
		return challenge;
	}
	
	/**
	 * Sets the challenge.
	 * 
	 * @param challenge
	 *            the challenge to set
	 */
	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
	
	/**
	 * Gets the host.
	 * 
	 * @return the host
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * Sets the host.
	 * 
	 * @param host
	 *            the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}
	
	/**
	 * Gets the password.
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * Sets the password.
	 * 
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Gets the port.
	 * 
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * Sets the port.
	 * 
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Gets the user name.
	 * 
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Sets the user name.
	 * 
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Gets the ip.
	 * 
	 * @return the ip
	 */
	public String getIp() {
		return this.ip;
	}

	/**
	 * Sets the ip.
	 * 
	 * @param ip
	 *            the new ip
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}


	/**
	 * Gets the timeout.
	 * 
	 * @return the timeout
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Sets the timeout.
	 * 
	 * @param timeout
	 *            the new timeout
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
}
