package unnamed;

/** The currency mode of a table: 0 the table's own currency, 1 converted. */
public final class ConvertForm {

	public int mode;
	public Component view;
	public final FormContainer container = new FormContainer();

	/** The form of a screen; the screen shows its view. */
	public ConvertForm(ActionWidget owner) {
	}

	public static int modeOf(TableConfig config) {
		return config.convertMode;
	}

	/** The modes, one line each; the form's mode is checked. */
	public Component createView() {
		FormContainer modes = new FormContainer();
		modes.add(new ModeItem(0));
		modes.add(new ModeItem(1));
		return modes;
	}

	/**
	 * A mode to pick. The pick goes into the table's settings, which the owner's change sends; the
	 * settings the server sends back set the mode shown.
	 */
	private final class ModeItem extends CheckBoxItem {

		private final int value;

		ModeItem(int value) {
			super("_cnvmode" + value);
			this.value = value;
		}

		public boolean isChecked() {
			return GameSession.getCurrent().getConvertMode() == value;
		}

		public void setChecked(boolean checked) {
			mode = value;
			GameSession.getCurrent().tableInfo.config.convertMode = value;
			invalidate();
		}
	}
}
