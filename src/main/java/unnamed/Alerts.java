package unnamed;

/** The client's settings and the player's name, kept in Storage. */
public final class Alerts {

	public static final String SETTINGS = "settings";

	/**
	 * Reads a flag; a missing one gives def, and with store set it is written so the settings
	 * screens find it.
	 */
	public static boolean getFlag(String storeName, String version, String key,
			boolean store, boolean def) {
		Storage s = Storage.open(storeName, version);
		boolean value = s.getBoolean(key, def);
		if (store) {
			s.putBoolean(key, value);
			s.close();
		}
		return value;
	}

	/** Keeps the name the player entered. */
	public static void saveName(String name) {
		Storage s = Storage.open(SETTINGS, "1.0.0");
		s.putString("name", name);
		s.close();
	}
}
