package welvibex.jvmi2;

/** An event of the Windows service control manager. */
public class SCMEvent {
	private final int id;

	public SCMEvent(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
