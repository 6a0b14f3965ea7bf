package unnamed;

/** The one lock that the network thread and the UI share. */
public final class LockProvider {

	private static final Object LOCK = new Object();

	public static Object getLock() {
		return LOCK;
	}
}
