package unnamed;

/** Ten slots of saved ship layouts: a name and the player field's bytes in each. */
public final class SaveSlots {

	private static final String STORE = "layouts";
	private static final String VERSION = "1.0.0";

	/** Read from RMS once; save writes it back. */
	private static Storage slots;

	private static Storage slots() {
		if (slots == null) {
			slots = Storage.open(STORE, VERSION);
		}
		return slots;
	}

	public static boolean isUsed(int slot) {
		return load(slot) != null;
	}

	public static String getName(int slot) {
		return slots().getString("n" + slot, "");
	}

	public static byte[] load(int slot) {
		return slots().getBytes("d" + slot, null);
	}

	/** Saves the layout of the player field; false when there is none. */
	public static boolean save(String name, int slot, GameState state) {
		if (state == null || state.getPlayerField() == null) {
			return false;
		}
		Storage s = slots();
		s.putString("n" + slot, name);
		s.putBytes("d" + slot, state.getPlayerField().toBytes());
		s.close();
		return true;
	}
}
