package unnamed;

/** Invites the players chosen in an InviteForm to the current table. */
public final class InviteListener {

	private final InviteForm form;

	public InviteListener(InviteForm form) {
		this.form = form;
	}

	void onInvite(InviteForm source) {
		GameApp game = GameSession.getCurrent();
		for (int i = 0; game != null && i < form.list.items.size(); i++) {
			Component c = form.list.itemAt(i);
			if (c instanceof CheckBoxItem && ((CheckBoxItem) c).isChecked()) {
				ChatSender.sendInvite(c.text, game.tableInfo.tableId);
			}
		}
	}
}
