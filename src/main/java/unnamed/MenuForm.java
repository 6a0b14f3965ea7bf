package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Pages under their titles; left and right turn them. */
public final class MenuForm extends Component {

	private final Vector pages = new Vector();
	private final Vector titles = new Vector();
	private int page;

	public void addPage(Component content, Label title) {
		pages.addElement(content);
		titles.addElement(title);
	}

	/** Shows page index, counted from 0; an index past the last shows the last. */
	public void selectItem(int index) {
		page = Math.max(0, Math.min(index, pages.size() - 1));
		invalidate();
	}

	/** Turns the page by step; false when there is no page that way. */
	boolean turn(int step) {
		int next = page + step;
		if (next < 0 || next >= pages.size()) {
			return false;
		}
		page = next;
		return true;
	}

	private Component current() {
		return (Component) pages.elementAt(page);
	}

	public int preferredHeight(int w) {
		return pages.isEmpty() ? 0
				: ((Component) titles.elementAt(page)).preferredHeight(w) + current().preferredHeight(w);
	}

	public void layout(int x, int y, int w) {
		this.x = x;
		this.y = y;
		this.width = w;
		if (pages.isEmpty()) {
			return;
		}
		Label title = (Label) titles.elementAt(page);
		title.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		title.layout(x, y, w);
		current().layout(x, y + title.height, w);
		this.height = title.height + current().height;
	}

	public void collectStops(Vector stops) {
		if (!pages.isEmpty()) {
			current().collectStops(stops);
		}
	}

	public void paint(Graphics g, Component selected) {
		if (!pages.isEmpty()) {
			((Label) titles.elementAt(page)).paint(g, selected);
			current().paint(g, selected);
		}
	}
}
