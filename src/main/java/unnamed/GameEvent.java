/*
 * Carries the data of one game event in public fields and formats a short text description of it.
 */
package unnamed;

//-----------------------------------------------------------------------------
public final class GameEvent {


	//-------------------------------------------------------------------------
	public int eventType;
	public Integer tableId;
	public String message;
	public TableInfo tableInfo;
	public GameParams player;
	public Integer placeNumber;
	public GameInfo gameState;
	public Player[] cardList;
	public byte[] payload;
	public Integer seatNumber;
	public String text;
	public int timerType;
	public Long timestamp;
	public GameParams[] players;
	public RoundInfo roundInfo;
	public GameInfo[] games;
	public boolean isOut;
	public boolean isActive;
	public Long deadline;
	public Integer amount;
	public Boolean flag;
	public GameResult result;
	public String tableName;

	//-------------------------------------------------------------------------
	public final String toString() {
		StringBuffer sb = new StringBuffer("GameEvent: ");

		String evt;

		// Only the codes -1 to -8 have names; any other type is printed as its number. For
		// example, eventType -4 with placeNumber 3 gives "GameEvent: TABLES_LIST_RESPONSE
		// PlaceNumber = 3".
		switch (this.eventType) {
		case -4:
			evt = "TABLES_LIST_RESPONSE";
			break;
		case -5:
			evt = "CREATE_TABLE_RESPONSE";
			break;
		case -6:
			evt = "SPECTATOR_READY_RESPONSE";
			break;
		case -7:
			evt = "PLAYED_GAME_LIST_RESPONSE";
			break;
        case -8:
            evt = "COME_UP_SPECTATOR_RESPONSE";
            break;
		case -3:
			evt = "LEAVE_SPECTATOR_RESPONSE";
			break;
		case -2:
			evt = "STANDUP_SPECTATOR_RESPONSE";
			break;
		case -1:
			evt = "SITDOWN_SPECTATOR_RESPONSE";
			break;
		default:
			evt = "Event type: " + this.eventType;
		}

		sb.append(evt);
		// The place number is the only field added, and only when it is set.
		if (this.placeNumber != null) {
			sb.append("  PlaceNumber = " + this.placeNumber);
		}
		return sb.toString();
	}

} // End of GameEvent class
