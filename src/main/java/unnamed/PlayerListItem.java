package unnamed;

/** A list of players that the server fills. */
public final class PlayerListItem extends ListItem {

	/** Asks the server for the list's players. */
	public void requestData() {
		Connection.request(Connection.GAMES, null, new Integer(type), null, name);
	}
}
