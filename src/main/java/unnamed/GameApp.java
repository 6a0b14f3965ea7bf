package unnamed;

import java.util.Vector;

/**
 * The table session: the table, its seats, the local player's place, the game's parameters and
 * results, and the server events that the network thread queues for the canvas to handle.
 */
public abstract class GameApp {

	/** Server events (GameEvent.eventType) besides the named responses -1 to -8. */
	public static final int EVENT_TABLE = 1;
	public static final int EVENT_PARTY_START = 2;
	public static final int EVENT_MOVE = 3;
	public static final int EVENT_GAME_OVER = 4;
	public static final int EVENT_NEW_GAME = 5;
	public static final int EVENT_MESSAGE = 7;
	public static final int EVENT_SITDOWN = -1;
	public static final int EVENT_STANDUP = -2;

	public BaseCanvas canvas;
	public Hub hub = new Hub();
	public int myPlace = -1;
	public int mySeat = -1;
	public int sitState = 1;
	public GameParams params;
	public long partyTime;
	public Player[] players;
	public Vector seats = new Vector();
	public long timeLimit;
	public TableInfo tableInfo = new TableInfo();
	public int maxPlayers;
	public long partyId = -1L;
	public String limitLabel = "";
	public String currency = "";
	public boolean hasPendingEvent;
	private final Vector events = new Vector();

	protected GameApp(int places, GameParams params) {
		this.params = params;
		this.maxPlayers = places;
		for (int i = 1; i <= places; i++) {
			seats.addElement(new Seat(i));
		}
		tableInfo.tableId = new Integer(params.id);
		tableInfo.tableNumber = params.table;
		tableInfo.tableName = params.name;
		takeTable(params);
	}

	public static void log(String message) {
		DeviceInfo.platform().print(message);
	}

	public static void logError(String message) {
		DeviceInfo.platform().error(message);
	}

	public abstract void handlePartyStart(GameEvent event);

	public abstract void startParty();

	public abstract void handleMove(byte[] payload, int playerNumber) throws ParseException;

	public abstract void onSitDown(Seat entry);

	public abstract void onPlayerReady(Seat entry);

	public abstract void onTurnStart();

	public abstract void onGameOver(Player[] results);

	public abstract void onNewGame(Player[] results);

	public abstract boolean isReady();

	/**
	 * Takes the table's owner and settings, and fills the seats with the players on its places;
	 * the local player's is mySeat.
	 */
	private void takeTable(GameParams table) {
		SeatInfo[] slots = table.slots;
		tableInfo.owner = table.owner;
		tableInfo.config = table.config;
		params.slots = slots;
		tableInfo.seats = slots;
		for (int i = 0; i < slots.length; i++) {
			Seat seat = getSeat(slots[i].placeNumber.intValue());
			if (seat != null) {
				seat.setNickname(slots[i].player == null ? "" : slots[i].player.name);
				seat.ready = !seat.isEmpty();
				if (seat.nickname.equals(UserAccount.getLogin()) && mySeat == -1) {
					mySeat = seat.seatIndex;
					sitState = 3;
				}
			}
		}
		if (mySeat == -1) {
			myPlace = findPlace();
		}
	}

	/** The player on a place of the table: name null when it is free. */
	private void setSlot(int place, String name) {
		for (int i = 0; i < params.slots.length; i++) {
			if (params.slots[i].placeNumber.intValue() == place) {
				params.slots[i].player = null;
				if (name != null) {
					params.slots[i].player = new GameParams();
					params.slots[i].player.name = name;
				}
			}
		}
	}

	/** Taken by the network thread; the canvas handles the events in its own loop. */
	public final void postEvent(GameEvent event) {
		synchronized (events) {
			events.addElement(event);
			hasPendingEvent = true;
		}
	}

	public final GameEvent pollEvent() {
		synchronized (events) {
			if (events.isEmpty()) {
				hasPendingEvent = false;
				return null;
			}
			GameEvent event = (GameEvent) events.elementAt(0);
			events.removeElementAt(0);
			hasPendingEvent = !events.isEmpty();
			return event;
		}
	}

	/** Hands a server event to the game's handler for it. */
	public final void handleEvent(GameEvent event) {
		log("handleEvent: " + event);
		try {
			switch (event.eventType) {
			case EVENT_TABLE:
				takeTable(event.player);
				onTurnStart();
				canvas.refreshScreen();
				break;
			case EVENT_SITDOWN: {
				Seat seat = getSeat(event.placeNumber.intValue());
				seat.setNickname(event.text);
				seat.setReady();
				setSlot(seat.seatIndex, event.text);
				if (event.text.equals(UserAccount.getLogin())) {
					onSitDown(seat);
				} else {
					onPlayerReady(seat);
				}
				canvas.refreshScreen();
				break;
			}
			case EVENT_STANDUP: {
				Seat seat = getSeat(event.placeNumber.intValue());
				seat.setNickname("");
				seat.clearReady();
				setSlot(seat.seatIndex, null);
				if (seat.seatIndex == mySeat) {
					mySeat = -1;
					sitState = 1;
					myPlace = findPlace();
				}
				onTurnStart();
				canvas.refreshScreen();
				break;
			}
			case EVENT_PARTY_START:
				partyId = event.tableId == null ? partyId : event.tableId.longValue();
				handlePartyStart(event);
				startParty();
				break;
			case EVENT_MOVE:
				handleMove(event.payload, event.placeNumber.intValue());
				break;
			case EVENT_GAME_OVER:
				onGameOver(event.cardList);
				break;
			case EVENT_NEW_GAME:
				onNewGame(event.cardList);
				break;
			case EVENT_MESSAGE:
				canvas.showStatus(event.text);
				break;
			default:
				logError("Unhandled event " + event);
			}
		} catch (ParseException e) {
			logError("Bad move from the server: " + e);
		}
	}

	/** Whether the local user plays at this table, rather than watching it. */
	public final boolean isMyTurn() {
		return mySeat > 0;
	}

	public final boolean canShowResults() {
		return canvas != null;
	}

	public final void setInputLocked(boolean locked) {
		canvas.inputLocked = locked;
	}

	/** Leaves the table: the server is told, and the games list comes back. */
	public final void leaveGame(boolean notify) {
		if (notify) {
			Connection.request(Connection.LEAVE, tableInfo.tableId, null, null, null);
		}
		GameSession.leave(this);
	}

	public final boolean hasTimers() {
		return partyTime > 0;
	}

	public final Seat getSeat(int seatNumber) {
		for (int i = 0; i < seats.size(); i++) {
			Seat seat = (Seat) seats.elementAt(i);
			if (seat.seatIndex == seatNumber) {
				return seat;
			}
		}
		return null;
	}

	/** The index in seats of the first free seat, or -1. */
	public final int findPlace() {
		for (int i = 0; i < seats.size(); i++) {
			if (((Seat) seats.elementAt(i)).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/** 0 when seated (no seating menu); otherwise sitState: 1 seating, 2 no free place. */
	public final int menuState() {
		return mySeat != -1 ? 0 : sitState;
	}

	public void onResume() {
		canvas.refreshScreen();
	}

	public void reload(GameParams gameParams) {
		params = gameParams;
	}

	public final boolean isOnline() {
		return Connection.isOpen();
	}

	public final boolean isGameRunning() {
		return isReady();
	}

	public final boolean isPlaying() {
		return isReady();
	}

	public final boolean isConvertible() {
		return tableInfo.config.convertible;
	}

	public final int getConvertMode() {
		return tableInfo.config.convertMode;
	}

	public final void requestBuyIn() {
		TableRequests.send(new Integer(2), tableInfo.config);
	}

	public final void pause() {
		setInputLocked(true);
	}

	public final long prevPartyId() {
		return -1L;
	}

	/** The rating and its change of a player in the last results, or null. */
	public final int[] rating(CardSet player) {
		Player row = resultOf(player);
		return row == null || row.rating == 0 ? null : new int[] { row.rating, row.ratingChange };
	}

	/** The winnings and the rake of a player in the last results. */
	public final int[] winnings(CardSet player) {
		Player row = resultOf(player);
		return row == null ? new int[2] : new int[] { row.win, row.rake };
	}

	private Player resultOf(CardSet player) {
		for (int i = 0; players != null && i < players.length; i++) {
			if (players[i].nickname.equals(player.getName())) {
				return players[i];
			}
		}
		return null;
	}
}
