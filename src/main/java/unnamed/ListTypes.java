package unnamed;

/** The kinds of player lists. */
public final class ListTypes {

	public static final int FRIENDS = 1;
	public static final int ONLINE_PLAYERS = 2;
}
