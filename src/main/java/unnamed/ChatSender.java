package unnamed;

/** Seating and lobby requests to the server. */
public final class ChatSender {

	public static void sendSitDown(Integer tableId, Integer place) {
		Connection.request(Connection.SITDOWN, tableId, place, null, null);
	}

	public static void sendStandUp(Integer tableId) {
		Connection.request(Connection.STANDUP, tableId, null, null, null);
	}

	public static void sendSpectate(Integer tableId) {
		Connection.request(Connection.SPECTATE, tableId, null, null, null);
	}

	public static void sendSitOut(Integer tableId, Integer place, Boolean out) {
		Connection.request(Connection.SITOUT, tableId, place,
				new byte[] { (byte) (out.booleanValue() ? 1 : 0) }, null);
	}

	public static void sendInvite(String name, Integer tableId) {
		Connection.request(Connection.INVITE, tableId, null, null, name);
	}

	/** Asks for the games list; it comes back as a games-list event. */
	public static void requestGames(String url) {
		Connection.request(Connection.GAMES, null, null, null, url);
	}
}
