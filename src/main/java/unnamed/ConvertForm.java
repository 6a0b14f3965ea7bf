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

	public Component createView() {
		return new Label("_gamecnvts: " + mode);
	}
}
