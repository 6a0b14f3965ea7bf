package unnamed;

/** Marks cells of a table with the list cell colour. */
public final class Highlighter {

	/** A list whose cells get the cell colour. */
	public static void attach(GridLayout list) {
		list.cellColor = Styles.cellStyle();
	}

	public static void highlight(GridLayout grid, int col, int row) {
		Component c = grid.getCell(col, row);
		if (c != null) {
			c.backColor = Styles.cellStyle();
		}
	}
}
