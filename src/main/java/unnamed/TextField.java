package unnamed;

/** A text field whose value is edited in the text editor. */
public final class TextField extends Component {

	public final TextEditor input = new TextEditor();

	public TextField(String value) {
		super(value);
		input.setValue(value);
		focusable = true;
	}

	public void activate() {
		input.edit();
	}
}
