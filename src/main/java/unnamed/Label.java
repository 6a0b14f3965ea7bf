package unnamed;

/** One line of text. */
public class Label extends Component {

	public Label(String text) {
		super(text);
	}
}
