package unnamed;

import java.util.Vector;

/** A list of players that the server fills. */
public final class PlayerListItem extends ListItem {

	/** The list that the server's answer fills. */
	private static PlayerListItem waiting;

	/** Asks the server for the list's players. */
	public void requestData() {
		waiting = this;
		Connection.request(Connection.PLAYERS, null, new Integer(type), null, name);
	}

	/** The server's answer: the players' names. */
	static void receive(Vector players) {
		for (int i = 0; waiting != null && i < players.size(); i++) {
			waiting.add((String) players.elementAt(i), false);
		}
	}
}
