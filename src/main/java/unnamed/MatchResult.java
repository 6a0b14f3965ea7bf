package unnamed;

/** The two players of a finished game: the winner first, the loser second. */
public final class MatchResult {

	private final Object first;
	private final Object second;

	public MatchResult(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object first() {
		return first;
	}

	public Object second() {
		return second;
	}
}
