package unnamed;

/** Sends a move to the game at the server. */
public final class Browser {

	public static void send(Integer gameId, byte[] move, Long timeLimit) {
		Connection.request(Connection.MOVE, gameId, null, move, null);
	}
}
