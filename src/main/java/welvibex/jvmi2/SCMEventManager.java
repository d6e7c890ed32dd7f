package welvibex.jvmi2;

import java.util.Vector;

/** Hands the events of the Windows service host to every registered listener. */
public class SCMEventManager {
	private static final SCMEventManager instance = new SCMEventManager();

	private final Vector<SCMEventListener> listeners = new Vector<SCMEventListener>();

	public static SCMEventManager getInstance() {
		return instance;
	}

	public void addSCMEventListener(SCMEventListener listener) {
		listeners.add(listener);
	}

	/** Called by the service host for each service-control event. */
	public void dispatchSCMEvent(int id) {
		SCMEvent event = new SCMEvent(id);
		for (SCMEventListener listener : new Vector<SCMEventListener>(listeners)) {
			listener.handleSCMEvent(event);
		}
	}
}
