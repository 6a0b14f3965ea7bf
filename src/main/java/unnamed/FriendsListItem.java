package unnamed;

/** The player's friends. */
public final class FriendsListItem extends ListItem {

	public static final int FRIENDS = ListTypes.FRIENDS;
}
