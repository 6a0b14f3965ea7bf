package unnamed;

/** A save slot in a list: its name and number. */
public final class SlotItem extends Component {

	public final int slot;

	public SlotItem(String name, int slot) {
		super(name);
		this.slot = slot;
		focusable = true;
	}
}
