package unnamed;

import java.io.IOException;

/**
 * A message that does not follow the protocol.
 */
public final class ParseException extends IOException {

	public ParseException(String message) {
		super(message);
	}

	public static ParseException create() {
		return new ParseException("Protocol message is malformed");
	}
}
