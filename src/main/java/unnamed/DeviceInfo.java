package unnamed;

/** What the phone offers. */
public final class DeviceInfo {

	private static final Logger LOGGER = new Logger();

	/** The log the rules engine writes through. */
	public static Logger platform() {
		return LOGGER;
	}

	public static boolean hasPointerEvents() {
		return GameSession.hasPointerEvents();
	}

	public static boolean hasNetwork() {
		return Connection.isOpen();
	}

	/** A screen narrower than the board's 352 pixels. */
	public static boolean isCompact() {
		return false;
	}
}
