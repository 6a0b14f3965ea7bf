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

	public InviteForm(ListItem[] items, String title) {
		super(title);
		for (int i = 0; i < items.length; i++) {
			items[i].text = items[i].name;
			list.add(items[i]);
			for (int j = 0; j < items[i].names().size(); j++) {
				list.add(new CheckBoxItem((String) items[i].names().elementAt(j)));
			}
		}
		setContent(list, title, 4094, -11, true);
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
