/*
 * Shows a boxed screen over the canvas, keeps a selection over the focus stops its content
 * reports, and turns keys and taps into numbered events. onKeyEvent and onInput move `selected` or
 * call select, and select and the soft keys call onEvent, the hook subclasses override. setContent
 * registers the screen with ScreenRegistry and close removes it again. The stop list is rebuilt
 * from the content on every use, so selectedStop clamps `selected` to it. paint lays the content
 * out each frame and sets the scroll offset that onInput and isInContent use for hit tests.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A screen shown over the canvas: a title, its content, and the soft keys (left 7 select, right 8
 * back). Up and down move the selection over the content's focusable items, fire selects one.
 * When the screen finishes, the canvas gets onAction(2, screen) with its command.
 */
public class ActionWidget extends Component {

	/**
	 * A localizer key, drawn centered in the top line of the box.
	 */
	public String title = "";
	/**
	 * Set by finish before the canvas is told, so onAction(2, screen) can read it.
	 */
	public int command;
	protected Component content;
	/**
	 * Stays -1 until setContent gives the screen an id.
	 */
	private int screenId = -1;
	/**
	 * Only -21 changes anything: it turns the left soft key label into "_save".
	 */
	private int softKey;
	/**
	 * An index into the stop list; it is not clamped here, only where it is read.
	 */
	private int selected;
	/**
	 * Written by paint, so taps are tested against the offset of the last frame drawn.
	 */
	private int scroll;
	BaseCanvas host;

	public ActionWidget() {
		// The default size fills the whole 352 x 392 area above the soft key bar, so x and y come
		// out 0.
		this(352, 392, "");
	}

	public ActionWidget(String title) {
		this(352, 392, title);
	}

	public ActionWidget(int w, int h, String title) {
		this.title = title;
		this.width = w;
		this.height = h;
		// Centers the box in the area above the bar; a width of 300 gives x = 26.
		this.x = (352 - w) / 2;
		this.y = (392 - h) / 2;
		this.backColor = 0x103958;
	}

	public int getId() {
		return screenId;
	}

	public void setContent(Component c, String title, int id, int softKey, boolean modal) {
		this.content = c;
		if (title != null) {
			this.title = title;
		}
		this.screenId = id;
		this.softKey = softKey;
		ScreenRegistry.register(this);
	}

	public void initMenu(Menu menu, String title, int id, int softKey, boolean modal) {
		setContent(menu, title, id, softKey, modal);
	}

	public void replaceContent(Component c) {
		content = c;
		// The old index belonged to the previous content's stops, so selection restarts at the
		// first stop.
		selected = 0;
		invalidate();
	}

	public Component getContent() {
		return content;
	}

	public void addComponent(Component c) {
	}

	public void initLayout() {
		invalidate();
	}

	public void pack() {
		invalidate();
	}

	public void repaintAll() {
		invalidate();
	}

	public void refresh() {
		invalidate();
	}

	public void setTextColor(int color) {
		// Keeps only the 24 RGB bits, so any alpha byte is dropped.
		textColor = color & 0xFFFFFF;
	}

	public void setItemBackColor(int color) {
		backColor = color & 0xFFFFFF;
	}

	public void setScrollable(boolean scrollable) {
	}

	/** Closes the screen and hands its command to the canvas. */
	public void finish(int command) {
		this.command = command;
		// The screen leaves ScreenRegistry and runs onClose before the canvas gets onAction(2).
		close(command);
		if (host != null) {
			host.onAction(2, this);
		}
	}

	public void close(int result) {
		ScreenRegistry.remove(this);
		onClose();
	}

	protected void onClose() {
	}

	protected void onTick(int tick) {
	}

	protected void onTimer(int tick) {
	}

	public void handleCommand(int command, Component source, Component sender) {
	}

	public void onItemCommand(int command, Component item, Component idItem) {
	}

	protected void onItemPressed(int itemId) {
	}

	public void onEvent(int eventKind, Component sender, Component arg) {
		// Both hooks get the same event kind and do nothing here, so a subclass overrides
		// whichever one it needs.
		handleCommand(eventKind, this, sender);
		onItemCommand(eventKind, sender, sender);
	}

	public void activateItem(int itemId) {
		onItemPressed(itemId);
	}

	private Vector stops() {
		Vector stops = new Vector();
		if (content != null) {
			// The content adds itself or its focusable parts in order, into a fresh vector each
			// time.
			content.collectStops(stops);
		}
		return stops;
	}

	Component selectedStop() {
		Vector stops = stops();
		// With 3 stops and selected = 5, this gives the third stop; with none it gives null.
		return stops.isEmpty() ? null : (Component) stops.elementAt(Math.min(selected, stops.size() - 1));
	}

	/** The selected row of a list, -2 for a button, or the item's place in its container. */
	public int getSelectedIndex() {
		Component stop = selectedStop();
		if (stop instanceof ScrollArea.Row) {
			return ((ScrollArea.Row) stop).row;
		}
		if (stop instanceof Button || stop == null) {
			return -2;
		}
		// For other contents the stop's own index is returned.
		return content instanceof FormContainer ? ((FormContainer) content).indexOf(stop) : selected;
	}

	public int getSelectedItemId() {
		Component stop = selectedStop();
		return stop == null ? -1 : stop.getId();
	}

	public boolean isSelectKey(ItemEvent ev) {
		return ev.gameAction == Canvas.FIRE || ev.keyCode == Canvas.KEY_NUM5;
	}

	/** Fire on an item: a check box flips, an input opens, a button gives 1, others 7. */
	void select(Component stop) {
		if (stop instanceof CheckBoxItem) {
			((CheckBoxItem) stop).setChecked(!((CheckBoxItem) stop).isChecked());
		} else if (stop instanceof InputForm) {
			((InputForm) stop).startEditing();
		} else if (stop instanceof EditItem) {
			stop.activate();
		} else if (stop == null || stop.enabled) {
			// Disabled items do nothing; with no stops at all, fire still sends 7 with a null
			// sender.
			onEvent(stop instanceof Button ? 1 : 7, stop, stop);
		}
	}

	/** The left soft key's label. */
	String actionLabel() {
		return softKey == -21 ? "_save" : "_select";
	}

	/** Keys: the soft keys, up and down, left and right for pages, fire. */
	public boolean onKeyEvent(ItemEvent ev) {
		// The stop count is taken before any move, for the wrap-around below.
		int size = stops().size();
		if (ev.keyCode == BaseCanvas.SOFT_LEFT) {
			onEvent(7, selectedStop(), selectedStop());
		} else if (ev.keyCode == BaseCanvas.SOFT_RIGHT) {
			onEvent(8, selectedStop(), selectedStop());
		} else if (ev.gameAction == Canvas.UP && size > 0) {
			// Adding size keeps the sum from going negative: selected 0 with 4 stops wraps to 3.
			selected = (selected + size - 1) % size;
		} else if (ev.gameAction == Canvas.DOWN && size > 0) {
			selected = (selected + 1) % size;
		} else if ((ev.gameAction == Canvas.LEFT || ev.gameAction == Canvas.RIGHT)
				&& content instanceof MenuForm) {
			((MenuForm) content).turn(ev.gameAction == Canvas.LEFT ? -1 : 1);
			// A new page has new stops, so the selection goes back to the first one.
			selected = 0;
		} else if (isSelectKey(ev)) {
			select(selectedStop());
		} else {
			// Unhandled keys return false without repainting, so the caller can tell.
			return false;
		}
		invalidate();
		return true;
	}

	/** A tap selects the item under it and fires it; a tap on a soft key label presses it. */
	public boolean onInput(PointerEvent ev) {
		// Taps on the 24 px bar below y 392 act as soft keys: the left half (x < 176) is the left
		// key.
		if (ev.y >= 392) {
			return onKeyEvent(new ItemEvent(ev.x, ev.y,
					ev.x < 176 ? BaseCanvas.SOFT_LEFT : BaseCanvas.SOFT_RIGHT, 0));
		}
		Vector stops = stops();
		for (int i = 0; i < stops.size(); i++) {
			Component stop = (Component) stops.elementAt(i);
			// The content is drawn shifted up by scroll, so the tap is shifted down to match.
			if (stop.contains(ev.x, ev.y + scroll)) {
				selected = i;
				select(stop);
				invalidate();
				return true;
			}
		}
		// A tap that hits no stop is still consumed.
		return true;
	}

	public boolean isInContent(PointerEvent ev) {
		return content != null && content.contains(ev.x, ev.y + scroll);
	}

	public void paint(Graphics g, Component unused) {
		Font f = font();
		g.setColor(backColor);
		g.fillRect(x, y, width, height);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, width - 1, height - 1);
		String t = Localizer.get(title);
		f.drawText(g, x + MathUtil.centerOffset(width, f.getStringWidth(t)), y + 2, 0, t);
		// The content starts 6 px below the title line.
		int top = y + f.getLineHeight() + 6;
		if (content != null) {
			content.layout(x + 4, top, width - 8);
			Component stop = selectedStop();
			scroll = 0;
			// Scrolls just far enough to bring the bottom of the selected stop to the bottom of
			// the box: a box ending at 392 and a stop ending at 420 give scroll 28.
			if (stop != null && stop.y + stop.height > y + height) {
				scroll = stop.y + stop.height - (y + height);
			}
			GraphicsUtil.saveClip(g);
			// Clips to the area under the title so scrolled content can't cover it.
			g.clipRect(x, top, width, y + height - top);
			g.translate(0, -scroll);
			content.paint(g, stop);
			// The translation is undone before the clip is restored, so the soft key bar is drawn
			// unshifted.
			g.translate(0, scroll);
			GraphicsUtil.restoreClip(g);
		}
		g.setColor(0);
		g.fillRect(0, 392, 352, 24);
		g.setColor(0xFFFFFF);
		String left = Localizer.get(actionLabel());
		String right = Localizer.get("_back");
		f.drawText(g, 4, 394, 0, left);
		// The right label is right-aligned 4 px from the edge.
		f.drawText(g, 348 - f.getStringWidth(right), 394, 0, right);
	}
}
