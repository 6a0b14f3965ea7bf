/*
 * Starts each dialog with an empty FormContainer as content and turns every ActionWidget event
 * into two onCommand calls, one in Item form and one in Command form, both with null arguments.
 */
package unnamed;

/** A dialog screen whose soft keys come as commands 7 (OK) and 8 (back). */
public class BaseScreen extends ActionWidget {

	public BaseScreen(int w, int h, String title) {
		super(w, h, title);
		setContent(new FormContainer(), title, -1, 0, true);
	}

	public void onCommand(int cmdType, Item item, Item prevItem) {
	}

	public void onCommand(int cmdType, Command parentCmd, Command cmd) {
	}

	public void onEvent(int eventKind, Component sender, Component arg) {
		onCommand(eventKind, (Item) null, (Item) null);
		onCommand(eventKind, (Command) null, (Command) null);
	}

	protected void onReset(int type) {
	}

	protected void onKeyRepeat(int key) {
	}

	public boolean onInput(PointerEvent ev) {
		return super.onInput(ev);
	}
}
