package unnamed;

import java.util.Vector;

/**
 * A caption between lists. The manual-invite caption can be chosen: it opens the phone's text box,
 * and a name typed there joins the form as a chosen player.
 */
public final class CaptionItem extends ListItem implements Runnable {

	final TextEditor input = new TextEditor();

	public CaptionItem() {
		input.onEntered = this;
	}

	public void collectStops(Vector stops) {
		if (type == CaptionTypes.MANUAL_INVITE) {
			stops.addElement(this);
		}
	}

	public void activate() {
		input.setTitle(name);
		input.setValue("");
		input.edit();
	}

	/** The typed name; an empty one adds nothing. */
	public void run() {
		if (input.getValueText().length() > 0) {
			add(input.getValueText(), true);
		}
	}
}
