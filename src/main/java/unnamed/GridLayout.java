/*
 * Lays components out in a grid whose columns are fixed and whose rows grow as cells are put.
 * columnWidths turns the column sizes into pixel widths, and rowHeight gives a row's fixed size or
 * the height of its tallest cell. preferredHeight and layout both build on these two, and layout
 * also forces each cell to its row's height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A table of components. A size is pixels when positive; -1 to -100 is that percent of the width;
 * -200 and -201 share what is left; -201 is the height of the row's tallest cell.
 */
public class GridLayout extends Component {

	public int spacing = 2;
	public boolean drawBackground = true;
	int cellColor = -1;
	/**
	 * One size per column, in the units of the class comment; every row is a Component array of
	 * this length.
	 */
	private final int[] columns;
	private final Vector rows = new Vector();
	private final Vector rowSizes = new Vector();
	/**
	 * Lower bound for rows without a fixed size; the default -1 leaves them at their tallest cell.
	 */
	private int rowHeight = -1;

	public GridLayout(int[] columns, int[] rowSizes) {
		this.columns = columns;
		for (int i = 0; i < rowSizes.length; i++) {
			appendRow(rowSizes[i]);
		}
	}

	/** count sizes of one value. */
	public static int[] fill(int count, int size) {
		int[] sizes = new int[count];
		for (int i = 0; i < count; i++) {
			sizes[i] = size;
		}
		return sizes;
	}

	public void appendRow(int size) {
		rows.addElement(new Component[columns.length]);
		rowSizes.addElement(new Integer(size));
	}

	public int getRowCount() {
		return rows.size();
	}

	public void put(Component c, int col, int row) {
		// Missing rows up to the target are appended as auto-sized, so put(c, 0, 3) on an empty
		// grid creates four rows.
		while (rows.size() <= row) {
			appendRow(-201);
		}
		((Component[]) rows.elementAt(row))[col] = c;
		// The list colour only fills in for a component that has no background of its own.
		if (cellColor != -1 && c.backColor == -1) {
			c.backColor = cellColor;
		}
	}

	public void add(Component c, int col, int row) {
		put(c, col, row);
	}

	public Component getCell(int col, int row) {
		return row < rows.size() ? ((Component[]) rows.elementAt(row))[col] : null;
	}

	public void setAutoSize(boolean auto) {
	}

	public void setRowHeight(int h) {
		rowHeight = h;
	}

	public void setCellInsets(int col, int row, int left, int top, int right, int bottom) {
		Component c = getCell(col, row);
		if (c != null) {
			c.setPadding(left, top, right, bottom);
		}
	}

	public void setCellColor(int col, int row, int color) {
		Component c = getCell(col, row);
		if (c != null) {
			c.textColor = color;
		}
	}

	private int[] columnWidths(int w) {
		int[] widths = new int[columns.length];
		int used = 0;
		int rest = 0;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] > 0) {
				widths[i] = columns[i];
			} else if (columns[i] >= -100) {
				// A percent is of the inner width: w 200 and size -25 give 50.
				widths[i] = w * -columns[i] / 100;
			} else {
				rest++;
			}
			used += widths[i];
		}
		for (int i = 0; i < columns.length; i++) {
			// Sizes below -100 split what the fixed and percent columns leave. For example, w 200
			// with columns {40, -25, -200} gives 40, 50 and then 200 - 90 = 110.
			if (columns[i] < -100) {
				widths[i] = Math.max(0, w - used) / rest;
			}
		}
		return widths;
	}

	private int rowHeight(int row, int[] widths) {
		int size = ((Integer) rowSizes.elementAt(row)).intValue();
		// Any row size that is not positive, -201 included, sizes to its tallest cell.
		if (size > 0) {
			return size;
		}
		int h = 0;
		Component[] cells = (Component[]) rows.elementAt(row);
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null) {
				h = Math.max(h, cells[i].preferredHeight(widths[i]));
			}
		}
		return Math.max(h, rowHeight);
	}

	public int preferredHeight(int w) {
		int[] widths = columnWidths(w - padLeft - padRight);
		int h = padTop + padBottom;
		for (int r = 0; r < rows.size(); r++) {
			// Spacing follows every row, the last one included, so this matches the height that
			// layout computes.
			h += rowHeight(r, widths) + spacing;
		}
		return h;
	}

	public void layout(int x, int y, int w) {
		this.x = x;
		this.y = y;
		this.width = w;
		int[] widths = columnWidths(w - padLeft - padRight);
		int cy = y + padTop;
		for (int r = 0; r < rows.size(); r++) {
			int h = rowHeight(r, widths);
			Component[] cells = (Component[]) rows.elementAt(r);
			int cx = x + padLeft;
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].layout(cx, cy, widths[i]);
					// After its own layout, each cell is stretched or shrunk to the row height.
					cells[i].height = h;
				}
				// Empty cells still advance x, so the later columns stay in place.
				cx += widths[i];
			}
			cy += h + spacing;
		}
		this.height = cy + padBottom - y;
	}

	public void collectStops(Vector stops) {
		for (int r = 0; r < rows.size(); r++) {
			Component[] cells = (Component[]) rows.elementAt(r);
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].collectStops(stops);
				}
			}
		}
	}

	public void paint(Graphics g, Component selected) {
		for (int r = 0; r < rows.size(); r++) {
			Component[] cells = (Component[]) rows.elementAt(r);
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].paint(g, selected);
				}
			}
		}
	}
}
