package unnamed;

import java.util.Hashtable;

/** Hands a chosen menu command to the command set that made it. */
public final class MenuDispatcher {

	private static final MenuDispatcher instance = new MenuDispatcher();
	private final Hashtable sets = new Hashtable();

	public static MenuDispatcher getInstance() {
		return instance;
	}

	void register(int id, CommandSet set) {
		sets.put(new Integer(id), set);
	}

	/**
	 * Hands the command to its set; returns the canvas command that the choice also gives (1100
	 * for giving up), or 0.
	 */
	int dispatch(Command cmd, CommandSet set) {
		CommandSet registered = (CommandSet) sets.get(new Integer(set.getId()));
		(registered != null ? registered : set).onCommand(cmd, this);
		return cmd.name.equals("_capitulate") ? 1100 : 0;
	}
}
