package unnamed;

/** Makes the parts of screens. */
public final class ScreenManager {

	private static int softKey;

	/** The soft keys of the screen made next. */
	public static void setDefaultSoftKey(int code) {
		softKey = code;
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
