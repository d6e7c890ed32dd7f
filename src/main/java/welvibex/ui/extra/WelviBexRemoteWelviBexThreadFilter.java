package welvibex.ui.extra;

import welvibex.ui.AuthInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WelviBexRemoteWelviBexThreadFilter implements WelviBexThreadFilter {

	public Vector doFilter(Vector authInfos) throws Exception {
		Vector response;
		AuthInfo top;
		AuthInfo info;
		
		/* First group the infos by host, user and port */
		HashMap structured = new HashMap();
		Iterator iter = authInfos.iterator();
		while ( iter.hasNext() ) {
			// Construct the key
			info = (AuthInfo) iter.next();
			String key = info.getHost() + "|" + info.getUserName() + "|" + info.getPort();
			if ( !structured.containsKey(key) ) { 
				// If the key it's not in the map, put a new one
				structured.put(key,new Vector());
			}
			// Add the new info
			( (Vector) structured.get(key) ).addElement(info);
		}
		
		
		/* Construct the response vector without duplicate elements */
		response = new Vector();
		Iterator groups = structured.values().iterator();
		int failedThreads;
		int numThreads;
		while ( groups.hasNext() ) {
			failedThreads = 0;
			numThreads = 0;
			top = null;
			Iterator members = ( (Vector) groups.next() ).iterator();
			while ( members.hasNext() ) {
				top = (AuthInfo) members.next();
				if ( !top.isAuthenticated() ) {
					failedThreads ++;
				}
				numThreads ++;
			}
			if ( top != null ) {
				top.setFailedThreadCount(failedThreads);
				top.setThreadCount(numThreads);
				response.add(top);
			}
		}
		
		return response;
	}

	
}
