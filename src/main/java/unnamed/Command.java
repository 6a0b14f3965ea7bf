package unnamed;

/** A menu command: its name (a _key), and the check box it shows, if any. */
public final class Command {

	public final String name;
	public final CheckBoxItem item;
	public boolean closesMenu = true;
	final MenuDispatcher dispatcher;

	public Command(String name, MenuDispatcher dispatcher, byte type) {
		this(null, name, dispatcher);
	}

	public Command(String name, MenuDispatcher dispatcher) {
		this(null, name, dispatcher);
	}

	public Command(CheckBoxItem item, String name, MenuDispatcher dispatcher) {
		this.item = item;
		this.name = name;
		this.dispatcher = dispatcher;
		if (item != null) {
			item.text = name;
		}
	}
}
