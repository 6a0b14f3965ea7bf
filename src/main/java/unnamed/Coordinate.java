package unnamed;

/**
 * A cell of the board: column x, row y.
 */
public final class Coordinate {

	public int x;
	public int y;

	public static Coordinate create(int x, int y) {
		Coordinate c = new Coordinate();
		c.x = x;
		c.y = y;
		return c;
	}
}
