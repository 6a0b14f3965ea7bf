package unnamed;

/**
 * A player of GameState: the place number at the table, the name and the move turn.
 */
public final class CardSet {

	public int placeNumber;
	public String name;
	public boolean myTurn;

	public CardSet(int placeNumber, String name) {
		this.placeNumber = placeNumber;
		this.name = name;
	}

	/** The place number. */
	public int getId() {
		return placeNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMoveTurn() {
		return myTurn;
	}

	public void setMoveTurn(boolean myTurn) {
		this.myTurn = myTurn;
	}
}
