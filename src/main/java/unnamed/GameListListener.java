package unnamed;

/** The order of the friends' games list: open games first, then by name. */
public final class GameListListener {

	private final FriendGamesScreen screen;

	public GameListListener(FriendGamesScreen screen) {
		this.screen = screen;
	}

	public int compare(Object a, Object b) {
		GameParams p = (GameParams) a;
		GameParams q = (GameParams) b;
		boolean openP = FriendGamesScreen.isOpen(p);
		if (openP != FriendGamesScreen.isOpen(q)) {
			return openP ? -1 : 1;
		}
		return p.name.compareTo(q.name);
	}
}
