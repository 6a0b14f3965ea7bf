package unnamed;

/** Players to choose, list by list; its action invites the chosen ones. */
public final class InviteForm extends ActionWidget {

	/** The form's action. */
	public static final class Toolbar {
		public String actionLabel = "";
	}

	public final Toolbar toolbar = new Toolbar();
	public boolean multiSelect;
	final FormContainer list = new FormContainer();
	private final ListItem[] lists;

	public InviteForm(ListItem[] items, String title) {
		super(title);
		lists = items;
		for (int i = 0; i < items.length; i++) {
			items[i].text = items[i].name;
			items[i].form = this;
		}
		build();
		setContent(list, title, 4094, -11, true);
	}

	/** A line for each list, and under it a line for each of its players. */
	void build() {
		list.items.removeAllElements();
		for (int i = 0; i < lists.length; i++) {
			list.add(lists[i]);
			for (int j = 0; j < lists[i].names().size(); j++) {
				list.add(lists[i].line(j));
			}
		}
		invalidate();
	}

	void select(Component stop) {
		if (stop instanceof CaptionItem) {
			stop.activate();
		} else {
			super.select(stop);
		}
	}

	String actionLabel() {
		return toolbar.actionLabel.length() > 0 ? toolbar.actionLabel : super.actionLabel();
	}

	/** The players seated at the game's table. */
	public static InviteForm createPlayersForm(GameApp game) {
		ListItem players = new ListItem();
		players.name = "_plrsinthegame";
		for (int i = 0; i < game.seats.size(); i++) {
			Seat seat = (Seat) game.seats.elementAt(i);
			if (!seat.isEmpty()) {
				players.names().addElement(seat.nickname);
			}
		}
		return new InviteForm(new ListItem[] { players }, "_plrsinthegame");
	}

	public void onEvent(int eventKind, Component sender, Component arg) {
		if (eventKind == 7 && listener instanceof InviteListener) {
			((InviteListener) listener).onInvite(this);
		}
		if (eventKind == 7 || eventKind == 8) {
			close(eventKind);
		}
	}
}
