package unnamed;

/** The currency mode of a table: 0 the table's own currency, 1 converted. */
public final class ConvertForm {

	public int mode;
	public Component view;
	public final FormContainer container = new FormContainer();
	private final ActionWidget owner;

	public ConvertForm(ActionWidget owner) {
		this.owner = owner;
	}

	public static int modeOf(TableConfig config) {
		return config.convertMode;
	}

	public Component createView() {
		return new Label("_gamecnvts: " + mode);
	}
}
