package unnamed;

/**
 * The log through which the rules engine and the client write: lines go to the console.
 */
public class Logger {

	public void print(String message) {
		System.out.println(message);
	}

	public void debug(String message) {
		System.out.println("DEBUG: " + message);
	}

	public void error(String message) {
		System.err.println("ERROR: " + message);
	}
}
