/*
 * Dialog screen tied to a text field: command 7 saves the field's input text through Alerts when
 * it is not empty and closes with 1, while command 8 closes with 0.
 */
package unnamed;

final class NameEntryScreen extends BaseScreen {

	private final TextField parent;

	NameEntryScreen(int cancelCmd, int okCmd, String title, TextField parent) {
		super(352, 392, title);
		this.parent = parent;
	}

	public final void onCommand(int cmdType, Item item, Item prevItem) {
		super.onCommand(cmdType, item, prevItem);
		switch (cmdType) {
		case 7: {
			String name = this.parent.input.getValueText();
			if (name.length() > 0) Alerts.saveName(name);
			close(1);
			break;
		}
		case 8:
			close(0);
			return;

		default:
			break;
		}
	}

	protected final void onReset(int type) {

	}
}
