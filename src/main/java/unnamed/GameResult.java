package unnamed;

/** The result rows of a finished game. */
public final class GameResult {

	public Player[] rows;
}
