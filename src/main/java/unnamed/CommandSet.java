package unnamed;

import java.util.Vector;

/** Gives the commands of a menu, a group at a time, and handles the chosen one. */
public abstract class CommandSet {

	public int getId() {
		return getClass().getName().hashCode();
	}

	protected void registerListener(int id, CommandSet set) {
		MenuDispatcher.getInstance().register(id, set);
	}

	public abstract int getItemCount();

	public abstract Vector buildMenu(int itemId, Object handler);

	public abstract void onCommand(Command cmd, Object handler);
}
