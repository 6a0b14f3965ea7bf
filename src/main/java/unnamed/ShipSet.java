package unnamed;

/** The ship set of a saved game, kept as it was read. */
final class ShipSet {

	byte[] bytes;

	final void load(byte[] data) {
		bytes = data;
	}
}
