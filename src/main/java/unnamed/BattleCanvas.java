/*
 * Runs a ten-by-ten sea-battle board on a canvas. Sprites, fonts and panel rectangles are loaded
 * once into static fields by init, which must run before frames are updated or painted because it
 * also creates the cursor and board renderer and sets ready. updateGame is called each frame. It
 * ticks seat timers, handles at most one pending game event, steps the explosion, burning and
 * splash animations of the current field, and advances the game state once enough animation steps
 * have passed. Key and pointer handlers move the BoardCursor, pick up, drop or rotate ships while
 * in state 21 (sub-states 10 and 11), and fire shots in sub-state 12. Painting is incremental:
 * handlers only record dirty rectangles through addDirtyArea, and drawGameState2 redraws the parts
 * that meet the clip.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Per-instance fields hold the board interaction state, such as cursor, blink counters, drag and
 * press cells. Static fields are shared by every instance and filled lazily by init.
 */
public final class BattleCanvas extends BaseCanvas {
    /** Board input is accepted */
    private boolean inputEnabled = true;

    /** Cursor is moving and is updated every frame */
    private boolean cursorMoving;

    /** Board cells are painted */
    boolean boardVisible;

    /** GameCanvas is ready to update & paint */
    private boolean ready = false;
    
    // drag support for ship dislocation
    private boolean dragging = false;
    
    // timer for detect double click
    private long lastPressTime;
    
    /** Color of selected ship border
     */
    protected int selectionColor = 0xffffff;
    
    /**
     * Draws the fleet and finds the ship piece under a pixel. createBoardRenderer replaces it
     * whenever the player's ships are laid out again.
     */
    public ShipsManager boardRenderer;

    /**
     * Доступ к экземпляру главного класса приложения.
     */
    private BattleGameLogic game;
    /**
     * Created in init, so any handler that touches the cursor needs init to have run.
     */
    BoardCursor cursor;
    
    /**
     * Counts 0..19, advancing once per frame while the current field has a last-shot selection.
     * drawCell shows the last-shot marker only when the count is above 10.
     */
    private int lastShotBlink = 0;
    /**
     * Milliseconds gathered toward the next animation step. Each step is 167 ms, and any remainder
     * is kept.
     */
    private int animationTimer;
    /**
     * Column of the cell just shot at. A value of -1 means no target frame is drawn. resetCursor
     * and showCursor set it to -1, and moveShipToCursor sets it to the shot cell.
     */
    private int targetX; 
    /**
     * Row matching targetX, set and cleared together with it.
     */
    private int targetY;
    /**
     * Blink counter for the target frame, cycling 0..19 like lastShotBlink. The frame shows only
     * above 10.
     */
    private int targetBlink;
    
    // cell where the pointer went down
    private int pressedX;
    /**
     * pressedX and pressedY hold the cell of the last pointer press. A release fires only when it
     * lands on this same cell, and -1 blocks firing after the back handler consumes a press.
     */
    private int pressedY;
    
    // setup cursor image offset to correctly draw image picture
    static int cursorOffset = 0;
    /**
     * Each offset is half the amount a sprite exceeds the 35-pixel cell. For example, a 45-pixel
     * sprite gives (45 - 35) >> 1 = 5, so it is drawn 5 pixels up and left of the cell corner and
     * stays centred.
     */
    private static int explosionOffset = 0;
    /**
     * Derived from the burning sprite height in init, in the same way as explosionOffset.
     */
    private static int burningOffset = 0;
    /**
     * Derived from the splash sprite height in init.
     */
    private static int splashOffset = 0;
    
    // largest sprite overhang beyond a cell
    private static int maxOffset = 0;
    
    // animation frame counts
    private static int explosionFrames = 0;
    /**
     * The burning animation loops modulo this count in updateGame.
     */
    private static int burningFrames = 0;
    /**
     * Number of splash frames. It ends a splash in updateGame and also bounds the step count in
     * states 24 and 27.
     */
    private static int splashFrames = 0;
    
    // animation images
    private static Sprite background;
    
    /**
     * Public because the board renderer is built with it, and it is shared by all instances once
     * loaded.
     */
    public static Sprite shipsSprite;   
    private static Sprite cursorSprite;
    private static Sprite explosionSprite;
    private static Sprite burningSprite;
    private static Sprite splashSprite;
    
    /**
     * The same panel image is drawn at y 29 for the top row and at y 450 for the bottom row. Which
     * one appears depends on the current field.
     */
    private static Sprite panelSprite;
    private static Sprite nameFieldSprite;
    private static Sprite moveSlotSprite;
    private static Sprite moveFrameSprite;
    private static Sprite indicatorSprite;
    
    // fonts
    private static Font mainFont;
    private static Font nameFont;
    
    /**
     * Touch areas for switching fields, rebuilt on every init from the panel sprite size: top at y
     * 29, bottom at y 450.
     */
    private static Rect topPanelRect;
    private static Rect bottomPanelRect;
    /**
     * Indicator touch areas at x 55, sized from indicatorSprite. They sit at the same rows as the
     * panels and are hit-tested alongside them.
     */
    private static Rect topIndicatorRect;
    private static Rect bottomIndicatorRect;
    
    // -------------------------------------------------------------------------

    public BattleCanvas(final BattleGameLogic game) {
        super();
        this.ready = false;
        GameApp.log(">>>>> GameCanvas constructor...");
        this.game = game;
        // updateGame and the menu handlers reach this canvas through game.canvas and cast it back,
        // so this link has to be set before the first frame.
        this.game.canvas = this;
        // Board cells start painted only when the game state reports finished. Otherwise
        // showCursor turns painting on later.
        this.boardVisible = game.gameState.isFinished();
        
        // setup cursor
        this.resetCursor();
    }
    
    // -------------------------------------------------------------------------

    public final void showMessage(final String message, final String title) {
        // Shows a plain message box with no buttons and no button ids.
        showMessageBox(message, title, new String[0], new int[0]);
    }

    // -------------------------------------------------------------------------
        
    public final void init(final BattleGameLogic game) {
        // Replaces the game reference given to the constructor, so init can rebind the canvas to a
        // new game object.
        this.game = game;

        // preload graphics
        if (background == null) background = ImageLoader.loadSprite(38);
        // Every sprite and font is loaded only while its static field is null, so later inits
        // reuse what the first one loaded.
        if (shipsSprite == null) shipsSprite = ImageLoader.loadSprite(39);
        
        if (cursorSprite == null) {
            cursorSprite = ImageLoader.loadSprite(40);
            // The cursor offset uses the sprite width, while the three animation offsets below use
            // height. Example: width 45 gives (45 - 35) >> 1 = 5.
            cursorOffset = (cursorSprite.getWidth() - 35) >> 1;
        }
        if (explosionSprite == null) {
            explosionSprite = ImageLoader.loadSprite(41);
            explosionOffset = (explosionSprite.getHeight() - 35) >> 1;
            // Frame counts are read once at load. They end the explosion in updateGame and set how
            // many steps states 25, 26, 28 and 29 wait.
            explosionFrames = explosionSprite.frameCount;
        }
        if (burningSprite == null) {
            burningSprite = ImageLoader.loadSprite(42);
            burningOffset = (burningSprite.getHeight() - 35) >> 1;
            burningFrames = burningSprite.frameCount;
        }
        if (splashSprite == null) {
            splashSprite = ImageLoader.loadSprite(43);
            splashOffset = (splashSprite.getHeight() - 35) >> 1;
            splashFrames = splashSprite.frameCount;
        }
        if (panelSprite == null) panelSprite = ImageLoader.loadSprite(44);
        // The rectangles are recreated on every init even when the sprite is already cached. This
        // keeps them tied to the loaded panel size.
        topPanelRect = new Rect(0, 29, panelSprite.getWidth(), panelSprite.getHeight());
        bottomPanelRect = new Rect(0, 450, panelSprite.getWidth(), panelSprite.getHeight());        
        
        if (nameFieldSprite == null) nameFieldSprite = ImageLoader.loadSprite(37);
        if (moveSlotSprite == null) moveSlotSprite = ImageLoader.loadSprite(45);
        if (moveFrameSprite == null) moveFrameSprite = ImageLoader.loadSprite(46);
        if (indicatorSprite == null) indicatorSprite = ImageLoader.loadSprite(47);       
        // The indicators sit 55 pixels from the left, one pixel higher than the top panel and
        // level with the bottom panel.
        topIndicatorRect = new Rect(55, 28, indicatorSprite.getWidth(), indicatorSprite.getHeight());
        bottomIndicatorRect = new Rect(55, 450, indicatorSprite.getWidth(), indicatorSprite.getHeight());
        
        // baseFont is inherited, and it is filled here only if nothing has loaded it yet.
        if (baseFont == null) baseFont = ImageLoader.loadFont(1);
        if (mainFont == null) mainFont = ImageLoader.loadFont(2);
        if (nameFont == null) nameFont = ImageLoader.loadFont(0);
        
        // largest overhang of the cell sprites, used for repaint areas
        maxOffset = 0;
        // maxOffset becomes the largest of the four offsets and is never negative, since it starts
        // at 0. For example, offsets 5, 8, 3 and 2 give 8, so every cell repaint covers 35 + 16 =
        // 51 pixels square.
        if (cursorOffset > maxOffset) maxOffset = cursorOffset;
        if (explosionOffset > maxOffset) maxOffset = explosionOffset;
        if (burningOffset > maxOffset) maxOffset = burningOffset;
        if (splashOffset > maxOffset) maxOffset = splashOffset;

        // initialize cursor state
        this.cursor = new BoardCursor(this.game, cursorSprite);
        // No cursor movement runs until a direction key or ship action sets this flag again.
        this.cursorMoving = false;
        this.clearDirtyPlaceholder();
        // Needs shipsSprite loaded above, because the renderer is built with it.
        this.createBoardRenderer();
        
        this.game.updateMenu();
        // ready is set only after every field above exists, so updateGame cannot animate a
        // half-built board.
        this.ready = true;
        this.animationTimer = 0;
        
        // Sunk ships are revealed right away when the game has surroundSunkShips set.
        if (this.game.surroundSunkShips) {
            this.game.revealShips();
        }
    }

    // -------------------------------------------------------------------------

    public final void createBoardRenderer() {
        // Builds a renderer over both fields with the shared ships sprite. Any previous renderer
        // and its ship pieces are dropped, so shipPlacement may still refer to a piece of the old
        // one.
        this.boardRenderer = new ShipsManager(this.game.gameState.getPlayerField(), this.game.gameState.getEnemyField(), shipsSprite, this);
    }
    
    // -------------------------------------------------------------------------
    
    final void showCursor() {
        // The cursor is shown only to a player who is ready. Spectating or unready seats still get
        // the board painted.
        if (this.game.isPlayerReady()) {
            this.cursor.show();
        }
        this.boardVisible = true;
        // Clears any blinking target frame from an earlier shot.
        this.targetY = -1;
        this.targetX = -1;
    }
    
    // -------------------------------------------------------------------------
    
    public static int cellToPixelX(final int x) {
        // Cells are 35 pixels wide from a left edge of 6, shifted one pixel left. For example, x 0
        // gives 5 and x 9 gives 320.
        return 6 + x * 35 - 1;
    }
    
    // -------------------------------------------------------------------------
    
    public static int cellToPixelY(final int y) {
        // The board top is at 87, with the same 35-pixel step and one-pixel shift. For example, y
        // 0 gives 86 and y 9 gives 401.
        return 87 + y * 35 - 1;
    }
    
    // -------------------------------------------------------------------------
    
    private static int pixelToCellX(final int pixelX) {
        // Pixels from 6 to 356 inclusive map to columns. The edge pixel 356 gives (356 - 6) / 35 =
        // 10, outside 0..9, which is why callers also check px < 10.
        if (pixelX < 6 || pixelX > 356) return -1;
        return (pixelX - 6) / 35;
    }
    
    // -------------------------------------------------------------------------
    
    private static int pixelToCellY(final int pixelY) {
        // Same mapping for rows over 87..437. Pixel 437 gives 10, which callers reject with their
        // py < 10 check.
        if (pixelY < 87 || pixelY > 437) return -1;
        return (pixelY - 87) / 35;
    }
    
    // -------------------------------------------------------------------------

    final void repaintCell(final int x, final int y) {
        // Grows the cell by maxOffset on every side so overhanging sprites are fully erased.
        // Example: cell (2,3) with maxOffset 8 marks (67,183) sized 51 by 51.
        this.addDirtyArea(cellToPixelX(x) - maxOffset, cellToPixelY(y) - maxOffset, 35 + 2 * maxOffset, 35 + 2 * maxOffset);
    }
    
    // -------------------------------------------------------------------------

    final void repaintBoardBorder() {
        // Marks the whole 350-by-350 board, ten cells each way, plus the sprite overhang.
        this.addDirtyArea(6 - maxOffset, 87 - maxOffset, 350 + 2 * maxOffset, 350 + 2 * maxOffset);
    }
    
    // -------------------------------------------------------------------------

    private void repaintMoveCursor() {
        // Marks the ship-move slot using the same placement rule as drawMoveCursor. The slot
        // normally sits above and to the left of the cursor cell, and moves right or down when it
        // would cross the board's left (6) or top (87) edge. Example: cursor x 0 gives 5 - w < 6,
        // so px becomes cellToPixelX(1) = 40.
        int px, py;
        
        final int w = moveSlotSprite.getWidth();
        final int h = moveSlotSprite.getHeight();

        px = cellToPixelX(this.cursor.x) - w; 
        py = cellToPixelY(this.cursor.y) - h;
        if (px < 6) {
            px = cellToPixelX(this.cursor.x + 1);
        }
        if (py < 87) {
            py = cellToPixelY(this.cursor.y + 1);
        }
        
        // Includes the drag offsets, so it must run before those offsets change to erase the old
        // slot and again afterwards to paint the new one.
        addDirtyArea(px + this.cursor.dragOffX, py + this.cursor.dragOffY, w, h);
    }
    
    // -------------------------------------------------------------------------
    
    public final void clearAiming() {
        // Stops the per-frame cursor movement that updateGame drives.
        this.cursorMoving = false;
    }
    
    // -------------------------------------------------------------------------
    
    protected final void updateGame(final int dt) {
        // The whole frame runs inside one try. Any exception is logged and shown, and the rest of
        // that frame is skipped.
        try {
        final BattleGameLogic gameController = this.game;
        
        boolean bNeedsRepaint = false;
        
        // tick player timers once a second
        if (gameController.hasTimers()) {
            // Timers are processed once turnCount reaches 1000 ms, and then turnCount is reset to
            // 0 instead of reduced, so any extra time is dropped. Elapsed time comes from the wall
            // clock, so a late tick does not skew the timers.
            gameController.turnCount += dt;
            if (gameController.turnCount >= 1000) {
                for (int idx = 0; idx < gameController.seats.size(); idx++) {
                    final Seat player = (Seat) gameController.seats.elementAt(idx);
                    if (player != null && player.ready) {
                        boolean ticked = true;
                        final long now = System.currentTimeMillis();
                        final long elapsed = now - player.timerStart;
                        // Type 1 counts down moveTimeout and carries any overdraft into
                        // turnTimeout before switching to type 2. Example: moveTimeout 300 and
                        // elapsed 1000 give -700, turnTimeout 5000 becomes 4300, type becomes 2,
                        // and moveTimeout becomes 0. Types 2, 4 and 5 stop at 0, and other types
                        // are left alone.
                        switch (player.timerType) {
                        case 1:
                            player.timerStart = now;
                            player.moveTimeout -= elapsed;
                            if (player.moveTimeout < 0L) {
                                player.turnTimeout += player.moveTimeout;
                                player.timerType = 2;
                                player.moveTimeout = 0L;
                            }
                            break;
                        case 2:
                            player.timerStart = now;
                            player.turnTimeout -= elapsed;
                            if (player.turnTimeout < 0L) {
                                player.turnTimeout = 0L;
                            }
                            break;
                        case 4:
                            player.timerStart = now;
                            player.timeBank -= elapsed;
                            if (player.timeBank < 0L) {
                                player.timeBank = 0L;
                            }
                            break;
                        case 5:
                            player.timerStart = now;
                            player.reserveTimeout -= elapsed;
                            if (player.reserveTimeout < 0L) {
                                player.reserveTimeout = 0L;
                            }
                            break;
                        default:
                            ticked = false;
                            break;
                        }
                        
                        // Only seats whose timer ticked repaint their timer strip: y 465 is the
                        // bottom row and 43 the top row.
                        if (ticked) {
                            // repaint the timer of this player
                            final BattleCanvas timerCanvas = (BattleCanvas) gameController.canvas;
                            final int fontHeight = mainFont.getHeight();
                            int timerY = 465;
                            // On our turn, our own seat's timer is at the bottom. Otherwise the
                            // row follows the index of the seat's cards in the game state, where
                            // index 0 is the bottom. A seat with no cards marks both rows, since
                            // timerY keeps 465.
                            if (timerCanvas.game.isMyTurn()) {
                                if (player.seatIndex == timerCanvas.game.mySeat) {
                                    timerY = 465;
                                } else {
                                    timerY = 43;
                                }
                            } else if (player.cards != null) {
                                timerY = timerCanvas.game.gameState.indexOfPlayer(player.cards) == 0 ? 465 : 43;
                            } else {
                                timerCanvas.addDirtyArea(256, 43, 100, fontHeight);
                            }
                            timerCanvas.addDirtyArea(256, timerY, 100, fontHeight);
                        }
                    }
                }
                gameController.turnCount = 0;
            }
        }
        
        // process pending game events
        if (gameController.hasPendingEvent) {
            final GameEvent event = gameController.pollEvent();
            if (event != null) {
                gameController.handleEvent(event);
            }
        }
        // move cursor
        final BattleCanvas canvas = (BattleCanvas) gameController.canvas;
        if (canvas.cursorMoving) {
            canvas.cursor.move(-1, dt);
        }

        // The board animates only while the canvas is visible and init has finished.
        if (canvas.isVisible() && canvas.ready) {
            final ShipBoard userBoard = canvas.game.gameState.getCurrentField();
            if (userBoard.selection != null) {
                // Keeps the last-shot cell repainting every frame so its marker can blink.
                canvas.lastShotBlink = ++canvas.lastShotBlink % 20;
                canvas.repaintCell(userBoard.selection.x, userBoard.selection.y);
            }

            // blink target frame
            if (canvas.targetX >= 0) {
                // The target frame blinks only while a target is set, meaning targetX is not -1.
                canvas.targetBlink = ++canvas.targetBlink % 20;
                canvas.repaintCell(canvas.targetX, canvas.targetY);
            }

            // do ships explosions, draw & update
            canvas.animationTimer += dt;
            // Subtracting 167 rather than zeroing keeps the leftover time, so steps average one
            // per 167 ms.
            if (canvas.animationTimer >= 167) {
                canvas.animationTimer -= 167;
                for (int cy = 0; cy < 10; cy++) {
                    for (int cx = 0; cx < 10; cx++) {
                        int f;
                        // The cell damage value serves as the current animation frame of status 1,
                        // 2 and 3 cells.
                        switch (userBoard.getStatus(cx, cy)) {
                        default:
                            break;
                        // Status 1 is an explosion. When its frame reaches explosionFrames, the
                        // cell is marked hit and turns into burning (status 2) from frame 0.
                        // Example: with 4 frames, frames 0..3 are shown and then 4 switches the
                        // cell.
                        case 1:
                            f = userBoard.getDamage(cx, cy);
                            f++;
                            if (f == explosionFrames) {
                                userBoard.markHit(cx, cy);
                                userBoard.setStatus(cx, cy, 2);
                                userBoard.setDamage(cx, cy, 0);
                                canvas.repaintCell(cx, cy);
                            } else {
                                userBoard.setDamage(cx, cy, f);
                                canvas.repaintCell(cx, cy);
                            }
                            break;
                        // Burning never ends here: its frame loops 0..burningFrames-1.
                        case 2:
                            f = userBoard.getDamage(cx, cy);
                            f++;
                            f = f % burningFrames;
                            userBoard.setDamage(cx, cy, f);
                            canvas.repaintCell(cx, cy);
                            break;
                        // Status 3 is a splash. When it ends, the cell is marked hit, reset to
                        // status 0 and becomes the field's last-shot selection. The previous
                        // selection cell is repainted so its marker goes away.
                        case 3:
                            f = userBoard.getDamage(cx, cy);
                            f++;
                            if (f == splashFrames) {
                                userBoard.markHit(cx, cy);
                                userBoard.setStatus(cx, cy, 0);
                                
                                // remember the last shot cell
                                if (userBoard.selection == null) { 
                                    userBoard.selection = Coordinate.create(cx, cy);
                                } else {
                                    final int oldX = userBoard.selection.x;
                                    final int oldY = userBoard.selection.y;
                                    userBoard.selection.x = cx;
                                    userBoard.selection.y = cy;
                                    canvas.repaintCell(oldX, oldY);
                                }
                                // Restarting the blink at 0 keeps the new last-shot marker hidden
                                // for the first ten frames.
                                canvas.lastShotBlink = 0;
                                canvas.repaintCell(cx, cy);
                            } else {
                                userBoard.setDamage(cx, cy, f);
                                canvas.repaintCell(cx, cy);
                            }
                            break;
                        }
                    }
                }
                // Set once per animation step. The state switch below counts these steps in
                // moveCount.
                bNeedsRepaint = true;
            }            
        }        
        
        // two seconds after the game end, run the back-key handling
        if (gameController.startTime > 0L && System.currentTimeMillis() - gameController.startTime >= 2000L) {
            gameController.startTime = -1L;
            canvas.handleBackKey(gameController.gameState.getState(), gameController.gameState.getStateData());
        }
        
        // In the animation states below, moveCount counts animation steps. The state moves on once
        // the count reaches the frame count of the animation in question.
        switch (gameController.gameState.getState()) {
        // State 24 waits splashFrames steps and then goes to state 3. On our turn it also switches
        // to our own field and stops the frame there.
        case 24:
            if (bNeedsRepaint) gameController.moveCount ++;
            
            if (gameController.moveCount >= splashFrames) {
                gameController.gameState.setState(3);

                gameController.moveCount = 0;
                if (gameController.isMyTurn()) {
                    gameController.gameState.selectPlayerField();
                    
                    canvas.repaintBoardBorder();
                    canvas.repaintTopButtons();
                    return;
                }
            }
            break;

        // States 25 and 26 wait explosionFrames steps, and 26 also repaints both name rows. State
        // data 14 goes to state 0. Anything else goes to state 23 with data 12, the shooting
        // sub-state that handleSelectAction acts on.
        case 25:
        case 26:
            if (bNeedsRepaint) gameController.moveCount ++;

            if (gameController.moveCount >= explosionFrames) {
                
                if (gameController.gameState.getState() == 26) {
                    canvas.repaintTopBars();
                }
                
                if (gameController.gameState.getStateData() == 14) {
                    gameController.gameState.setState(0);
                } else {
                    gameController.gameState.setState(23);
                    gameController.gameState.setStateData(12);
                    
                    gameController.moveCount = 0;                    
                }
                
                return;
            }
            break;        
            
        // State 27 waits a full splash, then returns to shooting (23/12) and starts the two-second
        // deferred call.
        case 27:
            if (bNeedsRepaint) gameController.moveCount ++;
            if (gameController.moveCount >= splashFrames) {
                gameController.gameState.setState(23);
                gameController.gameState.setStateData(12);
                
                gameController.startTime = System.currentTimeMillis();
                
                gameController.moveCount = 0;
                return;
            }
            break;
            
        // States 28 and 29 wait a full explosion and then go to state 3. State 29 also repaints
        // the name rows.
        case 28:
        case 29:
            if (bNeedsRepaint) gameController.moveCount ++;
            
            if (gameController.moveCount >= explosionFrames) {
                
                if (gameController.gameState.getState() == 29) {
                    canvas.repaintTopBars();
                }

                gameController.gameState.setState(3);
                gameController.moveCount = 0;                
                return;
            }
            break;        
        // State 31 gathers frame time in enemyFieldTime and leaves the game once it passes 25
        // seconds.
        case 31:
            // long time waiting
            gameController.enemyFieldTime += (long) dt;
            if (gameController.enemyFieldTime > 25000L) {
                gameController.leaveGame(true);
            }
            break;
        default:
            break;
        }
        } catch (final Exception e) {
            // The error text is both logged and shown to the user.
            String output = "gameUpdate Error!" + e.toString();
            GameApp.logError(output);
            showError(output);
            e.printStackTrace();
        }
    }

    
    // -------------------------------------------------------------------------
    
    /**
     * Handles a key press on the battle board.
     */
     public final boolean onKeyPressed(int key) {
        // A missing game state gives -1 for both values, which matches none of the cases below.
        final int currentGameState = this.game.gameState != null ? this.game.gameState.getState() : -1;
        final int currentUserSubState = this.game.gameState != null ? this.game.gameState.getStateData() : -1;
        GameApp.log("keyPressed: gs = " + currentGameState + " us = " + currentUserSubState);
        // In state 5 any key leaves the game, but the key is still processed afterwards.
        if (currentGameState == 5) {
            this.game.leaveGame(true);
        }
        
        // With input disabled, every key is consumed without acting on the board.
        if (!this.inputEnabled) return true;
        
        // In state 23, the back handler may switch to the enemy field and consume the key.
        if (handleBackKey(currentGameState, currentUserSubState)) return true;
        
        // Sub-state 0 consumes every key, and only 3 and 7 act. Sub-state 11 resets the border to
        // white, clearing the red "cannot place" mark, and then goes on to normal key handling.
        // Sub-state 13 consumes every key.
        switch (currentUserSubState) {
        case 0:
            if (key == Canvas.KEY_NUM3 && currentGameState != 22) 
                this.game.onUserStateChanged();
            else if (key == Canvas.KEY_NUM7)
                this.game.revealShips();
            return true;
            
        case 11:
            selectionColor = 0xffffff;
            break;
            
        case 13:
            if (currentGameState == 31) {
                this.game.leaveGame(true);
            }
            return true;
        }
        
        switch(key) {
        // Direction codes passed to cursor.move are 0 up, 1 right, 2 down and 3 left, with 0 as
        // elapsed time. cursorMoving makes updateGame keep calling move(-1, dt) each frame.
        case Canvas.UP:
        case Canvas.KEY_NUM2:
            this.cursorMoving = true;
            this.cursor.move(0, 0);                       
            break;
            
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
            this.cursorMoving = true;
            this.cursor.move(3, 0); 
            break;

        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
            this.cursorMoving = true;
            this.cursor.move(1, 0);                        
            break;
            
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
            this.cursorMoving = true;
            this.cursor.move(2, 0);  
            break;
            
        // Fire selects or drops a ship during placement, or shoots in sub-state 12.
        case Canvas.FIRE:
        case Canvas.KEY_NUM5:            
            this.handleSelectAction();
            break;

        // Outside state 21, key 1 refreshes the marker of the cell under the cursor on the current
        // field.
        case Canvas.KEY_NUM1:
            if (currentGameState != 21) {
                this.game.gameState.getCurrentField().refreshMarker(this.cursor.x, this.cursor.y);
            }
            break;
        case Canvas.KEY_NUM3: {
                this.game.onUserStateChanged();
            }
            break;
        case Canvas.KEY_NUM7: {
                this.game.revealShips();
            }
            break;
        }

        // Keys that reach the key switch return false, including keys it ignores. The true returns
        // above are for keys consumed early.
        return false;
    }
    
    // -------------------------------------------------------------------------
    
    /**
     * Repeats cursor moves while the cursor is not at the board edge.
     */
    public final boolean handleKeyRepeated(int key) {
        // A held direction key repeats only while the cursor can still move that way. At an edge
        // the key is consumed without a move, for example RIGHT at x 9.
        switch(key) {
        case Canvas.UP:
        case Canvas.LEFT:
        case Canvas.RIGHT:
        case Canvas.DOWN:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM8:
            if (this.cursor.x == 0 && (key == Canvas.LEFT || key == Canvas.KEY_NUM4)) return true;
            if (this.cursor.x == 9 && (key == Canvas.RIGHT || key == Canvas.KEY_NUM6)) return true;
            if (this.cursor.y == 0 && (key == Canvas.UP || key == Canvas.KEY_NUM2)) return true; 
            if (this.cursor.y == 9 && (key == Canvas.DOWN || key == Canvas.KEY_NUM8)) return true;
            // Each repeat goes through the full press handling, including state checks and
            // sub-state gates.
            this.onKeyPressed(key);
            break;

        default:
            return super.handleKeyRepeated(key);
        }
        
        return true;
    }
    
    // -------------------------------------------------------------------------
    
    public final boolean onPointerPressed(final ItemEvent event) {
        int px, py;

        // A missing game state gives -1 for both values.
        final int currentGameState = this.game.gameState != null ? this.game.gameState.getState() : -1;
        final int currentUserSubState = this.game.gameState != null ? this.game.gameState.getStateData() : -1;
        
        // In state 31 any touch leaves the game.
        if (currentGameState == 31) {
            this.game.leaveGame(true);
        }
       
        px = BattleCanvas.pixelToCellX(event.x);
        py = BattleCanvas.pixelToCellY(event.y);
        long now = System.currentTimeMillis();
        // Two presses within 300 ms on a board cell count as a double tap. In placement sub-state
        // 11 it rotates the held ship, and now becomes 0 so a third tap cannot pair with this one.
        // Elsewhere, a double tap on a sunk ship reveals ships.
        if (now - this.lastPressTime < 300L && px >= 0 && px < 10 && py >= 0 && py < 10) {
            // ships dislocation
            if (currentGameState == 21 && currentUserSubState == 11) {
                this.rotateSelectedShip();
                now = 0L;
            } else if (this.game.gameState.getCurrentField().isShipSunk(px, py)) {
                this.game.revealShips();
            }
        }
        this.lastPressTime = now;

        // Outside states 21 and 22, tapping the top panel or indicator shows the enemy field, and
        // tapping the bottom one shows the player's field. A tap on the side already showing falls
        // through.
        if (currentGameState != 22 && currentGameState != 21) {
            // check board switch touch areas
            if ((hitTest(topIndicatorRect, event) || hitTest(topPanelRect, event))) {
                if (this.game.gameState.isPlayerFieldCurrent()) {

                    this.game.gameState.selectEnemyField();
                    repaintBoardBorder();
                    repaintTopButtons();

                    return true;
                }
            } else if ((hitTest(bottomIndicatorRect, event) || hitTest(bottomPanelRect, event))
                    && this.game.gameState.isEnemyFieldCurrent()) {
                this.cursor.hideCursor();

                this.game.gameState.selectPlayerField();
                repaintBoardBorder();
                repaintTopButtons();
                return true;
            }
        }
        
        // Board taps act only on our own turn.
        if (this.game.isMyTurn()) {
            
            // When the back handler consumes the tap, the press cell is cleared so the following
            // release cannot fire a shot.
            if (handleBackKey(currentGameState, currentUserSubState)) {
                this.pressedX = -1;
                this.pressedY = -1;
                return true;
            }
            
            if (currentGameState == 21) {
                // Erases the move slot at its old place before the cursor jumps.
                this.repaintMoveCursor();
            }            
            
             // Only taps inside the 10-by-10 grid move the cursor, and the old cursor cell is
             // repainted first.
             if (px >= 0 && px < 10 && py >= 0 && py < 10) {
                    this.cursor.refreshArea(this.cursor.x, this.cursor.y);
                    this.repaintCell(this.cursor.x, this.cursor.y);                                   

                    // drop the moving ship where it is, if possible
                    final ShipBoard board = game.gameState.getPlayerField();
                    // While a ship is held (sub-state 11), tapping a new cell first drops it at
                    // the current cursor minus the deck shift, if it fits there, and returns to
                    // sub-state 10.
                    if (currentUserSubState == 11 && board.canPlaceShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY)) {
                        board.placeShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY);
                        game.gameState.setStateData(10);
                        this.cursorMoving = true;                            
                    }
                    
                    // Setting prev equal to the new cell makes the cursor jump instead of
                    // animating across.
                    this.cursor.x = px;
                    this.cursor.y = py;
                    this.cursor.prevX = px;
                    this.cursor.prevY = py;
                    this.repaintCell(px, py);
                    GameApp.log("onMousePressed at " + this.cursor.x + ", " + this.cursor.y);
                    this.pressedX = this.cursor.x;
                    this.pressedY = this.cursor.y;

                    // In placement a press starts a drag and runs the select action on the pressed
                    // cell, picking up the ship there. Returning true keeps the base class from
                    // handling the press.
                    if (currentGameState == 21) {
                        this.dragging = true;
                        this.repaintMoveCursor();
                        this.handleSelectAction();
                        return true;
                    }
             }
        }
        
        return super.onPointerPressed(event);
    }

    // -------------------------------------------------------------------------

    public final boolean onPointerDragged(final ItemEvent event) {
        // Drag updates apply only after a placement press set dragging.
        if (this.dragging) {
            int px, py;
            
            px = event.x;
            py = event.y;
            
            // Erases the slot at its old position before the cursor and offsets change.
            this.repaintMoveCursor();
           
            px = BattleCanvas.pixelToCellX(px);
            py = BattleCanvas.pixelToCellY(py);
            
            if (px >= 0 && px < 10 && py >= 0 && py < 10) {
                this.cursor.refreshArea(this.cursor.x, this.cursor.y);
                this.repaintCell(this.cursor.x, this.cursor.y);                                   

                this.cursor.x = px;
                this.cursor.y = py;
                this.cursor.prevX = px;
                this.cursor.prevY = py;
                
                // The drag offset is the pointer's distance from the cell centre, taking 17 as
                // half of 35. Example: pointer x 90 over column 2 gives 90 - 75 - 17 = -2.
                this.cursor.dragOffX = event.x - cellToPixelX(px) - 17;
                this.cursor.dragOffY = event.y - cellToPixelY(py) - 17;
                
                this.repaintCell(px, py);
                
                // A held ship piece follows the pointer with the same offset instead of snapping
                // to the grid.
                if (this.shipPlacement != null) {
                    // update moving ship position
                    final ShipBoard board = game.gameState.getPlayerField();
                    this.shipPlacement.layout(
                            cellToPixelX(this.cursor.x - board.deckShiftX) + this.cursor.dragOffX, 
                            cellToPixelY(this.cursor.y - board.deckShiftY) + this.cursor.dragOffY);
                }
                
                this.repaintMoveCursor();
            }
        }
        
        
        // In state 21 drags are fully consumed and never reach the base class.
        if (this.game.gameState.getState() == 21) {
            return true;
        }
        return super.onPointerDragged(event);
    }

    // -------------------------------------------------------------------------
    
    public final boolean onPointerReleased(final ItemEvent event) {
        int px, py;

        px = event.x;
        py = event.y;
        
        
        // The slot is erased while the drag offsets still hold their values. Zeroing them first
        // would mark the wrong area.
        this.dragging = false;
        
        if (this.game.gameState.getState() == 21) {
            this.repaintMoveCursor();
        }
        this.cursor.dragOffX = 0;
        this.cursor.dragOffY = 0;
        
        // Sub-state 0 ignores releases, as do disabled input and releases outside the grid.
        if (this.inputEnabled && this.game.gameState.getStateData() != 0) {
           
            
            px = BattleCanvas.pixelToCellX(px);
            py = BattleCanvas.pixelToCellY(py);
            

            if (px >= 0 && px < 10 && py >= 0 && py < 10) {
                this.cursor.refreshArea(this.cursor.x, this.cursor.y);
                this.repaintCell(this.cursor.x, this.cursor.y);                                   

                this.cursor.x = px;
                this.cursor.y = py;
                this.cursor.prevX = px;
                this.cursor.prevY = py;
                this.repaintCell(px, py);
                GameApp.log("onMouseReleased at " + this.cursor.x + ", " + this.cursor.y);
                
                // On release the held piece snaps to the grid cell, with no drag offset.
                if (this.shipPlacement != null) {
                    // update moving ship position
                    final ShipBoard board = game.gameState.getPlayerField();
                    this.shipPlacement.layout(
                            cellToPixelX(this.cursor.x - board.deckShiftX), 
                            cellToPixelY(this.cursor.y - board.deckShiftY));
                    
                }
                
                // A release on the same cell as the press counts as a tap and fires, except during
                // placement, where the press already acted.
                if (game.gameState.getState() != 21 && this.cursor.x == this.pressedX && this.cursor.y == this.pressedY) {
                    // handle shoot
                    GameApp.log("handle action at shooting");
                    this.handleSelectAction();
                }
            }
            
        }
        
        return super.onPointerReleased(event);
    }
    
    // -------------------------------------------------------------------------

    public final void rotateSelectedShip() {
        // rotateShip returns the rotated ship's origin, or null when no rotation happened. On null
        // nothing changes.
        final ShipBoard board = game.gameState.getPlayerField();
        final Coordinate ship = board.rotateShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY);
        if (ship == null) return;

        // rotate all selected ship
        this.shipPlacement.orientation = this.shipPlacement.orientation == 0 ? 1 : 0; 
        // The orientation toggles between 0 and 1 just before this line, and the piece is relaid
        // at the ship's new origin.
        this.shipPlacement.layout(cellToPixelX(ship.x), cellToPixelY(ship.y));

        // move cursor to the ship origin
        this.cursor.moving = false;
        // The cursor jumps to the ship origin without animation and drops any drag offset.
        this.cursor.refreshArea(this.cursor.x, this.cursor.y);
        this.cursor.x = ship.x;
        this.cursor.y = ship.y;
        this.cursor.prevX = this.cursor.x;
        this.cursor.prevY = this.cursor.y;
        this.cursor.dragOffX = 0;
        this.cursor.dragOffY = 0;
        
        // The cursor's reach is set again from the board size after rotating.
        this.cursor.setRadius(board.getWidth(), board.getHeight());
        this.cursorMoving = true;
        
    }
    
    // -------------------------------------------------------------------------
    
    public final void onAction(final int command, final Component cmd) {
        // Command 2 comes from action widgets and command 1 from menu buttons. Other commands are
        // ignored.
        GameApp.log(">>> GameCanvas.onAction(): actionId: " + command);
        switch (command) {
        case 2:
            // Widget command 1100 sends move 5 and 10002 opens panel 0. The widget id is then
            // checked separately below.
            switch (((ActionWidget) cmd).command) {
            case 1100: 
                this.game.sendMove(5);
                break;
            case 10002:
                showPanel(0);
                break;
            }
            
            // Id 3 opens screen 800, then rebuilds it and runs its back action if the screen is
            // found. Id 1000 leaves the game.
            switch (cmd.getId()) {
            case 3: {
                ScreenRegistry.showById(800, false, 16, true);
                
                GamePropsScreen currentMenu;
                if ((currentMenu = (GamePropsScreen) ScreenRegistry.find(800)) != null) {
                    currentMenu.build();
                    currentMenu.onBack();
                    return;
                }
                
                break;
            }
                
            case 1000:
                this.game.leaveGame(true);
                break;
                
            }
                        
            return;
            
        case 1:
            GameApp.log("Button with id #" + cmd.getId() + " has been pressed");
            // Menu actions close the menu before acting.
            this.closeMenu();
            switch (cmd.getId()) {
            // Standing up marks our seat not ready, starts its time bank at 0 and clears the
            // pending dirty areas.
            case 1: 
                ChatSender.sendStandUp(this.game.tableInfo.tableId);
                this.game.getSeat(this.game.mySeat).ready = false;
                this.game.getSeat(this.game.mySeat).startTimeBank(0L);
                this.game.canvas.clearDirtyPlaceholder();
                return;
                
            case 2: 
                ChatSender.sendSpectate(this.game.tableInfo.tableId);
                return;
                
            // The sit-out flag is flipped locally first, and the new value is sent.
            case 3: {
                Seat player;
                if((player = this.game.getSeat(this.game.mySeat)) != null) {
                    player.sittingOut = !player.sittingOut;
                    ChatSender.sendSitOut(this.game.tableInfo.tableId, new Integer(player.seatIndex), new Boolean(player.sittingOut));
                }
                return;
            }
            
            // Sitting down is tried only in menu states 1 and 2. If findPlace gives -1, an error
            // is logged and nothing is sent.
            case 1000: {
                final int sS = this.game.menuState();
                switch (sS) {
                case 1:
                case 2:
                    this.game.myPlace = this.game.findPlace();
                    if (this.game.myPlace != -1) {
                        final Seat player2 = (Seat) this.game.seats.elementAt(this.game.myPlace);
                        ChatSender.sendSitDown(this.game.tableInfo.tableId, new Integer(player2.seatIndex));
                        return;
                    }
                    GameApp.logError(">>> BTN_SITDOWN handle: selectedPlaceIdx == -1!");
                    break;
                }
                return;
            }
            
            // Id 1300 regenerates the fleet in state 21. The field is cleared and laid out while
            // the state is briefly 20, then returned to 21. The renderer is rebuilt because every
            // ship changed.
            case 1300:
                if (this.game.gameState.getState() == 21) {
                    this.game.gameState.setStateData(10);
                    this.game.gameState.getPlayerField().clear();
                    this.game.gameState.setState(20);
                    this.game.gameState.getPlayerField().layoutFleet(0);
                    this.game.gameState.setState(21);
                    this.createBoardRenderer();
                    this.repaintBoardBorder();
                }
                this.game.updateMenu();
                return;
        
            // Id 1310 finishes placement. In sub-state 10 it finishes directly. In sub-state 11
            // the held ship must first fit at the cursor; otherwise a two-second message appears
            // under the shared lock and placement continues.
            case 1310: {
                final int us = this.game.gameState.getStateData();
                if (us == 10) {
                    this.game.finishPlacement();                        
                    return;
                }
                if (us == 11) {
                    // try to place selected ship at new position
                    final ShipBoard board = this.game.gameState.getPlayerField();                    
                    if (board.canPlaceShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY)) {
                        board.placeShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY);
                        this.game.gameState.setStateData(10);                        
                        this.cursorMoving = true;
                        
                        this.game.finishPlacement();
                        shipPlacement = null;
                        return;
                    }
                    synchronized (LockProvider.getLock()) {
                        this.showMessage("_bs", "_putship", -1, 2000);
                    }
                    
                    this.game.updateMenu();
                    return;
                }
                return;
            }
            
            // Id 1320 lets the game handle the user state change and then refreshes the menu.
            case 1320: {
                this.game.onUserStateChanged();

                this.game.updateMenu();
                return;
            }
            
            // Id 1330 is the button of the shot confirmation dialog, and it sends the shot that
            // handleSelectAction put on hold.
            case 1330: 
                {
                    this.cursor.hideCursor();
                    this.cursor.pointerMode = false;
                    
                    this.moveShipToCursor();
                }
                return;
            default:
                return;
            }
        default:
            break;
        }
    }
    
    // -------------------------------------------------------------------------
    
    private void moveShipToCursor() {
        // target cell coordinates
        final byte[] data = new byte[2];
        data[0] = (byte)this.cursor.x;
        data[1] = (byte)this.cursor.y;
        
        // The shot cell becomes the blinking target until resetCursor or showCursor clears it.
        this.targetX = this.cursor.x;
        this.targetY = this.cursor.y;
        
        // redraw before changed
        final ShipBoard board = game.gameState.getCurrentField();
        // The old last-shot cell is repainted so its marker can change.
        if(board.selection != null) {
            this.repaintCell(board.selection.x, board.selection.y);
        }

        // Move 3 is the shot. Sub-state 0 then makes key presses and pointer releases ignore the
        // board.
        game.sendMove(3);
        game.gameState.setStateData(0);
        this.cursor.hideCursor();
    }
    
    // -------------------------------------------------------------------------
    
    // Support for place ship mode, when user select target 
    ShipPiece shipPlacement = null;
    
    // -------------------------------------------------------------------------

    private void handleSelectAction() {
        // A player who is not ready cannot select, place or shoot.
        if (!this.game.isPlayerReady()) return;
        
        try {
        
            final GameState gs = this.game.gameState;
            
            switch (gs.getStateData()) {
            // Sub-state 10 picks up the ship at the cursor and looks up its piece at the cell
            // centre (+17). The piece is looked up even when selectShip finds no ship, and only a
            // found ship switches to sub-state 11.
            case 10:
                {
                    final ShipBoard board = gs.getPlayerField();
                    // check if ship exists at this coordinates
                    final Coordinate ship = board.selectShip(this.cursor.x, this.cursor.y);
                    
                    // move / select ship
                    this.shipPlacement = this.boardRenderer.findShipAt(board, cellToPixelX(this.cursor.x) + 17, cellToPixelY(this.cursor.y) + 17);
                    GameApp.log("U_SELECT_SHIP: " + this.cursor.x + ", " + this.cursor.y);
                    GameApp.log("U_SELECT_SHIP: old: " + this.cursor.prevX + ", " + this.cursor.prevY);
                    if (ship != null) {
                        this.cursor.setRadius(board.getWidth(), board.getHeight());
                        
                        // switch to moving mode
                        gs.setStateData(11);
                        this.selectionColor = 0xffffff;
                        this.cursorMoving = true;                        
                    }
                    
                }
                break;
            // Sub-state 11 drops the held ship. On success the piece snaps to the grid and returns
            // to sub-state 10. On failure the border and slot frame turn red, and the ship stays
            // held.
            case 11:
                {
                    GameApp.log("U_MOVE_SHIP: " + this.cursor.x + ", " + this.cursor.y);
                    
                    final ShipBoard board = gs.getPlayerField();
                    // drop selected ship
                    if (board.placeShip(this.cursor.x - board.deckShiftX, this.cursor.y - board.deckShiftY)) {
                        // success, switch state
                        gs.setStateData(10);
                        
                        // stop highlight
                        this.shipPlacement.layout(cellToPixelX(this.cursor.x - board.deckShiftX), cellToPixelY(this.cursor.y - board.deckShiftY));
                        this.shipPlacement = null;
                        this.cursorMoving = true;
                    } else {
                        this.selectionColor = 0xff0000;
                    }
                    
                }
                break;
            // Sub-state 12 shoots only while the enemy field is shown and the cell can be shot.
            case 12:
                if (!gs.isEnemyFieldCurrent()) 
                    break;
                
                // отсылаем координаты выстрела
                if (gs.getCurrentField().isShootable(this.cursor.x, this.cursor.y)) {

                    // Without confirmation the shot is sent at once. With it, a dialog whose
                    // button 1330 sends the shot through onAction is shown, and the early return
                    // skips the menu update.
                    if (!this.game.confirmMove) {
                        this.moveShipToCursor();
                        break;
                    }
                    final Object[] lines = new Object[1];
                    lines[0] = BaseCanvas.makeLabel("2.", "_confirmmove");
                    this.showConfirm(lines, new int[] {1330}, new int[] {50}, true);                    
                    
                    this.cursor.show();
                    this.cursor.pointerMode = true;
                    return;
                }
                break;
            }
            
            // The menu is refreshed after every path that does not return early.
            this.game.updateMenu();
            
        } catch (final Exception e) {
            GameApp.logError("Error while handle Action(): " + e.toString());
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    
    private boolean handleBackKey(final int currentGameState, final int currentUserSubState) {
        // Acts only in state 23. It shows the cursor for a ready player outside sub-state 0, and
        // returns true only if it had to switch from the player's field to the enemy field.
        if (currentGameState == 23) {
            if (currentUserSubState != 0 && this.game.isPlayerReady()) {
                this.cursor.show();
            }
            if (this.game.gameState.isPlayerFieldCurrent()) {
                this.game.gameState.selectEnemyField();
                repaintBoardBorder();
                repaintTopButtons();
                return true;
            }
        }    
        return false;
    }    
    
    // -------------------------------------------------------------------------
    
    public final void drawGameState2(final Graphics g) {
        // Without a game state nothing is painted, not even the background.
        if (this.game.gameState == null) {
            GameApp.logError("GameStatie is NULL in drawGameState()!");
            return;
        }
        
        // The background is drawn first, and everything after it paints on top.
        background.draw(g, 0, 0);
        
        ///////////////////////////////////////////////
        // Draw players 
        Seat player;
        String ts;
        
        // A seat number of 0 or less counts as seat 1, and the other seat is 3 minus it, pairing
        // seats 1 and 2. Example: mySeat 2 puts seat 2 in the bottom row (465) and seat 1 in the
        // top row (43).
        player = this.game.getSeat(this.game.mySeat <= 0 ? 1 : this.game.mySeat);
        ts = "";
        if (player.nickname != null && player.nickname.length() > 0) {
            ts = player.nickname + " : " + this.game.enemyScore();
        }
        final int w = mainFont.getStringWidth(ts);
        final int h = mainFont.getHeight();
        
        // The text is centred in a 191-pixel strip that starts at x 65.
        int x = 65 + MathUtil.centerOffset(191, w);
        
        if (GraphicsUtil.intersects(g, new Rect(65, 465, 191, h))) {
            g.setColor(0xffffff);
            
            // The seat whose turn it is gets yellow text instead of white.
            if (player.cards != null) {
                if (player.cards.isMoveTurn()) {
                    g.setColor(0xffff00);
                }
            }
            mainFont.drawText(g, x, 465, 0, ts);
        }
        
        drawPlayerName(g, player, x, 465);
        
        player = this.game.getSeat(3 - (this.game.mySeat <= 0 ? 1 : this.game.mySeat));
        ts = "";
        if (player.nickname != null && player.nickname.length() > 0) {
            ts = player.nickname + " : " + this.game.playerScore();
        }
        x = 65 + MathUtil.centerOffset(191, mainFont.getStringWidth(ts));
        
        if (GraphicsUtil.intersects(g, new Rect(65, 43, 191, h))) {
            g.setColor(0xffffff);
            
            if (player.cards != null) {
                if (player.cards.isMoveTurn()) {
                    g.setColor(0xffff00);
                }
            }
            mainFont.drawText(g, x, 43, 0, ts); 
            
            // Draw Status Image
            final int imageX = x - 14, imageY = 43 + MathUtil.centerOffset(mainFont.getHeight(), 7);
            // A 7-pixel square is drawn 14 pixels left of the top name for playerType 2 (yellow)
            // or 3 (red). Higher types keep whatever colour the name used, and 0 or 1 draw
            // nothing.
            final int status = player.playerType;
            if (status != 1 && status > 0) {
                switch (status) {
                case 2:
                    g.setColor(0xffff00);
                    break;
                case 3:
                    g.setColor(0xff0000);
                    break;
                default:
                    break;
                }
                g.fillRect(imageX, imageY, 7, 7);                
            }
        }
        
        drawPlayerName(g, player, x, 43);
        
        // ------------------------------------------------------------------
        // Draw timers
        final int fontHeight = mainFont.getHeight();
        // Timers show turnTimeout when the game state reports finished, and timeBank otherwise. A
        // value of zero or less leaves the strip empty.
        if (GraphicsUtil.intersects(g, new Rect(256, 465, 100, fontHeight))) {
            player = this.game.getSeat(this.game.mySeat <= 0 ? 1 : this.game.mySeat);
            
            long timeValue = this.game.gameState.isFinished() ? player.turnTimeout : player.timeBank;
            if (timeValue > 0L) {
                String text = Utils.formatTime(timeValue, new StringBuffer());
                g.setColor(0);
                x = 256 + MathUtil.centerOffset(100, mainFont.getStringWidth(text));
                mainFont.drawText(g, x, 465, 0, text);
            }
        }

        if (GraphicsUtil.intersects(g, new Rect(256, 43, 100, fontHeight))) {
            player = this.game.getSeat(3 - (this.game.mySeat <= 0 ? 1 : this.game.mySeat));
            long timeValue = this.game.gameState.isFinished() ? player.turnTimeout : player.timeBank;
            if (timeValue > 0L) {
                String text = Utils.formatTime(timeValue, new StringBuffer());
                g.setColor(0);
                x = 256 + MathUtil.centerOffset(100, mainFont.getStringWidth(text));
                mainFont.drawText(g, x, 43, 0, text);
            }
        }
        
        // ------------------------------------------------------------------
        // Draw Buttons
        
        final int buttonWidth = indicatorSprite.getWidth();
        final int buttonHeight = indicatorSprite.getHeight();
        // An indicator is drawn only beside the seat whose cards report it is their move.
        if (GraphicsUtil.intersects(g, new Rect(55, 450, buttonWidth, buttonHeight))) {
            player = this.game.getSeat(this.game.mySeat <= 0 ? 1 : this.game.mySeat);
            if (player.cards != null) {
                if (player.cards.isMoveTurn()) {
                    indicatorSprite.draw(g, 55, 450);
                }
            }                
        }
        
        if (GraphicsUtil.intersects(g, new Rect(55, 28, buttonWidth, buttonHeight))) {
            player = this.game.getSeat(3 - (this.game.mySeat <= 0 ? 1 : this.game.mySeat));
            if (player.cards != null) {
                if (player.cards.isMoveTurn()) {
                    indicatorSprite.draw(g, 55, 28);
                }
            }
        }
        
        ///////////////////////////////////////////////
        // Draw Game info

        if (GraphicsUtil.intersects(g, new Rect(0, 1, 360, mainFont.getHeight()))) {
        
                String text = "";
                
                // Compact devices show only the localised game key. Otherwise the header is built
                // from the table config: the table number when no positive target is set, the
                // limit label with its value, then either the match score with its target or the
                // maximum value.
                if (DeviceInfo.isCompact()) {
                   
                    text = Localizer.get(BaseGame.getKey());
                } else {
                    final TableConfig options = this.game.tableInfo.config;
                    
                    final Integer target = Prefs.getTableLimit(options);
                    if (target == null || target.intValue() <= 0) {
                        text += Localizer.get("_table ") + this.game.tableInfo.tableNumber + "  ";
                    }
                    
                    
                    final Integer stake = Prefs.getLimitValue(options);
                    if (this.game.limitLabel.length() > 0 && stake != null) {
                        text += this.game.limitLabel + ": " + Prefs.getLimitValue(options) + " ";
                    }

                    if (target != null && target.intValue() > 0) {
                        final int tT = target.intValue();
                        
                        // draw current score
                        if (this.game.lastMatch != null) {
                            // The header shows the last entry of each player's score list, and
                            // only when both nicknames are non-empty.
                            final Seat player1 = this.game.getSeat(this.game.lastMatch.firstPlayerId.intValue());
                            final Seat player2 = this.game.getSeat(this.game.lastMatch.secondPlayerId.intValue());
                            
                            if (player1.nickname.length() > 0 && player2.nickname.length() > 0) {
                                final String turnScore1 = BattleGameLogic.lastElementString(this.game.lastMatch.firstScores); 
                                final String turnScore2 = BattleGameLogic.lastElementString(this.game.lastMatch.secondScores);
                                
                                text += player1.nickname + "-" + player2.nickname + ": " + turnScore1 + "-" + turnScore2;
                            }
                        }
                        text += " (" + Localizer.get("_to") + " " + tT + ")";

                    } else if (Prefs.getMaxValue(options) != null) {
                        text += "(" + Localizer.get("_limit") + ": " + Prefs.getMaxValue(options) + ")";
                    }
                }
                
                g.setColor(0);
                // The header is centred across the full 360-pixel width.
                x = MathUtil.centerOffset(360, mainFont.getStringWidth(text));
                mainFont.drawText(g, x, 1, 0, text);
                
            }

        // ------------------------------------------------------------------
        // draw top/bottom panels
        if (this.game.gameState.getCurrentField().equals(this.game.gameState.getPlayerField())
            && GraphicsUtil.intersects(g, new Rect(0, 450, panelSprite.getWidth(), panelSprite.getHeight()))) {
            // Only the panel on the side of the field being shown is drawn: the bottom one for the
            // player's field, the top one for the enemy's.
            panelSprite.draw(g, 0, 450);
        }
        
        if (this.game.gameState.getCurrentField().equals(this.game.gameState.getEnemyField())
            && GraphicsUtil.intersects(g, new Rect(0, 29, panelSprite.getWidth(), panelSprite.getHeight()))) {
            panelSprite.draw(g, 0, 29);
        }
        
        // Draw battlefield
        if (this.boardVisible) {
            // Ships are drawn before cells so that markers and animations appear over them.
            this.boardRenderer.drawShips(g, this.game.gameState.getCurrentField());
            for (int y = 0; y < 10; y++) {
                for (int x2 = 0; x2 < 10; x2++) {
                    this.drawCell(g, x2, y);
                }
            }            
        }

        // The move slot and the cursor are drawn last, on top of the board.
        this.drawMoveCursor(g);
        
        this.cursor.drawCursor(g);
    }

    /**
     * Nothing is drawn when the seat has no status text. In the bottom row the field sits above
     * the name with sprite state 1. In other rows it sits below the name with state 0.
     */
    private static void drawPlayerName(final Graphics g, final Seat player, int x, int y) {
        final String name = player.statusText;
        if (name == null) { return; }
        int idx = 0;
        
        int textY = y + mainFont.getHeight();
        if (y == 465) {
            idx = 1;
            textY = y - nameFieldSprite.getHeight();
        }
        
        // Draw name field
        if (!GraphicsUtil.intersects(g, new Rect(x, textY, nameFieldSprite.getWidth(), nameFieldSprite.getHeight()))) {
            return;
        }
        nameFieldSprite.setState(idx);
        nameFieldSprite.draw(g, x, textY);
        
        // adjust text offset
        int textOffsetY = 0;
        // In the top row the text sits 4 pixels lower inside the field.
        if (y == 43) {
            textOffsetY = 4;
        }
        
        // The text is centred both ways within the name field sprite.
        nameFont.drawText(g, x + MathUtil.centerOffset(nameFieldSprite.getWidth(), nameFont.getStringWidth(name)), textY + textOffsetY + MathUtil.centerOffset(nameFieldSprite.getHeight(), nameFont.getHeight()), 0, name);
    }    
    
    private void drawMoveCursor(final Graphics g) {
        
        // The slot appears only while a held ship (sub-state 11) is being dragged.
        if (game.gameState.getStateData() != 11 || !this.dragging) return;

        final int slotW = moveSlotSprite.getWidth();
        final int slotH = moveSlotSprite.getHeight();
        
        final int frameCorrectW = moveFrameSprite.getWidth();
        final int frameCorrectH = moveFrameSprite.getHeight();

        // By default the slot uses frame 1 and sits above and to the left of the cursor cell, with
        // its inner frame inset 7 pixels from the slot's top-left corner.
        final int slotX = cellToPixelX(this.cursor.x) - slotW; 
        final int slotY = cellToPixelY(this.cursor.y) - slotH;
        
        // slot image frame
        int slotFrame = 1;
        
        // frame coordinates correction
        int frameX = 7;
        int frameY = 7;
        
        int x = slotX;
        int y = slotY;
        // At the left edge the slot flips right (frame 0). At both edges it sits below and right
        // (frame 2). At the top edge only it sits below and left (frame 3). The inner frame inset
        // mirrors to the matching corner each time.
        if (slotX < 6 && slotY >= 87) {
            slotFrame = 0;
            x = cellToPixelX(this.cursor.x + 1); 
            y = cellToPixelY(this.cursor.y) - slotH;
            frameX = slotW - 7 - frameCorrectW;
            frameY = 7;
        } else if (slotX < 6 && slotY < 87) {
            slotFrame = 2;
            x = cellToPixelX(this.cursor.x + 1); 
            y = cellToPixelY(this.cursor.y + 1);
            frameX = slotW - 7 - frameCorrectW;
            frameY = slotH - 7 - frameCorrectH;
        } else if (slotX >= 6 && slotY < 87) {
            slotFrame = 3;
            x = cellToPixelX(this.cursor.x) - slotW; 
            y = cellToPixelY(this.cursor.y + 1);
            frameX = 7;
            frameY = slotH - 7 - frameCorrectH;
        }        
        
        // frame index (0 - normal, 1 - prohibited)
        int frame = selectionColor == 0xffffff ? 0x00 : 0x01;
        
        // The drag offsets move the whole slot with the pointer. The inner frame uses index 1
        // whenever selectionColor is not white, as after a failed drop.
        final int offsetX = x + this.cursor.dragOffX;
        final int offsetY = y + this.cursor.dragOffY;
        
        moveSlotSprite.setFrame(slotFrame);
        moveSlotSprite.draw(g, offsetX, offsetY);
        
        moveFrameSprite.setFrame(frame);
        moveFrameSprite.draw(g, offsetX + frameX, offsetY + frameY);        
    }
    
    public final void drawShipSelection(final Graphics g) {
        // Draws the held ship piece plus a border in selectionColor, and only when the piece's
        // area meets the clip.
        if (this.shipPlacement == null) return;
        final Rect fr = this.shipPlacement.area;
        
        if (!GraphicsUtil.intersects(g, fr)) { return; }
        // The clip is narrowed to the board so a dragged ship cannot paint over the panels. It is
        // restored in finally even if drawing throws.
        GraphicsUtil.saveClip(g);
        try {        
            g.clipRect(6, 87, 350, 350);
            
            // The border is drawn only when the piece reports that it drew.
            if (this.shipPlacement.draw(g)) {
                g.setColor(selectionColor);
                g.drawRect(fr.x, fr.y, fr.width, fr.height);
            }
        } finally {
            GraphicsUtil.restoreClip(g);
        }
    }    
    
    // -------------------------------------------------------------------------

    private void drawCell(final Graphics g, final int x, final int y) {
        if (g == null) { return; }
        
        // Cells whose square, grown by maxOffset, misses the clip are skipped, which matches the
        // area repaintCell marks.
        int px = cellToPixelX(x);
        int py = cellToPixelY(y);
    
        // Check paint area for optimal painting ship

        if (!GraphicsUtil.intersects(g, new Rect(px - maxOffset, py - maxOffset, 35 + 2 * maxOffset, 35 + 2 * maxOffset))) { return; }
        
        // Repainting the cursor's cell marks the cursor dirty so it is redrawn over the cell.
        if (x == this.cursor.x && y == this.cursor.y) {
            this.cursor.dirty = true;
        }
        
        final ShipBoard board = this.game.gameState.getCurrentField();        
        int frame;
        // Status 1, 2 and 3 draw the explosion, burning or splash frame given by the cell's damage
        // value. Any other status draws markers only.
        switch (board.getStatus(x, y)) {
        default: {
            boolean isLastShot = board.selection != null && board.selection.x == x && board.selection.y == y;
            boolean marked = false;

            // A cell is marked if it was hit and has no ship there, or if it is flagged. Such
            // cells get cursor frame 1 unless they are the last shot, which blinks instead.
            if (board.isHit(x, y) == 1 && board.getShipLength(x, y) == 0
                    || board.isFlagged(x, y) == 1) {
                marked = true;
            }
            
            if (marked && !isLastShot) {
                cursorSprite.setFrame(1);
                cursorSprite.draw(g, px - cursorOffset, py - cursorOffset); 
            }
            
            // blinking last shot
            if (isLastShot) {
                // With the counter cycling 0..19, the marker shows on counts 11 to 19, which is 9
                // frames out of 20.
                if (this.lastShotBlink > 10) {
                    cursorSprite.setFrame(1);
                    cursorSprite.draw(g, px - cursorOffset, py - cursorOffset);
                }
            }
            
            // Draw target
            if (this.targetX >= 0 
                    && this.targetX == x
                    && this.targetY == y) {
                // The target uses cursor frame 2 with the same 11-to-19 blink.
                if (this.targetBlink > 10) {
                    cursorSprite.setFrame(2);
                    cursorSprite.draw(g, px - cursorOffset, py - cursorOffset);
                }
            }
            break;
        }
        case 1:
            frame = board.getDamage(x, y);
            
            explosionSprite.setFrame(frame);
            explosionSprite.draw(g, px - explosionOffset, py - explosionOffset);
            break;
        case 2:
            frame = board.getDamage(x, y);
            
            burningSprite.setFrame(frame);
            burningSprite.draw(g, px - burningOffset, py - burningOffset);
            break;
        case 3:
            frame = board.getDamage(x, y);
            
            splashSprite.setFrame(frame);
            splashSprite.draw(g, px - splashOffset, py - splashOffset);
            break;
        }

    }
    
    /**
     * Marks both name strips, at y 43 and 465, 191 pixels wide starting at x 65.
     */
    final void repaintTopBars() {
        final int h = mainFont.getHeight();
        this.addDirtyArea(65, 43, 191, h);
        this.addDirtyArea(65, 465, 191, h);
    }    

    /**
     * Marks the top and bottom panel areas, the same ones drawGameState2 paints with panelSprite.
     */
    final void repaintTopButtons() {
        final int w = panelSprite.getWidth();
        final int h = panelSprite.getHeight();
        this.addDirtyArea(0, 29, w, h);
        this.addDirtyArea(0, 450, w, h);
    }
    
    /**
     * Marks both turn indicator areas at x 55.
     */
    final void repaintBottomButtons() {
        final int width = indicatorSprite.getWidth();
        final int height = indicatorSprite.getHeight();
        this.addDirtyArea(55, 28, width, height);
        this.addDirtyArea(55, 450, width, height);
    }
    
    /**
     * Clears the target frame and its blink. The constructor calls it before any cursor exists.
     */
    public final void resetCursor() {
        this.targetX = -1;
        this.targetY = -1;
        this.targetBlink = 0;
    }
}
