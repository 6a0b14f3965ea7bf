/*
 * Static getters that hand back a TableConfig's fields unchanged, plus a test on a game type
 * number.
 */
package unnamed;

/** Reads a table's settings. */
public final class Prefs {

	public static String gameType(TableConfig config) {
		return config.type;
	}

	public static int bid(TableConfig config) {
		return config.bid;
	}

	public static Integer getTableLimit(TableConfig config) {
		return config.limit;
	}

	public static Integer getLimitValue(TableConfig config) {
		return config.limitValue;
	}

	public static Integer getMaxValue(TableConfig config) {
		return config.maxValue;
	}

	/** Team games are the "command" price type. */
	public static boolean isTeamGame(int gameType) {
		// Only the exact value 2 counts; any other number gives false.
		return gameType == 2;
	}
}
