package unnamed;

/** Makes the parts of screens. */
public final class ScreenManager {

	/**
	 * The soft keys of the screen made next. The screens hand the same code to setContent, which
	 * keeps it, so there is nothing to keep here.
	 */
	public static void setDefaultSoftKey(int code) {
	}

	public static Button createButton(String caption, int width, int height) {
		return new Button(caption);
	}

	public static FormContainer createContainer() {
		return new FormContainer();
	}

	public static Menu createMenu() {
		return new Menu();
	}
}
