package unnamed;

/** An item of a BaseScreen. */
public class Item extends Component {

	public Item(String text) {
		super(text);
	}
}
