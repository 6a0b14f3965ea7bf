package unnamed;

import java.util.Vector;

/** A list of players in a form: its name, its kind and the names in it. */
public class ListItem extends Component {

	public String name = "";
	public int type;
	protected final Vector names = new Vector();
	/** The line of each name, made once, so that a choice stays when the list grows. */
	private final Vector lines = new Vector();
	/** The form that shows the list. */
	InviteForm form;

	public void init() {
		text = name;
	}

	Vector names() {
		return names;
	}

	CheckBoxItem line(int index) {
		while (lines.size() <= index) {
			lines.addElement(new CheckBoxItem((String) names.elementAt(lines.size())));
		}
		return (CheckBoxItem) lines.elementAt(index);
	}

	/** A player that arrived or was typed; the form shows it at once. */
	void add(String player, boolean chosen) {
		names.addElement(player);
		line(names.size() - 1).setChecked(chosen);
		if (form != null) {
			form.build();
		}
	}
}
