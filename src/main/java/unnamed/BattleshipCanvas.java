/*
 * Draws and drives a two-seat ship-battle table: a 10 by 10 board of 18-pixel cells starting at
 * (6,16), with name, clock, tab and side panels to its right. Key and pointer input moves a
 * BoardCursor, and handleAction then either picks up and drops ships during placement or fires at
 * the enemy field, while onAction handles menu buttons. updateGame runs once per tick: it counts
 * down seat clocks, polls one game event, steps cell animations every 167 ms and moves the game
 * state on once an animation has played out. Repaints are queued with addDirtyArea, and
 * drawGameState2 redraws only regions that meet the clip. Sprites and fonts are static, are loaded
 * once by initGame, and initGame also creates the cursor and renderer that input and drawing rely
 * on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleshipCanvas extends BaseCanvas
{
	/**
	 * Key and pointer-release handling is skipped while this is false. Nothing in this class sets
	 * it to false.
	 */
	private boolean		inputEnabled		= true;
	/**
	 * While true, updateGame calls cursor.move(-1, timePassed) on each tick. The movement keys and
	 * ship drops set it, and stopMoving clears it.
	 */
	private boolean		moving;
	/**
	 * Cells are drawn by drawGameState2 only while this is set. The constructor seeds it from
	 * whether the game state is finished, and activate sets it.
	 */
	boolean				needsRedraw;
	/**
	 * Stays false until initGame has created the cursor and renderer, so updateGame does not
	 * animate cells before then.
	 */
	private boolean		ready				= false;
	private boolean		dragging			= false;
	/**
	 * Time of the last pointer press, used to detect a second tap within 300 ms. It is set to 0
	 * after a rotate, so a third quick tap is not taken as another double tap.
	 */
	private long		lastTapTime;
	/**
	 * Outline and tip colour for the ship being moved. It equals 0xffffff in the normal case and
	 * is set to 16711680 after a failed drop, which makes drawShipPreview show tip frame 1.
	 */
	protected int		cursorColor	= 0xffffff;
	/**
	 * Cycles 0..19 once per tick while the current field has a selection. drawCell shows the
	 * selection marker only above 10, so it blinks.
	 */
	private int			blinkCounter		= 0;
	/**
	 * Milliseconds accumulated toward the next 167 ms animation step. The remainder is kept after
	 * each step.
	 */
	private int			animTimer;
	/**
	 * Cell of the last confirmed shot, or -1 when there is none. It blinks with marker frame 2
	 * until reset or activate clears it.
	 */
	private int			highlightX;			// TODO проверить надобность
	private int			highlightY;
	private int			highlightBlink;
	/**
	 * Cell where the current pointer press landed. The release handler only acts when the release
	 * lands on the same cell, and -1 means no pending press.
	 */
	private int			pressX;				// TODO проверить надобность
	private int			pressY;
	/**
	 * Half of how far each marker sprite exceeds the 18-pixel cell, so a sprite drawn at cellX
	 * minus this is centred on the cell. For example, a 24-pixel sprite gives (24 - 18) >> 1 = 3.
	 */
	static int			markerOffsetX		= 0;
	private static int	markerOffsetY		= 0;
	private static int	markerOffsetZ		= 0;
	private static int	markerOffsetW		= 0;
	/**
	 * Largest of the four marker offsets. Every cell repaint rectangle grows by this much on each
	 * side, so no sprite is left partly undrawn.
	 */
	private static int	maxMarkerOffset		= 0;
	/**
	 * Frame counts of the three cell animations. A status-1 animation ends after hitFrames steps,
	 * status 2 loops over smokeFrames, and status 3 ends after fireFrames steps. The state machine
	 * in updateGame waits for the same counts.
	 */
	private static int	hitFrames			= 0;
	private static int	smokeFrames			= 0;
	private static int	fireFrames			= 0;

	private static Sprite	backgroundSprite;
	public static Sprite	cursorSprite;					// TODO package private
	private static Sprite	markerSprite;
	private static Sprite	hitSprite;
	private static Sprite	missSprite;
	private static Sprite	sunkSprite;
	private static Sprite	boardSprite;
	private static Sprite	buttonSprite;
	private static Sprite	targetSprite;
	private static Sprite	targetTipSprite;
	private static Sprite	sideSprite;

	private static Font		font;
	private static Font		smallFont;
	/**
	 * Hit areas for the side and tab panels. Tapping a top area shows the enemy field and tapping
	 * a bottom area shows the player field. They are rebuilt from sprite sizes by initGame.
	 */
	private static Rect		sideRectTop;
	private static Rect		sideRectBottom;
	private static Rect		panelRectTop;
	private static Rect		panelRectBottom;

	public ShipsManager	boardRenderer;
	private BattleGameLogic			game;
	BoardCursor					cursor;
	/**
	 * Drawable ship currently picked up during placement, or null when none is held. It is
	 * positioned by the pointer handlers and cleared after a drop.
	 */
	ShipPiece				shipPlacer	= null;

	/**
	 * Links the game back to this canvas through game.canvas, which updateGame and the timer
	 * repaint later cast back to BattleshipCanvas.
	 */
	public BattleshipCanvas(BattleGameLogic gdo)
	{
		ready = false;
		GameApp.log(">>>>> GameCanvas constructor...");
		this.game = gdo;
		this.game.canvas = this;
		needsRedraw = gdo.gameState.isFinished();
		reset();
	}

	/**
	 * Passes the text first and the title second to showMessageBox, with no buttons or button ids.
	 */
	public final void showDialog(String title, String mText)
	{
		showMessageBox(mText, title, new String[0], new int[0]);
	}

	/**
	 * Sprites and fonts are loaded only when still null, so they are shared by every canvas. The
	 * marker offsets and frame counts are computed only on first load. The panel rectangles,
	 * maxMarkerOffset, cursor and renderer are rebuilt on every call. ready is set only at the
	 * end, after the menu is updated.
	 */
	public final void initGame(BattleGameLogic gdo)
	{
		this.game = gdo;
		BattleshipCanvas canvas = this;
		if (BattleshipCanvas.backgroundSprite == null) {
			BattleshipCanvas.backgroundSprite = ImageLoader.loadSprite(38);
		}
		if (BattleshipCanvas.cursorSprite == null) {
			BattleshipCanvas.cursorSprite = ImageLoader.loadSprite(39);
		}
		if (BattleshipCanvas.markerSprite == null) {
			BattleshipCanvas.markerSprite = ImageLoader.loadSprite(40);
			BattleshipCanvas.markerOffsetX = BattleshipCanvas.markerSprite.getWidth() - 18 >> 1;
		}
		if (BattleshipCanvas.hitSprite == null) {
			BattleshipCanvas.hitSprite = ImageLoader.loadSprite(41);
			BattleshipCanvas.markerOffsetY = BattleshipCanvas.hitSprite.getHeight() - 18 >> 1;
			BattleshipCanvas.hitFrames = BattleshipCanvas.hitSprite.frameCount;
		}
		if (BattleshipCanvas.missSprite == null) {
			BattleshipCanvas.missSprite = ImageLoader.loadSprite(42);
			BattleshipCanvas.markerOffsetZ = BattleshipCanvas.missSprite.getHeight() - 18 >> 1;
			BattleshipCanvas.smokeFrames = BattleshipCanvas.missSprite.frameCount;
		}
		if (BattleshipCanvas.sunkSprite == null) {
			BattleshipCanvas.sunkSprite = ImageLoader.loadSprite(43);
			BattleshipCanvas.markerOffsetW = BattleshipCanvas.sunkSprite.getHeight() - 18 >> 1;
			BattleshipCanvas.fireFrames = BattleshipCanvas.sunkSprite.frameCount;
		}
		if (BattleshipCanvas.boardSprite == null) {
			BattleshipCanvas.boardSprite = ImageLoader.loadSprite(44);
		}
		// The two tab areas sit 54 pixels apart, at y 65 for the enemy field and at y 119 for the
		// player field, matching where drawGameState2 draws the tab sprite.
		BattleshipCanvas.panelRectTop = new Rect(192, 65, BattleshipCanvas.boardSprite.getWidth(),
				BattleshipCanvas.boardSprite.getHeight());
		BattleshipCanvas.panelRectBottom = new Rect(192, 119, BattleshipCanvas.boardSprite.getWidth(),
				BattleshipCanvas.boardSprite.getHeight());
		if (BattleshipCanvas.buttonSprite == null) {
			BattleshipCanvas.buttonSprite = ImageLoader.loadSprite(37);
		}
		if (BattleshipCanvas.targetSprite == null) {
			BattleshipCanvas.targetSprite = ImageLoader.loadSprite(45);
		}
		if (BattleshipCanvas.targetTipSprite == null) {
			BattleshipCanvas.targetTipSprite = ImageLoader.loadSprite(46);
		}
		if (BattleshipCanvas.sideSprite == null) {
			BattleshipCanvas.sideSprite = ImageLoader.loadSprite(47);
		}
		BattleshipCanvas.sideRectTop = new Rect(189, 17, BattleshipCanvas.sideSprite.getWidth(), BattleshipCanvas.sideSprite.getHeight());
		BattleshipCanvas.sideRectBottom = new Rect(189, 142, BattleshipCanvas.sideSprite.getWidth(), BattleshipCanvas.sideSprite
				.getHeight());
		if (baseFont == null) {
			baseFont = ImageLoader.loadFont(1);
		}
		if (BattleshipCanvas.font == null) {
			BattleshipCanvas.font = ImageLoader.loadFont(2);
		}
		if (BattleshipCanvas.smallFont == null) {
			BattleshipCanvas.smallFont = ImageLoader.loadFont(0);
		}
		// Recomputed from zero on each call so it always matches the four offsets now in use.
		BattleshipCanvas.maxMarkerOffset = 0;
		if (markerOffsetX > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetX;
		if (markerOffsetY > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetY;
		if (markerOffsetZ > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetZ;
		if (markerOffsetW > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetW;
		canvas.cursor = new BoardCursor(canvas.game, markerSprite);
		canvas.moving = false;
		canvas.clearDirtyPlaceholder();
		createRenderer();
		this.game.updateMenu();
		this.ready = true;
		this.animTimer = 0;
		// When the game's surroundSunkShips flag is on, sunk ships are revealed straight away on
		// entry.
		if (this.game.surroundSunkShips) {
			this.game.revealShips();
		}
	}

	/**
	 * Builds a new ShipsManager over the current player and enemy fields. It is called again after
	 * the fleet is re-laid, so the renderer sees the new ships.
	 */
	public final void createRenderer()
	{
		this.boardRenderer = new ShipsManager(this.game.gameState.getPlayerField(), this.game.gameState.getEnemyField(), BattleshipCanvas.cursorSprite,
				this);
	}

	/**
	 * Shows the cursor only when the player is ready, forces cells to be drawn, and drops any shot
	 * highlight.
	 */
	final void activate()
	{
		if (this.game.isPlayerReady()) {
			this.cursor.show();
		}
		this.needsRedraw = true;
		this.highlightY = -1;
		this.highlightX = -1;
	}

	/**
	 * получить координаты клетки
	 * @param col
	 * @return x координата левого угла клетки игрового поля
	 */
	public static int cellX(final int col)
	{
		// For example, column 0 gives 5 and column 9 gives 167, one pixel left of the grid's first
		// column at x 6.
		return 6 + col * 18 - 1; // TODO вынести контанты
	}

	/**
	 * получить координаты клетки
	 * @param row
	 * @return y координата левого угла клетки игрового поля
	 */
	public static int cellY(final int row)
	{
		return 16 + row * 18 - 1; // TODO вынести контанты
	}

	/**
	 * получить координаты клетки
	 * @param x экранная x координата
	 * @return номер клетки игрового поля по х
	 */
	private static int pixelToCellX(final int x)
	{
		// Pixels 6..186 are accepted. Pixel 186 maps to 10, so every caller also checks that the
		// result is below 10. For example, x 100 gives (100 - 6) / 18 = 5.
		if (x < 6 || x > 186) { // TODO вынести константы
			return -1;
		}
		return (x - 6) / 18; // TODO вынести константы
	}

	/**
	 * получить координаты клетки
	 * @param y экранная y координата
	 * @return номер клетки игрового поля по y
	 */
	private static int pixelToCellY(final int y)
	{
		// Same mapping as pixelToCellX on the y axis, from origin 16. Pixel 196 gives 10, which
		// callers reject.
		if (y < 16 || y > 196) { // TODO вынести константы
			return -1;
		}
		return (y - 16) / 18; // TODO вынести константы
	}

	/**
	 * invalidates cell (x,y) on board
	 * @param col column num
	 * @param row row num
	 */
	final void invalidateCell(final int col, final int row)
	{
		// Expands the 18-pixel cell by maxMarkerOffset on each side so that oversized, centred
		// marker sprites are repainted whole.
		addDirtyArea(cellX(col) - maxMarkerOffset, cellY(row) - maxMarkerOffset, 18 + 2 * maxMarkerOffset, 18 + 2 * maxMarkerOffset);
	}

	/**
	 * invalidates whole board
	 */
	final void invalidateBoard()
	{
		// 180 is ten cells of 18 pixels, grown by the marker margin like invalidateCell.
		addDirtyArea(6 - maxMarkerOffset, 16 - maxMarkerOffset, 180 + 2 * maxMarkerOffset, 180 + 2 * maxMarkerOffset);
	}

	/**
	 * Marks the drag preview's area dirty, using the same placement as drawShipPreview: up and
	 * left of the cursor cell, flipped to the next column or row when it would start left of x 6
	 * or above y 16, then shifted by the drag offset. For example, at column 0 cellX gives 5, 5
	 * minus the width is below 6, so x becomes cellX(1) = 23.
	 */
	private void invalidateCursor()
	{
		final int cursWidth = targetSprite.getWidth();
		final int cursHeight = targetSprite.getHeight();

		int drawX = cellX(this.cursor.x) - cursWidth;
		int drawY = cellY(this.cursor.y) - cursHeight;
		if (drawX < 6) {
			drawX = cellX(this.cursor.x + 1);
		}
		if (drawY < 16) {
			drawY = cellY(this.cursor.y + 1);
		}
		drawX += this.cursor.dragOffX; // TODO Refactor
		drawY += this.cursor.dragOffY;
		addDirtyArea(drawX, drawY, cursWidth, cursHeight);
	}

	/**
	 * TODO Maybe not use such kind of cursor
	 */
	public final void stopMoving()
	{
		this.moving = false;
	}

	/**
	 * Runs once per tick with the milliseconds since the last tick. Any exception is logged and
	 * shown instead of being thrown, so a failure in one tick does not stop later ticks.
	 */
	protected final void updateGame(int timePassed)
	{
		try {
			// TODO refactor move all game related logic to the Game class
			final BattleGameLogic game = this.game;
			boolean animChanged = false;

			// Clocks are stepped only after at least 1000 ms have been gathered. Each step
			// subtracts real wall time since the seat's timerStart, so the counter only decides
			// how often they are updated.
			if (game.hasTimers()) {
				game.turnCount += timePassed;
				if (game.turnCount >= 1000) {
					for (int i = 0; i < game.seats.size(); i++) {
						final Seat player = (Seat) game.seats.elementAt(i);
						if (player == null || !player.ready) {
							continue;
						}
						// advance the player's running clock by the real time since the last tick
						boolean ticked = true;
						final long now = System.currentTimeMillis();
						final long elapsed = now - player.timerStart;
						switch (player.timerType) {
							// Type 1 drains moveTimeout first, and any overrun is carried into
							// turnTimeout while the type switches to 2. For example, moveTimeout
							// 300 with 1000 ms elapsed leaves -700, so turnTimeout loses 700 and
							// moveTimeout becomes 0.
							case 1: {
								player.timerStart = now;
								player.moveTimeout -= elapsed;
								if (player.moveTimeout < 0L) {
									player.turnTimeout += player.moveTimeout;
									player.timerType = 2;
									player.moveTimeout = 0L;
								}
								break;
							}
							case 2: {
								player.timerStart = now;
								player.turnTimeout -= elapsed;
								if (player.turnTimeout < 0L) {
									player.turnTimeout = 0L;
								}
								break;
							}
							case 4: {
								player.timerStart = now;
								player.timeBank -= elapsed;
								if (player.timeBank < 0L) {
									player.timeBank = 0L;
								}
								break;
							}
							case 5: {
								player.timerStart = now;
								player.reserveTimeout -= elapsed;
								if (player.reserveTimeout < 0L) {
									player.reserveTimeout = 0L;
								}
								break;
							}
							// Other timer types have no running clock here, so nothing is
							// subtracted and nothing is repainted.
							default: {
								ticked = false;
								break;
							}
						}
						// Repaints the clock row of the seat that ticked: y 176 for the local
						// seat, y 50 for the other. When it is not this player's turn and the seat
						// has no cards, both rows are marked dirty.
						if (ticked) {
							final BattleshipCanvas canvas = (BattleshipCanvas) game.canvas;
							final Seat p = player;
							final BattleshipCanvas c = canvas;
							final int fontH = font.getHeight();
							int y = 176;
							if ((c.game).isMyTurn()) {
								y = (p.seatIndex == c.game.mySeat) ? 176 : 50;
							}
							else if (p.cards != null) {
								y = ((c).game.gameState.indexOfPlayer(p.cards) == 0) ? 176 : 50;
							}
							else {
								c.addDirtyArea(194, 50, 119, fontH);
							}
							c.addDirtyArea(194, y, 119, fontH);
						}
					}
					game.turnCount = 0;
				}
			}
			// At most one queued event is handled per tick.
			if (game.hasPendingEvent) {
				final GameEvent evt = game.pollEvent();
				if (evt != null) {
					game.handleEvent(evt);
				}
			}
			final BattleshipCanvas canvas = (BattleshipCanvas) game.canvas;
			final BattleshipCanvas this2 = canvas;
			final BattleshipCanvas this1 = canvas;
			// Continues a key-started cursor move on each tick, scaled by elapsed time.
			if (this1.moving) {
				this1.cursor.move(-1, timePassed);
			}
			if (this1.isVisible() && this1.ready) {
				final ShipBoard board = this1.game.gameState.getCurrentField(); // TODO Refactor
				if (board.selection != null) {
					// The blink counters run and their cells are repainted each tick so that
					// drawCell's greater-than-10 test toggles the marker.
					this1.blinkCounter = ++this1.blinkCounter % 20;
					this1.invalidateCell(board.selection.x, board.selection.y);
				}
				if (this1.highlightX >= 0) {
					this1.highlightBlink = ++this1.highlightBlink % 20;
					this1.invalidateCell(this1.highlightX, this1.highlightY);
				}
				this1.animTimer += timePassed;
				// At most one animation step per tick. Subtracting 167 rather than zeroing keeps
				// the remainder toward the next step.
				if (this1.animTimer >= 167) { // TODO Вынести константы.
					this1.animTimer -= 167;
					for (int y = 0; y < 10; ++y) { // TODO predefined constants
						for (int x = 0; x < 10; ++x) { // TODO predefined constants
							int frame = 0;
							switch (board.getStatus(x, y)) {
								// A status-1 cell advances its frame in the damage slot. On
								// reaching hitFrames it is marked hit and becomes status 2 from
								// frame 0, so the one-shot animation hands over to the looping
								// one.
								case 1: {
									frame = board.getDamage(x, y);
									if (++frame == BattleshipCanvas.hitFrames) {
										board.markHit(x, y);
										board.setStatus(x, y, 2);
										board.setDamage(x, y, 0);
										this1.invalidateCell(x, y);
									}
									else {
										board.setDamage(x, y, frame);
										this1.invalidateCell(x, y);
									}
									break;
								}
								case 2: {
									frame = board.getDamage(x, y);
									// Status 2 loops forever, wrapping the frame modulo
									// smokeFrames.
									frame = ++frame % BattleshipCanvas.smokeFrames;
									board.setDamage(x, y, frame);
									this1.invalidateCell(x, y);
									break;
								}
								// A status-3 cell plays fireFrames steps, then becomes status 0
								// and takes the board selection, reusing the existing Coordinate
								// and repainting the old selected cell. blinkCounter restarts so
								// the new selection blinks from the start.
								case 3: {
									frame = board.getDamage(x, y);
									if (++frame == BattleshipCanvas.fireFrames) {
										board.markHit(x, y);
										board.setStatus(x, y, 0);
										if (board.selection == null) {
											board.selection = Coordinate.create(x, y);
										}
										else {
											final int tmpX = board.selection.x;
											final int tmpY = board.selection.y;
											board.selection.x = x;
											board.selection.y = y;
											this1.invalidateCell(tmpX, tmpY);
										}
										this1.blinkCounter = 0;
										this1.invalidateCell(x, y);
									}
									else {
										board.setDamage(x, y, frame);
										this1.invalidateCell(x, y);
									}
									break;
								}
							}
						}
					}
					// Tells the state machine below that one animation step has passed. moveCount
					// counts these steps, not milliseconds.
					animChanged = true;
				}
			}
			// startTime is a one-shot delay: 2 s after it is set, handleStateKey runs once, and -1
			// disarms it.
			if (game.startTime > 0L && System.currentTimeMillis() - game.startTime >= 2000L) {
				game.startTime = -1L;
				this2.handleStateKey(game.gameState.getState(), game.gameState.getStateData());
			}
			switch (game.gameState.getState()) {
				// Waits until moveCount reaches fireFrames, the length of one status-3 animation,
				// then goes to state 3. On this player's turn it also switches the view back to
				// the player field.
				case 24: {
					if (animChanged) {
						++game.moveCount;
					}
					if (game.moveCount >= BattleshipCanvas.fireFrames) {
						game.gameState.setState(3); // TODO constant
						game.moveCount = 0;
						if (game.isMyTurn()) {
							game.gameState.selectPlayerField();
							this2.invalidateBoard();
							this2.invalidateTopPanels();
						}
						break;
					}
					break;
				}
				// Waits one status-1 animation, that is hitFrames steps. State 26 also repaints
				// the name panels. State data 14 ends in state 0, and anything else goes to state
				// 23 with data 12.
				case 25:
				case 26: {
					if (animChanged) {
						++game.moveCount;
					}
					if (game.moveCount >= BattleshipCanvas.hitFrames) {
						if (game.gameState.getState() == 26) { // TODO magic number externalize const
							this2.invalidateNamePanels();
						}
						if (game.gameState.getStateData() == 14) {
							game.gameState.setState(0);
						}
						else {
							game.gameState.setState(23); // TODO constant
							game.gameState.setStateData(12); // TODO constant
							game.moveCount = 0;
						}
						break;
					}
					break;
				}
				// After a status-3 animation, goes to state 23 with data 12 and arms startTime, so
				// two seconds later handleStateKey flips the view to the enemy field.
				case 27: {
					if (animChanged) {
						++game.moveCount;
					}
					if (game.moveCount >= BattleshipCanvas.fireFrames) {
						game.gameState.setState(23); // TODO constant
						game.gameState.setStateData(12);
						game.startTime = System.currentTimeMillis();
						game.moveCount = 0;
						break;
					}
					break;
				}
				case 28:
				case 29: {
					if (animChanged) {
						++game.moveCount;
					}
					if (game.moveCount >= BattleshipCanvas.hitFrames) {
						if (game.gameState.getState() == 29) {
							this2.invalidateNamePanels();
						}
						game.gameState.setState(3); // TODO constant
						game.moveCount = 0;
						break;
					}
					break;
				}
				// Leaves the table once more than 25 s in total have passed in state 31.
				case 31: {
					game.enemyFieldTime += timePassed;
					if (game.enemyFieldTime > 25000L) {
						game.leaveGame(true);
					}
					break;
				}
			}
		}
		catch (final Exception e) {
			final String mess = "gameUpdate Error!" + e.toString(); // TODO
																	// localize
			GameApp.logError(mess);
			showError(mess);
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the key is consumed here and false after an ordinary key. State 5 triggers
	 * leaveGame but handling still goes on. State data 0 and 13 consume every key, with only codes
	 * 51 and 55 acting in data 0. Data 11 resets the outline colour before the movement keys run.
	 */
	public final boolean onKeyPressed(final int keyCode)
	{
		final int gameState = (this.game.gameState != null) ? this.game.gameState.getState() : -1;
		final int userState = (this.game.gameState != null) ? this.game.gameState.getStateData() : -1;
		GameApp.log("keyPressed: gs = " + gameState + " us = " + userState);
		if (gameState == 5) {
			this.game.leaveGame(true);
		}
		if (!this.inputEnabled) {
			return true;
		}
		if (this.handleStateKey(gameState, userState)) {
			return true;
		}
		switch (userState) {
			case 0: {
				if (keyCode == 51 && gameState != 22) {
					this.game.onUserStateChanged();
				}
				else if (keyCode == 55) {
					this.game.revealShips();
				}
				return true;
			}
			case 11: {
				this.cursorColor = 16777215;
				break;
			}
			case 13: {
				if (gameState == 31) {
					this.game.leaveGame(true);
				}
				return true;
			}
		}
		// Each pair of codes sets moving, so updateGame keeps the move going, and calls
		// cursor.move with a direction from 0 to 3. handleKeyRepeated shows which pairs stop at
		// which board edge.
		switch (keyCode) {
			case 1:
			case 50: {
				this.moving = true;
				this.cursor.move(0, 0);
				break;
			}
			case 2:
			case 52: {
				this.moving = true;
				this.cursor.move(3, 0);
				break;
			}
			case 5:
			case 54: {
				this.moving = true;
				this.cursor.move(1, 0);
				break;
			}
			case 6:
			case 56: {
				this.moving = true;
				this.cursor.move(2, 0);
				break;
			}
			case 8:
			case 53: {
				this.handleAction();
				break;
			}
			// Refreshes the cursor cell's marker on the current field, except during placement
			// (state 21).
			case 49: {
				if (gameState != 21) {
					this.game.gameState.getCurrentField().refreshMarker(this.cursor.x, this.cursor.y);
				}
				break;
			}
			case 51: {
				this.game.onUserStateChanged();
				break;
			}
			case 55: {
				this.game.revealShips();
				break;
			}
		}
		return false;
	}

	/**
	 * The movement codes are always consumed. A repeat is forwarded to onKeyPressed only when it
	 * would not move past an edge: 2 and 52 stop at column 0, 5 and 54 at column 9, 1 and 50 at
	 * row 0, 6 and 56 at row 9.
	 */
	public final boolean handleKeyRepeated(final int keyCode)
	{
		switch (keyCode) {
			case 1:
			case 2:
			case 5:
			case 6:
			case 50:
			case 52:
			case 54:
			case 56: {
				// do not repeat a move that would leave the board
				if ((keyCode != 2 && keyCode != 52 || cursor.x != 0)
						&& (keyCode != 5 && keyCode != 54 || cursor.x != 9)
						&& (keyCode != 1 && keyCode != 50 || cursor.y != 0)
						&& (keyCode != 6 && keyCode != 56 || cursor.y != 9)) {
					this.onKeyPressed(keyCode);
				}
				return true;
			}
			default: {
				return super.handleKeyRepeated(keyCode);
			}
		}
	}

	/**
	 * Handles, in order: a double tap on the board, a tab tap that switches fields, the turn
	 * check, handleStateKey, and then a cell tap. A cell tap may drop a held ship, moves the
	 * cursor to the cell, and records the press cell. In placement (state 21) it also starts a
	 * drag and picks up the ship under the finger through handleAction.
	 */
	public final boolean onPointerPressed(final ItemEvent evt)
	{
		final int gs = (this.game.gameState != null) ? this.game.gameState.getState() : -1;
		final int us = (this.game.gameState != null) ? this.game.gameState.getStateData() : -1;
		if (gs == 31) {
			this.game.leaveGame(true);
		}
		int x = evt.x;
		int y = evt.y;
		boolean handled = false;
		int iCursCol = pixelToCellX(x);
		int iCursRow = pixelToCellY(y);
		long time = System.currentTimeMillis();
		// Two taps on board cells within 300 ms: in placement with a ship held (state 21, data 11)
		// the ship rotates, and otherwise tapping a sunk ship reveals the ships.
		if ((time - this.lastTapTime) < 300 && iCursCol >= 0 && iCursCol < 10 && iCursRow >= 0 && iCursRow < 10) {
			if (gs == 21 && us == 11) {
				this.rotateSelectedShip();
				time = 0;
			}
			else {
				if (game.gameState.getCurrentField().isShipSunk(iCursCol, iCursRow)) {
					this.game.revealShips();
				}
			}
		}
		this.lastTapTime = time;
		// FIXME refactor - extract some methods!
		if (gs != 22 && gs != 21) {
			handled = (hitTest(BattleshipCanvas.sideRectTop, evt) || hitTest(BattleshipCanvas.panelRectTop, evt));
			if (handled) {
				if (this.game.gameState.isPlayerFieldCurrent()) {
					this.game.gameState.selectEnemyField();
					this.invalidateBoard();
					this.invalidateTopPanels();
					return true;
				}
			}
			else {
				handled = (hitTest(BattleshipCanvas.sideRectBottom, evt) || hitTest(BattleshipCanvas.panelRectBottom, evt));
				if (handled && this.game.gameState.isEnemyFieldCurrent()) {
					this.cursor.hideCursor();
					this.game.gameState.selectPlayerField();
					this.invalidateBoard();
					this.invalidateTopPanels();
					return true;
				}
			}
		}
		if (!(this.game).isMyTurn()) {
			return super.onPointerPressed(evt);
		}
		// On this player's turn in state 23, the first tap only brings up the enemy field and
		// cancels the pending press.
		if (this.handleStateKey(gs, us)) {
			this.pressY = this.pressX = -1;
			return true;
		}
		if (gs == 21) {
			this.invalidateCursor();
		}
		if (iCursCol < 0 || iCursCol >= 10 || iCursRow < 0 || iCursRow >= 10) {
			return super.onPointerPressed(evt);
		}
		this.cursor.refreshArea(this.cursor.x, this.cursor.y);
		this.invalidateCell(this.cursor.x, this.cursor.y);

		ShipBoard board = this.game.gameState.getPlayerField();
		// With a ship held, a tap first tries to drop it at the current cursor, shifted by the
		// deck offset so that the grabbed deck lands under the cursor. If the drop works, data
		// goes back to 10 and the new cell can then pick up another ship.
		if (us == 11 && board.canPlaceShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY)) {
			board.placeShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY); // TODO Refactor
			this.game.gameState.setStateData(10);
			this.moving = true;
		}
		this.cursor.x = iCursCol;
		this.cursor.y = iCursRow;
		this.cursor.prevX = iCursCol; // TODO Обратить внимание - а надоли?
		this.cursor.prevY = iCursRow;
		this.invalidateCell(iCursCol, iCursRow);
		GameApp.log("onMousePressed at " + this.cursor.x + ", " + this.cursor.y);
		this.pressX = this.cursor.x;
		this.pressY = this.cursor.y;
		// In placement, press acts at once. Outside placement the action waits for a release on
		// the same cell.
		if (gs == 21) {
			dragging = true;
			this.invalidateCursor();
			this.handleAction();
			return true;
		}
		return super.onPointerPressed(evt);
	}

	/**
	 * While dragging, moves the cursor to the cell under the finger and keeps the pixel offset
	 * from that cell's centre (cellX + 9). For example, x 100 lies in column 5, cellX(5) is 95,
	 * and the offset is 100 - 95 - 9 = -4. The held ship is drawn at its anchor cell plus that
	 * offset so that it follows the finger.
	 */
	public final boolean onPointerDragged(final ItemEvent evt)
	{
		if (dragging) {
			int x = evt.x;
			int y = evt.y;
			// The preview is invalidated both before and after the move so that both its old and
			// its new position are repainted.
			invalidateCursor();
			int iCursCol = pixelToCellX(x);
			int iCursRow = pixelToCellY(y);
			if (iCursCol >= 0 && iCursCol < 10 && iCursRow >= 0 && iCursRow < 10) {
				cursor.refreshArea(cursor.x, cursor.y);
				invalidateCell(cursor.x, cursor.y);
				cursor.x = iCursCol;
				cursor.y = iCursRow;
				cursor.prevX = iCursCol; // TODO Обратить внимание
				cursor.prevY = iCursRow;
				cursor.dragOffX = x - cellX(iCursCol) - 9;
				cursor.dragOffY = y - cellY(iCursRow) - 9;

				invalidateCell(iCursCol, iCursRow);
				if (shipPlacer != null) {
					ShipBoard board = game.gameState.getPlayerField();
					shipPlacer.layout(cellX(cursor.x - board.deckShiftX) + cursor.dragOffX, cellY(cursor.y - board.deckShiftY) + cursor.dragOffY);
				}
				invalidateCursor();
			}
		}
		// Placement consumes every drag. Otherwise the drag goes to the base class.
		if (this.game.gameState.getState() == 21)
			return true;
		return super.onPointerDragged(evt);
	}

	/**
	 * Ends any drag and clears the pixel offsets, so the held ship snaps onto the grid cell under
	 * the release point. Outside placement it fires handleAction only when the release cell equals
	 * the press cell, so a drag that ends elsewhere does not act.
	 */
	public final boolean onPointerReleased(ItemEvent evt)
	{
		int x = evt.x;
		int y = evt.y;
		dragging = false;
		if (game.gameState.getState() == 21) {
			invalidateCursor();
		}
		cursor.dragOffX = 0;
		cursor.dragOffY = 0;

		if (!inputEnabled) {
			return super.onPointerReleased(evt);
		}
		// State data 0 means no cursor action is expected, for example after a move is sent, so
		// the release goes straight to the base class.
		if (this.game.gameState.getStateData() == 0) {
			return super.onPointerReleased(evt);
		}
		int iCursCol = pixelToCellX(x);
		int iCursRow = pixelToCellY(y);
		if (iCursCol < 0 || iCursCol >= 10 || iCursRow < 0 || iCursRow >= 10) {
			return super.onPointerReleased(evt);
		}
		cursor.refreshArea(cursor.x, cursor.y);

		invalidateCell(cursor.x, cursor.y);
		cursor.x = iCursCol;
		cursor.y = iCursRow;
		cursor.prevX = iCursCol; // TODO Обратить внимание
		cursor.prevY = iCursRow;

		invalidateCell(iCursCol, iCursRow);
		GameApp.log("onMouseReleased at " + cursor.x + ", " + cursor.y);
		if (shipPlacer != null) {
			ShipBoard board = game.gameState.getPlayerField();
			shipPlacer.layout(cellX(cursor.x - board.deckShiftX), cellY(cursor.y - board.deckShiftY));
		}
		if (this.game.gameState.getState() != 21) {
			if (cursor.x == pressX && cursor.y == pressY) {
				GameApp.log("handle action at shooting");
				this.handleAction();
			}
		}
		return super.onPointerReleased(evt);
	}

	/**
	 * rotateShip returns the ship's anchor cell, or null when rotation is refused, in which case
	 * nothing changes. On success the placer orientation flips between 0 and 1, the ship is laid
	 * out at the anchor, the cursor jumps there with no drag offset, and the cursor's range is
	 * reset from the board size.
	 */
	public final void rotateSelectedShip()
	{
		final ShipBoard board = (this.game.gameState).getPlayerField();
		Coordinate ship = null;

		if ((ship = board.rotateShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY)) != null) {
			this.shipPlacer.orientation = ((this.shipPlacer.orientation == 0) ? 1 : 0);
			final int screenX = cellX(ship.x);
			final int screenY = cellY(ship.y);
			this.shipPlacer.layout(screenX, screenY);

			// move the cursor onto the ship's anchor cell
			this.cursor.moving = false;
			this.cursor.refreshArea(this.cursor.x, this.cursor.y);
			this.cursor.x = ship.x;
			this.cursor.y = ship.y;
			this.cursor.prevX = this.cursor.x;
			this.cursor.prevY = this.cursor.y;
			this.cursor.dragOffX = 0;
			this.cursor.dragOffY = 0;

			this.cursor.setRadius(board.getWidth(), board.getHeight());
			this.moving = true;
		}
	}

	/**
	 * Action id 1 is a menu button, handled after closing the menu and chosen by button id. Action
	 * id 2 is an ActionWidget: its command is checked first and then its id in a separate switch,
	 * so a widget can match both.
	 */
	public final void onAction(final int i, final Component c)
	{
		GameApp.log(">>> GameCanvas.onAction(): actionId: " + i);
		switch (i) {
			case 1: {
				final Component command = c;
				final BattleshipCanvas canvas = this;
				GameApp.log("Button with id #" + command.getId() + " has been pressed");
				canvas.closeMenu();
				switch (command.getId()) {
					case 1: {
						// Standing up sends the request, marks the local seat not ready, restarts
						// its time bank at 0 and clears the dirty-area placeholder.
						GameApp host = canvas.game;
						ChatSender.sendStandUp(host.tableInfo.tableId);
						host.getSeat(host.mySeat).ready = false;
						host.getSeat(host.mySeat).startTimeBank(0L);
						host.canvas.clearDirtyPlaceholder();
						break;
					}
					case 2: {
						ChatSender.sendSpectate(canvas.game.tableInfo.tableId);
						break;
					}
					case 3: {
						Seat player = canvas.game.getSeat(canvas.game.mySeat);
						if (player != null) {
							// Flips the local sit-out flag first and sends the new value.
							player.sittingOut = !player.sittingOut;
							ChatSender.sendSitOut(canvas.game.tableInfo.tableId, new Integer(player.seatIndex), new Boolean(
									player.sittingOut));
						}
						break;
					}
					case 1000: {
						switch (canvas.game.menuState()) {
							case 1:
							case 2: {
								// findPlace returns -1 when there is no place, which is only
								// logged. Otherwise the chosen seat index is sent.
								canvas.game.myPlace = canvas.game.findPlace();
								if (canvas.game.myPlace == -1) {
									GameApp.logError(">>> BTN_SITDOWN handle: selectedPlaceIdx == -1!");
								}
								else {
									GameApp host = canvas.game;
									Seat player = (Seat) host.seats.elementAt(host.myPlace);
									ChatSender.sendSitDown(host.tableInfo.tableId, new Integer(player.seatIndex));
								}
								break;
							}
						}
						break;
					}
					case 1300: {
						// Re-deals the fleet only during placement. The field is cleared and, with
						// data set to 10, state 20 holds only while layoutFleet(0) runs before
						// state 21 returns. A new renderer is built because the ships have
						// changed.
						if (canvas.game.gameState.getState() == 21) {
							canvas.game.gameState.setStateData(10);
							canvas.game.gameState.getPlayerField().clear();
							canvas.game.gameState.setState(20);
							canvas.game.gameState.getPlayerField().layoutFleet(0);
							canvas.game.gameState.setState(21);
							canvas.createRenderer();
							canvas.invalidateBoard();
						}
						canvas.game.updateMenu();
						break;
					}
					case 1310: {
						int state = 0;
						// With no ship held (data 10), placement finishes at once. With a ship
						// held (data 11), it is first dropped at the cursor, and if it cannot be
						// dropped a message is shown for 2000 ms and placement goes on.
						if ((state = canvas.game.gameState.getStateData()) == 10) {
							canvas.game.finishPlacement();
						}
						else if (state == 11) {
							ShipBoard board = null;
							if ((board = canvas.game.gameState.getPlayerField()).canPlaceShip(canvas.cursor.x - board.deckShiftX, canvas.cursor.y
									- board.deckShiftY)) {
								board.placeShip(canvas.cursor.x - board.deckShiftX, canvas.cursor.y - board.deckShiftY);
								canvas.game.gameState.setStateData(10);
								canvas.moving = true;
								canvas.game.finishPlacement();
								canvas.shipPlacer = null;
							}
							else {
								synchronized (LockProvider.getLock()) {
									canvas.showMessage("_bs",
											"_putship",
									        -1, 2000);
								}
								canvas.game.updateMenu();
							}
						}
						break;
					}
					case 1320: {
						canvas.game.onUserStateChanged();
						canvas.game.updateMenu();
						break;
					}
					// The confirm item that handleAction's menu offers. It turns off pointer mode
					// and sends the shot.
					case 1330: {
						canvas.cursor.hideCursor();
						canvas.cursor.pointerMode = false;
						canvas.confirmMove();
					}
				}
				break;
			}
			case 2: {
				switch (((ActionWidget) c).command) {
					case 1100: {
						this.game.sendMove(5);
						break;
					}
					case 10002: {
						this.showPanel(0);
						break;
					}
				}
				switch (c.getId()) {
					case 1000: {
						this.game.leaveGame(true);
						break;
					}
					case 3: {
						ScreenRegistry.showById(800, false, 16, true); // TODO magic numbers
						GamePropsScreen dialog = null;
						if ((dialog = (GamePropsScreen) ScreenRegistry.find(800)) != null) {
							dialog.build();
							dialog.onBack();
						}
						break;
					}
				}
				break;
			}
		}
	}

	// TODO Refactor
	private void confirmMove()
	{
		// Sends the shot at the cursor. The cell is remembered as the blinking highlight, the old
		// selection is repainted, and state data is set to 0 so that further key and release input
		// is ignored until the game moves on.
		final byte[] data = { (byte) this.cursor.x, (byte) this.cursor.y };
		this.highlightX = this.cursor.x;
		this.highlightY = this.cursor.y;
		final ShipBoard board = this.game.gameState.getCurrentField();
		final Coordinate s = board.selection;
		if (s != null) {
			this.invalidateCell(s.x, s.y);
		}
		this.game.sendMove(3);
		this.game.gameState.setStateData(0);
		this.cursor.hideCursor();
	}

	/**
	 * Acts on the cursor cell according to state data. In data 10 it picks up the ship there, in
	 * data 11 it drops the held ship, and in data 12 it shoots at the enemy field. Does nothing
	 * unless the player is ready. Exceptions are logged rather than thrown.
	 */
	private void handleAction()
	{
		if (!this.game.isPlayerReady()) {
			return; // FIXME refactor
		}
		try {
			final GameState status = this.game.gameState;
			Coordinate s = null;
			switch (status.getStateData()) {
				case 10: {
					final ShipBoard board = status.getPlayerField();
					s = board.selectShip(this.cursor.x, this.cursor.y);
					// The renderer is searched at the cell's centre pixel (cellX + 9) to find the
					// ship drawn under the cursor.
					this.shipPlacer = this.boardRenderer.findShipAt(board, cellX(this.cursor.x) + 9, cellY(this.cursor.y) + 9); // TODO magic numbers
					GameApp.log("U_SELECT_SHIP: " + this.cursor.x + ", " + this.cursor.y);
					GameApp.log("U_SELECT_SHIP: old: " + this.cursor.prevX + ", " + this.cursor.prevY);
					if (s != null) {
						this.cursor.setRadius(board.getWidth(), board.getHeight());
						status.setStateData(11);
						this.cursorColor = 16777215;
						this.moving = true;
					}
					break;
				}
				case 11: {
					GameApp.log("U_MOVE_SHIP: " + this.cursor.x + ", " + this.cursor.y);
					final ShipBoard board = status.getPlayerField();
					// The drop uses the cursor minus the deck shift so that the grabbed deck stays
					// under the cursor. On failure the ship stays held and the outline switches to
					// the failure colour.
					if (board.placeShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY)) {
						status.setStateData(10);
						this.shipPlacer.layout(cellX(this.cursor.x - board.deckShiftX), cellY(this.cursor.y - board.deckShiftY)); // TODO magic numbers
						this.shipPlacer = null;
						this.moving = true;
					}
					else {
						this.cursorColor = 16711680;
					}
					break;
				}
				case 12: {
					// Only a shootable cell on the shown enemy field counts. With game.confirmMove
					// off, the shot goes out at once. Otherwise a menu with item 1330 appears and
					// the method returns early, before updateMenu.
					if (status.isEnemyFieldCurrent() && status.getCurrentField().isShootable(this.cursor.x, this.cursor.y)) {
						if (!this.game.confirmMove) {
							this.confirmMove();
							break;
						}
						this.showMenu(new Object[] { BaseCanvas.menuItem("2.", "_confirmmove") },
								new int[] { 1330 },
								new int[] { 50 },
								true); // TODO magic numbers
						this.cursor.show();
						this.cursor.pointerMode = true;
						return;
					}
					break;
				}
			}
			this.game.updateMenu();
		}
		catch (Exception e) {
			GameApp.logError("Error while handle Action(): " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Only state 23 does anything. It shows the cursor when state data is non-zero and the player
	 * is ready, and if the player field is shown it switches to the enemy field and returns true
	 * so the caller stops. Otherwise it returns false.
	 */
	private boolean handleStateKey(final int gs, final int us)
	{
		if (gs == 23) {
			if (us != 0 && this.game.isPlayerReady()) {
				this.cursor.show();
			}
			if (this.game.gameState.isPlayerFieldCurrent()) {
				this.game.gameState.selectEnemyField();
				this.invalidateBoard();
				this.invalidateTopPanels();
				return true;
			}
		}
		return false;
	}

	/**
	 * Every panel is drawn only when its rectangle meets the clip, so partial repaints cost
	 * little. The local seat is mySeat, or 1 when mySeat is not positive, and the opponent is 3
	 * minus that, so seats 1 and 2 are assumed. The local name sits at y 150 with enemyScore and
	 * the opponent's at y 24 with playerScore. Either is drawn in 16776960 while it is that seat's
	 * move.
	 */
	public final void drawGameState2(final Graphics graphics)
	{
		if (this.game.gameState == null) {
			GameApp.logError("GameStatie is NULL in drawGameState()!");
			return;
		}
		final Graphics g = graphics;
		final BattleshipCanvas this2 = this;
		BattleshipCanvas.backgroundSprite.draw(g, 0, 0);
		Graphics g2 = g;
		Seat player = this2.game.getSeat(((this2).game.mySeat > 0) ? this2.game.mySeat : 1);
		String hp_str = "";
		if (player.nickname != null && player.nickname.length() > 0) {
			hp_str = player.nickname + " : " + this2.game.enemyScore();
		}
		int hpWidth = font.getStringWidth(hp_str);
		int fontHeight = font.getHeight();
		int x = 194 + MathUtil.centerOffset(119, hpWidth);
		Rect rect = new Rect(194, 150, 119, fontHeight);
		if (GraphicsUtil.intersects(g2, rect)) {
			int color = 16777215;
			if (player.cards != null && player.cards.isMoveTurn()) {
				color = 16776960;
			}
			g2.setColor(color);
			font.drawText(g2, x, 150, 0, hp_str);
		}
		drawPlayerName(g2, player, x, 150);
		player = this2.game.getSeat(3 - ((this2).game.mySeat > 0 ? this2.game.mySeat : 1));
		hp_str = "";
		if (player.nickname != null && player.nickname.length() > 0) {
			hp_str = player.nickname + " : " + this2.game.playerScore();
		}
		x = 194 + MathUtil.centerOffset(119, font.getStringWidth(hp_str));
		rect = new Rect(194, 24, 119, fontHeight);
		if (GraphicsUtil.intersects(g2, rect)) {
			int color = 16777215;
			if (player.cards != null && player.cards.isMoveTurn()) {
				color = 16776960;
			}
			g2.setColor(color);
			font.drawText(g2, x, 24, 0, hp_str);
			int my = 24 + MathUtil.centerOffset(font.getHeight(), 5);
			int mx = x - 10;
			Graphics g3 = g2;
			// Opponent playerType 2 or 3 adds a 5-pixel square, in 16776960 or 16711680, 10 pixels
			// left of the name.
			int mark = player.playerType;
			if (mark != 1 && mark > 0) {
				switch (mark) {
					case 2: {
						g3.setColor(16776960);
						break;
					}
					case 3: {
						g3.setColor(16711680);
						break;
					}
				}
				g3.fillRect(mx, my, 5, 5);
			}
		}
		drawPlayerName(g2, player, x, 24);
		g2 = g;
		final BattleshipCanvas this4 = this2;
		// Clock rows: y 176 for the local seat and y 50 for the opponent. A finished game shows
		// turnTimeout and any other state shows timeBank. A zero or negative time leaves the row
		// blank.
		rect = new Rect(194, 176, 119, font.getHeight());
		if (GraphicsUtil.intersects(g2, rect)) {
			player = this4.game.getSeat(((this4).game.mySeat > 0) ? this4.game.mySeat : 1);
			long time = -1;
			if (this4.game.gameState.isFinished()) {
				time = player.turnTimeout;
			}
			else {
				time = player.timeBank;
			}
			if (time > 0) {
				final String strTime = Utils.formatTime(time, new StringBuffer());
				g2.setColor(0);
				int strTimeX = 194 + MathUtil.centerOffset(119, font.getStringWidth(strTime));
				font.drawText(g2, strTimeX, 176, 0, strTime);
			}
		}
		if (GraphicsUtil.intersects(g2, new Rect(194, 50, 119, font.getHeight()))) {
			player = this4.game.getSeat(3
					- ((this4).game.mySeat > 0 ? this4.game.mySeat : 1));
			long time = -1;
			if (this4.game.gameState.isFinished()) {
				time = player.turnTimeout;
			}
			else {
				time = player.timeBank;
			}
			if (time > 0) {
				final String strTime = Utils.formatTime(time, new StringBuffer());
				g2.setColor(0);
				int strTimeX = 194 + MathUtil.centerOffset(119, font.getStringWidth(strTime));
				font.drawText(g2, strTimeX, 50, 0, strTime);
			}
		}
		g2 = g;
		final BattleshipCanvas this5 = this2;
		final int spriteWidth = BattleshipCanvas.sideSprite.getWidth();
		final int spriteHeight = BattleshipCanvas.sideSprite.getHeight();
		// The side sprite marks whose move it is, at y 142 for the local seat and y 17 for the
		// opponent.
		if (GraphicsUtil.intersects(g2, new Rect(189, 142, spriteWidth, spriteHeight))) {
			Seat player2 = this5.game.getSeat(((this5).game.mySeat > 0) ? this5.game.mySeat
					: 1);
			if (player2.cards != null && player2.cards.isMoveTurn()) {
				BattleshipCanvas.sideSprite.draw(g2, 189, 142);
			}
		}
		if (GraphicsUtil.intersects(g2,
		        new Rect(189, 17, spriteWidth, spriteHeight))) {
			Seat player2 = this5.game.getSeat(3 - ((this5).game.mySeat > 0 ? this5.game.mySeat : 1));
			if (player2.cards != null && player2.cards.isMoveTurn()) {
				BattleshipCanvas.sideSprite.draw(g2, 189, 17);
			}
		}
		g2 = g;
		final BattleshipCanvas this6 = this2;
		// Header line across the 320-pixel width. Compact devices show only the localized game
		// key. Other devices build: table number when there is no score limit, the time-limit
		// label, the last match's names and latest scores plus "to max" when a score limit exists,
		// and otherwise the max value.
		if (GraphicsUtil.intersects(g2, new Rect(0, 1, 320, font.getHeight()))) {
			String s = "";
			if (DeviceInfo.isCompact()) {
				s = Localizer.get(BaseGame.getKey());
			}
			else {
				final Integer maxScore = Prefs.getTableLimit(this6.game.tableInfo.config);
				if (maxScore == null || maxScore.intValue() <= 0) {
					s = s + Localizer.get("_table ") + this6.game.tableInfo.tableNumber
							+ "  ";
				}
				final Integer timeLimit = Prefs.getLimitValue(this6.game.tableInfo.config);
				if (this6.game.limitLabel.length() > 0 && timeLimit != null) {
					s = s + this6.game.limitLabel + ": "
							+ Prefs.getLimitValue(this6.game.tableInfo.config) + " ";
				}
				if (maxScore != null && maxScore.intValue() > 0) {
					final int max = maxScore.intValue();
					if (this6.game.lastMatch != null) {
						final Seat p1 = this6.game.getSeat(this6.game.lastMatch.firstPlayerId.intValue());
						final Seat p2 = this6.game.getSeat(this6.game.lastMatch.secondPlayerId.intValue());
						if (p1.nickname.length() > 0 && p2.nickname.length() > 0) {
							final String score1 = BattleGameLogic.lastElementString(this6.game.lastMatch.firstScores);
							final String score2 = BattleGameLogic.lastElementString(this6.game.lastMatch.secondScores);
							s = s + p1.nickname + "-" + p2.nickname + ": " + score1 + "-" + score2;
						}
					}
					s = s + " (" + Localizer.get("_to") + " " + max
							+ ")";
				}
				else if (Prefs.getMaxValue(this6.game.tableInfo.config) != null) {
					s = s + "(" + Localizer.get("_limit") + ": "
							+ Prefs.getMaxValue(this6.game.tableInfo.config) + ")";
				}
			}
			g2.setColor(0);
			font.drawText(g2, MathUtil.centerOffset(320, font.getStringWidth(s)), 1, 0, s);
		}
		g2 = g;
		final BattleshipCanvas this7 = this2;
		final int boardWidth = BattleshipCanvas.boardSprite.getWidth();
		final int boardHeight = BattleshipCanvas.boardSprite.getHeight();
		// The tab sprite sits under whichever field is shown: y 119 for the player field and y 65
		// for the enemy field.
		if (this7.game.gameState.getCurrentField().equals(this7.game.gameState.getPlayerField()) && GraphicsUtil.intersects(g2, new Rect(192, 119, boardWidth, boardHeight))) {
			BattleshipCanvas.boardSprite.draw(g2, 192, 119);
		}
		if (this7.game.gameState.getCurrentField().equals(this7.game.gameState.getEnemyField()) && GraphicsUtil.intersects(g2, new Rect(192, 65, boardWidth, boardHeight))) {
			BattleshipCanvas.boardSprite.draw(g2, 192, 65);
		}
		// Ships are drawn before the cell markers so that markers land on top. Preview and cursor
		// come last.
		if (this2.needsRedraw) {
			this2.boardRenderer.drawShips(graphics, this2.game.gameState.getCurrentField());
			for (int i = 0; i < 10; ++i) {
				for (int j = 0; j < 10; ++j) {
					this2.drawCell(graphics, j, i);
				}
			}
		}
		this2.drawShipPreview(graphics);
		this.cursor.drawCursor(graphics);
	}

	/**
	 * Draws the held ship clipped to the 180 by 180 board, so a ship dragged past an edge is cut
	 * off. It is outlined in cursorColor when the placer's draw returns true. The clip is restored
	 * in finally even if drawing throws.
	 */
	public final void drawPlacement(Graphics g)
	{
		if (this.shipPlacer != null) {
			final Rect rect = this.shipPlacer.area;
			if (GraphicsUtil.intersects(g, rect)) {
				GraphicsUtil.saveClip(g);
				try {
					g.clipRect(6, 16, 180, 180); // TODO parameters/magic  numbers
					if (this.shipPlacer.draw(g)) {
						g.setColor(this.cursorColor);
						g.drawRect(rect.x, rect.y, rect.width, rect.height);
					}
				}
				finally {
					GraphicsUtil.restoreClip(g);
				}
			}
		}
	}

	/**
	 * Draws one cell's marker when the cell's grown rectangle meets the clip. Status 1, 2 and 3
	 * show the current frame of their animation, taken from the damage slot. Status 0 shows static
	 * or blinking markers.
	 */
	private void drawCell(final Graphics g, final int col, final int row)
	{
		if (g == null) {
			return;
		}
		final int cellX = cellX(col);
		final int cellY = cellY(row);
		final Rect rect = new Rect(cellX - BattleshipCanvas.maxMarkerOffset, cellY
		        - BattleshipCanvas.maxMarkerOffset, 18 + 2 * maxMarkerOffset, 18 + 2 * maxMarkerOffset);
		if (!GraphicsUtil.intersects(g, rect)) {
			return;
		}
		if (col == this.cursor.x && row == this.cursor.y) {
			// Repainting the cursor cell covers the cursor, so the cursor is flagged dirty and
			// redrawn afterwards by drawGameState2.
			this.cursor.dirty = true; // FIXME изменение состояния рендеринга - плохо
		}
		final ShipBoard board = this.game.gameState.getCurrentField();
		final int shipCell = board.getStatus(col, row);
		int numMarker;
		switch (shipCell) {
			case 1: {
				numMarker = board.getDamage(col, row);
				BattleshipCanvas.hitSprite.setFrame(numMarker);
				BattleshipCanvas.hitSprite.draw(g, cellX - BattleshipCanvas.markerOffsetY, cellY - BattleshipCanvas.markerOffsetY);
				break;
			}
			case 2: {
				numMarker = board.getDamage(col, row);
				BattleshipCanvas.missSprite.setFrame(numMarker);
				BattleshipCanvas.missSprite.draw(g, cellX - BattleshipCanvas.markerOffsetZ, cellY - BattleshipCanvas.markerOffsetZ);
				break;
			}
			case 3: {
				numMarker = board.getDamage(col, row);
				BattleshipCanvas.sunkSprite.setFrame(numMarker);
				BattleshipCanvas.sunkSprite.draw(g, cellX - BattleshipCanvas.markerOffsetW, cellY - BattleshipCanvas.markerOffsetW);
				break;
			}
			default: {
				final boolean selected = board.selection != null && board.selection.x == col && board.selection.y == row;
				// Frame 1 is shown for a hit cell with ship length 0, or for a flagged cell,
				// unless the cell is selected. A selected cell shows the same frame only on the
				// blink phase, which is 9 of every 20 ticks.
				if ((board.isHit(col, row) == 1 && board.getShipLength(col, row) == 0 || board.isFlagged(col, row) == 1)
						&& !selected) {
					BattleshipCanvas.markerSprite.setFrame(1);
					BattleshipCanvas.markerSprite.draw(g, cellX - BattleshipCanvas.markerOffsetX, cellY - BattleshipCanvas.markerOffsetX);
				}
				if (selected && blinkCounter > 10) {
					BattleshipCanvas.markerSprite.setFrame(1);
					BattleshipCanvas.markerSprite.draw(g, cellX - BattleshipCanvas.markerOffsetX, cellY - BattleshipCanvas.markerOffsetX);
				}
				if (highlightX >= 0 && highlightX == col
						&& highlightY == row
						&& highlightBlink > 10) {
					BattleshipCanvas.markerSprite.setFrame(2);
					BattleshipCanvas.markerSprite.draw(g, cellX - BattleshipCanvas.markerOffsetX, cellY - BattleshipCanvas.markerOffsetX);
				}
			}
		}
	}

	/**
	 * Draws a seat's status text centred in a button badge. The badge goes below the name row,
	 * except for the local row at y 150 where it goes above and uses state 1. Nothing is drawn
	 * when statusText is null or the badge is outside the clip.
	 */
	private static void drawPlayerName(final Graphics graphics, final Seat opponent, final int x, final int y)
	{
		final String s = opponent.statusText;
		if (s == null) {
			return;
		}
		int frame = 0;
		int y2 = y + font.getHeight();
		if (y == 150) { // TODO refactor constant
			frame = 1;
			y2 = y - BattleshipCanvas.buttonSprite.getHeight();
		}
		if (!GraphicsUtil.intersects(graphics,
		        new Rect(x, y2, BattleshipCanvas.buttonSprite.getWidth(), BattleshipCanvas.buttonSprite.getHeight()))) {
			return;
		}
		BattleshipCanvas.buttonSprite.setState(frame);
		BattleshipCanvas.buttonSprite.draw(graphics, x, y2);
		int dy = 0;
		// The opponent row at y 24 shifts the text down by 2 pixels.
		if (y == 24) {
			dy = 2; // TODO explain the meaning
		}
		BattleshipCanvas.smallFont.drawText(graphics, x + MathUtil.centerOffset(BattleshipCanvas.buttonSprite.getWidth(), BattleshipCanvas.smallFont
				.getStringWidth(s)), y2 + dy
				+ MathUtil.centerOffset(BattleshipCanvas.buttonSprite.getHeight(), BattleshipCanvas.smallFont.getHeight()), 0, s);
	}

	/**
	 * Drawn only while a ship is held and being dragged. The preview's corner placement uses the
	 * same left and top flip tests as invalidateCursor, so the dirty area and the drawing stay in
	 * step. Frames 1, 0, 2 and 3 stand for no flip, flip right, flip right and down, and flip
	 * down. The tip sits 7 pixels in from the corner nearest the cell.
	 */
	private void drawShipPreview(final Graphics graphics)
	{
		if (this.game.gameState.getStateData() != 11 || !this.dragging) { // TODO refactor
			return;
		}

		final int txw = targetSprite.getWidth();
		final int txh = targetSprite.getHeight();
		final int twidth = targetTipSprite.getWidth();
		final int theight = targetTipSprite.getHeight();

		int frame = 1;
		int x = cellX(cursor.x) - txw;
		int y = cellY(cursor.y) - txh;
		int dx = 7;
		int dy = 7;
		if (x < 6 && y >= 16) { // TODO magic numbers
			frame = 0;
			x = cellX(cursor.x + 1);
			y = cellY(cursor.y) - txh;
			dx = txw - 7 - twidth;
			dy = 7;
		}
		else if (x < 6 && y < 16) {
			frame = 2;
			x = cellX(cursor.x + 1);
			y = cellY(cursor.y + 1);
			dx = txw - 7 - twidth;
			dy = txh - 7 - theight;
		}
		else if (x >= 6 && y < 16) { // TODO refactor this
			frame = 3;
			x = cellX(cursor.x) - txw;
			y = cellY(cursor.y + 1);
			dx = 7;
			dy = txh - 7 - theight;
		}
		int status = 1;
		// Tip frame 0 while the outline colour is 0xffffff. Frame 1 follows a failed drop.
		if (cursorColor == 0xffffff) {
			status = 0;
		}
		x += cursor.dragOffX; // TODO Refactor
		y += cursor.dragOffY; // TODO refactor
		targetSprite.setFrame(frame);
		targetSprite.draw(graphics, x, y);
		targetTipSprite.setFrame(status);
		targetTipSprite.draw(graphics, x + dx, y + dy);
	}

	/**
	 * Marks dirty both name rows, y 24 and y 150, in the 119-pixel-wide panel at x 194.
	 */
	final void invalidateNamePanels()
	{
		final int height = font.getHeight();
		addDirtyArea(194, 24, 119, height);
		addDirtyArea(194, 150, 119, height); // FIXME global constants
	}

	/**
	 * Marks dirty both tab positions, y 65 and 65 + 54 = 119, so the tab moves cleanly when the
	 * shown field changes.
	 */
	final void invalidateTopPanels()
	{
		final int drawX = 192; // FIXME global constant
		final int drawY = 65; // FIXME global constant
		final int w = boardSprite.getWidth();
		final int h = boardSprite.getHeight();

		addDirtyArea(drawX, drawY, w, h);
		addDirtyArea(drawX, drawY + 54, w, h);
	}

	/**
	 * Marks dirty both side-sprite positions, y 17 and y 142.
	 */
	final void invalidateSidePanels()
	{
		addDirtyArea(189, 17, sideSprite.getWidth(), sideSprite.getHeight()); // FIXME global constants
		addDirtyArea(189, 142, sideSprite.getWidth(), sideSprite.getHeight());
	}

	/**
	 * Clears only the shot highlight and its blink phase.
	 */
	public final void reset()
	{
		this.highlightX = -1;
		this.highlightY = -1;
		this.highlightBlink = 0;
	}
}
