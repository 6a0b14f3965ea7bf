package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** The text of an input item, edited in the phone's own text box. */
public final class TextEditor implements CommandListener {

	private String value = "";
	private String title = "";
	private int constraints;
	private boolean editable = true;
	private TextBox box;
	private Displayable back;
	/** Run when OK keeps a text. */
	Runnable onEntered;

	public String getValueText() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setConstraints(int constraints) {
		this.constraints = constraints;
	}

	void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Opens the phone's text box; OK keeps the text, Back drops it. */
	void edit() {
		if (!editable) {
			return;
		}
		back = GameSession.currentDisplayable();
		box = new TextBox(Localizer.get(title), value, 64, constraints);
		box.addCommand(new Command("OK", Command.OK, 1));
		box.addCommand(new Command("Back", Command.BACK, 1));
		box.setCommandListener(this);
		GameSession.show(box);
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			value = box.getString();
			if (onEntered != null) {
				synchronized (LockProvider.getLock()) {
					onEntered.run();
				}
			}
		}
		GameSession.show(back);
		ScreenRegistry.repaint();
	}
}
