package unnamed;

/** Stores a value of the player's profile at the server under its key. */
public final class Network {

	public static void putValue(Long key, String value) {
		Connection.request(Connection.PUT_VALUE, null, new Integer(key.intValue()), null, value);
	}
}
