package unnamed;

/** The colours of lists. */
public final class Styles {

	/** The background of a list cell. */
	public static int cellStyle() {
		return 0x16466A;
	}

	/** The background of the selected item. */
	public static int selectionStyle() {
		return 0x2F7FB5;
	}
}
