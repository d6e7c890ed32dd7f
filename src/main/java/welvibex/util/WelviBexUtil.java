package welvibex.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;

public class WelviBexUtil {
	
	
	public static HashMap getIpsMap() {
		String hostname = null;
		HashMap map = new HashMap();
		
		
		try {
			hostname = InetAddress.getLocalHost().getHostName();
			InetAddress [] addresses = InetAddress.getAllByName(hostname);
			for ( int i = 0 ; i < addresses.length ; i++ ) {
				map.put(addresses[i].getHostAddress(),addresses[i].getAddress());
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Returns the available IP addresses in the computer.
	 * @return Array with the IP addresses in the machine.
	 * */
	public static String [] getIPs() {
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			return getIPs(hostname);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return new String[0];
	}
	
	public static String [] getIPs(String hostname) {
		String [] response = null;
		try {
			InetAddress [] addresses = InetAddress.getAllByName(hostname);
			if ( addresses != null ) {
				response = new String[addresses.length];
				for ( int i = 0 ; i < addresses.length ; i++ ) {
					response[i] = addresses[i].getHostAddress();
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response = new String[0];
		}
		return response;
	}
	
	public static Vector getIPsExcluding(Vector excluded) {
		Vector response = new Vector();
		
		String [] ipavailable = getIPs();
		for ( int i = 0 ; i < ipavailable.length ; i++ ) {
			if ( !excluded.contains(ipavailable[i]) ) {
				response.add(ipavailable[i]);
			}
		}
		
		return response; 
	}
	
	public static String getMainIp() {
		String ip = null;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	public static void main(String [] args) {
		String hostname = null;
		
		/* Calculate available addresses */
		try {
			hostname = InetAddress.getLocalHost().getHostName();
			System.out.println(" Hostname  [" + hostname + "]");
			InetAddress [] addresses = InetAddress.getAllByName(hostname);
			if ( addresses != null ) {
				System.out.println("Reading addresses [" + addresses.length + "]");
				for ( int i = 0 ; i < addresses.length ; i++ ) {
					System.out.println(" address " + i + " - " + addresses[i] + " - " + addresses[i].getAddress());
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		
		/* Calculate Usual method */
		getIPs();
		
		
		InetAddress address;
		try {
			address = InetAddress.getByName("203.0.113.83");
			byte [] bytes = address.getAddress();
			System.out.println("[" + bytes[0] + "] , [" + bytes[1] + "] , [" + bytes[2] + "] , [" + bytes[3] + "]");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		
	}

}
