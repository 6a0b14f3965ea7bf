/*
 * Extends GridLayout with a header row drawn above the grid and an optional mode in which each row
 * becomes one focus stop. Layout sizes and places the header first, then lays the grid out below
 * it and widens its own bounds to cover both. When row selection is on, collectStops makes Row
 * markers and paint fills the selected one with selectionColor under the cells.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A table under an optional header whose rows can be selected one by one. */
public final class ScrollArea extends GridLayout {

	private final Vector header = new Vector();
	private boolean headerVisible;
	private boolean rowSelection;
	private int selectionColor = Styles.selectionStyle();

	/** A selectable row of the area. */
	static final class Row extends Component {
		final ScrollArea area;
		final int row;

		Row(ScrollArea area, int row) {
			this.area = area;
			this.row = row;
			focusable = true;
		}
	}

	public ScrollArea(int[] columns, int[] rowSizes) {
		super(columns, rowSizes);
	}

	public void addLine() {
		appendRow(-201);
	}

	public void setCell(Component c, int col, int row) {
		put(c, col, row);
	}

	public void setHeader(Component c, int col) {
		// setSize pads with nulls, so columns can be set in any order. setHeader(c, 2) on an empty
		// header gives size 3 with slots 0 and 1 empty.
		header.setSize(Math.max(header.size(), col + 1));
		header.setElementAt(c, col);
	}

	public void setHeaderVisible(boolean visible) {
		headerVisible = visible;
	}

	public void enableRowSelection() {
		rowSelection = true;
	}

	public void setSelectionStyle(int color) {
		selectionColor = color;
	}

	public void setColumnStyle(int col, int color, int a, int b, int c) {
	}

	public void setCellStyle(int col, int row, int color, int a, int b, int c) {
		Component cell = getCell(col, row);
		if (cell != null) {
			cell.backColor = color;
		}
	}

	public static void setRowColors(ScrollArea area, int first, int second, int row) {
		// Colours only columns 0 and 1 of the given row.
		area.setCellColor(0, row, first);
		area.setCellColor(1, row, second);
	}

	public void enableScrollBar() {
	}

	public void setWrapAround(boolean wrap) {
	}

	public void enableAutoSize() {
	}

	public void enableKeys() {
	}

	public void enablePointer() {
	}

	private int headerHeight() {
		int h = 0;
		// The headerVisible test in the loop condition makes a hidden header contribute height 0.
		// The height is that of the tallest header cell.
		for (int i = 0; headerVisible && i < header.size(); i++) {
			if (header.elementAt(i) != null) {
				h = Math.max(h, ((Component) header.elementAt(i)).preferredHeight(width));
			}
		}
		return h;
	}

	public int preferredHeight(int w) {
		return headerHeight() + super.preferredHeight(w);
	}

	public void layout(int x, int y, int w) {
		this.width = w;
		int h = headerHeight();
		int cx = x;
		for (int i = 0; headerVisible && i < header.size(); i++) {
			Component c = (Component) header.elementAt(i);
			if (c != null) {
				// Every slot, empty ones included, gets w / header.size() by integer division.
				// With w 176 and 3 columns each gets 58, leaving 2 pixels unused at the right.
				c.layout(cx, y, w / header.size());
				// Every header cell is stretched to the common header height so their bottoms line
				// up.
				c.height = h;
			}
			cx += w / header.size();
		}
		// The grid starts below the header. Its layout sets this.y and this.height for the grid
		// alone, so the next two lines move the top back up and add the header height.
		super.layout(x, y + h, w);
		this.y = y;
		this.height += h;
	}

	public void collectStops(Vector stops) {
		if (!rowSelection) {
			super.collectStops(stops);
			return;
		}
		// Fresh Row objects are made on each call, so paint recognises the selection by its area
		// rather than by identity. A row whose first cell is empty keeps the Row's initial bounds.
		for (int r = 0; r < getRowCount(); r++) {
			Row row = new Row(this, r);
			Component first = getCell(0, r);
			if (first != null) {
				row.x = x;
				row.y = first.y;
				row.width = width;
				row.height = first.height;
			}
			stops.addElement(row);
		}
	}

	public void paint(Graphics g, Component selected) {
		if (selected instanceof Row && ((Row) selected).area == this) {
			// The highlight is drawn before the header and cells so they paint over it.
			g.setColor(selectionColor);
			g.fillRect(selected.x, selected.y, selected.width, selected.height);
		}
		for (int i = 0; headerVisible && i < header.size(); i++) {
			if (header.elementAt(i) != null) {
				((Component) header.elementAt(i)).paint(g, selected);
			}
		}
		super.paint(g, selected);
	}
}
