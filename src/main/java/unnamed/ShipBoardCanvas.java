/*
 * Draws and drives a 10 x 10 battle grid of 31-pixel cells at pixel origin (20, 34), with player
 * name, timer and field-switch widgets around it. Key presses and pointer events move a shared
 * BoardCursor. In stateData 10 and 11 they pick up, drag, rotate and drop ships on the player
 * field. In stateData 12 they fire shots through BattleGameLogic. updateGame runs every frame: it
 * ticks seat clocks, handles one queued event, plays per-cell sprite animations in 167 ms steps
 * and moves the game through timed states. Painting follows dirty rectangles computed by the
 * invalidate methods, so anything drawn outside them stays stale. start() must run before painting
 * or animating, because it loads the static sprites and creates the cursor and ship renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShipBoardCanvas extends BaseCanvas {

    private boolean inputEnabled = true;
    /**
     * Set by key moves and ship placement. While set, every updateGame frame feeds the frame time
     * to cursor.move; clearDirty() resets it.
     */
    private boolean dirty;
    /**
     * Cells and ships are painted only while true. It starts from whether the game state is
     * finished and is forced true by activate().
     */
    boolean boardReady;
    /**
     * Becomes true at the end of start(). updateGame skips blinking and cell animation until then,
     * because the sprites and cursor are created there.
     */
    private boolean initialized = false;
    /**
     * True from a pointer press in state 21 until the next release. It enables drag tracking and
     * the ship preview.
     */
    private boolean dragging = false;
    /**
     * Time of the previous pointer press in milliseconds, used to detect double taps. It is 0
     * right after a double tap has rotated a ship.
     */
    private long lastTapTime;
    /**
     * Outline of the dragged ship and the rotate-handle frame: 0xFFFFFF (white) normally, 0xFF0000
     * after a drop attempt failed.
     */
    protected int outlineColor = 0xFFFFFF;
    /**
     * Cycles 0..19, one step per frame while the current field has a selection. The selection
     * marker is drawn only above 10, so it shows 9 frames out of every 20.
     */
    private int shotBlink = 0;
    /**
     * Milliseconds collected toward the next 167 ms cell animation step.
     */
    private int animationTimer;
    /**
     * Cell of the last committed shot, or -1 for none. It blinks through highlightBlink by the
     * same rule as shotBlink.
     */
    private int highlightX;
    private int highlightY;
    private int highlightBlink;
    /**
     * Cell where the last pointer press landed. A release on that same cell counts as a tap.
     */
    private int pressX;
    private int pressY;
    /**
     * Half of how much the marker sprite is wider than a cell, so drawing at the cell corner minus
     * it centres the sprite. For example, a 41 px sprite gives (41 - 31) >> 1 = 5.
     */
    static int markerOffset = 0;
    private static int missOffset = 0;
    private static int hitOffset = 0;
    private static int sunkOffset = 0;
    /**
     * Largest of the four sprite offsets. Every repaint or visibility rectangle around a cell
     * grows by this margin on each side, so overhanging sprites are redrawn whole.
     */
    private static int maxOffset = 0;
    /**
     * Frame counts of cellSprite1, cellSprite2 and cellSprite3. They bound each cell's animation
     * and set how many animation steps states 24 to 29 wait.
     */
    private static int missFrames = 0;

    private static int hitFrames = 0;

    private static int sunkFrames = 0;

    /**
     * Sprites and fonts are static and loaded only when still null in start(), so every instance
     * shares one copy.
     */
    private static Sprite background;
    public static Sprite cursorImage;
    private static Sprite markerSprite;
    private static Sprite cellSprite1;
    private static Sprite cellSprite2;
    private static Sprite cellSprite3;
    private static Sprite sideButtonSprite;
    private static Sprite speechBubble;
    private static Sprite shipPreviewSprite;
    private static Sprite rotateHandle;
    private static Sprite bottomButtonSprite;

    private static Font font;
    private static Font bubbleFont;

    /**
     * Pointer hit areas of the field-switch buttons. The pair at x 74 takes bottomButtonSprite's
     * size and the pair at x 35 takes sideButtonSprite's size; all four are rebuilt on each
     * start().
     */
    private static Rect topButtonRect;
    private static Rect bottomButtonRect;
    private static Rect leftTopRect;
    private static Rect leftBottomRect;
    
    /**
     * Draws the ships of a field and finds the ship sprite under a pixel. It is replaced whenever
     * createBoardRenderer runs.
     */
    public ShipsManager boardRenderer;

    private BattleGameLogic game;
    
    /**
     * Registers this canvas as game.canvas, which updateGame casts back to this class. Sprites are
     * not loaded here, so start() has to run before painting or animating.
     */
    public ShipBoardCanvas(BattleGameLogic g) {
        super();
        initialized = false;
        GameApp.log(">>>>> GameCanvas constructor...");
        game = g;
        game.canvas = this;
        boardReady = g.gameState.isFinished();
        resetCursor();
    }
    
    /**
     * Passes empty label and id arrays, so the box carries only the text and title, with no
     * buttons.
     */
    public final void showMessage(String s, String title) {
        showMessageBox(s, title, new String[0], new int[0]);
    }

    /**
     * Created in start(). Its x and y are the cell that key moves, pointer presses, ship placement
     * and shots act on.
     */
    BoardCursor cursor;

    /**
     * If we draging a ship
     */
    ShipPiece draggedShip = null;

    /**
     * Each sprite and font is loaded only while still null, then the hit rectangles and maxOffset
     * are rebuilt. After that the cursor and renderer are created: the cursor needs markerSprite
     * and the renderer needs cursorImage, so all loading has to come first.
     */
    public final void start(BattleGameLogic g) {
        game = g;
        if (background == null) {
            background = ImageLoader.loadSprite(38);
        }
        if (cursorImage == null) {
            cursorImage = ImageLoader.loadSprite(39);
        }
        if (markerSprite == null) {
            markerSprite = ImageLoader.loadSprite(40);
            // Uses the sprite width, while the three cell sprites below derive their offsets from
            // their height.
            markerOffset = (markerSprite.getWidth() - 31) >> 1;
        }
        if (cellSprite1 == null) {
            cellSprite1 = ImageLoader.loadSprite(41);
            missOffset = (cellSprite1.getHeight() - 31) >> 1;
            // Kept so updateGame knows when a status-1 cell has shown its last frame.
            missFrames = cellSprite1.frameCount;
        }
        if (cellSprite2 == null) {
            cellSprite2 = ImageLoader.loadSprite(42);
            hitOffset = (cellSprite2.getHeight() - 31) >> 1;
            hitFrames = cellSprite2.frameCount;
        }
        if (cellSprite3 == null) {
            cellSprite3 = ImageLoader.loadSprite(43);
            sunkOffset = (cellSprite3.getHeight() - 31) >> 1;
            sunkFrames = cellSprite3.frameCount;
        }

        if (sideButtonSprite == null) {
            sideButtonSprite = ImageLoader.loadSprite(44);
        }
        // Rebuilt on every start(), even when the sprite was already loaded.
        leftTopRect = new Rect(35, 13, sideButtonSprite.getWidth(),
                sideButtonSprite.getHeight());
        leftBottomRect = new Rect(35, 345, sideButtonSprite.getWidth(),
                sideButtonSprite.getHeight());

        if (speechBubble == null) {
            speechBubble = ImageLoader.loadSprite(37);
        }
        if (shipPreviewSprite == null) {
            shipPreviewSprite = ImageLoader.loadSprite(45);
        }
        if (rotateHandle == null) {
            rotateHandle = ImageLoader.loadSprite(46);
        }
        if (bottomButtonSprite == null) {
            bottomButtonSprite = ImageLoader.loadSprite(47);
        }
        topButtonRect = new Rect(74, 12, bottomButtonSprite.getWidth(),
                bottomButtonSprite.getHeight());
        bottomButtonRect = new Rect(74, 341, bottomButtonSprite.getWidth(),
                bottomButtonSprite.getHeight());

        if (baseFont == null) {
            baseFont = ImageLoader.loadFont(1);
        }
        if (font == null) {
            font = ImageLoader.loadFont(2);
        }
        if (bubbleFont == null) {
            bubbleFont = ImageLoader.loadFont(0);
        }
        // Recomputed from zero so it always matches the offsets of the sprites loaded above.
        maxOffset = 0;
        if (markerOffset > maxOffset) {
            maxOffset = markerOffset;
        }
        if (missOffset > maxOffset) {
            maxOffset = missOffset;
        }
        if (hitOffset > maxOffset) {
            maxOffset = hitOffset;
        }
        if (sunkOffset > maxOffset) {
            maxOffset = sunkOffset;
        }

        // A new cursor on each start() replaces any earlier one, so its position begins afresh.
        cursor = new BoardCursor(game, markerSprite);
        dirty = false;
        clearDirtyPlaceholder();

        createBoardRenderer();

        game.updateMenu();
        // Set only after the renderer exists and the menu is updated, which lets updateGame's
        // animation branch rely on both.
        initialized = true;
        animationTimer = 0;
        if (game.surroundSunkShips) {
            game.revealShips();
        }
    }
    
    /**
     * Rebuilt whenever the fleet is laid out again, so the ship pieces it draws match the current
     * player and enemy fields.
     */
    public final void createBoardRenderer() {
        boardRenderer = new ShipsManager(game.gameState.getPlayerField(),
                game.gameState.getEnemyField(), cursorImage, this);
    }

    /**
     * Shows the cursor only for a ready player, enables board painting and clears any shot
     * highlight.
     */
    final void activate() {
        if (game.isPlayerReady()) {
            cursor.show();
        }
        boardReady = true;
        highlightY = -1;
        highlightX = -1;
    }

    /**
     * Left pixel of grid column x, computed as 20 + x * 31 - 1; for example, column 3 maps to 112.
     * cellToScreenY uses the same rule with top edge 34.
     */
    public static int cellToScreenX(int x) {
        return 20 + x * 31 - 1;
    }

    public static int cellToScreenY(int y) {
        return 34 + y * 31 - 1;
    }

    /**
     * Returns -1 left of 20 or right of 330. The value 330 itself gives (330 - 20) / 31 = 10,
     * which is why callers also require a result below 10.
     */
    private static int screenToCellX(int x) {
        if (x < 20 || x > 330)
            return -1;
        return (x - 20) / 31;
    }

    private static int screenToCellY(int y) {
        if (y < 34 || y > 344)
            return -1;
        return (y - 34) / 31;
    }

    /**
     * Marks the cell plus maxOffset on every side for repaint, so a sprite that overhangs the 31
     * px square is redrawn whole.
     */
    final void invalidateCell(int x, int y) {
        addDirtyArea(cellToScreenX(x) - maxOffset, cellToScreenY(y)
                        - maxOffset, 31 + 2 * maxOffset, 31 + 2 * maxOffset);
    }

    /**
     * Marks the full 310 x 310 grid plus the same margin.
     */
    final void invalidateBoardArea() {
        addDirtyArea(20 - maxOffset, 34 - maxOffset, 310 + 2
                * maxOffset, 310 + 2 * maxOffset);
    }

    /**
     * Marks the ship preview sprite for repaint. It sits up and left of the cursor cell, and each
     * axis flips to the far side of the cell when it would cross the grid's left or top edge. This
     * mirrors drawShipPreview's four cases; if the two differ, old preview pixels are left behind.
     * Drag offsets shift the area with the pointer.
     */
    private void invalidateCursor() {
        int w = shipPreviewSprite.getWidth(), h = shipPreviewSprite
                .getHeight();
        int cx, cy;
        cx = cellToScreenX(cursor.x) - w;
        cy = cellToScreenY(cursor.y) - h;
        if (cx < 20) {
            cx = cellToScreenX(cursor.x + 1);
        }
        if (cy < 34) {
            cy = cellToScreenY(cursor.y + 1);
        }
        addDirtyArea(cx + cursor.dragOffX, cy + cursor.dragOffY, w, h);
    }

    public final void clearDirty() {
        dirty = false;
    }

    // Repaints the timer label of the given seat
    private static void updatePlayerTime(ShipBoardCanvas canvas, Seat s) {
        // Picks the label row: 346 is the bottom label and 17 the top one. On my turn my seat is
        // at the bottom and every other seat at the top. Otherwise a seat with cards goes to the
        // bottom when it is player index 0. A seat without cards marks the top row here and the
        // bottom row below, so both labels repaint.
        int h = font.getLineHeight();
        int ty = 346;
        if (canvas.game.isMyTurn()) {
            if (s.seatIndex == canvas.game.mySeat) {
                ty = 346;
            } else {
                ty = 17;
            }
        } else if (s.cards != null) {
            ty = canvas.game.gameState.indexOfPlayer(s.cards) == 0 ? 346 : 17;
        } else {
            canvas.addDirtyArea(251, 17, 88, h);
        }
        canvas.addDirtyArea(251, ty, 88, h);
    }

    /**
     * Runs each frame with delta, the elapsed milliseconds. It ticks seat timers once per second,
     * handles at most one pending event, steps the cursor, blinks markers, advances cell
     * animations every 167 ms, fires a delayed field switch and moves the animation-driven states
     * on. Any exception is logged and shown, and the rest of that frame is dropped.
     */
    final protected void updateGame(int delta) {
        int i, x, y;
        boolean animated;
        boolean fireTimers;
        BattleGameLogic g;

        try {
            // update seats times
            if (game.hasTimers()) {
                g = game;
                g.turnCount += delta;
                // turnCount only gates how often the clocks update. The amount taken off each
                // clock comes from wall-clock time since each seat's timerStart, so uneven frame
                // lengths do not skew the clocks.
                if (g.turnCount >= 1 * 1000) {
                    for (i = 0; i < g.seats.size(); i++) {
                        Seat s = (Seat) g.seats.elementAt(i);
                        if (s != null && s.ready) {
                            if (s.ready) {
                                long t = System.currentTimeMillis();
                                long secs;
                                fireTimers = true;
                                secs = t - s.timerStart;
                                // timerType chooses which budget runs down. Every counting branch
                                // restarts timerStart, so the next pass subtracts only the time
                                // that is new.
                                switch (s.timerType) {
                                    case 1:
                                        s.timerStart = t;
                                        // When the move budget runs out, the overshoot is taken
                                        // from turnTimeout and the seat switches to type 2. For
                                        // example, moveTimeout 300 with 1000 ms elapsed becomes
                                        // -700, so turnTimeout 5000 drops to 4300.
                                        s.moveTimeout -= secs;
                                        if (s.moveTimeout < 0) {
                                            s.turnTimeout += s.moveTimeout;
                                            s.timerType = 2;
                                            s.moveTimeout = 0;
                                        }
                                        break;
                                    case 2:
                                        s.timerStart = t;
                                        s.turnTimeout -= secs;
                                        if (s.turnTimeout < 0) {
                                            s.turnTimeout = 0;
                                        }
                                        break;
                                    case 4:
                                        s.timerStart = t;
                                        s.timeBank -= secs;
                                        if (s.timeBank < 0) {
                                            s.timeBank = 0;
                                        }
                                        break;
                                    case 5:
                                        s.timerStart = t;
                                        s.reserveTimeout -= secs;
                                        if (s.reserveTimeout < 0) {
                                            s.reserveTimeout = 0;
                                        }
                                        break;
                                    // Other timer types use up no time and trigger no label
                                    // repaint.
                                    default:
                                        fireTimers = false;
                                        break;
                                }
                            } else {
                                fireTimers = false;
                            }

                            if (fireTimers) {
                                updatePlayerTime((ShipBoardCanvas) g.canvas, s);
                            }
                        }
                    }
                    // Reset to 0 instead of subtracting 1000, so the next tick waits a full second
                    // of frame time again.
                    g.turnCount = 0;
                }
            }

            g = game;

            GameEvent event;
            // Only one event is handled per frame; further ones wait for later frames.
            if (g.hasPendingEvent && (event = g.pollEvent()) != null) {
                g.handleEvent(event);
            }

            ShipBoardCanvas canvas = (ShipBoardCanvas) g.canvas;

            // While a key move is pending, the cursor is stepped every frame with -1 in place of a
            // direction index and the frame time.
            if (canvas.dirty) {
                canvas.cursor.move(-1, delta);
            }

            animated = false;
            if (canvas.isVisible() && canvas.initialized) {
                ShipBoard des = canvas.game.gameState.getCurrentField();
                if (des.selection != null) {
                    // Wraps at 20 so the selection marker blinks. Its cell is repainted every
                    // frame for that reason.
                    canvas.shotBlink = ++canvas.shotBlink % 20;
                    canvas.invalidateCell(des.selection.x, des.selection.y);
                }

                if (canvas.highlightX >= 0) {
                    canvas.highlightBlink = ++canvas.highlightBlink % 20;
                    canvas.invalidateCell(canvas.highlightX, canvas.highlightY);
                }

                // The remainder beyond 167 ms is kept, but at most one animation step runs per
                // frame, even after a long gap.
                canvas.animationTimer += delta;
                if (canvas.animationTimer >= 167) {
                    canvas.animationTimer -= 167;
                    for (y = 0; y < 10; ++y) {
                        for (x = 0; x < 10; ++x) {
                            // Each cell's damage value doubles as the frame index of its
                            // animation.
                            switch (des.getStatus(x, y)) {
                            // Status 1 plays cellSprite1 once. When the next index reaches
                            // missFrames, the cell is marked hit and becomes status 2 at frame 0.
                            // For example, with 4 frames the cell shows frames 0 to 3 and switches
                            // on the fourth step.
                            case 1:
                                i = des.getDamage(x, y) + 1;
                                if (i == missFrames) {
                                    des.markHit(x, y);
                                    des.setStatus(x, y, 2);
                                    des.setDamage(x, y, 0);
                                    canvas.invalidateCell(x, y);
                                } else {
                                    des.setDamage(x, y, i);
                                    canvas.invalidateCell(x, y);
                                }
                                break;
                            case 2:
                                // Status 2 loops cellSprite2 without end, wrapping with the
                                // modulo.
                                i = (des.getDamage(x, y) + 1) % hitFrames;
                                des.setDamage(x, y, i);
                                canvas.invalidateCell(x, y);
                                break;
                            case 3:
                                // Status 3 plays cellSprite3 once. The cell then becomes status 0
                                // and the field's selection moves onto it. The old selection cell
                                // is repainted and shotBlink restarts, so the blink starts fresh
                                // on the new cell.
                                i = des.getDamage(x, y) + 1;
                                if (i == sunkFrames) {
                                    des.markHit(x, y);
                                    des.setStatus(x, y, 0);
                                    if (des.selection == null) {
                                        des.selection = Coordinate.create(x, y);
                                    } else {
                                        int sx = des.selection.x;
                                        int sy = des.selection.y;
                                        des.selection.x = x;
                                        des.selection.y = y;
                                        canvas.invalidateCell(sx, sy);
                                    }
                                    canvas.shotBlink = 0;
                                    canvas.invalidateCell(x, y);
                                } else {
                                    des.setDamage(x, y, i);
                                    canvas.invalidateCell(x, y);
                                }
                                break;
                            }
                        }
                    }
                    // Tells the state switch below that one animation step happened in this frame.
                    animated = true;
                }
            }

            BattleGameLogic g3 = g;

            // A positive startTime schedules handleGameStateKey two seconds later. Setting it to
            // -1 makes it fire only once; state 27 arms it.
            if (g3.startTime > 0) {
                if (System.currentTimeMillis() - g3.startTime >= 2000) {
                    g3.startTime = -1;
                    canvas.handleGameStateKey(g3.gameState.getState(), g3.gameState.getStateData());
                }
            }

            // States 24 to 29 count animation steps in moveCount until a whole sprite play has
            // passed, then hand over to the next state and clear the count.
            switch (g3.gameState.getState()) {
                case 24:
                    if (animated) {
                        ++g3.moveCount;
                    }
                    // After a full cellSprite3 play, state 3 begins. On my turn the player field
                    // is shown and the board and corner buttons are repainted.
                    if (g3.moveCount >= sunkFrames) {
                        g3.gameState.setState(3);
                        g3.moveCount = 0;
                        if (g3.isMyTurn()) {
                            g3.gameState.selectPlayerField();
                            canvas.invalidateBoardArea();
                            canvas.invalidateCornerButtons();
                            return;
                        }
                    }
                    break;
                case 25:
                case 26:
                    if (animated) {
                        ++g3.moveCount;
                    }
                    if (g3.moveCount >= missFrames) {
                        // State 26 also repaints both name labels when it ends.
                        if (g3.gameState.getState() == 26) {
                            canvas.invalidateSideLabels();
                        }
                        // stateData 14 ends in state 0. Otherwise it goes to state 23 with
                        // stateData 12, the stateData in which handleAction accepts a shot.
                        if (g3.gameState.getStateData() == 14) {
                            g3.gameState.setState(0);
                            return;
                        }
                        g3.gameState.setState(23);
                        g3.gameState.setStateData(12);
                        g3.moveCount = 0;
                        return;
                    }
                    break;
                case 27:
                    if (animated) {
                        ++g3.moveCount;
                    }
                    if (g3.moveCount >= sunkFrames) {
                        g3.gameState.setState(23);
                        g3.gameState.setStateData(12);
                        // Arms the two-second delay, after which handleGameStateKey runs for state
                        // 23 and shows the enemy field.
                        g3.startTime = System.currentTimeMillis();
                        g3.moveCount = 0;
                        return;
                    }
                    break;
                case 28:
                case 29:
                    if (animated) {
                        ++g3.moveCount;
                    }
                    if (g3.moveCount >= missFrames) {
                        // State 29 also repaints both name labels before returning to state 3.
                        if (g3.gameState.getState() == 29) {
                            canvas.invalidateSideLabels();
                        }
                        g3.gameState.setState(3);
                        g3.moveCount = 0;
                        return;
                    }
                    break;
                case 31:
                    // Counts time spent in state 31; after more than 25 000 ms the game is left.
                    g3.enemyFieldTime += (long) delta;
                    if (g3.enemyFieldTime > 25000)
                        g3.leaveGame(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            String err = "gameUpdate Error!" + e.toString();
            GameApp.logError(err);
            showError(err);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Game state 5 leaves the game but keeps processing the key. A key consumed by
     * handleGameStateKey stops there. stateData 0 accepts only keys 51 and 55 and swallows the
     * rest, and stateData 13 swallows every key. Otherwise direction keys mark the cursor dirty
     * and step it, and the fire key runs handleAction.
     */
    public final boolean onKeyPressed(int keyCode) {
        // With no game state, both codes are -1, so no state-specific branch matches.
        final GameState gs = game.gameState != null ? game.gameState : null;
        int g = gs != null ? gs.getState() : -1;
        int state = gs != null ? gs.getStateData() : -1;
        GameApp.log("keyPressed: gs = " + g + " us = " + state);
        if (g == 5) {
            game.leaveGame(true);
        }
        if (!inputEnabled) {
            return true;
        }

        if (handleGameStateKey(g, state)) {
            return true;
        }
        switch (state) {
            case 0:
                if (keyCode == 51 && g != 22) {
                    game.onUserStateChanged();
                } else if (keyCode == 55) {
                    game.revealShips();
                }
                return true;
            case 11:
                // Any key while a ship is held resets its outline to white, then is dispatched
                // below.
                outlineColor = 16777215;
                break;
            case 13:
                if (g == 31) {
                    game.leaveGame(true);
                }
                return true;
            default:
                break;
        }

        switch (keyCode) {
            case 1:
            // Each direction has two key codes. The value passed to cursor.move is the direction
            // index given by these labels: 0 up, 1 right, 2 down, 3 left.
            case 50: // up
                dirty = true;
                cursor.move(0, 0);
                break;
            case 2:
            case 52: // left
                dirty = true;
                cursor.move(3, 0);
                break;
            case 5:
            case 54: // right
                dirty = true;
                cursor.move(1, 0);
                break;
            case 6:
            case 56: // down
                dirty = true;
                cursor.move(2, 0);
                break;
            case 8:
            case 53: // fire
                handleAction();
                break;
            case 49:
                if (g != 21) {
                    // Refreshes the current field's marker at the cursor cell, but not in state
                    // 21.
                    game.gameState.getCurrentField().refreshMarker(cursor.x, cursor.y);
                }
                break;
            case 51:
                game.onUserStateChanged();
                break;
            case 55:
                game.revealShips();
                break;
            default:
                break;
        }
        return false;
    }

    public final boolean handleKeyRepeated(int keyCode) {
        switch (keyCode) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 50:
            case 52:
            case 54:
            case 56:
                // A repeat is dropped when the cursor already sits on the edge it points toward,
                // for example left at column 0. Otherwise the repeat is replayed as a fresh press.
                if ((keyCode == 2 || keyCode == 52)
                        && cursor.x == 0
                        || (keyCode == 5 || keyCode == 54)
                        && cursor.x == 9 || (keyCode == 1 || keyCode == 50)
                        && cursor.y == 0
                        || (keyCode == 6 || keyCode == 56)
                        && cursor.y == 9)
                    return true;

                onKeyPressed(keyCode);

                return true;
            default:
                return super.handleKeyRepeated(keyCode);
        }
    }

    /**
     * Handles, in order, leaving in state 31, double taps, field-switch buttons, and then grid
     * presses on my turn. A press that none of these consume goes to the base class.
     */
    public final boolean onPointerPressed(ItemEvent event) {
        GameState us;
        int g, state;
        int minx, miny;
        long tapTime;

        us = game.gameState;
        g = us != null ? us.getState() : -1;
        state = us != null ? us.getStateData() : -1;
        if (g == 31) {
            game.leaveGame(true);
        }
        minx = screenToCellX(event.x);
        miny = screenToCellY(event.y);
        tapTime = System.currentTimeMillis();
        // Two taps within 300 ms inside the grid count as a double tap. In state 21 with a ship
        // held (stateData 11) it rotates that ship. Setting lastTapTime to 0 keeps a third quick
        // tap from counting again.
        if (tapTime - lastTapTime < 300 && minx >= 0 && minx < 10 && miny >= 0
                && miny < 10) {
            if (g == 21 && state == 11) {
                selectShipAtCursor();
                tapTime = 0;
            } else if (game.gameState.getCurrentField().isShipSunk(minx, miny)) {
                game.revealShips();
            }
        }
        // The sunk-ship branch does not zero tapTime, so a third quick tap there can count as
        // another double tap.
        lastTapTime = tapTime;

        // The field-switch buttons work outside states 21 and 22, and only when the other field is
        // showing. A press on a button that changes nothing continues to the grid handling.
        if (g != 22 && g != 21) {
            if (hitTest(topButtonRect, event)
                    || hitTest(leftTopRect, event)) {
                if (game.gameState.isPlayerFieldCurrent()) {
                    game.gameState.selectEnemyField();
                    invalidateBoardArea();
                    invalidateCornerButtons();
                    return true;
                }
            } else if (hitTest(bottomButtonRect, event)
                    || hitTest(leftBottomRect, event)) {
                if (game.gameState.isEnemyFieldCurrent()) {
                    // The cursor is hidden before leaving the enemy field, since shots can be
                    // aimed only there.
                    cursor.hideCursor();
                    game.gameState.selectPlayerField();
                    invalidateBoardArea();
                    invalidateCornerButtons();
                    return true;
                }
            }
        }

        if (game.isMyTurn()) {
            if (handleGameStateKey(g, state)) {
                pressX = pressY = -1;
                return true;
            }
            // Marks the preview at the old cursor cell before the cursor moves away from it.
            if (g == 21) {
                invalidateCursor();
            }

            if (minx >= 0 && minx < 10 && miny >= 0 && miny < 10) {
                cursor.refreshArea(cursor.x, cursor.y);
                invalidateCell(cursor.x, cursor.y);

                ShipBoard des = game.gameState.getPlayerField();
                // A ship still held from an earlier press is dropped at the current cursor cell,
                // before the cursor moves, if it fits. The cursor points at one deck of the ship,
                // and subtracting deckShiftX/Y gives the cell the ship is placed from.
                if (state == 11
                        && des.canPlaceShip(cursor.x - des.deckShiftX, cursor.y - des.deckShiftY)) {
                    des.placeShip(cursor.x - des.deckShiftX, cursor.y - des.deckShiftY);
                    game.gameState.setStateData(10);
                    dirty = true;
                }

                cursor.x = minx;
                cursor.y = miny;
                cursor.prevX = minx;
                cursor.prevY = miny;
                invalidateCell(minx, miny);
                GameApp.log("onMousePressed at " + cursor.x + ", " + cursor.y);
                pressX = cursor.x;
                pressY = cursor.y;

                // In state 21 a press starts a drag. handleAction then picks up the ship under the
                // new cell when stateData is 10.
                if (g == 21) {
                    dragging = true;

                    invalidateCursor();

                    handleAction();

                    return true;
                }
            }
        }
        return super.onPointerPressed(event);
    }

    /**
     * While dragging, moves the cursor to the cell under the pointer and keeps the pointer's pixel
     * offset from that cell's centre in dragOffX/Y. This makes the held ship and its preview
     * follow the pointer smoothly. For example, x 130 lies in column (130 - 20) / 31 = 3, whose
     * left edge is 112, giving 130 - 112 - 15 = 3. Points outside the grid keep the last cell.
     */
    public final boolean onPointerDragged(ItemEvent event) {
        if (dragging) {
            int px = event.x, py = event.y;

            invalidateCursor();

            int minx = screenToCellX(px);
            int miny = screenToCellY(py);
            if (minx >= 0 && minx < 10 && miny >= 0 && miny < 10) {
                cursor.refreshArea(cursor.x, cursor.y);
                invalidateCell(cursor.x, cursor.y);

                cursor.x = minx;
                cursor.y = miny;
                cursor.prevX = minx;
                cursor.prevY = miny;
                cursor.dragOffX = px - cellToScreenX(minx)
                        - 31 / 2;
                cursor.dragOffY = py - cellToScreenY(miny)
                        - 31 / 2;
                invalidateCell(minx, miny);

                if (draggedShip != null) {
                    ShipBoard des = game.gameState
                            .getPlayerField();
                    draggedShip.layout(
                            cellToScreenX(cursor.x
                                    - des.deckShiftX)
                                    + cursor.dragOffX,
                            cellToScreenY(cursor.y
                                    - des.deckShiftY)
                                    + cursor.dragOffY);
                }

                invalidateCursor();
            }
        }

        // Every drag in state 21 is consumed here, so the base class never sees it.
        if (this.game.gameState.getState() == 21) {
            return true;
        }
        return super.onPointerDragged(event);
    }

    /**
     * Ends any drag, clears the drag offsets and snaps a held ship onto the released cell with no
     * pixel offset. Outside state 21, a release on the same cell as the press counts as a tap and
     * runs handleAction, which fires in stateData 12. While stateData is 0, the release position
     * is ignored.
     */
    public final boolean onPointerReleased(ItemEvent event) {
        int px = event.x, py = event.y;
        int minx, miny;
        dragging = false;
        if (this.game.gameState.getState() == 21) {
            invalidateCursor();
        }
        cursor.dragOffX = 0;
        cursor.dragOffY = 0;
        if (inputEnabled && game.gameState.getStateData() != 0) {
            minx = screenToCellX(px);
            miny = screenToCellY(py);
            if (minx >= 0 && minx < 10 && miny >= 0 && miny < 10) {
                cursor.refreshArea(cursor.x, cursor.y);
                invalidateCell(cursor.x, cursor.y);

                cursor.x = minx;
                cursor.y = miny;
                cursor.prevX = minx;
                cursor.prevY = miny;
                invalidateCell(minx, miny);
                GameApp.log("onMouseReleased at " + cursor.x + ", " + cursor.y);

                if (draggedShip != null) {
                    ShipBoard des = game.gameState
                            .getPlayerField();
                    draggedShip
                            .layout(
                                    cellToScreenX(cursor.x
                                            - des.deckShiftX),
                                    cellToScreenY(cursor.y
                                            - des.deckShiftY));
                }

                if (this.game.gameState.getState() != 21) {
                    if (cursor.x == pressX && cursor.y == pressY) {
                        GameApp.log("handle action at shooting");
                        handleAction();
                    }
                }
            }
        }
        return super.onPointerReleased(event);
    }

    /**
     * Rotates the held ship around the cursor's deck. rotateShip returns the cell the cursor
     * should move to, or null when the turn is refused, in which case nothing changes. On success
     * the sprite's orientation flips between 0 and 1 and it is laid out at that cell. It expects
     * draggedShip to be set, as handleAction does when a ship is picked up.
     */
    public final void selectShipAtCursor() {
        Coordinate selection;
        ShipBoard des = game.gameState.getPlayerField();
        selection = des.rotateShip(cursor.x - des.deckShiftX, cursor.y
                        - des.deckShiftY);
        if (selection != null) {
            draggedShip.orientation = (draggedShip.orientation == 0) ? 1 : 0;
            draggedShip.layout(cellToScreenX(selection.x),
                    cellToScreenY(selection.y));

            cursor.moving = false;
            cursor.refreshArea(cursor.x, cursor.y);
            cursor.x = selection.x;
            cursor.y = selection.y;
            cursor.prevX = cursor.x;
            cursor.prevY = cursor.y;
            cursor.dragOffX = 0;
            cursor.dragOffY = 0;
            // The cursor's radius follows the field's new width and height after the turn.
            cursor.setRadius(des.getWidth(), des.getHeight());
            dirty = true;
        }
    }

    /**
     * Action 1 is a button press: the menu is closed first, then it dispatches on the source id.
     * Action 2 comes from an ActionWidget and dispatches first on its command, then on its id, so
     * both can act on one event.
     */
    public final void onAction(int action, Component source) {
        GameApp.log(">>> GameCanvas.onAction(): actionId: " + action);
        switch (action) {
            case 1:
                GameApp.log("Button with id #" + source.getId()
                        + " has been pressed");
                closeMenu();
                switch (source.getId()) {
                    case 1: {
                        ChatSender.sendStandUp(game.tableInfo.tableId);
                        // Standing up also clears the seat's ready flag and resets its time bank
                        // to 0.
                        game.getSeat(game.mySeat).ready = false;
                        game.getSeat(game.mySeat).startTimeBank(0L);
                        game.canvas.clearDirtyPlaceholder();
                        return;
                    }
                    case 2:
                        ChatSender.sendSpectate(game.tableInfo.tableId);
                        return;
                    case 3: {
                        Seat seat = game.getSeat(game.mySeat);
                        if (seat != null) {
                            // Toggles sitting out locally, then sends the new value with the seat
                            // index.
                            seat.sittingOut = !seat.sittingOut;
                            ChatSender.sendSitOut(game.tableInfo.tableId,
                                    new Integer(seat.seatIndex), new Boolean(seat.sittingOut));
                            return;
                        }
                        return;
                    }
                    case 1000:
                        switch (game.menuState()) {
                            case 1:
                            case 2:
                                // Sitting down is offered only when menuState is 1 or 2. findPlace
                                // returns -1 when there is no free seat, and that case is only
                                // logged.
                                game.myPlace = game.findPlace();
                                if (game.myPlace != -1) {
                                    Seat seat = (Seat) game.seats.elementAt(game.myPlace);
                                    ChatSender.sendSitDown(game.tableInfo.tableId, new Integer(seat.seatIndex));
                                    return;
                                }
                                GameApp.logError(">>> BTN_SITDOWN handle: selectedPlaceIdx == -1!");
                                break;
                            default:
                                break;
                        }
                        return;
                    case 10:
                        game.leaveGame(true);
                        return;
                    case 1300:
                        // Re-lays the fleet only in state 21. The field is cleared and laid out
                        // while the state is briefly 20, then state 21 returns. The renderer is
                        // rebuilt so its pieces match the new layout.
                        if (game.gameState.getState() == 21) {
                            game.gameState.setStateData(10);
                            game.gameState.getPlayerField().clear();
                            game.gameState.setState(20);
                            game.gameState.getPlayerField().layoutFleet(0);
                            game.gameState.setState(21);
                            createBoardRenderer();
                            invalidateBoardArea();
                        }

                        game.updateMenu();
                        return;
                    case 1310: {
                        int us = game.gameState.getStateData();

                        // With no ship held, placement simply finishes.
                        if (us == 10) {
                            game.finishPlacement();
                            return;
                        }
                        if (us == 11) {
                            ShipBoard des = game.gameState
                                    .getPlayerField();

                            // A held ship must fit at the cursor before placement can finish.
                            // Otherwise a message is shown for 2000 ms under the shared lock and
                            // the ship stays held.
                            if (des.canPlaceShip(cursor.x
                                    - des.deckShiftX, cursor.y
                                    - des.deckShiftY)) {
                                des.placeShip(
                                        cursor.x - des.deckShiftX,
                                        cursor.y - des.deckShiftY);
                                game.gameState
                                        .setStateData(10);
                                dirty = true;

                                this.game.finishPlacement();

                                draggedShip = null;
                                return;
                            }
                            synchronized (LockProvider.getLock()) {
                                showMessage("_bs", "_putship", -1, 2000);
                            }
                            game.updateMenu();
                            return;
                        }
                        return;
                    }
                    case 1320:
                        game.onUserStateChanged();
                        game.updateMenu();
                        return;
                    case 1330:
                        // Confirmation button of a shot: the cursor leaves pointer mode before the
                        // shot is committed.
                        cursor.hideCursor();
                        cursor.pointerMode = false;
                        commitMove();
                        return;
                    default:
                        return;
                }
            case 2:
                ActionWidget ew = (ActionWidget) source;
                switch (ew.command) {
                    case 1100:
                        game.sendMove(5);
                        break;
                    case 10002:
                        showPanel(0);
                        break;
                    default:
                        break;
                }
                switch (source.getId()) {
                    case 3: {
                        ScreenRegistry.showById(800, false, 16, true);
                        GamePropsScreen props = (GamePropsScreen) ScreenRegistry
                                .find(800);
                        if (props != null) {
                            props.build();
                            props.onBack();
                            return;
                        }
                        break;
                    }
                    case 1000:
                        game.leaveGame(true);
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Fires at the cursor cell. The cell becomes the blinking highlight, the old selection is
     * repainted and sendMove(3) goes out. stateData then becomes 0, so handleAction's case 12 no
     * longer accepts shots until the state changes.
     */
    private void commitMove() {
        byte[] msg = new byte[2];
        msg[0] = (byte) cursor.x;
        msg[1] = (byte) cursor.y;
        highlightX = cursor.x;
        highlightY = cursor.y;

        Coordinate sel = game.gameState.getCurrentField().selection;
        if (sel != null) {
            invalidateCell(sel.x, sel.y);
        }

        game.sendMove(3);

        game.gameState.setStateData(0);
        cursor.hideCursor();
    }

    /**
     * Does nothing for a player who is not ready. stateData 10 picks up the ship under the cursor,
     * 11 tries to drop it, and 12 fires. The menu is refreshed afterwards, except when a
     * confirmation dialog was opened.
     */
    private void handleAction() {
        GameState us;
        Coordinate c;
        if (!game.isPlayerReady()) {
            return;
        }
        try {
            us = game.gameState;
            switch (us.getStateData()) {
                case 10: {
                    ShipBoard des = us
                            .getPlayerField();
                    c = des.selectShip(cursor.x, cursor.y);
                    // Looks up the ship sprite at the centre pixel of the cursor cell. For
                    // example, column 2 gives 81 + 15 = 96.
                    draggedShip = boardRenderer.findShipAt(des,
                            cellToScreenX(cursor.x) + 31 / 2,
                            cellToScreenY(cursor.y) + 31 / 2);
                    GameApp.log("U_SELECT_SHIP: " + cursor.x + ", " + cursor.y);

                    GameApp.log("U_SELECT_SHIP: old: " + cursor.prevX + ", "
                            + cursor.prevY);

                    // Only a successful pick-up moves to stateData 11 and resets the outline to
                    // white.
                    if (c != null) {
                        cursor.setRadius(des.getWidth(), des.getHeight());
                        us.setStateData(11);
                        outlineColor = 16777215;
                        dirty = true;
                    }
                    break;
                }
                case 11: {
                    GameApp.log("U_MOVE_SHIP: " + cursor.x + ", " + cursor.y);
                    ShipBoard des = us
                            .getPlayerField();
                    // A drop that does not fit keeps the ship held and turns its outline red,
                    // which also switches the rotate handle frame in drawShipPreview.
                    if (des.placeShip(cursor.x - des.deckShiftX, cursor.y
                            - des.deckShiftY)) {
                        us.setStateData(10);
                        draggedShip.layout(cellToScreenX(cursor.x
                                - des.deckShiftX), cellToScreenY(cursor.y
                                - des.deckShiftY));
                        draggedShip = null;
                        dirty = true;
                        break;
                    }
                    outlineColor = 0xFF0000;
                    break;
                }
                case 12:
                    // Shots need the enemy field showing and a shootable cell. Without confirmMove
                    // the shot goes out at once. Otherwise a dialog whose button id 1330 leads to
                    // commitMove through onAction is shown, and the cursor is held in pointer mode
                    // meanwhile.
                    if (us.isEnemyFieldCurrent() && us.getCurrentField().isShootable(cursor.x, cursor.y)) {
                        if (!game.confirmMove) {
                            commitMove();
                            break;
                        }
                        showConfirm(
                                new Object[]{makeLabel(
                                        "2.",
                                        "_confirmmove")},
                                new int[]{1330},
                                new int[]{50},
                                true);

                        cursor.show();
                        cursor.pointerMode = true;
                        return;
                    }
                    break;
                default:
                    break;
            }

            game.updateMenu();
        } catch (Exception e) {
            GameApp.logError("Error while handle Action(): "
                    + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Acts only in state 23. It shows the cursor for a ready player when stateData is not 0. If
     * the player field is showing, it switches to the enemy field and returns true, so the caller
     * stops processing the input.
     */
    private boolean handleGameStateKey(int g, int state) {
        if (g == 23) {
            if (state != 0 && game.isPlayerReady()) {
                cursor.show();
            }
            if (game.gameState.isPlayerFieldCurrent()) {
                game.gameState.selectEnemyField();
                invalidateBoardArea();
                invalidateCornerButtons();
                return true;
            }
        }
        return false;
    }

    /**
     * Paints back to front: background, name and timer labels, turn icons, top label and side
     * buttons, then ships and cells, the ship preview, and the cursor last. Most blocks first
     * check their rectangle against the clip.
     */
    public final void drawGameState2(Graphics g) {
        if (game.gameState == null) {
            GameApp.logError("GameStatie is NULL in drawGameState()!");
            return;
        }

        // draw background
        background.draw(g, 0, 0);
        Graphics g2 = g;
        ShipBoardCanvas canvas = this;

        int y = 346;

        // draw bottom player name label
        {
            // The own seat is mySeat, treated as 1 when not positive, and the opponent is 3 minus
            // that. For example, mySeat 2 puts seat 2 at the bottom and seat 1 on top.
            Seat seat = canvas.game.getSeat(canvas.game.mySeat <= 0 ? 1
                    : canvas.game.mySeat);
            String name = "";
            int x = 0;
            if (seat.nickname != null && seat.nickname.length() > 0) {
                name = seat.nickname + " : " + canvas.game.enemyScore();
            }
            int w = font.getStringWidth(name);
            int h = font.getLineHeight();
            // Centred in the 169 px band that starts at x 81.
            x = 81 + MathUtil.centerOffset(169, w);
            if (GraphicsUtil.isVisible(g2, new Rect(81, y, 169, h))) {
                int fgColor = 0xFFFFFF;
                // The name turns yellow while that seat's cards report it is their move.
                if (seat.cards != null && seat.cards.isMoveTurn()) {
                    fgColor = 0xFFFF00;
                }
                g2.setColor(fgColor);
                font.drawText(g2, x, y, 0, name);
            }
            // The status bubble is drawn even when the label itself was clipped, because
            // drawPlayerName does its own clip check.
            drawPlayerName(g2, seat, x, y);
        }

        // draw top player name label
        {
            Seat seat = canvas.game
                    .getSeat(3 - (canvas.game.mySeat <= 0 ? 1 : canvas.game.mySeat));
            String name = "";
            int x = 0, y1 = 17;
            if (seat.nickname != null && seat.nickname.length() > 0) {
                name = seat.nickname + " : " + canvas.game.playerScore();
            }
            int w = font.getStringWidth(name);
            x = 81 + MathUtil.centerOffset(169, w);
            int h = font.getLineHeight();
            if (GraphicsUtil.isVisible(g2, new Rect(81, y1, 169, h))) {
                int fgColor = 0xFFFFFF;
                if (seat.cards != null && seat.cards.isMoveTurn()) {
                    fgColor = 0xFFFF00;
                }
                g2.setColor(fgColor);
                font.drawText(g2, x, y1, 0, name);

                // A 7 x 7 square, 14 px left of the name and vertically centred on the line.
                // playerType 2 draws it yellow and 3 red; any other type above 1 keeps the name's
                // colour.
                int iy = y1 + MathUtil.centerOffset(font.getLineHeight(), 7);
                int ix = x - 14;
                int playerType = seat.playerType;
                if (playerType != 1 && playerType > 0) {
                    switch (playerType) {
                        case 2:
                            g2.setColor(0xFFFF00);
                            break;
                        case 3:
                            g2.setColor(0xFF0000);
                            break;
                        default:
                            break;
                    }
                    g2.fillRect(ix, iy, 6 + 1, 6 + 1);
                }
            }
            drawPlayerName(g2, seat, x, y1);
        }

        // draw bottom timer label
        if (GraphicsUtil.isVisible(g2, new Rect(251, y, 88, font
                .getLineHeight()))) {
            Seat seat = canvas.game.getSeat(canvas.game.mySeat <= 0 ? 1
                    : canvas.game.mySeat);
            long time;
            // A finished game shows turnTimeout, otherwise the time bank. Values of 0 or less draw
            // nothing.
            if (canvas.game.gameState.isFinished()) {
                time = seat.turnTimeout;
            } else {
                time = seat.timeBank;
            }
            if (time > 0) {
                String text = Utils.formatTime(time, new StringBuffer());
                int x;
                g2.setColor(0);
                x = 251 + MathUtil
                        .centerOffset(88, font.getStringWidth(text));
                font.drawText(g2, x, y, 0, text);
            }
        }

        // draw top timer label
        if (GraphicsUtil.isVisible(g2, new Rect(251, 17, 88, font
                .getLineHeight()))) {
            Seat seat = canvas.game
                    .getSeat(3 - (canvas.game.mySeat <= 0 ? 1 : canvas.game.mySeat));
            long time;
            if (canvas.game.gameState.isFinished()) {
                time = seat.turnTimeout;
            } else {
                time = seat.timeBank;
            }
            if (time > 0) {
                String text = Utils.formatTime(time, new StringBuffer());
                int x, y1 = 17;
                g2.setColor(0);
                x = 251 + MathUtil
                        .centerOffset(88, font.getStringWidth(text));
                font.drawText(g2, x, y1, 0, text);
            }
        }

        // draw bottom bar icons
        {
            Graphics g3 = g;
            ShipBoardCanvas canvas2 = canvas;
            int iw = bottomButtonSprite.getWidth(), ih = bottomButtonSprite.getHeight();
            Seat seat;
            if (GraphicsUtil.isVisible(g3, new Rect(74, 341, iw, ih))) {
                seat = canvas2.game.getSeat(canvas2.game.mySeat <= 0 ? 1
                        : canvas2.game.mySeat);
                // The turn icon appears next to whichever seat has the move.
                if (seat.cards != null && seat.cards.isMoveTurn()) {
                    bottomButtonSprite.draw(g3, 74, 341);
                }
            }
            if (GraphicsUtil.isVisible(g3, new Rect(74, 12, iw, ih))) {
                seat = canvas2.game
                        .getSeat(3 - (canvas2.game.mySeat <= 0 ? 1 : canvas2.game.mySeat));
                if (seat.cards != null && seat.cards.isMoveTurn()) {
                    bottomButtonSprite.draw(g3, 74, 12);
                }
            }

            // draw top label
            g3 = g;
            canvas2 = canvas;
            if (GraphicsUtil.isVisible(g3, new Rect(0,
                    0, 352, font.getLineHeight()))) {
                String topLabel = "";
                // Compact devices show only the localized game key. Otherwise the label is built
                // from the table number, limit label, match score and limits.
                if (DeviceInfo.isCompact()) {
                    topLabel = Localizer.get(BaseGame.getKey());
                } else {
                    TableConfig config = canvas2.game.tableInfo.config;
                    Integer limit = Prefs.getTableLimit(config);
                    // The table number is shown only when there is no positive table limit.
                    if (limit == null || limit.intValue() <= 0) {
                        topLabel += Localizer.get("_table ")
                                + canvas2.game.tableInfo.tableNumber + "  ";
                    }

                    Integer limitValue = Prefs.getLimitValue(config);
                    if (canvas2.game.limitLabel.length() > 0 && limitValue != null) {
                        topLabel = topLabel + canvas2.game.limitLabel + ": "
                                + Prefs.getLimitValue(config) + " ";
                    }
                    // With a positive limit, the last match's names and latest scores are shown,
                    // followed by the target.
                    if (limit != null && limit.intValue() > 0) {
                        int limitVal = limit.intValue();
                        if (canvas2.game.lastMatch != null) {
                            Seat s1 = canvas2.game.getSeat(canvas2.game.lastMatch.firstPlayerId.intValue());
                            Seat s2 = canvas2.game.getSeat(canvas2.game.lastMatch.secondPlayerId.intValue());
                            if (s1.nickname.length() > 0 && s2.nickname.length() > 0) {
                                String t1t = BattleGameLogic.lastElementString(canvas2.game.lastMatch.firstScores);
                                String t2t = BattleGameLogic.lastElementString(canvas2.game.lastMatch.secondScores);
                                topLabel += s1.nickname + "-" + s2.nickname + ": " + t1t + "-" + t2t;
                            }
                        }

                        topLabel += " (" + Localizer.get("_to") + " " + limitVal + ")";
                    } else {
                        if (Prefs.getMaxValue(config) != null) {
                            topLabel += "(" + Localizer.get("_limit")
                                    + ": " + Prefs.getMaxValue(config) + ")";
                        }
                    }
                }
                g3.setColor(0);
                font.drawText(g3, MathUtil
                        .centerOffset(352, font.getStringWidth(topLabel)),
                        0, 0,
                        topLabel);
            }

            // draw board go buttons
            g3 = g;
            canvas2 = canvas;
            iw = sideButtonSprite.getWidth();
            ih = sideButtonSprite.getHeight();
            // One side button is drawn at a time: the bottom one while the player field shows, the
            // top one while the enemy field shows.
            if (canvas2.game.gameState.getCurrentField().equals(
                    canvas2.game.gameState.getPlayerField())
                    && GraphicsUtil.isVisible(g3, new Rect(35,
                    345, iw, ih))) {
                sideButtonSprite.draw(g3, 35, 345);
            }
            if (canvas2.game.gameState.getCurrentField().equals(
                    canvas2.game.gameState.getEnemyField())
                    && GraphicsUtil.isVisible(g3, new Rect(35,
                    13, iw, ih))) {
                sideButtonSprite.draw(g3, 35, 13);
            }
        }

        // Ships are drawn before the cells, so hit and miss sprites land on top of them.
        if (canvas.boardReady) {
            canvas.boardRenderer.drawShips(g2, canvas.game.gameState
                    .getCurrentField());

            for (int y0 = 0; y0 < 10; ++y0) {
                for (int x = 0; x < 10; ++x) {
                    canvas.drawCell(g2, x, y0);
                }
            }
        }
        canvas.drawShipPreview(g2);

        cursor.drawCursor(g);
    }

    /**
     * Draws the held ship clipped to the grid interior, with an outline in outlineColor when draw
     * reports it drew. The previous clip is restored even if drawing throws.
     */
    public final void paintDraggedShip(Graphics g) {
        if (draggedShip != null) {
            Rect clip = draggedShip.area;
            if( GraphicsUtil.isVisible( g, clip ) )
            {
                GraphicsUtil.saveClip(g);

                try {
                    // cellToScreenX(0) + 1 is 20 and 9 * 31 + 31 is 310, so the clip is exactly
                    // the 310 px grid.
                    g.clipRect(cellToScreenX(0)+1,
                            cellToScreenY(0)+1,
                            9 * 31 + 31, 9 * 31 + 31);

                    if( draggedShip.draw( g ) )
                    {
                        g.setColor( outlineColor );
                        g.drawRect( clip.x, clip.y,
                                clip.width, clip.height );
                    }
                } finally {
                    GraphicsUtil.restoreClip( g );
                }
                return;
            }
        }
    }

    /**
     * Skips cells whose area plus overhang lies outside the clip. When the cursor's cell repaints,
     * the cursor is flagged dirty so it is drawn again above the cell.
     */
    private void drawCell(Graphics g, int x, int y) {
        if (g == null)
            return;
        int px = cellToScreenX(x);
        int py = cellToScreenY(y);

        if (!GraphicsUtil.isVisible(g,
                new Rect(px - maxOffset,
                        py - maxOffset, 31 + 2
                                * maxOffset, 31 + 2
                                * maxOffset))) {
            return;

        } else if (x == cursor.x && y == cursor.y) {
            cursor.dirty = true;
        }
        int s;
        ShipBoard des = game.gameState.getCurrentField();
        // Statuses 1 to 3 draw their sprite at the frame stored in the damage value, offset so the
        // sprite is centred on the cell.
        switch (des.getStatus(x, y)) {
            case 1:
                s = des.getDamage(x, y);
                cellSprite1.setFrame(s);
                cellSprite1.draw(g, px - missOffset, py - missOffset);
                break;
            case 2:
                s = des.getDamage(x, y);
                cellSprite2.setFrame(s);
                cellSprite2.draw(g, px - hitOffset, py - hitOffset);
                break;

            case 3:
                s = des.getDamage(x, y);
                cellSprite3.setFrame(s);
                cellSprite3.draw(g, px - sunkOffset, py - sunkOffset);
                break;

            default:
                {
                    boolean isCursor = des.selection != null
                            && des.selection.x == x
                            && des.selection.y == y;
                    // draw miss icon
                    if ((des.isHit(x, y) == 1
                            && des.getShipLength(x, y) == 0 || des
                            .isFlagged(x, y) == 1)
                            && !isCursor) {
                        markerSprite.setFrame(1);
                        markerSprite.draw(g, px - markerOffset, py
                                - markerOffset);
                    }
                    // draw cursor
                    if (isCursor && shotBlink > 10) {
                        markerSprite.setFrame(1);
                        markerSprite.draw(g, px - markerOffset, py
                                - markerOffset);
                    }
                    // draw highlight sprite
                    if (highlightX >= 0 && highlightX == x
                            && highlightY == y && highlightBlink > 10) {
                        markerSprite.setFrame(2);
                        markerSprite.draw(g, px - markerOffset, py
                                - markerOffset);
                    }
                }
                break;
        }
    }

    /**
     * Draws the seat's statusText in a speech bubble, or nothing when it is null. For the bottom
     * row (346) the bubble sits above the name with state 1. For the top row it sits below with
     * state 0, and the text is pushed 4 px down.
     */
    private static void drawPlayerName(Graphics g, Seat seat, int x, int y) {
        if (seat.statusText == null) {
            return;
        }
        String s = seat.statusText;
        int bubbleState = 0;
        int by = y + font.getLineHeight();
        if (y == 346) {
            bubbleState = 1;
            by = y - speechBubble.getHeight();
        }
        if (!GraphicsUtil.isVisible(g, new Rect(x,
                        by, speechBubble.getWidth(), speechBubble
                                .getHeight()))) {
            return;
        }
        speechBubble.setState(bubbleState);
        speechBubble.draw(g, x, by);
        int offset = 0;
        if (y == 17) {
            offset = 4;
        }
        bubbleFont.drawText(g, x + MathUtil.centerOffset(speechBubble
                .getWidth(), bubbleFont.getStringWidth(s)),
                by + offset + MathUtil
                        .centerOffset(speechBubble.getHeight(), bubbleFont
                                .getLineHeight()), 0, s);
    }

    /**
     * Draws only while a held ship is being dragged. The preview goes up and left of the cursor
     * cell with direction frame 1, and the rotate handle sits 7 px inside its corner next to the
     * cell. For example, with cursor.x 0, px is 19 - w, which is below 20, so the preview moves
     * right to cellToScreenX(1) = 50, using frame 0.
     */
    private void drawShipPreview(Graphics g) {
        if (game.gameState.getStateData() == 11 && dragging) {
            int direction = 1;
            int cx = 7, cy = 7;
            int w = shipPreviewSprite.getWidth();
            int h = shipPreviewSprite.getHeight();
            int handleW = rotateHandle.getWidth();
            int handleH = rotateHandle.getHeight();
            int px = cellToScreenX(cursor.x) - w;
            int py = cellToScreenY(cursor.y) - h;
            if (px < 20 && py >= 34) {
                cx = w - 7 - handleW;
                direction = 0;
                px = cellToScreenX(cursor.x + 1);
                py = cellToScreenY(cursor.y) - h;
            } else if (px < 20 && py < 34) {
                cx = w - 7 - handleW;
                cy = h - 7 - handleH;
                direction = 2;
                px = cellToScreenX(cursor.x + 1);
                py = cellToScreenY(cursor.y + 1);
            } else if (px >= 20 && py < 34) {
                cy = h - 7 - handleH;
                direction = 3;
                px = cellToScreenX(cursor.x) - w;
                py = cellToScreenY(cursor.y + 1);
            }
            // Handle frame 0 while the outline is white, 1 after a failed drop.
            int handleDirection = outlineColor == 16777215 ? 0 : 1;
            px += cursor.dragOffX;
            py += cursor.dragOffY;
            shipPreviewSprite.setFrame(direction);
            shipPreviewSprite.draw(g, px, py);

            rotateHandle.setFrame(handleDirection);
            rotateHandle.draw(g, px + cx, py + cy);

        }
    }

    /**
     * Both name label bands, top and bottom.
     */
    final void invalidateSideLabels() {
        int h = font.getLineHeight();
        addDirtyArea(
                81, 17, 169, h);
        addDirtyArea(
                81, 346, 169, h);
    }

    /**
     * Both side-button areas, since a field switch moves the visible button from one to the other.
     */
    final void invalidateCornerButtons() {
        int w = sideButtonSprite.getWidth();
        int h = sideButtonSprite.getHeight();
        addDirtyArea(
                35, 13, w, h);
        addDirtyArea(
                35, 345, w, h);
    }

    /**
     * Both turn icons at x 74, top and bottom.
     */
    final void invalidateBottomButtons() {
        int w = bottomButtonSprite.getWidth();
        int h = bottomButtonSprite.getHeight();
        addDirtyArea(
                74, 12, w, h);
        addDirtyArea(
                74, 341, w, h);
    }

    /**
     * Repaints a ship that has just sunk, so it shows in its sunk state.
     */
    final void animateSunk(Rect area) {
        repaintArea(area);
    }

    /**
     * A highlightX of -1 stops both the highlight blink in updateGame and its drawing in drawCell.
     */
    public final void resetCursor() {
        highlightX = -1;
        highlightY = -1;
        highlightBlink = 0;
    }
}
