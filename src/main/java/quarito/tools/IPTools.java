/*
 * Converts IPv4 addresses between dotted text and four-int arrays, builds netmasks from a prefix
 * length or dotted form, and validates and orders addresses. Bad input mostly yields null or false
 * rather than an exception.
 */
package quarito.tools;

import java.util.StringTokenizer;

public class IPTools {
	public static String getIP(int[] addr){
		// Octet values are not range-checked.
		if (addr.length!=4)
			return null;
		return addr[0]+"."+
			   addr[1]+"."+
			   addr[2]+"."+
			   addr[3];
	}
	
	public static int[] getNetMask(int length){
		int[] mask = new int[4];
		for (int i=0;i<4;i++){
			length-=8;
			if (length>0){
				mask[i]=0xff;
			} else {
				int wm = 0x80;
				length+=8;
				while (length>0){
					mask[i]|=wm;
					length--;
					wm>>=1;
				}
			}
		}
		return mask;
	}
	
	/**
	 * Dotted masks are checked only for range, not for contiguous bits. StringTokenizer skips
	 * empty tokens, so "255..255.0" has three tokens and gives null.
	 */
	public static int[] getNetMask(String mask){
		StringTokenizer st = new StringTokenizer(mask,".");
		try {
			if (st.countTokens()==4){ // IP form
				int[] netmask = new int[4];
				for (int i=0;i<4;i++){
					netmask[i] = Integer.parseInt(st.nextToken());
					if ((netmask[i]<0)||(netmask[i]>255))
						throw new NumberFormatException("Invalid mask");
				}
				return netmask;
			} else if (st.countTokens()==1){ // mask length form
				int length = Integer.parseInt(st.nextToken());
				return getNetMask(length);
			} else
				return null;
		} catch (NumberFormatException e){
			return null;
		}
	}
	
	public static int compareIPs(String ip1, String ip2){
		try {
			if ((ip1==null)&&(ip2!=null))
				return -1;
			if ((ip1!=null)&&(ip2==null))
				return 1;
			int[] iip1 = getIP(ip1);
			int[] iip2 = getIP(ip2);
			for (int i=0;i<4;i++)
				if (iip1[i]-iip2[i]!=0)
					return iip1[i]-iip2[i];
			return 0;
		}catch (Exception e){
			// Not an address: names are compared as text.
			return (ip1 == null) ? 0 : ip1.compareToIgnoreCase(ip2);
		}
	}
	
	/**
	 * Throws NoSuchElementException with fewer than four tokens and NumberFormatException for
	 * non-numbers; extra tokens are ignored and values are not range-checked.
	 */
	public static int[] getIP(String sip) throws Exception {
		StringTokenizer st = new StringTokenizer(sip,".");
		int[] ip = new int[4];
		for (int i=0;i<4;i++)
			ip[i]=Integer.parseInt(st.nextToken());
		return ip;
	}

	
	public static boolean isIPAddress(String addr){
		StringTokenizer st = new StringTokenizer(addr, ".");

 	    if (st.countTokens() != 4) return false;

	    try {
			while (st.hasMoreTokens()) {
			    int a = Integer.parseInt(st.nextToken());
			   	if (a<0 || a>255) {
			   		return false;
			    }
			}
	    }
	    catch (NumberFormatException e) {
			return false;
	    }

	    return true;
	}
}
