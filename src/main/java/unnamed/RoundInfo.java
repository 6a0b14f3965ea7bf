package unnamed;

/** A round of a party: its number. */
public final class RoundInfo {

	public int number;
}
