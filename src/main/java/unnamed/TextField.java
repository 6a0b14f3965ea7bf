package unnamed;

/** A text field whose value is edited in the text editor. */
public final class TextField extends EditItem {

	public TextField(String value) {
		super(value);
	}
}
