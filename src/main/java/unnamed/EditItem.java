package unnamed;

/** A value that opens the text editor when activated. */
public class EditItem extends Component {

	public final TextEditor input = new TextEditor();

	public EditItem(String value) {
		super(value);
		input.setValue(value);
		focusable = true;
	}

	public void activate() {
		input.edit();
	}
}
