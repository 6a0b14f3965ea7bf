package unnamed;

/**
 * What the client knows of each game type: the battle type ("bstype": 0 ships may not touch, 1
 * they may) and the turn time.
 */
public final class GameTypes {

	/** Battleship, ships may touch (any other code keeps them apart). */
	public static final int TOUCHING = 1;

	/** Returns the value of a type's property, or null when the type has none. */
	public static Object lookup(GameTypeCode type, String property) {
		if (property.equals("bstype")) {
			return new Integer(type.code == TOUCHING ? 1 : 0);
		}
		return null;
	}

	/** The time a player has for the party, in milliseconds. */
	public static long timeoutOf(GameTypeCode type) {
		return 300000L;
	}
}
