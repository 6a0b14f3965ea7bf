package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleshipCanvas extends BaseCanvas
{
	private boolean		inputEnabled		= true;
	private boolean		moving;
	boolean				needsRedraw;
	private boolean		ready				= false;
	private boolean		dragging			= false;
	private long		lastTapTime;
	protected int		cursorColor	= 0xffffff;
	private int			blinkCounter		= 0;
	private int			animTimer;
	private int			highlightX;			// TODO проверить надобность
	private int			highlightY;
	private int			highlightBlink;
	private int			pressX;				// TODO проверить надобность
	private int			pressY;
	static int			markerOffsetX		= 0;
	private static int	markerOffsetY		= 0;
	private static int	markerOffsetZ		= 0;
	private static int	markerOffsetW		= 0;
	private static int	maxMarkerOffset		= 0;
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
	private static Rect		sideRectTop;
	private static Rect		sideRectBottom;
	private static Rect		panelRectTop;
	private static Rect		panelRectBottom;

	public BoardRenderer	boardRenderer;
	private Game			game;
	Cursor					cursor;
	ShipPlacer				shipPlacer	= null;

	public BattleshipCanvas(Game gdo)
	{
		ready = false;
		GameHost.debug(">>>>> GameCanvas constructor...");
		this.game = gdo;
		// gameUpdate reads the canvas back from game.canvas, so the link must exist before updates
		// run.
		this.game.canvas = this;
		needsRedraw = gdo.gameStatus.isGameStarted();
		reset();
	}

	public final void showDialog(String title, String mText)
	{
		showMessage(title, mText, new String[0], new int[0]);
	}

	public final void initGame(Game gdo)
	{
		this.game = gdo;
		BattleshipCanvas canvas = this;
		if (BattleshipCanvas.backgroundSprite == null) {
			BattleshipCanvas.backgroundSprite = Resources.sprite(38);
		}
		if (BattleshipCanvas.cursorSprite == null) {
			BattleshipCanvas.cursorSprite = Resources.sprite(39);
		}
		if (BattleshipCanvas.markerSprite == null) {
			BattleshipCanvas.markerSprite = Resources.sprite(40);
			// (width - 18) >> 1 parses as (width - 18) >> 1, which is half the overhang beyond an
			// 18-pixel cell. A 30-pixel sprite gives 6, and drawing at cellX - 6 centres it on the
			// cell. A sprite narrower than 18 gives a negative offset.
			BattleshipCanvas.markerOffsetX = BattleshipCanvas.markerSprite.getWidth() - 18 >> 1;
		}
		if (BattleshipCanvas.hitSprite == null) {
			BattleshipCanvas.hitSprite = Resources.sprite(41);
			BattleshipCanvas.markerOffsetY = BattleshipCanvas.hitSprite.getHeight() - 18 >> 1;
			BattleshipCanvas.hitFrames = BattleshipCanvas.hitSprite.frameCount;
		}
		if (BattleshipCanvas.missSprite == null) {
			BattleshipCanvas.missSprite = Resources.sprite(42);
			BattleshipCanvas.markerOffsetZ = BattleshipCanvas.missSprite.getHeight() - 18 >> 1;
			BattleshipCanvas.smokeFrames = BattleshipCanvas.missSprite.frameCount;
		}
		if (BattleshipCanvas.sunkSprite == null) {
			BattleshipCanvas.sunkSprite = Resources.sprite(43);
			BattleshipCanvas.markerOffsetW = BattleshipCanvas.sunkSprite.getHeight() - 18 >> 1;
			BattleshipCanvas.fireFrames = BattleshipCanvas.sunkSprite.frameCount;
		}
		if (BattleshipCanvas.boardSprite == null) {
			BattleshipCanvas.boardSprite = Resources.sprite(44);
		}
		BattleshipCanvas.panelRectTop = new Rect(192, 65, BattleshipCanvas.boardSprite.getWidth(),
				BattleshipCanvas.boardSprite.getHeight());
		BattleshipCanvas.panelRectBottom = new Rect(192, 119, BattleshipCanvas.boardSprite.getWidth(),
				BattleshipCanvas.boardSprite.getHeight());
		if (BattleshipCanvas.buttonSprite == null) {
			BattleshipCanvas.buttonSprite = Resources.sprite(37);
		}
		if (BattleshipCanvas.targetSprite == null) {
			BattleshipCanvas.targetSprite = Resources.sprite(45);
		}
		if (BattleshipCanvas.targetTipSprite == null) {
			BattleshipCanvas.targetTipSprite = Resources.sprite(46);
		}
		if (BattleshipCanvas.sideSprite == null) {
			BattleshipCanvas.sideSprite = Resources.sprite(47);
		}
		BattleshipCanvas.sideRectTop = new Rect(189, 17, BattleshipCanvas.sideSprite.getWidth(), BattleshipCanvas.sideSprite.getHeight());
		BattleshipCanvas.sideRectBottom = new Rect(189, 142, BattleshipCanvas.sideSprite.getWidth(), BattleshipCanvas.sideSprite
				.getHeight());
		if (canvas.textFont == null) {
			canvas.textFont = Resources.font(1);
		}
		if (BattleshipCanvas.font == null) {
			BattleshipCanvas.font = Resources.font(2);
		}
		if (BattleshipCanvas.smallFont == null) {
			BattleshipCanvas.smallFont = Resources.font(0);
		}
		// Recomputed on every call from the cached offsets. Starting from 0 keeps the invalidation
		// margin from going negative when every sprite is smaller than a cell.
		BattleshipCanvas.maxMarkerOffset = 0;
		if (markerOffsetX > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetX;
		if (markerOffsetY > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetY;
		if (markerOffsetZ > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetZ;
		if (markerOffsetW > BattleshipCanvas.maxMarkerOffset)
			BattleshipCanvas.maxMarkerOffset = markerOffsetW;
		canvas.cursor = new Cursor(canvas.game, markerSprite);
		canvas.moving = false;
		canvas.updateControls();
		createRenderer();
		this.game.updateCommands();
		// gameUpdate animates only once this is true, which happens after every sprite and the
		// renderer exist.
		this.ready = true;
		this.animTimer = 0;
		// Auto-start runs after setup, as if key 7 were pressed.
		if (this.game.autoStart) {
			this.game.onKey7();
		}
	}

	public final void createRenderer()
	{
		// Holds the boards that exist now. It must be rebuilt when they are replaced.
		this.boardRenderer = new BoardRenderer(this.game.gameStatus.ownBoard(), this.game.gameStatus.enemyBoard(), BattleshipCanvas.cursorSprite,
				this);
	}

	final void activate()
	{
		if (this.game.isControllable()) {
			this.cursor.show();
		}
		this.needsRedraw = true;
		// -1 turns off the shot highlight.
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
		// Cells are 18 pixels wide and the grid starts at 6, so col 3 gives 6 + 54 - 1 = 59.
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
		if (x < 6 || x > 186) { // TODO вынести константы
			return -1;
		}
		// x = 186 passes the guard and gives 180 / 18 = 10, one past the last column. That is why
		// every caller also checks < 10.
		return (x - 6) / 18; // TODO вынести константы
	}

	/**
	 * получить координаты клетки
	 * @param y экранная y координата
	 * @return номер клетки игрового поля по y
	 */
	private static int pixelToCellY(final int y)
	{
		if (y < 16 || y > 196) { // TODO вынести константы
			return -1;
		}
		// Same as the column: y = 196 gives row 10, so callers must test < 10.
		return (y - 16) / 18; // TODO вынести константы
	}

	/**
	 * invalidates cell (x,y) on board
	 * @param col column num
	 * @param row row num
	 */
	final void invalidateCell(final int col, final int row)
	{
		// Marker sprites can be larger than a cell, so the repaint area grows by maxMarkerOffset
		// on every side. With an offset of 6 a cell repaints 30x30 pixels starting at (cellX-6,
		// cellY-6).
		invalidate(cellX(col) - maxMarkerOffset, cellY(row) - maxMarkerOffset, 18 + 2 * maxMarkerOffset, 18 + 2 * maxMarkerOffset);
	}

	/**
	 * invalidates whole board
	 */
	final void invalidateBoard()
	{
		invalidate(6 - maxMarkerOffset, 16 - maxMarkerOffset, 180 + 2 * maxMarkerOffset, 180 + 2 * maxMarkerOffset);
	}

	private void invalidateCursor()
	{
		final int cursWidth = targetSprite.getWidth();
		final int cursHeight = targetSprite.getHeight();

		int drawX = cellX(this.cursor.x) - cursWidth;
		int drawY = cellY(this.cursor.y) - cursHeight;
		// Keep this flip logic matching drawShipPreview. The sprite sits up-left of the cursor
		// cell and moves to the next cell when it would cross the board's left edge (6) or top
		// edge (16).
		if (drawX < 6) {
			drawX = cellX(this.cursor.x + 1);
		}
		if (drawY < 16) {
			drawY = cellY(this.cursor.y + 1);
		}
		// The preview rectangle moves by the drag offset. pointerReleased calls this before
		// zeroing the offsets, so the shifted area is what gets repainted.
		drawX += this.cursor.dragOffsetX; // TODO Refactor
		drawY += this.cursor.dragOffsetY;
		invalidate(drawX, drawY, cursWidth, cursHeight);
	}

	/**
	 * TODO Maybe not use such kind of cursor
	 */
	public final void stopMoving()
	{
		this.moving = false;
	}

	protected final void gameUpdate(int timePassed)
	{
		try {
			// TODO refactor move all game related logic to the Game class
			final Game game = this.game;
			boolean animChanged = false;

			if (game.isTimerRunning()) {
				game.timerElapsed += timePassed;
				if (game.timerElapsed >= 1000) {
					for (int i = 0; i < game.players.size(); i++) {
						final Player player = (Player) game.players.elementAt(i);
						if (player == null || !player.timerActive) {
							continue;
						}
						// advance the player's running clock by the real time since the last tick
						boolean ticked = true;
						final long now = System.currentTimeMillis();
						// Clocks are charged with wall time since the player's last tick, not with
						// timePassed. This check only limits the work to about once a second.
						final long elapsed = now - player.lastTick;
						switch (player.timerType) {
							case 1: {
								player.lastTick = now;
								player.delayTime -= elapsed;
								// Delay time is used up first. Any overrun is taken from main time
								// before the player switches to type 2. Example: delay 300 and
								// elapsed 1000 leave delay -700, so main time drops by 700.
								if (player.delayTime < 0L) {
									player.mainTime += player.delayTime;
									player.timerType = 2;
									player.delayTime = 0L;
								}
								break;
							}
							case 2: {
								player.lastTick = now;
								player.mainTime -= elapsed;
								if (player.mainTime < 0L) {
									player.mainTime = 0L;
								}
								break;
							}
							case 4: {
								player.lastTick = now;
								player.placementTime -= elapsed;
								if (player.placementTime < 0L) {
									player.placementTime = 0L;
								}
								break;
							}
							case 5: {
								player.lastTick = now;
								player.reserveTime -= elapsed;
								if (player.reserveTime < 0L) {
									player.reserveTime = 0L;
								}
								break;
							}
							default: {
								ticked = false;
								break;
							}
						}
						// Types outside 1, 2, 4 and 5 neither tick nor repaint.
						if (ticked) {
							final BattleshipCanvas canvas = (BattleshipCanvas) game.canvas;
							final Player p = player;
							final BattleshipCanvas c = canvas;
							final int fontH = font.getHeight();
							int y = 176;
							if ((c.game).isPlayer()) {
								// Rows 176 and 50 are where drawGameState2 prints the local and
								// the opposite player's clocks. These rectangles must stay in step
								// with it.
								y = (p.place == c.game.myPlace) ? 176 : 50;
							}
							else if (p.owner != null) {
								y = ((c).game.gameStatus.sideOf((Owner) p.owner) == 0) ? 176 : 50;
							}
							else {
								// With no place and no owner the row is unknown, so row 50 is
								// repainted here and row 176 below.
								c.invalidate(194, 50, 119, fontH);
							}
							c.invalidate(194, y, 119, fontH);
						}
					}
					game.timerElapsed = 0;
				}
			}
			if (game.eventsEnabled) {
				final GameEvent evt = game.nextEvent();
				// At most one queued event is handled per update.
				if (evt != null) {
					game.handleEvent(evt);
				}
			}
			final BattleshipCanvas canvas = (BattleshipCanvas) game.canvas;
			final BattleshipCanvas this2 = canvas;
			final BattleshipCanvas this1 = canvas;
			if (this1.moving) {
				this1.cursor.move(-1, timePassed);
			}
			if (this1.isVisible() && this1.ready) {
				final Board board = this1.game.gameStatus.currentBoard(); // TODO Refactor
				if (board.lastShot != null) {
					// The blink counts 0 to 19, and drawCell shows the mark only above 10, so it
					// is on for 9 of every 20 updates.
					this1.blinkCounter = ++this1.blinkCounter % 20;
					this1.invalidateCell(board.lastShot.x, board.lastShot.y);
				}
				if (this1.highlightX >= 0) {
					this1.highlightBlink = ++this1.highlightBlink % 20;
					this1.invalidateCell(this1.highlightX, this1.highlightY);
				}
				this1.animTimer += timePassed;
				if (this1.animTimer >= 167) { // TODO Вынести константы.
					// Subtracting keeps the leftover time. Only one step runs per update, so a
					// long update spreads its extra steps over the next updates.
					this1.animTimer -= 167;
					for (int y = 0; y < 10; ++y) { // TODO predefined constants
						for (int x = 0; x < 10; ++x) { // TODO predefined constants
							int frame = 0;
							switch (board.cellState(x, y)) {
								case 1: {
									frame = board.cellFrame(x, y);
									// A hit plays its sprite once and then turns into state 2,
									// which loops the smoke frames. It does not turn back into a
									// hit.
									if (++frame == BattleshipCanvas.hitFrames) {
										board.resetCell(x, y);
										board.setCellState(x, y, 2);
										board.setCellFrame(x, y, 0);
										this1.invalidateCell(x, y);
									}
									else {
										board.setCellFrame(x, y, frame);
										this1.invalidateCell(x, y);
									}
									break;
								}
								case 2: {
									frame = board.cellFrame(x, y);
									// smokeFrames must be nonzero. A zero makes this modulo throw,
									// which ends in the catch below.
									frame = ++frame % BattleshipCanvas.smokeFrames;
									board.setCellFrame(x, y, frame);
									this1.invalidateCell(x, y);
									break;
								}
								case 3: {
									frame = board.cellFrame(x, y);
									// When the sunk animation ends, the cell is cleared and
									// becomes the blinking last shot. The old last-shot cell is
									// repainted so its mark disappears.
									if (++frame == BattleshipCanvas.fireFrames) {
										board.resetCell(x, y);
										board.setCellState(x, y, 0);
										if (board.lastShot == null) {
											board.lastShot = Ship.create(x, y);
										}
										else {
											final int tmpX = board.lastShot.x;
											final int tmpY = board.lastShot.y;
											board.lastShot.x = x;
											board.lastShot.y = y;
											this1.invalidateCell(tmpX, tmpY);
										}
										// Restarting the blink makes the new last shot start in
										// the off phase.
										this1.blinkCounter = 0;
										this1.invalidateCell(x, y);
									}
									else {
										board.setCellFrame(x, y, frame);
										this1.invalidateCell(x, y);
									}
									break;
								}
							}
						}
					}
					animChanged = true;
				}
			}
			// A positive stateDelayStart is a pending two-second pause, set by state 27. After it,
			// handleStateKey runs as if a key were pressed, and -1 disarms the pause.
			if (game.stateDelayStart > 0L && System.currentTimeMillis() - game.stateDelayStart >= 2000L) {
				game.stateDelayStart = -1L;
				this2.handleStateKey(game.gameStatus.gameState(), game.gameStatus.userState());
			}
			switch (game.gameStatus.gameState()) {
				case 24: {
					if (animChanged) {
						// animCounter counts 167 ms animation steps, not updates. State 24
						// therefore lasts fireFrames steps.
						++game.animCounter;
					}
					if (game.animCounter >= BattleshipCanvas.fireFrames) {
						game.gameStatus.setGameState(3); // TODO constant
						game.animCounter = 0;
						if (game.isPlayer()) {
							game.gameStatus.showOwnBoard();
							this2.invalidateBoard();
							this2.invalidateTopPanels();
						}
						break;
					}
					break;
				}
				case 25:
				case 26: {
					if (animChanged) {
						++game.animCounter;
					}
					if (game.animCounter >= BattleshipCanvas.hitFrames) {
						if (game.gameStatus.gameState() == 26) { // TODO magic number externalize const
							this2.invalidateNamePanels();
						}
						// Only the else branch clears animCounter. When userState is 14 the
						// counter keeps its value as the game moves to state 0.
						if (game.gameStatus.userState() == 14) {
							game.gameStatus.setGameState(0);
						}
						else {
							game.gameStatus.setGameState(23); // TODO constant
							game.gameStatus.setUserState(12); // TODO constant
							game.animCounter = 0;
						}
						break;
					}
					break;
				}
				case 27: {
					if (animChanged) {
						++game.animCounter;
					}
					if (game.animCounter >= BattleshipCanvas.fireFrames) {
						game.gameStatus.setGameState(23); // TODO constant
						game.gameStatus.setUserState(12);
						game.stateDelayStart = System.currentTimeMillis();
						game.animCounter = 0;
						break;
					}
					break;
				}
				case 28:
				case 29: {
					if (animChanged) {
						++game.animCounter;
					}
					if (game.animCounter >= BattleshipCanvas.hitFrames) {
						if (game.gameStatus.gameState() == 29) {
							this2.invalidateNamePanels();
						}
						game.gameStatus.setGameState(3); // TODO constant
						game.animCounter = 0;
						break;
					}
					break;
				}
				case 31: {
					game.gameOverTime += timePassed;
					// After 25 s in state 31 the table is left on its own.
					if (game.gameOverTime > 25000L) {
						game.leave(true);
					}
					break;
				}
			}
		}
		catch (final Exception e) {
			final String mess = "gameUpdate Error!" + e.toString(); // TODO
																	// localize
			GameHost.error(mess);
			showError(mess);
			e.printStackTrace();
		}
	}

	public final boolean keyPressed(final int keyCode)
	{
		final int gameState = (this.game.gameStatus != null) ? this.game.gameStatus.gameState() : -1;
		final int userState = (this.game.gameStatus != null) ? this.game.gameStatus.userState() : -1;
		GameHost.debug("keyPressed: gs = " + gameState + " us = " + userState);
		// State 5 leaves the table, but the key is still handled below.
		if (gameState == 5) {
			this.game.leave(true);
		}
		if (!this.inputEnabled) {
			return true;
		}
		if (this.handleStateKey(gameState, userState)) {
			return true;
		}
		switch (userState) {
			case 0: {
				// 51 and 55 are the '3' and '7' key codes. When the user state is 0, only those
				// two do anything. Key 3 is ignored in state 22.
				if (keyCode == 51 && gameState != 22) {
					this.game.onKey3();
				}
				else if (keyCode == 55) {
					this.game.onKey7();
				}
				return true;
			}
			case 11: {
				// Any key while moving a ship turns the outline white again. The key then goes on
				// to the moves below.
				this.cursorColor = 16777215;
				break;
			}
			case 13: {
				if (gameState == 31) {
					this.game.leave(true);
				}
				return true;
			}
		}
		switch (keyCode) {
			// The repeat guard pins down the directions: 0 is up, 3 left, 1 right, 2 down. Each
			// pairs a game-action code with a digit key (50, 52, 54, 56).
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
			case 49: {
				// Key '1' toggles a mark on the cell except during placement (state 21).
				if (gameState != 21) {
					this.game.gameStatus.currentBoard().toggleMark(this.cursor.x, this.cursor.y);
				}
				break;
			}
			case 51: {
				this.game.onKey3();
				break;
			}
			case 55: {
				this.game.onKey7();
				break;
			}
		}
		return false;
	}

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
					this.keyPressed(keyCode);
				}
				return true;
			}
			default: {
				return super.handleKeyRepeated(keyCode);
			}
		}
	}

	public final boolean pointerPressed(final PointerEvent evt)
	{
		final int gs = (this.game.gameStatus != null) ? this.game.gameStatus.gameState() : -1;
		final int us = (this.game.gameStatus != null) ? this.game.gameStatus.userState() : -1;
		if (gs == 31) {
			this.game.leave(true);
		}
		int x = evt.x;
		int y = evt.y;
		boolean handled = false;
		int iCursCol = pixelToCellX(x);
		int iCursRow = pixelToCellY(y);
		final long time = System.currentTimeMillis();
		// Two taps on a board cell within 300 ms: during placement (state 21, user state 11) they
		// rotate the selected ship. Otherwise they act like key 7 on a target cell.
		if ((time - this.lastTapTime) < 300 && iCursCol >= 0 && iCursCol < 10 && iCursRow >= 0 && iCursRow < 10) {
			if (gs == 21 && us == 11) {
				this.rotateSelectedShip();
				this.lastTapTime = 0;
			}
			else {
				if (game.gameStatus.currentBoard().isTarget(iCursCol, iCursRow)) {
					this.game.onKey7();
				}
			}
		}
		this.lastTapTime = time;
		// FIXME refactor - extract some methods!
		if (gs != 22 && gs != 21) {
			// Touching a side tab or its panel switches the visible board. This is not done in
			// states 21 or 22.
			handled = (BaseCanvas.contains(BattleshipCanvas.sideRectTop, evt) || BaseCanvas.contains(BattleshipCanvas.panelRectTop, evt));
			if (handled) {
				if (this.game.gameStatus.canShowEnemyBoard()) {
					this.game.gameStatus.showEnemyBoard();
					this.invalidateBoard();
					this.invalidateTopPanels();
					return true;
				}
			}
			else {
				handled = (BaseCanvas.contains(BattleshipCanvas.sideRectBottom, evt) || BaseCanvas.contains(BattleshipCanvas.panelRectBottom, evt));
				if (handled && this.game.gameStatus.canShowOwnBoard()) {
					this.cursor.hide();
					this.game.gameStatus.showOwnBoard();
					this.invalidateBoard();
					this.invalidateTopPanels();
					return true;
				}
			}
		}
		if (!(this.game).isPlayer()) {
			return super.pointerPressed(evt);
		}
		if (this.handleStateKey(gs, us)) {
			this.pressY = this.pressX = -1;
			return true;
		}
		if (gs == 21) {
			this.invalidateCursor();
		}
		if (iCursCol < 0 || iCursCol >= 10 || iCursRow < 0 || iCursRow >= 10) {
			return super.pointerPressed(evt);
		}
		this.cursor.eraseAt(this.cursor.x, this.cursor.y);
		this.invalidateCell(this.cursor.x, this.cursor.y);

		Board board = this.game.gameStatus.ownBoard();
		// A ship being moved is dropped at the old cursor cell before the cursor jumps to the
		// tapped cell. That happens only if the ship fits there.
		if (us == 11 && board.canPlaceShip(this.cursor.x - board.offsetX, this.cursor.y - board.offsetY)) {
			board.placeShip(this.cursor.x - board.offsetX, this.cursor.y - board.offsetY); // TODO Refactor
			this.game.gameStatus.setUserState(10);
			this.moving = true;
		}
		this.cursor.x = iCursCol;
		this.cursor.y = iCursRow;
		this.cursor.oldX = iCursCol; // TODO Обратить внимание - а надоли?
		this.cursor.oldY = iCursRow;
		this.invalidateCell(iCursCol, iCursRow);
		GameHost.debug("onMousePressed at " + this.cursor.x + ", " + this.cursor.y);
		this.pressX = this.cursor.x;
		this.pressY = this.cursor.y;
		// In placement the press starts a drag and also selects the ship under the finger through
		// handleAction.
		if (gs == 21) {
			dragging = true;
			this.invalidateCursor();
			this.handleAction();
			return true;
		}
		return super.pointerPressed(evt);
	}

	public final boolean pointerDragged(final PointerEvent evt)
	{
		if (dragging) {
			int x = evt.x;
			int y = evt.y;
			// The old preview area is invalidated before the cursor moves and the new one
			// afterwards, so both get repainted.
			invalidateCursor();
			int iCursCol = pixelToCellX(x);
			int iCursRow = pixelToCellY(y);
			if (iCursCol >= 0 && iCursCol < 10 && iCursRow >= 0 && iCursRow < 10) {
				cursor.eraseAt(cursor.x, cursor.y);
				invalidateCell(cursor.x, cursor.y);
				cursor.x = iCursCol;
				cursor.y = iCursRow;
				cursor.oldX = iCursCol; // TODO Обратить внимание
				cursor.oldY = iCursRow;
				// The offset is measured from the cell centre, 9 being half of 18. With x = 70 the
				// column is 3, cellX is 59, and the offset is 70 - 59 - 9 = 2.
				cursor.dragOffsetX = x - cellX(iCursCol) - 9;
				cursor.dragOffsetY = y - cellY(iCursRow) - 9;

				invalidateCell(iCursCol, iCursRow);
				if (shipPlacer != null) {
					Board board = game.gameStatus.ownBoard();
					shipPlacer.moveTo(cellX(cursor.x - board.offsetX) + cursor.dragOffsetX, cellY(cursor.y - board.offsetY) + cursor.dragOffsetY);
				}
				invalidateCursor();
			}
		}
		if (this.game.gameStatus.gameState() == 21)
			return true;
		return super.pointerDragged(evt);
	}

	public final boolean pointerReleased(PointerEvent evt)
	{
		int x = evt.x;
		int y = evt.y;
		// The drag state is dropped before anything else, so returning early cannot leave a drag
		// running.
		dragging = false;
		if (game.gameStatus.gameState() == 21) {
			// This runs while the drag offsets still hold, so the shifted preview rectangle is the
			// one cleared.
			invalidateCursor();
		}
		cursor.dragOffsetX = 0;
		cursor.dragOffsetY = 0;

		if (!inputEnabled) {
			return super.pointerReleased(evt);
		}
		if (this.game.gameStatus.userState() == 0) {
			return super.pointerReleased(evt);
		}
		int iCursCol = pixelToCellX(x);
		int iCursRow = pixelToCellY(y);
		if (iCursCol < 0 || iCursCol >= 10 || iCursRow < 0 || iCursRow >= 10) {
			return super.pointerReleased(evt);
		}
		cursor.eraseAt(cursor.x, cursor.y);

		invalidateCell(cursor.x, cursor.y);
		cursor.x = iCursCol;
		cursor.y = iCursRow;
		cursor.oldX = iCursCol; // TODO Обратить внимание
		cursor.oldY = iCursRow;

		invalidateCell(iCursCol, iCursRow);
		GameHost.debug("onMouseReleased at " + cursor.x + ", " + cursor.y);
		if (shipPlacer != null) {
			Board board = game.gameStatus.ownBoard();
			// On release the placer snaps to the cell with no drag offset.
			shipPlacer.moveTo(cellX(cursor.x - board.offsetX), cellY(cursor.y - board.offsetY));
		}
		if (this.game.gameStatus.gameState() != 21) {
			// A tap acts only when press and release land on the same cell. pressX and pressY are
			// -1 after a state-key press, so it cannot match.
			if (cursor.x == pressX && cursor.y == pressY) {
				GameHost.debug("handle action at shooting");
				this.handleAction();
			}
		}
		return super.pointerReleased(evt);
	}

	public final void rotateSelectedShip()
	{
		final Board board = (this.game.gameStatus).ownBoard();
		Ship ship = null;

		if ((ship = board.shipAt(this.cursor.x - board.offsetX, this.cursor.y - board.offsetY)) != null) {
			this.shipPlacer.orientation = ((this.shipPlacer.orientation == 0) ? 1 : 0);
			final int screenX = cellX(ship.x);
			final int screenY = cellY(ship.y);
			this.shipPlacer.moveTo(screenX, screenY);

			// move the cursor onto the ship's anchor cell
			this.cursor.showSelection = false;
			this.cursor.eraseAt(this.cursor.x, this.cursor.y);
			this.cursor.x = ship.x;
			this.cursor.y = ship.y;
			this.cursor.oldX = this.cursor.x;
			this.cursor.oldY = this.cursor.y;
			this.cursor.dragOffsetX = 0;
			this.cursor.dragOffsetY = 0;

			this.cursor.setSize(board.selectedWidth(), board.selectedHeight());
			this.moving = true;
		}
	}

	public final void onAction(final int i, final Command c)
	{
		GameHost.debug(">>> GameCanvas.onAction(): actionId: " + i);
		switch (i) {
			case 1: {
				final Command command = c;
				final BattleshipCanvas canvas = this;
				GameHost.debug("Button with id #" + command.getId() + " has been pressed");
				canvas.closePopup();
				switch (command.getId()) {
					case 1: {
						GameHost host = ((GameHost) (canvas.game));
						Network.resign(host.table.id);
						// After resigning, the local clock stops and is zeroed.
						host.getPlayer(host.myPlace).timerActive = false;
						host.getPlayer(host.myPlace).setTime(0L);
						host.canvas.updateControls();
						break;
					}
					case 2: {
						Network.requestDraw(((GameHost) (canvas.game)).table.id);
						break;
					}
					case 3: {
						Player player = canvas.game.getPlayer(canvas.game.myPlace);
						if (player != null) {
							player.ready = !player.ready;
							Network.setReady(((GameHost) (canvas.game)).table.id, new Integer(player.place), new Boolean(
									player.ready));
						}
						break;
					}
					case 1000: {
						switch (canvas.game.seatMode()) {
							case 1:
							case 2: {
								canvas.game.selectedPlaceIdx = canvas.game.freePlaceIndex();
								// freePlaceIndex returns -1 when no seat is free. That is only
								// logged.
								if (canvas.game.selectedPlaceIdx == -1) {
									GameHost.error(">>> BTN_SITDOWN handle: selectedPlaceIdx == -1!");
								}
								else {
									GameHost host = (GameHost) canvas.game;
									Player player = (Player) (host).players.elementAt(host.selectedPlaceIdx);
									Network.sitDown((host).table.id, new Integer(player.place));
								}
								break;
							}
						}
						break;
					}
					case 1300: {
						if (canvas.game.gameStatus.gameState() == 21) {
							// The fleet is rebuilt with arrange(0) in state 20, then state 21 is
							// restored. The renderer is recreated so it binds to the new boards.
							canvas.game.gameStatus.setUserState(10);
							canvas.game.gameStatus.ownBoard().resetFleet();
							canvas.game.gameStatus.setGameState(20);
							canvas.game.gameStatus.ownBoard().arrange(0);
							canvas.game.gameStatus.setGameState(21);
							canvas.createRenderer();
							canvas.invalidateBoard();
						}
						canvas.game.updateCommands();
						break;
					}
					case 1310: {
						int state = 0;
						// In user state 11 a ship is still held, so it must be placed before
						// placement can finish. If it does not fit, a notice is shown and
						// placement goes on.
						if ((state = canvas.game.gameStatus.userState()) == 10) {
							canvas.game.finishPlacement();
						}
						else if (state == 11) {
							Board board = null;
							if ((board = canvas.game.gameStatus.ownBoard()).canPlaceShip(canvas.cursor.x - board.offsetX, canvas.cursor.y
									- board.offsetY)) {
								board.placeShip(canvas.cursor.x - board.offsetX, canvas.cursor.y - board.offsetY);
								canvas.game.gameStatus.setUserState(10);
								canvas.moving = true;
								canvas.game.finishPlacement();
								canvas.shipPlacer = null;
							}
							else {
								// The notice is raised while holding the shared lock.
								synchronized (Lock.instance()) {
									canvas.showNotice("_bs",
											"_putship",
									        -1, 2000);
								}
								canvas.game.updateCommands();
							}
						}
						break;
					}
					case 1320: {
						canvas.game.onKey3();
						canvas.game.updateCommands();
						break;
					}
					case 1330: {
						canvas.cursor.hide();
						canvas.cursor.awaitingConfirm = false;
						canvas.confirmMove();
					}
				}
				break;
			}
			case 2: {
				// The type switch and the id switch both run, so one command can match in each.
				switch (((ItemCommand) c).type) {
					case 1100: {
						this.game.sendCommand(5);
						break;
					}
					case 10002: {
						this.switchScreen(0);
						break;
					}
				}
				switch (c.getId()) {
					case 1000: {
						this.game.leave(true);
						break;
					}
					case 3: {
						openScreen(800, false, 16, true); // TODO magic numbers
						Dialog dialog = null;
						if ((dialog = (Dialog) Screens.find(800)) != null) {
							dialog.prepare();
							dialog.display();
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
		final byte[] data = { (byte) this.cursor.x, (byte) this.cursor.y };
		// The shot cell gets the highlight blink, and the previous last shot is repainted.
		this.highlightX = this.cursor.x;
		this.highlightY = this.cursor.y;
		final Board board = this.game.gameStatus.currentBoard();
		final Ship s = board.lastShot;
		if (s != null) {
			this.invalidateCell(s.x, s.y);
		}
		this.game.sendCommand(3);
		// User state 0 blocks board input until the game state changes again.
		this.game.gameStatus.setUserState(0);
		this.cursor.hide();
	}

	private void handleAction()
	{
		if (!this.game.isControllable()) {
			return; // FIXME refactor
		}
		try {
			final GameStatus status = this.game.gameStatus;
			Ship s = null;
			switch (status.userState()) {
				case 10: {
					final Board board = status.ownBoard();
					s = board.selectShip(this.cursor.x, this.cursor.y);
					// The placer is created at the cell centre even when no ship is selected
					// there.
					this.shipPlacer = this.boardRenderer.createPlacer(board, cellX(this.cursor.x) + 9, cellY(this.cursor.y) + 9); // TODO magic numbers
					GameHost.debug("U_SELECT_SHIP: " + this.cursor.x + ", " + this.cursor.y);
					GameHost.debug("U_SELECT_SHIP: old: " + this.cursor.oldX + ", " + this.cursor.oldY);
					if (s != null) {
						this.cursor.setSize(board.selectedWidth(), board.selectedHeight());
						status.setUserState(11);
						this.cursorColor = 16777215;
						this.moving = true;
					}
					break;
				}
				case 11: {
					GameHost.debug("U_MOVE_SHIP: " + this.cursor.x + ", " + this.cursor.y);
					final Board board = status.ownBoard();
					if (board.placeShip(this.cursor.x - board.offsetX, this.cursor.y - board.offsetY)) {
						status.setUserState(10);
						this.shipPlacer.moveTo(cellX(this.cursor.x - board.offsetX), cellY(this.cursor.y - board.offsetY)); // TODO magic numbers
						this.shipPlacer = null;
						this.moving = true;
					}
					else {
						// Red outline: the ship does not fit here and stays in hand.
						this.cursorColor = 16711680;
					}
					break;
				}
				case 12: {
					if (status.canShowOwnBoard() && status.currentBoard().canShoot(this.cursor.x, this.cursor.y)) {
						// With confirmation on, the shot waits for menu item 1330. The return
						// skips updateCommands until then.
						if (!this.game.confirmShots) {
							this.confirmMove();
							break;
						}
						this.showMenu(new Object[] { BaseCanvas.menuItem("2.", "_confirmmove") },
								new int[] { 1330 },
								new int[] { 50 },
								true); // TODO magic numbers
						this.cursor.show();
						this.cursor.awaitingConfirm = true;
						return;
					}
					break;
				}
			}
			this.game.updateCommands();
		}
		catch (Exception e) {
			GameHost.error("Error while handle Action(): " + e.toString());
			e.printStackTrace();
		}
	}

	private boolean handleStateKey(final int gs, final int us)
	{
		// Only state 23 does anything here: the cursor is shown for a controllable player and the
		// view flips to the enemy board when allowed.
		if (gs == 23) {
			if (us != 0 && this.game.isControllable()) {
				this.cursor.show();
			}
			if (this.game.gameStatus.canShowEnemyBoard()) {
				this.game.gameStatus.showEnemyBoard();
				this.invalidateBoard();
				this.invalidateTopPanels();
				return true;
			}
		}
		return false;
	}

	public final void drawGameState2(final Graphics graphics)
	{
		if (this.game.gameStatus == null) {
			GameHost.error("GameStatie is NULL in drawGameState()!");
			return;
		}
		final Graphics g = graphics;
		final BattleshipCanvas this2 = this;
		BattleshipCanvas.backgroundSprite.draw(g, 0, 0);
		Graphics g2 = g;
		// Seats are 1 and 2, with 1 used when there is no seat. The opponent is always 3 minus
		// that seat.
		Player player = this2.game.getPlayer(((this2).game.myPlace > 0) ? this2.game.myPlace : 1);
		String hp_str = "";
		if (player.name != null && player.name.length() > 0) {
			hp_str = player.name + " : " + this2.game.ownScore();
		}
		int hpWidth = font.getStringWidth(hp_str);
		int fontHeight = font.getHeight();
		int x = 194 + Align.center(119, hpWidth);
		Rect rect = new Rect(194, 150, 119, fontHeight);
		if (Clip.intersects(g2, rect)) {
			int color = 16777215;
			// Yellow (0xFFFF00) marks the player whose owner is active. Otherwise the text is
			// white.
			if (player.owner != null && ((Owner) player.owner).isActive()) {
				color = 16776960;
			}
			g2.setColor(color);
			font.drawString(g2, x, 150, 0, hp_str);
		}
		drawPlayerName(g2, player, x, 150);
		player = this2.game.getPlayer(3 - ((this2).game.myPlace > 0 ? this2.game.myPlace : 1));
		hp_str = "";
		if (player.name != null && player.name.length() > 0) {
			hp_str = player.name + " : " + this2.game.opponentScore();
		}
		x = 194 + Align.center(119, font.getStringWidth(hp_str));
		rect = new Rect(194, 24, 119, fontHeight);
		if (Clip.intersects(g2, rect)) {
			int color = 16777215;
			if (player.owner != null && ((Owner) player.owner).isActive()) {
				color = 16776960;
			}
			g2.setColor(color);
			font.drawString(g2, x, 24, 0, hp_str);
			int my = 24 + Align.center(5, font.getHeight());
			int mx = x - 10;
			Graphics g3 = g2;
			int mark = player.connectionState;
			// A 5x5 square left of the opponent's name shows the connection state: yellow for 2,
			// red for 3. Nothing is drawn for 1 or below.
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
		rect = new Rect(194, 176, 119, font.getHeight());
		if (Clip.intersects(g2, rect)) {
			player = this4.game.getPlayer(((this4).game.myPlace > 0) ? this4.game.myPlace : 1);
			long time = -1;
			if (this4.game.gameStatus.isGameStarted()) {
				time = player.mainTime;
			}
			else {
				time = player.placementTime;
			}
			// A clock reading zero or less is not drawn. Placement time is shown until the game
			// starts, then main time.
			if (time > 0) {
				final String strTime = TimeFormat.format(time, new StringBuffer());
				g2.setColor(0);
				int strTimeX = 194 + Align.center(119, font.getStringWidth(strTime));
				font.drawString(g2, strTimeX, 176, 0, strTime);
			}
		}
		if (Clip.intersects(g2, new Rect(194, 50, 119, font.getHeight()))) {
			player = this4.game.getPlayer(3
					- ((this4).game.myPlace > 0 ? this4.game.myPlace : 1));
			long time = -1;
			if (this4.game.gameStatus.isGameStarted()) {
				time = player.mainTime;
			}
			else {
				time = player.placementTime;
			}
			if (time > 0) {
				final String strTime = TimeFormat.format(time, new StringBuffer());
				g2.setColor(0);
				int strTimeX = 194 + Align.center(119, font.getStringWidth(strTime));
				font.drawString(g2, strTimeX, 50, 0, strTime);
			}
		}
		g2 = g;
		final BattleshipCanvas this5 = this2;
		final int spriteWidth = BattleshipCanvas.sideSprite.getWidth();
		final int spriteHeight = BattleshipCanvas.sideSprite.getHeight();
		if (Clip.intersects(g2, new Rect(189, 142, spriteWidth, spriteHeight))) {
			Player player2 = this5.game.getPlayer(((this5).game.myPlace > 0) ? this5.game.myPlace
					: 1);
			if (player2.owner != null && ((Owner) player2.owner).isActive()) {
				BattleshipCanvas.sideSprite.draw(g2, 189, 142);
			}
		}
		if (Clip.intersects(g2,
		        new Rect(189, 17, spriteWidth, spriteHeight))) {
			Player player2 = this5.game.getPlayer(3 - ((this5).game.myPlace > 0 ? this5.game.myPlace : 1));
			if (player2.owner != null && ((Owner) player2.owner).isActive()) {
				BattleshipCanvas.sideSprite.draw(g2, 189, 17);
			}
		}
		g2 = g;
		final BattleshipCanvas this6 = this2;
		if (Clip.intersects(g2, new Rect(0, 1, 320, font.getHeight()))) {
			String s = "";
			if (Session.isOffline()) {
				s = Text.translate(Profile.title());
			}
			else {
				final Integer maxScore = Scores.target(((GameHost) (this6).game).table.settings);
				if (maxScore == null || maxScore.intValue() <= 0) {
					s = s + Text.translate("_table ") + ((GameHost) (this6).game).table.number
							+ "  ";
				}
				final Integer timeLimit = Scores.stake(((GameHost) (this6).game).table.settings);
				if (this6.game.scoreLabel.length() > 0 && timeLimit != null) {
					s = s + this6.game.scoreLabel + ": "
							+ Scores.stake(((GameHost) (this6).game).table.settings) + " ";
				}
				if (maxScore != null && maxScore.intValue() > 0) {
					final int max = maxScore.intValue();
					if (this6.game.match != null) {
						final Player p1 = this6.game.getPlayer(this6.game.match.firstPlace.intValue());
						final Player p2 = this6.game.getPlayer(this6.game.match.secondPlace.intValue());
						if (p1.name.length() > 0 && p2.name.length() > 0) {
							final String score1 = Game.formatScore(this6.game.match.firstScore);
							final String score2 = Game.formatScore(this6.game.match.secondScore);
							s = s + p1.name + "-" + p2.name + ": " + score1 + "-" + score2;
						}
					}
					s = s + " (" + Text.lookup("_to") + " " + max
							+ ")";
				}
				else if (Scores.limit(((GameHost) (this6).game).table.settings) != null) {
					s = s + "(" + Text.lookup("_limit") + ": "
							+ Scores.limit(((GameHost) (this6).game).table.settings) + ")";
				}
			}
			g2.setColor(0);
			font.drawString(g2, Align.center(320, font.getStringWidth(s)), 1, 0, s);
		}
		g2 = g;
		final BattleshipCanvas this7 = this2;
		final int boardWidth = BattleshipCanvas.boardSprite.getWidth();
		final int boardHeight = BattleshipCanvas.boardSprite.getHeight();
		// The highlighted tab shows which board is visible: the lower one at 119 is the own board,
		// the upper one at 65 the enemy board.
		if (this7.game.gameStatus.currentBoard().equals(this7.game.gameStatus.ownBoard()) && Clip.intersects(g2, new Rect(192, 119, boardWidth, boardHeight))) {
			BattleshipCanvas.boardSprite.draw(g2, 192, 119);
		}
		if (this7.game.gameStatus.currentBoard().equals(this7.game.gameStatus.enemyBoard()) && Clip.intersects(g2, new Rect(192, 65, boardWidth, boardHeight))) {
			BattleshipCanvas.boardSprite.draw(g2, 192, 65);
		}
		// Board cells are painted only after the game has started or been activated.
		if (this2.needsRedraw) {
			this2.boardRenderer.paint(graphics, this2.game.gameStatus.currentBoard());
			for (int i = 0; i < 10; ++i) {
				for (int j = 0; j < 10; ++j) {
					this2.drawCell(graphics, j, i);
				}
			}
		}
		this2.drawShipPreview(graphics);
		this.cursor.paint(graphics);
	}

	public final void drawPlacement(Graphics g)
	{
		if (this.shipPlacer != null) {
			final Rect rect = this.shipPlacer.bounds;
			if (Clip.intersects(g, rect)) {
				Clip.save(g);
				try {
					// The placer is clipped to the 180x180 board. The finally block restores the
					// clip even if paint throws.
					g.clipRect(6, 16, 180, 180); // TODO parameters/magic  numbers
					if (this.shipPlacer.paint(g)) {
						g.setColor(this.cursorColor);
						g.drawRect(rect.x, rect.y, rect.width, rect.height);
					}
				}
				finally {
					Clip.restore(g);
				}
			}
		}
	}

	private void drawCell(final Graphics g, final int col, final int row)
	{
		if (g == null) {
			return;
		}
		final int cellX = cellX(col);
		final int cellY = cellY(row);
		final Rect rect = new Rect(cellX - BattleshipCanvas.maxMarkerOffset, cellY
		        - BattleshipCanvas.maxMarkerOffset, 18 + 2 * maxMarkerOffset, 18 + 2 * maxMarkerOffset);
		if (!Clip.intersects(g, rect)) {
			return;
		}
		if (col == this.cursor.x && row == this.cursor.y) {
			// Drawing the cursor's cell sets a flag on the cursor as a side effect.
			this.cursor.cellDrawn = true; // FIXME изменение состояния рендеринга - плохо
		}
		final Board board = this.game.gameStatus.currentBoard();
		final int shipCell = board.cellState(col, row);
		int numMarker;
		switch (shipCell) {
			case 1: {
				numMarker = board.cellFrame(col, row);
				BattleshipCanvas.hitSprite.setFrame(numMarker);
				BattleshipCanvas.hitSprite.draw(g, cellX - BattleshipCanvas.markerOffsetY, cellY - BattleshipCanvas.markerOffsetY);
				break;
			}
			case 2: {
				numMarker = board.cellFrame(col, row);
				BattleshipCanvas.missSprite.setFrame(numMarker);
				BattleshipCanvas.missSprite.draw(g, cellX - BattleshipCanvas.markerOffsetZ, cellY - BattleshipCanvas.markerOffsetZ);
				break;
			}
			case 3: {
				numMarker = board.cellFrame(col, row);
				BattleshipCanvas.sunkSprite.setFrame(numMarker);
				BattleshipCanvas.sunkSprite.draw(g, cellX - BattleshipCanvas.markerOffsetW, cellY - BattleshipCanvas.markerOffsetW);
				break;
			}
			default: {
				// The last shot cell blinks in place of its steady marker.
				final boolean selected = board.lastShot != null && board.lastShot.x == col && board.lastShot.y == row;
				// Frame 1 marks own ship cells not yet shot, plus cells marked by hand.
				if ((board.shipCell(col, row) == 1 && board.shotCell(col, row) == 0 || board.markCell(col, row) == 1)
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

	private static void drawPlayerName(final Graphics graphics, final Player opponent, final int x, final int y)
	{
		final String s = opponent.title;
		if (s == null) {
			return;
		}
		int frame = 0;
		int y2 = y + font.getHeight();
		// On the lower name (y 150) the badge goes above the text with frame 1. On the upper name
		// it goes below.
		if (y == 150) { // TODO refactor constant
			frame = 1;
			y2 = y - BattleshipCanvas.buttonSprite.getHeight();
		}
		if (!Clip.intersects(graphics,
		        new Rect(x, y2, BattleshipCanvas.buttonSprite.getWidth(), BattleshipCanvas.buttonSprite.getHeight()))) {
			return;
		}
		BattleshipCanvas.buttonSprite.setState(frame);
		BattleshipCanvas.buttonSprite.draw(graphics, x, y2);
		int dy = 0;
		if (y == 24) {
			dy = 2; // TODO explain the meaning
		}
		BattleshipCanvas.smallFont.drawString(graphics, x + Align.center(BattleshipCanvas.buttonSprite.getWidth(), BattleshipCanvas.smallFont
				.getStringWidth(s)), y2 + dy
				+ Align.center(BattleshipCanvas.buttonSprite.getHeight(), BattleshipCanvas.smallFont.getHeight()), 0, s);
	}

	private void drawShipPreview(final Graphics graphics)
	{
		if (this.game.gameStatus.userState() != 11 || !this.dragging) { // TODO refactor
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
		// The preview flips by quadrant. Frame 1 is up-left, 0 up-right, 2 down-right, 3
		// down-left. The tip is inset 7 pixels into the sprite's inner corner.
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
		// Tip frame 0 means the outline is white. Any other colour uses frame 1.
		if (cursorColor == 0xffffff) {
			status = 0;
		}
		x += cursor.dragOffsetX; // TODO Refactor
		y += cursor.dragOffsetY; // TODO refactor
		targetSprite.setFrame(frame);
		targetSprite.draw(graphics, x, y);
		targetTipSprite.setFrame(status);
		targetTipSprite.draw(graphics, x + dx, y + dy);
	}

	final void invalidateNamePanels()
	{
		final int height = font.getHeight();
		invalidate(194, 24, 119, height);
		invalidate(194, 150, 119, height); // FIXME global constants
	}

	final void invalidateTopPanels()
	{
		final int drawX = 192; // FIXME global constant
		final int drawY = 65; // FIXME global constant
		final int w = boardSprite.getWidth();
		final int h = boardSprite.getHeight();

		invalidate(drawX, drawY, w, h);
		// 65 + 54 = 119, the lower panel that panelRectBottom uses.
		invalidate(drawX, drawY + 54, w, h);
	}

	final void invalidateSidePanels()
	{
		invalidate(189, 17, sideSprite.getWidth(), sideSprite.getHeight()); // FIXME global constants
		invalidate(189, 142, sideSprite.getWidth(), sideSprite.getHeight());
	}

	public final void reset()
	{
		this.highlightX = -1;
		this.highlightY = -1;
		this.highlightBlink = 0;
	}
}
