/*
 * Holds the signed-in login in one static field, empty until setLogin runs.
 */
package unnamed;

/** The signed-in player. */
public final class UserAccount {

	private static String login = "";

	public static String getLogin() {
		return login;
	}

	static void setLogin(String name) {
		login = name;
	}
}
