/*
 * Callback that SCMEventManager invokes with each dispatched service-control event.
 */
package welvibex.jvmi2;

public interface SCMEventListener {
	void handleSCMEvent(SCMEvent event);
}
