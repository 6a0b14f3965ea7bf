/*
 * Runs one two-seat battleship-style table: it builds or restores a GameState through a GameLogic
 * rule set, decodes incoming move messages into state codes, board animations and menu changes,
 * and encodes outgoing moves in the same tag layout. Seat, party and game-over callbacks adjust
 * the seats, the phase field and the menus. onStateChanged hands the move turn to the other player
 * after a miss. The constructor runs either initGame or loadGameState, so later handlers can rely
 * on gameState and ruleSet being set.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Registered as the game state's listener by loadGameState, so state changes made by the move
 * handlers come back through onStateChanged and onUserStateChanged.
 */
public final class BattleGameLogic extends GameApp
		implements GameListener {
	/**
	 * True only when the table was built from a saved game; onSitDown then redraws the menu at
	 * once.
	 */
	private boolean loaded;
	/**
	 * Read only on devices with pointer events; elsewhere it stays false.
	 */
	public boolean confirmMove;
	/**
	 * When set, the empty cells around a sunk ship are flagged automatically after each sinking.
	 */
	public boolean surroundSunkShips;
	/**
	 * 1 while the table is still being filled, which makes updateMenu show the sit and leave
	 * items; set to -1 once a party starts or a saved game is loaded, and back to 1 after a new
	 * game or a game without a match.
	 */
	private int phase;
	int turnCount = 0;
	int moveCount = 0;
	long enemyFieldTime;
	long startTime;
	public GameLogic ruleSet;
	public GameState gameState = null; // current game state
	CardSet currentPlayer;
	public MatchSave lastMatch;
	/**
	 * One-byte array from buildBsType, or null; passed to createState each time a fresh state is
	 * built.
	 */
	private Object boardStateBytes = null;
	/**
	 * Winner first and loser second, filled by onGameOver and read back when the match score is
	 * worked out.
	 */
	MatchResult playerPair;
	/**
	 * Created once and handed to every GameLogic the class builds, so each rebuilt rule set shares
	 * it.
	 */
	private RandomSource shipGrid;

	public BattleGameLogic(int gameType, GameParams gameParams,
			GameInfo savedGame) {
		// Two players; the phase and max player count are set before any state is built.
		super(2, gameParams);
		this.moveCount = 0;
		this.shipGrid = new RandomSource();
		this.phase = 1;
		this.maxPlayers = 2;
		// Must be computed before initGame, which passes it to createState.
		this.boardStateBytes = buildBsType(gameParams);
		this.loaded = false;
		// No saved game means a fresh state; otherwise the saved bytes are parsed and a failure is
		// only logged, leaving gameState as it was.
		if (savedGame == null) {
			this.initGame();
		} else {
			this.loaded = true;
			try {
				this.loadGameState(savedGame);
			} catch (IOException e) {
				e.printStackTrace();
				logError("MidletGameLogic: Can't load game state!");
			}
		}

		// Both flags are read after the state is set up, so they do not depend on which path built
		// it.
		this.confirmMove = DeviceInfo.hasPointerEvents()
				? Alerts.getFlag(Alerts.SETTINGS, "1.0.0", "confirmmove",
						true, false)
				: false;
		this.surroundSunkShips = Alerts.getFlag(Alerts.SETTINGS, "1.0.0",
				"surrships", true, false);
	}

	/**
	 * Replaces both the rule set and the state, dropping boards, players and state codes from any
	 * earlier game.
	 */
	private void initGame() {
		this.ruleSet = new GameLogic(DeviceInfo.platform(), this.shipGrid);
		this.gameState = (GameState) this.ruleSet
				.createState(this.boardStateBytes);
	}

	/**
	 * Looks up the game type's "bstype" entry and wraps it in a single byte, for example type 2
	 * gives {2}; with no entry the result is null.
	 */
	private static Object buildBsType(GameParams gameParams) {
		Object bsType = null;
		Integer type;
		if ((type = (Integer) GameTypes.lookup(gameParams.typeCode, "bstype")) != null) {
			byte[] bytes = new byte[1];
			bytes[0] = (byte) type.intValue();
			bsType = bytes;
		}

		return bsType;
	}

	/**
	 * handle game start
	 * Loads the game state sent with the party start, creates the board
	 * renderer and marks the game as running
	 * @param event party start event
	 */
	public final void handlePartyStart(GameEvent event) {
		// Leaves the pre-game menu phase before loading, so updateMenu follows the in-game branch
		// even if loading fails.
		this.phase = -1;
		try {
			this.loadGameState(event.gameState);
			ShipBoardCanvas board = (ShipBoardCanvas) super.canvas;
			Object none = null;
			board.createBoardRenderer();
			// isReady returns this flag, so the table reports ready only once loading and renderer
			// creation have both succeeded.
			this.gameState.setFinished(true);
		} catch (Exception e) {
			String message;
			logError(message = new StringBuffer().append("Error handling party start: ")
					.append(e.toString()).toString());
			super.canvas.showStatus(message);
			e.printStackTrace();
		}

	}

	/**
	 * Starts every seat's turn timer from partyTime and clears its status text, then lets
	 * GameLogic prepare the state before the board is activated.
	 */
	public final void startParty() {
		log(
				new StringBuffer().append("startParty - set partyTime to ")
						.append(super.partyTime).toString());

		for (int index = 0; index < super.seats.size(); ++index) {
			Seat entry;
			(entry = (Seat) super.seats.elementAt(index))
					.startTurnTimer(super.partyTime);
			entry.statusText = null;
		}

		try {
			// On failure the error is only logged and the previous state is kept, so the canvas is
			// still activated.
			this.gameState = (GameState) GameLogic
					.prepareState(this.gameState);
		} catch (Exception e) {
			Throwable error = e;
			e.printStackTrace();
			logError(new StringBuffer()
					.append("startParty(): Error while party starting: ")
					.append(error.toString()).toString());
		}

		((ShipBoardCanvas) super.canvas).activate();
		this.updateMenu();
	}

	/**
	 * handle a move message,
	 * decodes the message, advances the game state and updates the
	 * board display
	 * @param payload encoded move
	 * @param playerNumber sender identification
	 */
	public final void handleMove(byte[] payload, int playerNumber)
			throws ParseException {
		ShipBoardCanvas board = (ShipBoardCanvas) super.canvas;
		GameMessage move = new GameMessage();
		boolean hasType = false;

		// The payload is tag-encoded: each tag's upper bits (tag >>> 3) give the field number, 1
		// holds the move type and 2 the data bytes; a tag of 0 ends the loop, and unknown fields
		// are skipped.
		ProtoReader reader = ProtoReader.create(payload);
		for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
			int field;
			if ((field = tag
					>>> 3) == 1) {
				move.type = reader.readEnum();
				hasType = true;
			} else if (field == 2) {
				move.data = reader.readBytes();
			} else {
				reader.skipField(tag);
			}
		}

		// The type is required, but data may be absent; each case checks the data length it needs.
		if (!hasType) {
			throw ParseException.create();
		} else {
			log(new StringBuffer().append("handle move for player #")
					.append(playerNumber).append(" type = ").append(move.type)
					.toString());
			switch (move.type) {
			// Type 2 hands the turn over: data[0] must be 0 or 1, and that player gets the turn
			// while 1 - index loses it, for example 1 turns player 1 on and player 0 off.
			case 2: {
				if (this.isMyTurn()) {
					board.clearMenu();
				}

				if (move.data == null || move.data.length < 1
						|| move.data[0] < 0 || move.data[0] > 1) {
					throw ParseException.create();
				}

				byte playerIndex = move.data[0];
				CardSet player;
				(player = this.gameState
						.getPlayer(playerIndex)).setMoveTurn(true);
				this.gameState.getPlayer(1 - playerIndex)
						.setMoveTurn(false);
				log(new StringBuffer().append("MOVE_RIGHT: playerIndex = ")
						.append(playerIndex).toString());
				log(new StringBuffer().append("MOVE_RIGHT: playerName = ")
						.append(player.getName()).toString());
				// The player on turn aims at the enemy field; everyone else watches their own
				// field.
				if (player.getId() == super.mySeat) {
					this.gameState.selectEnemyField();
					this.gameState.setState(23);
					this.gameState.setStateData(12);
				} else {
					this.gameState.selectPlayerField();
					this.gameState.setState(3);
					this.gameState.setStateData(0);
				}

				board.invalidateBoardArea();
				board.invalidateCornerButtons();
				board.invalidateSideLabels();
				board.invalidateBottomButtons();
				break;
			}
			// Type 3 is a shot at this player's own field, with at least two data bytes for the x
			// and y cell.
			case 3: {
				if (move.data == null || move.data.length < 2) {
					throw ParseException.create();
				}

				this.gameState.selectPlayerField();
				GameMessage request;
				(request = new GameMessage()).type = move.type;
				request.data = move.data;
				// The rule set applies the shot and answers 0 for a miss, 1 for a hit and 2 for a
				// sinking; any other answer changes nothing.
				switch (((GameMessage) this.ruleSet
						.processMove(this.gameState,
								this.gameState.findPlayer(playerNumber),
								request)).response) {
				case 0: {
					super.hub.onMiss(this);
					this.gameState.setState(27);
					this.gameState.setStateData(0);
					break;
				}
				case 1: {
					super.hub.onHit(this);
					this.gameState.setState(28);
					this.gameState.setStateData(0);
					break;
				}
				case 2: {
					ShipPiece ship;
					// The sunk ship is looked up by the screen position of the shot cell, so a
					// shot that maps to no ship is only logged.
					if ((ship = board.boardRenderer.findShipAt(
							this.gameState.getCurrentField(),
							ShipBoardCanvas.cellToScreenX(request.data[0]) + 15,
							ShipBoardCanvas.cellToScreenY(request.data[1]) + 15)) != null) {
						ship.state = 2;
						board.animateSunk(ship.area);
					} else {
						logError(new StringBuffer()
								.append("Could not get wrecked ship at ")
								.append(request.data[0]).append(", ")
								.append(request.data[1]).toString());
					}

					super.hub.onHit(this);
					// sinkShip's boolean picks between states 30 and 29.
					if (this.gameState.getPlayerField().sinkShip()) {
						this.gameState.setState(30);
						this.gameState.setStateData(13);
					} else {
						this.gameState.setState(29);
						this.gameState.setStateData(0);
					}

					if (this.surroundSunkShips) {
						this.markSunkCells(this.gameState.getPlayerField());
					}
					break;
				}

				default:
					break;
				}

				break;
			}
			// Type 4 is the answer to a shot; a watcher switches to the field of the shooting
			// player: the enemy field when the shooter has index 0, otherwise the player field.
			case 4: {
				if (!this.isMyTurn()) {
					if (this.gameState.indexOfPlayer(
							this.gameState.findPlayer(playerNumber)) == 0) {
						log("setCurrentEnemyField");
						this.gameState.selectEnemyField();
					} else {
						log("setCurrentPlayerField");
						this.gameState.selectPlayerField();
					}

					((ShipBoardCanvas) super.canvas).invalidateBoardArea();
					((ShipBoardCanvas) super.canvas).invalidateCornerButtons();
				}

				board.resetCursor();
				GameMessage request;
				(request = new GameMessage()).type = move.type;
				request.data = move.data;
				// Sends this player's seat along with the move, unlike the type 3 request.
				request.retry = super.mySeat;
				GameMessage result;
				switch ((result = (GameMessage) this.ruleSet
						.processMove(this.gameState,
								this.gameState.findPlayer(playerNumber),
								request)).response) {
				case 0: {
					super.hub.onMiss(this);
					// The miss states 24 and 27 are the ones onStateChanged hands the turn over on
					// when they are left.
					this.gameState.setState(24);
					this.gameState.setStateData(0);
					break;
				}
				case 1: {
					super.hub.onHit(this);
					this.gameState.setState(25);
					this.gameState.setStateData(0);
					break;
				}
				case 2: {
					super.hub.onHit(this);
					board.boardRenderer.setShipsForField(this.gameState.getCurrentField(),
							ShipBoardCanvas.cursorImage);
					if (this.gameState.getCurrentField().sinkShip()) {
						this.gameState.setStateData(14);
					} else {
						this.gameState.setStateData(0);
					}

					if (this.surroundSunkShips) {
						// revealShips flags around sunk ships on both fields, not only the current
						// one.
						this.revealShips();
					}

					this.gameState.setState(26);
					log(new StringBuffer().append("enemy: ")
							.append(this.enemyScore()).toString());
					log(new StringBuffer().append("player: ")
							.append(this.playerScore()).toString());
					break;
				}
				default:
					logError(new StringBuffer()
							.append("Handle MOVE_RESULT, Wrong move result: ")
							.append(result.response).toString());
				}
				break;
			}
			case 5:
				break;
			// Type 6 carries the opponent's field: the seat is marked not ready, its nickname is
			// shown, and the field is loaded from the data and made current.
			case 6: {
				String nickname = "";
				Seat entry;
				if ((entry = this.getSeat(playerNumber)) != null) {
					entry.ready = false;
					nickname = entry.nickname;
				}

				board.showMessage("_bs",
						new StringBuffer().append(nickname)
								.append(" _showenemyfield").toString(),
						-1, 5000);
				this.enemyFieldTime = 0L;
				this.gameState.setState(31);
				log("handleMove() SHOW_ENEMY_FIELD");
				this.gameState.getEnemyField().loadFromBytes(move.data, false);
				this.gameState.selectEnemyField();
				board.boardRenderer.setShipsForField(this.gameState
						.getEnemyField(), ShipBoardCanvas.cursorImage);
				board.invalidateBoardArea();
				board.invalidateCornerButtons();
				// Unlocks input so the player can act while the revealed field is shown.
				this.setInputLocked(false);
				break;
			}
			default:
			}
		}
	}

	/**
	 * Returns the last array element as text, or "0" for an empty array.
	 */
	static String lastElementString(int[] values) {
		String text = "0";
		if (values.length > 0) {
			text = new StringBuffer().append("")
					.append(values[values.length - 1]).toString();
		}

		return text;
	}

	/**
	 * Does nothing when results cannot be shown; without stored players the reason falls back to
	 * "ordinary".
	 */
	private void showRoster(Player[] results) {
		if (!this.canShowResults()) {
			return;
		}

		this.setInputLocked(false);
		String reason = super.players != null
				? super.players[0].reason : "ordinary";
		ScreenRegistry.show(new GameOverScreen(352, 392, this, reason, results),
				super.canvas);
		ScreenRegistry.showById(258, false, 8, true);
	}

	public final void showMenu(int slot) {
		ScreenRegistry.show(
				new SaveSlotsScreen(slot, this), super.canvas);
		ScreenRegistry.showById(259, false, 8, true);
	}

	/**
	 * False whenever either the player or the state is missing; otherwise it is the player's
	 * move-turn flag.
	 */
	final boolean isPlayerReady() {
		return this.currentPlayer != null && this.gameState != null
				? this.currentPlayer.isMoveTurn()
				: false;
	}

	/**
	 * handle game state changes
	 * @param oldState previous game state
	 * @param newState new game state
	 */
	public final void onStateChanged(int oldState, int newState) {
		log(new StringBuffer()
				.append("======> GameLogic.onStateChanged(").append(oldState)
				.append(", ").append(newState).append(")").toString());
		// The first switch reacts to the state being entered and the second to the state being
		// left.
		switch (newState) {
		case 3: {
			if (!((ShipBoardCanvas) super.canvas).cursor.visible) {
				((ShipBoardCanvas) super.canvas).cursor.hideCursor();
			}
			break;
		}
		// Shows the cursor only when the enemy field is shown and this player holds the turn.
		case 21:
		case 23:
			if (((ShipBoardCanvas) super.canvas).cursor.visible && this.gameState
					.isEnemyFieldCurrent() && this.isPlayerReady()) {
				((ShipBoardCanvas) super.canvas).cursor.show();
			}
			break;
		default:
		}
		switch (oldState) {
		// Leaving either miss state flips both players' move-turn flags, so the turn passes
		// exactly once per miss.
		case 24:
		case 27:
			for (int index = 0; index < 2; ++index) {
				CardSet player;
				if ((player = this.gameState.getPlayer(index)) != null) {
					player.setMoveTurn(!player.isMoveTurn());
				} else {
					logError(
							new StringBuffer().append("Player with index ")
									.append(index).append(
											" is null when try change myMove property!")
									.toString());
				}
			}

			((ShipBoardCanvas) super.canvas).invalidateSideLabels();
			((ShipBoardCanvas) super.canvas).invalidateBottomButtons();
			break;
		default:
		}
	}

	public final void onResume() {
		super.onResume();
		if (super.myPlace != -1) {
			this.updateMenu();
		}

	}

	public final void onPlayerReady(Seat entry) {
		entry.setSpectatorStatus(1);
		// Only a player waiting to sit looks for a free place; with none found the sit state
		// becomes 2.
		if (super.sitState == 1 && super.myPlace != -1) {
			super.myPlace = this.findPlace();
			if (super.myPlace == -1) {
				super.sitState = 2;
			}

			this.updateMenu();
		}

	}

	public final void onTurnStart() {
		if (super.mySeat == -1) {
			this.updateMenu();
		}

	}

	/**
	 * Clears the menu first, so a branch that returns or adds nothing leaves the player with no
	 * items.
	 */
	final void updateMenu() {
		super.canvas.clearMenu();
		BaseCanvas menuCanvas = super.canvas;
		switch (this.phase) {
		case 1:
			// Before the party starts, menu states 1 and 2 both offer sitting (command 1000, key
			// '1') and leaving the table (command 10, key '3').
			switch (this.menuState()) {
			case 0:
				menuCanvas.showEmptyMenu();
				break;
			case 1:
			case 2: {
				Object[] items = new Object[2];
				items[0] = BaseCanvas.menuItem("1.", "_sit");
				items[1] = BaseCanvas.menuItem("3.", "_leavetable");
				menuCanvas.showMenu(items, new int[]{1000, 10},
						new int[]{'1', '3'}, true);
				break;
			}
			default:
			}
			break;
		default:
			// A player without the turn gets no menu; a spectator (mySeat -1) gets the empty menu
			// explicitly.
			if (!this.isPlayerReady()) {
				if (super.mySeat == -1) {
					super.canvas.showEmptyMenu();
				}
				break;
			}

			switch (this.gameState.getState()) {
			// State 21 offers random placement and finishing placement, with rotation added only
			// while the state data is 11.
			case 21: {
				GameTypeCode typeCode = super.params.typeCode;
				String optionName = "manualcollocate";
				Boolean manualPlacement;
				// manualPlacement stays null when the option is missing or has another kind than
				// 4; only a found kind-4 value is used.
				findOption: {
					if (typeCode.options != null) {
						for (int index = 0; index < typeCode.options.length; ++index) {
							if (typeCode.options[index].name.equals(optionName)) {
								if (typeCode.options[index].kind == 4) {
									manualPlacement = typeCode.options[index].value.flag;
									break findOption;
								}
								break;
							}
						}
					}

					manualPlacement = null;
				}

				// manual placement switched off: no placement menu
				if (manualPlacement != null && !manualPlacement.booleanValue()) {
					return;
				}

				int count;
				// Example: with state data 11 the arrays have three slots and key '3' maps to
				// command 1320; otherwise two slots.
				Object[] items = new Object[count = this.gameState.getStateData() == 11
						? 3 : 2];
				int[] commands = new int[count];
				int[] keys = new int[count];
				items[0] = BaseCanvas.menuItem("1.", "_rnd");
				commands[0] = 1300;
				keys[0] = '1';
				items[1] = BaseCanvas.menuItem("2.", "_collcompl");
				commands[1] = 1310;
				keys[1] = '2';
				if (this.gameState.getStateData() == 11) {
					items[2] = BaseCanvas.menuItem("3.", "_rotate");
					commands[2] = 1320;
					keys[2] = '3';
				}

				menuCanvas.showMenu(items, commands, keys, true);
				break;
			}
			default:
			}
			break;
		}

	}

	public final void onSitDown(Seat entry) {
		log(new StringBuffer().append("I'am sit down ").append(entry.nickname)
				.append(" on place #").append(entry.seatIndex).toString());
		super.mySeat = entry.seatIndex;
		super.sitState = 3;
		// A seat with no matching player in the state becomes a spectator.
		this.currentPlayer = this.gameState.findPlayer(super.mySeat);
		log(new StringBuffer().append("player = ").append(this.currentPlayer).toString());
		if (this.currentPlayer == null) {
			entry.setSpectatorStatus(1);
		} else {
			if (this.loaded) {
				this.updateMenu();
			}

			// With a loaded game the cursor comes back only if this player has the turn and the
			// enemy field or placement state 21 is current.
			if (this.gameState.isFinished()) {
				if (this.isPlayerReady() && (this.gameState
						.isEnemyFieldCurrent() || this.gameState
						.getState() == 21)) {
					((ShipBoardCanvas) super.canvas).cursor.show();
				}

				entry.setSpectatorStatus(2);
			}

		}
	}

	/**
	 * Ends one game: finds the winner, stops every seat's timer, shows the result, then either
	 * shows the interim match score or resets the table.
	 */
	public final void onGameOver(Player[] results) {
		super.players = results;
		String winnerName = "";

		// Takes the first result marked "win"; if there is none the name stays empty.
		for (int index = 0; index < results.length; ++index) {
			if (results[index].result.equals("win")) {
				winnerName = results[index].nickname;
				break;
			}
		}

		CardSet winner;
		CardSet loser;
		// The winner is matched by name against player 0; any other name, including the empty one,
		// makes player 1 the winner.
		if (this.gameState.getPlayer(0).getName().equals(winnerName)) {
			winner = this.gameState.getPlayer(0);
			loser = this.gameState.getPlayer(1);
		} else {
			winner = this.gameState.getPlayer(1);
			loser = this.gameState.getPlayer(0);
		}

		this.playerPair = new MatchResult(winner, loser);

		for (int index = 0; index < super.seats.size(); ++index) {
			Seat entry;
			(entry = (Seat) super.seats.elementAt(index))
					.setSpectatorStatus(1);
			entry.startTurnTimer(0L);
		}

		if (results[0].reason.equals("timeout")) {
			for (int index = 0; index < results.length; ++index) {
				if (results[index].result.equals("loose")) {
					super.canvas.showStatus(Localizer.get(new StringBuffer().append("_timeexp ")
							.append(results[index].nickname).toString()));
					break;
				}
			}

			super.canvas.showStatus(new StringBuffer().append(winnerName)
					.append(Localizer.get(" _won!")).toString());
		} else if (results[0].reason.equals("giveup")) {
			super.canvas.showStatus(new StringBuffer().append(loser.getName())
					.append(Localizer.get(" _capit!")).toString());
		} else {
			super.canvas.showStatus(new StringBuffer().append(winnerName).append(Localizer.get(" _won!"))
					.toString());
		}

		if (this.lastMatch != null) {
			// whether this game decides the match
			boolean matchOver;
			// The match ends when the winner's last recorded score plus this win reaches the
			// target, for example scores {1, 2} with target 3 gives 3 and ends it.
			if (this.lastMatch != null) {
				int winsA = 0;
				int winsB = 0;
				if (this.lastMatch.firstScores.length > 0) {
					winsA = this.lastMatch.firstScores[this.lastMatch.firstScores.length
							- 1];
				}

				if (this.lastMatch.secondScores.length > 0) {
					winsB = this.lastMatch.secondScores[this.lastMatch.secondScores.length
							- 1];
				}

				int winnerWins;
				if (((CardSet) this.playerPair.first()).getId() == this.lastMatch.firstPlayerId.intValue()) {
					winnerWins = winsA + 1;
				} else {
					winnerWins = winsB + 1;
				}

				matchOver = winnerWins >= this.lastMatch.target.intValue();
			} else {
				matchOver = false;
			}

			// An undecided match shows the running score and returns early, keeping the current
			// state for the next game instead of rebuilding it.
			if (!matchOver && this.canShowResults()) {
				BaseCanvas statusCanvas = super.canvas;
				StringBuffer buffer;
				(buffer = new StringBuffer())
						.append(new StringBuffer().append("_game ").append(this.lastMatch.title)
								.append(":\n").toString());
				CardSet gameWinner = (CardSet) this.playerPair.first();
				CardSet gameLoser = (CardSet) this.playerPair.second();
				int winsA = 0;
				int winsB = 0;
				if (this.lastMatch.firstScores.length > 0) {
					winsA = this.lastMatch.firstScores[this.lastMatch.firstScores.length
							- 1];
					winsB = this.lastMatch.secondScores[this.lastMatch.secondScores.length
							- 1];
				}

				buffer.append(new StringBuffer().append(gameWinner.getName())
						.append(" _won!").toString());
				// When the winner is the first player, winsA is moved to the second player's count
				// so the line still reads winner wins - loser wins, for example 2 and 1 becomes "3
				// - 1".
				int winnerWins;
				if (gameWinner.getId() == this.lastMatch.firstPlayerId.intValue()) {
					++winsA;
					winnerWins = winsA;
					winsA = winsB;
				} else {
					++winsB;
					winnerWins = winsB;
				}

				buffer.append("\n\n_commonmatchres:\n");
				buffer.append(
						new StringBuffer().append(gameWinner.getName()).append(" - ")
								.append(gameLoser.getName()).append("\n")
								.toString());
				buffer.append(new StringBuffer().append(winnerWins).append(" - ")
						.append(winsA).append("\n").toString());
				statusCanvas.showMessage("_bs", buffer.toString(), 1000, 5000);
				this.gameState.setFinished(false);
				((ShipBoardCanvas) super.canvas).boardReady = false;
				super.canvas.refreshScreen();
				return;
			}
		}

		// Without a match the roster is shown and the table returns to the pre-game phase with a
		// fresh state and empty seat cards.
		if (this.lastMatch == null) {
			this.showRoster((Player[]) null);
			this.initGame();
			super.players = null;
			this.phase = 1;

			for (int index = 0; index < super.seats.size(); ++index) {
				((Seat) super.seats.elementAt(index)).cards = null;
			}
		}

		this.gameState.setFinished(false);
		((ShipBoardCanvas) super.canvas).boardReady = false;
		super.canvas.refreshScreen();
	}

	/**
	 * Starts over unconditionally, also discarding the match record, so the next game counts as a
	 * single game.
	 */
	public final void onNewGame(Player[] results) {
		super.players = results;
		this.showRoster(results);
		this.initGame();
		this.lastMatch = null;
		this.phase = 1;

		for (int index = 0; index < super.seats.size(); ++index) {
			((Seat) super.seats.elementAt(index)).cards = null;
		}

		this.gameState.setFinished(false);
	}

	public final boolean isReady() {
		return this.gameState.isFinished();
	}

	/**
	 * Rebuilds the bstype byte and the state for the new parameters; an open screen 800 is rebuilt
	 * and closed so it does not show stale values.
	 */
	public final void reload(GameParams gameParams) {
		super.reload(gameParams);
		this.boardStateBytes = buildBsType(gameParams);
		this.initGame();
		GamePropsScreen editScreen;
		if ((editScreen = (GamePropsScreen) ScreenRegistry.find(800)) != null) {
			editScreen.build();
			editScreen.onBack();
		}

		super.canvas.refreshScreen();
	}

	public final Vector newEmptyList() {
		return new Vector();
	}

	public final String timestampString() {
		return new StringBuffer().append("")
				.append(Utils.formatTime(System.currentTimeMillis(), new StringBuffer()))
				.toString();
	}

	/**
	 * Restores a saved table from tagged fields 1 to 15; field 13 is read and dropped and field 15
	 * is skipped.
	 */
	private void loadGameState(GameInfo savedGame) throws ParseException {
		log(">>>>>> Load GameState.....");
		SaveData save = new SaveData();
		byte[] stateBytes = savedGame.stateBytes;
		ProtoReader reader = ProtoReader.create(stateBytes);

		for (int tag = reader.readTag(); tag != 0; tag = reader.readTag()) {
			int field;
			if ((field = tag
					>>> 3) == 1) {
				save.gameState = new Integer(reader.readInt32());
			} else if (field == 2) {
				save.userState = new Integer(reader.readInt32());
			} else if (field == 3) {
				save.battleType = new Integer(reader.readInt32());
			} else if (field == 4) {
				save.boardBytes = reader.readBytes();
			} else if (field == 5) {
				save.selectionX = new Integer(reader.readInt32());
			} else if (field == 6) {
				save.selectionY = new Integer(reader.readInt32());
			} else if (field == 7) {
				save.shipsLeft = new Integer(reader.readInt32());
			} else if (field == 8) {
				save.enemyBoardBytes = reader.readBytes();
			} else if (field == 9) {
				save.enemySelectionX = new Integer(reader.readInt32());
			} else if (field == 10) {
				save.enemySelectionY = new Integer(reader.readInt32());
			} else if (field == 11) {
				save.enemyShipsLeft = new Integer(reader.readInt32());
			} else if (field == 12) {
				save.enemyFieldReceived = new Boolean(reader.readBool());
			} else if (field == 13) {
				new Integer(reader.readInt32());
			} else if (field == 14) {
				save.shipSet = new ShipSet();
				save.shipSet.load(reader.readBytes());
			} else if (field == 15) {
				reader.skipField(tag);
			} else {
				reader.skipField(tag);
			}
		}

		if (savedGame.matchBytes != null) {
			this.lastMatch = new MatchSave();
			this.lastMatch.load(savedGame.matchBytes);
		}

		this.ruleSet = new GameLogic(DeviceInfo.platform(),
				this.shipGrid);
		this.gameState = new GameState(DeviceInfo.platform());
		// The Integer fields for state, state data, battle type and both shipsLeft values are
		// unboxed without a null check, so the save must contain fields 1, 2, 3, 7 and 11.
		this.gameState.setState(save.gameState.intValue());
		log(
				new StringBuffer().append("Load gameState: ")
						.append(this.gameState.getState())
						.toString());
		this.gameState.setStateData(save.userState.intValue());
		log(
				new StringBuffer().append("Load userState: ")
						.append(this.gameState.getStateData())
						.toString());
		// This value is what revealShips and markSunkCells compare with 1 to skip marking.
		this.gameState.setInitialByte(save.battleType.intValue());
		log(new StringBuffer()
				.append("Load BattleShip type: ")
				.append(this.gameState.getInitialByte()).toString());
		ShipBoard playerField;
		(playerField = new ShipBoard(1,
				this.ruleSet, this.gameState)).loadFromBytes(
						save.boardBytes, false);
		this.gameState.setPlayerField(playerField);
		// A selection is restored only when both of its coordinates were saved.
		if (save.selectionX != null
				&& save.selectionY != null) {
			playerField.selection = Coordinate
					.create(save.selectionX.intValue(), save.selectionY.intValue());
		}

		playerField.shipsLeft = save.shipsLeft.intValue();
		ShipBoard enemyField;
		(enemyField = new ShipBoard(1,
				this.ruleSet, this.gameState)).loadFromBytes(
						save.enemyBoardBytes, false);
		this.gameState.setEnemyField(enemyField);
		if (save.enemySelectionX != null
				&& save.enemySelectionY != null) {
			enemyField.selection = Coordinate
					.create(save.enemySelectionX.intValue(),
							save.enemySelectionY.intValue());
		}

		enemyField.shipsLeft = save.enemyShipsLeft.intValue();
		if (save.enemyFieldReceived != null) {
			this.gameState.setEnemyFieldReceived(
					save.enemyFieldReceived.booleanValue());
		}

		// State 23 is the one where handleMove shows the enemy field, so it is selected to match.
		if (this.gameState.getState() == 23) {
			this.gameState.selectEnemyField();
		} else {
			this.gameState.selectPlayerField();
		}

		this.gameState.setListener(this);

		// Exactly two snapshots are read; each player is named from the slot at the same index,
		// then renamed from the slot whose place number matches, if that slot has a player.
		for (int index = 0; index < 2; ++index) {
			PlayerSnapshot snapshot = savedGame.playerSnapshots[index];
			PlayerSave playerSave;
			(playerSave = new PlayerSave()).load(snapshot.saveData);
			int placeNumber = snapshot.placeNumber;
			CardSet player;
			(player = new CardSet(placeNumber,
					super.params.slots[index].player.name)).setMoveTurn(playerSave.moveTurn);
			int slot = 0;
			while (slot < super.params.slots.length) {
				if (super.params.slots[slot].placeNumber.intValue() != placeNumber) {
					slot++;
					continue;
				}
				if (super.params.slots[slot].player != null) {
					player.setName(super.params.slots[slot].player.name);
				}
				break;
			}

			this.gameState.setPlayer(player, playerSave.placeId.intValue());
			Seat entry;
			(entry = this.getSeat(player.getId())).cards = player;
			if (entry.nickname.equals("")) {
				entry.nickname = player.getName();
			}

			if (snapshot.timeLeft != null) {
				entry.startTurnTimer(snapshot.timeLeft.longValue());
			}
		}

		// This client counts as a player, not a spectator, only if its seat maps to a restored
		// player.
		this.currentPlayer = this.gameState
				.findPlayer(super.mySeat);
		if (this.currentPlayer != null) {
			this.getSeat(super.mySeat).setSpectatorStatus(2);
		}

		this.gameState.setFinished(true);
		this.phase = -1;
		if (super.params != null) {
			super.partyTime = GameTypes.timeoutOf(super.params.typeCode);
		}

	}

	/**
	 * Builds the move data from the type: type 1 sends this player's field bytes, type 3 sends the
	 * cursor cell as two bytes, and other types send no data.
	 */
	final void sendMove(int type) {
		GameMessage move;
		(move = new GameMessage()).type = type;
		switch (type) {
		case 1:
			move.data = this.gameState.getPlayerField().toBytes();
			break;
		case 3: {
			byte[] target = new byte[2];
			ShipBoardCanvas board = (ShipBoardCanvas) super.canvas;
			target[0] = (byte) board.cursor.x;
			target[1] = (byte) board.cursor.y;
			move.data = target;
			break;
		}
		default:
		}

		Integer ownerId = super.params.ownerId;
		// Uses the same layout handleMove parses: field 1 for the type and field 2 for the data,
		// which is written only when present.
		ProtoWriter writer;
		(writer = ProtoWriter.create()).writeInt32(1, move.type);
		if (move.data != null) {
			writer.writeBytes(2, move.data);
		}

		Browser.send(ownerId, writer.toByteArray(), new Long(
				super.timeLimit));
	}

	public final void onUserStateChanged() {
		// State data 0 or 12 switches the shown field, hiding the cursor when leaving the enemy
		// field.
		switch (this.gameState.getStateData()) {
		case 0:
		case 12:
			if (this.gameState.isEnemyFieldCurrent()) {
				((ShipBoardCanvas) super.canvas).cursor.hideCursor();
				this.gameState.selectPlayerField();
			} else {
				this.gameState.selectEnemyField();
			}

			((ShipBoardCanvas) super.canvas).invalidateBoardArea();
			((ShipBoardCanvas) super.canvas).invalidateCornerButtons();
			return;
		case 11:
			((ShipBoardCanvas) super.canvas).selectShipAtCursor();
			break;
		default:
			break;
		}

	}

	/**
	 * Skipped for battle type 1 and during states 21 and 22, which are the placement states;
	 * otherwise both fields are marked.
	 */
	public final void revealShips() {
		if (this.gameState.getInitialByte() == 1) {
			return;
		}
		if (this.gameState.getState() != 22
				&& this.gameState.getState() != 21) {
			this.markSunkCells(this.gameState.getEnemyField());
			this.markSunkCells(this.gameState.getPlayerField());
		}
	}

	/**
	 * Flags the empty cells around every sunk ship of the field.
	 */
	private void markSunkCells(ShipBoard field) {
		// Skipped when shipsLeft is 10, which playerScore counts as nothing sunk yet.
		if (field.shipsLeft != 10 && this.gameState.getInitialByte() != 1) {
			// cells still to check, encoded as y * 10 + x
			Vector cells = new Vector();
			for (int row = 0; row < 10; ++row) {
				for (int column = 0; column < 10; ++column) {
					cells.addElement(new Integer(row * 10 + column));
				}
			}

			// Takes the lowest remaining cell each time, so the first sunk cell reached is
			// expected to be a ship's top or left end, which the box below starts from.
			while (cells.size() > 0) {
				int cell = ((Integer) cells.elementAt(0)).intValue();
				int x = cell % 10;
				int y = cell / 10;
				if (field.isShipSunk(x, y)) {
					int length;
					int fromX;
					int toX;
					int fromY;
					int toY;
					// A vertical ship spans rows y to y + length - 1, so the box runs from y - 1
					// to y + length, clamped to 0..9; single cells use the horizontal box.
					if ((length = field.getShipLength(x, y)) != 1 && !field.isHorizontal(x, y)) {
						fromX = x - 1 < 0 ? 0 : x - 1;
						toX = x + 1 >= 10 ? 9 : x + 1;
						fromY = y - 1 < 0 ? 0 : y - 1;
						toY = y + length >= 10 ? 9 : y + length;
					} else {
						fromX = x - 1 < 0 ? 0 : x - 1;
						// Example: a horizontal 3-cell ship at x 2, y 4 gives the box x 1..5, y
						// 3..5.
						toX = length + x >= 10 ? 9 : length + x;
						fromY = y - 1 < 0 ? 0 : y - 1;
						toY = y + 1 >= 10 ? 9 : y + 1;
					}

					for (; fromX <= toX; fromX++) {
						for (int cellY = fromY; cellY <= toY; cellY++) {
							// Only cells with no ship (length 0) are flagged, and every cell in
							// the box leaves the list, so the same ship is not handled twice.
							if (field.getShipLength(fromX, cellY) == 0) {
								field.setFlagged(fromX, cellY, 1);
								((ShipBoardCanvas) super.canvas).invalidateCell(fromX, cellY);
							}
							cells.removeElement(new Integer(cellY * 10 + fromX));
						}
					}
					continue;
				}

				// A cell without a sunk ship is just dropped from the list.
				cells.removeElement(new Integer(y * 10 + x));
			}
		}
	}

	/**
	 * Sends the placed field as a type 1 move, then waits in state 22 if the opponent's field has
	 * not arrived, or state 0 if it has.
	 */
	public final void finishPlacement() {
		this.sendMove(1);
		if (!this.gameState.isEnemyFieldReceived()) {
			this.gameState.setState(22);
		} else {
			this.gameState.setState(0);
		}

		((ShipBoardCanvas) super.canvas).cursor.hideCursor();
		this.gameState.setStateData(0);
	}

	public final int playerScore() {
		// Ten ships per field, so 7 ships left on this field gives a score of 3.
		return 10 - this.gameState.getPlayerField().shipsLeft;
	}

	public final int enemyScore() {
		return 10 - this.gameState.getEnemyField().shipsLeft;
	}
}
