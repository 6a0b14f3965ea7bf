/*
 * Stacks its components top to bottom in the order they were added. preferredHeight sums their
 * heights at the inner width. layout places each child below the last and then sets this
 * container's own bounds. collectStops and paint pass through to every child in that same order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Components one under another. */
public class FormContainer extends Component {

	protected final Vector items = new Vector();

	public void add(Component c) {
		items.addElement(c);
	}

	public void addComponent(Component c) {
		add(c);
	}

	public void removeComponent(Component c) {
		items.removeElement(c);
	}

	public Component getFirstItem() {
		return items.isEmpty() ? null : (Component) items.elementAt(0);
	}

	public int indexOf(Component c) {
		return items.indexOf(c);
	}

	public Component itemAt(int index) {
		return (Component) items.elementAt(index);
	}

	public int preferredHeight(int w) {
		int h = padTop + padBottom;
		for (int i = 0; i < items.size(); i++) {
			h += itemAt(i).preferredHeight(w - padLeft - padRight);
		}
		return h;
	}

	public void layout(int x, int y, int w) {
		this.x = x;
		this.y = y;
		this.width = w;
		int cy = y + padTop;
		for (int i = 0; i < items.size(); i++) {
			Component c = itemAt(i);
			c.layout(x + padLeft, cy, w - padLeft - padRight);
			// Each child is laid out before its height is read, so the next one starts just below
			// it; with no children the height is only padTop plus padBottom.
			cy += c.height;
		}
		this.height = cy + padBottom - y;
	}

	public void collectStops(Vector stops) {
		for (int i = 0; i < items.size(); i++) {
			itemAt(i).collectStops(stops);
		}
	}

	public void paint(Graphics g, Component selected) {
		for (int i = 0; i < items.size(); i++) {
			itemAt(i).paint(g, selected);
		}
	}
}
