package unnamed;

import java.util.Vector;

/** A list of players in a form: its name, its kind and the names in it. */
public class ListItem extends Component {

	public String name = "";
	public int type;
	protected final Vector names = new Vector();

	public void init() {
		text = name;
	}

	Vector names() {
		return names;
	}
}
