package unnamed;

/** The game this client plays. */
public final class BaseGame {

	public static String getKey() {
		return "_bs";
	}
}
