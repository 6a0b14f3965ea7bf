/*
 * Plays whole games through the emulated client, driving it with key presses, pointer events and
 * screen lookups, while a socket-level opponent, Bob, and the server's public fields shape the
 * other side. Tests run in name order and share state: step01 seats Alice, step02 creates Bob and
 * his layout in static fields that later steps reuse, and steps that find a game already running
 * carry on from it. Helpers wait on game states through Table.await, because moves and answers
 * arrive on the client's own threads. Steps that change server settings restore them in finally
 * blocks.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Play at the table: the client MIDlet against the stand-in server. The steps run in the order of
 * their numbers on one client, and a step may go on from where the one before it left off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableJobsTest {

	@BeforeClass
	public static void startClient() throws Exception {
		Table.start();
	}

	/**
	 * joinFromList returns only when the board canvas is showing and a game object exists; FIRE on
	 * the list joins the selected game.
	 */
	static void joinFromList() throws Exception {
		Table.await("the games list", new Table.Condition() {
			boolean holds() {
				return ScreenRegistry.top() instanceof FriendGamesScreen;
			}
		});
		Table.key(Canvas.FIRE);
		Table.await("the table", new Table.Condition() {
			boolean holds() {
				return Table.canvas() instanceof ShipBoardCanvas && Table.game() != null;
			}
		});
	}

	@Test
	public void step01_joinLeaveAndSitDown() throws Exception {
		joinFromList();
		// Just after joining, Alice has no seat, so mySeat is -1.
		assertEquals(-1, Table.game().mySeat);
		// Key 3 at this point leaves the table, as the following wait shows.
		Table.key(Canvas.KEY_NUM3);
		Table.await("the games list again", new Table.Condition() {
			boolean holds() {
				return GameSession.getCurrent() == null && ScreenRegistry.top() instanceof FriendGamesScreen;
			}
		});
		joinFromList();
		// Key 1 sits Alice down, and she lands in seat 1.
		Table.key(Canvas.KEY_NUM1);
		Table.await("sitting down", new Table.Condition() {
			boolean holds() {
				return Table.game().mySeat == 1;
			}
		});
		assertEquals("Alice", Table.game().getSeat(1).nickname);
		assertEquals(0, Table.game().menuState());
	}

	/**
	 * Bob and his layout are kept in statics so the steps after step02 reuse the same connection
	 * and ships.
	 */
	static Table.Opponent bob;
	static ShipBoard bobBoard;

	static ShipBoard field() {
		return Table.game().gameState.getPlayerField();
	}

	static void tap(int x, int y) {
		// Each tap aims 15 pixels right and down of the cell's screen origin; a press and a
		// release together make one tap.
		Table.canvas().pointerPressed(ShipBoardCanvas.cellToScreenX(x) + 15, ShipBoardCanvas.cellToScreenY(y) + 15);
		Table.canvas().pointerReleased(ShipBoardCanvas.cellToScreenX(x) + 15, ShipBoardCanvas.cellToScreenY(y) + 15);
	}

	static void awaitState(final int state, final int data) throws InterruptedException {
		Table.await("state " + state + "/" + data, new Table.Condition() {
			boolean holds() {
				GameState gs = Table.game().gameState;
				// A negative data argument waits on the state alone.
				return gs.getState() == state && (data < 0 || gs.getStateData() == data);
			}
		});
	}

	@Test
	public void step02_placementByKeysAndPointer() throws Exception {
		bob = new Table.Opponent("Bob");
		bob.request(Connection.JOIN, 0, null, null);
		bob.request(Connection.SITDOWN, 2, null, null);
		// Bob joins and sits in seat 2, which brings Alice's client to state 21 with data 10, the
		// layout stage seatBoth also waits for.
		awaitState(21, 10);
		ShipBoardCanvas canvas = (ShipBoardCanvas) Table.canvas();

		byte[] before = field().toBytes();
		// Key 1 here gives a new layout: the bytes change, and the result passes type-0
		// validation.
		Table.key(Canvas.KEY_NUM1);
		assertFalse(Arrays.equals(before, field().toBytes()));
		assertTrue(Table.game().ruleSet.validateShips(field().toBytes(), 0));

		// the four-decker, picked by the pointer
		int sx = -1, sy = -1;
		// Cells are scanned row by row (i = y * 10 + x) for the first deck of the four-decker.
		for (int i = 0; i < 100 && sx < 0; i++) {
			if (field().getShipLength(i % 10, i / 10) == 4) {
				sx = i % 10;
				sy = i / 10;
			}
		}
		int ox = -1, oy = -1;
		for (int i = 0; i < 100 && ox < 0; i++) {
			// A deck more than 4 steps away, counting rows plus columns, cannot belong to the
			// four-decker, so the drop lands on another ship.
			if (field().getShipLength(i % 10, i / 10) != 0 && Math.abs(i % 10 - sx) + Math.abs(i / 10 - sy) > 4) {
				ox = i % 10;
				oy = i / 10;
			}
		}
		// pressed, it is picked up; dragged onto another ship, it does not fit there
		canvas.pointerPressed(ShipBoardCanvas.cellToScreenX(sx) + 15, ShipBoardCanvas.cellToScreenY(sy) + 15);
		// Holding a ship shows as state data 11, and the held ship is off the board.
		assertEquals(11, Table.game().gameState.getStateData());
		assertNotNull(canvas.draggedShip);
		assertEquals(0, field().getShipLength(sx, sy));
		canvas.pointerDragged(ShipBoardCanvas.cellToScreenX(ox) + 15, ShipBoardCanvas.cellToScreenY(oy) + 15);
		canvas.pointerReleased(ShipBoardCanvas.cellToScreenX(ox) + 15, ShipBoardCanvas.cellToScreenY(oy) + 15);
		assertEquals(ox, canvas.cursor.x);
		// Key 2 tries to put the ship down at the cursor; it overlaps the other ship, so the data
		// stays 11 and the message is shown.
		Table.key(Canvas.KEY_NUM2);
		assertEquals(11, Table.game().gameState.getStateData());
		assertEquals("The ship does not fit here", canvas.messageText);
		Table.key(Canvas.KEY_NUM5);

		// rotated by the menu's 3
		int width = field().getWidth();
		Table.key(Canvas.KEY_NUM3);
		// A four-decker is 4 wide lying flat and 1 wide upright, so turning it swaps its width
		// between these two values.
		assertEquals(width == 4 ? 1 : 4, field().getWidth());

		// moved by keys to a place where it fits, and put down by fire; where the turned ship
		// fits nowhere, it is turned back, and fits where it lay
		int[] target = fittingCell();
		if (target == null) {
			Table.key(Canvas.KEY_NUM3);
			target = fittingCell();
		}
		// At most 20 steps: RIGHT until the column matches, then DOWN; the cursor wraps at the
		// edges, so these two keys reach any cell, and each step waits for the cursor to stop
		// moving.
		for (int i = 0; i < 20 && (canvas.cursor.x != target[0] || canvas.cursor.y != target[1]); i++) {
			Table.key(canvas.cursor.x != target[0] ? Canvas.RIGHT : Canvas.DOWN);
			final BoardCursor cursor = canvas.cursor;
			Table.await("the cursor", new Table.Condition() {
				boolean holds() {
					return !cursor.moving;
				}
			});
		}
		Table.key(Canvas.FIRE);
		// Fire puts the ship down at the cursor, the data returns to 10, and the layout stays
		// valid.
		assertEquals(10, Table.game().gameState.getStateData());
		assertTrue(Table.game().ruleSet.validateShips(field().toBytes(), 0));

		// a double tap turns the held ship, and a quick third tap does not turn it back: the
		// four-decker of a fixed layout has room to turn
		ShipBoard fixed = new ShipBoard(1, null, null);
		// One four-decker at x 3 to 6 of row 5, two three-deckers, three two-deckers and four
		// one-deckers, with the rows around the four-decker left free.
		RulesTest.ship(fixed, 3, 5, 4);
		RulesTest.ship(fixed, 0, 0, 3); RulesTest.ship(fixed, 4, 0, 3); RulesTest.ship(fixed, 8, 0, 2);
		RulesTest.ship(fixed, 0, 2, 2); RulesTest.ship(fixed, 3, 2, 2);
		RulesTest.ship(fixed, 6, 2, 1); RulesTest.ship(fixed, 0, 9, 1); RulesTest.ship(fixed, 9, 9, 1); RulesTest.ship(fixed, 9, 6, 1);
		field().loadFromBytes(fixed.toBytes(), false);
		// The renderer is given the reloaded field so its ship images match the new cells.
		canvas.boardRenderer.setShipsForField(field(), ShipBoardCanvas.cursorImage);
		// The pause keeps the first tap below from pairing with the earlier pointer release as a
		// double tap.
		Thread.sleep(300);
		tap(4, 5);
		// The first tap only picks the ship up, so its width is still 4.
		assertEquals(4, field().getWidth());
		tap(4, 5);
		assertEquals(1, field().getWidth());
		tap(4, 5);
		assertEquals(1, field().getWidth());

		// placement complete, both layouts in: the first move
		Table.key(Canvas.KEY_NUM2);
		// Key 2 sends Alice's layout; Bob's is not in yet, so the state is 22.
		assertEquals(22, Table.game().gameState.getState());
		// Bob's fleet is a generated valid one, kept in bobBoard so later steps know where his
		// ships are.
		bobBoard = ((GameState) new GameLogic(new Logger(), new RandomSource()).createState(null)).getPlayerField();
		bob.move(1, bobBoard.toBytes());
		awaitFirstMove();
	}

	/** The last cell where the held ship fits, or null. */
	static int[] fittingCell() {
		for (int i = 99; i >= 0; i--) {
			// canPlaceShip takes the held ship's origin, so the pick's deck offsets are subtracted
			// from the cell; scanning from 99 down returns the fitting cell with the highest
			// index.
			if (field().canPlaceShip(i % 10 - field().deckShiftX, i / 10 - field().deckShiftY)) {
				return new int[] { i % 10, i / 10 };
			}
		}
		return null;
	}

	static void awaitFirstMove() throws InterruptedException {
		Table.await("the first move", new Table.Condition() {
			boolean holds() {
				int st = Table.game().gameState.getState();
				// 23 and 3 are the two states that follow both layouts, one for each first mover.
				return st == 23 || st == 3;
			}
		});
	}

	/** Alice's turn, with the enemy field shown. */
	static void awaitAlicesTurn() throws InterruptedException {
		// State 23 with data 12 is Alice's turn; the second wait makes sure the client has
		// switched to the enemy field before any tap aims at it.
		awaitState(23, 12);
		Table.await("the enemy field", new Table.Condition() {
			boolean holds() {
				return Table.game().gameState.isEnemyFieldCurrent();
			}
		});
	}

	/** Bob shoots at Alice's cell, and Alice's field shows it. */
	static void bobShoots(int x, int y, int expectedState) throws Exception {
		// A shot is move type 3 with the cell's x and y as two bytes, as in RulesTest.
		bob.move(3, new byte[] { (byte) x, (byte) y });
		awaitState(expectedState, -1);
	}

	/** A cell of Bob's field not shot yet: water, or a ship of a length (0 any). */
	static int[] bobCell(boolean ship, int length) {
		ShipBoard enemy = Table.game().gameState.getEnemyField();
		for (int i = 0; i < 100; i++) {
			int x = i % 10, y = i / 10;
			// Ships and water come from Bob's layout, and cells Alice has hit or flagged on her
			// enemy field are passed over, so repeated calls find fresh cells.
			if ((bobBoard.getShipLength(x, y) != 0) == ship && (length == 0 || bobBoard.getShipLength(x, y) == length)
					&& enemy.isHit(x, y) == 0 && enemy.isFlagged(x, y) == 0) {
				return new int[] { x, y };
			}
		}
		return null;
	}

	static int[] aliceWater() {
		for (int i = 0; i < 100; i++) {
			// The first water on Alice's own field that has not been shot at, for Bob to miss on.
			if (field().getShipLength(i % 10, i / 10) == 0 && field().isHit(i % 10, i / 10) == 0) {
				return new int[] { i % 10, i / 10 };
			}
		}
		return null;
	}

	@Test
	public void step03_battle() throws Exception {
		// When Bob moves first (state 3), he misses once so the turn comes to Alice; state 27
		// follows his miss.
		if (Table.game().gameState.getState() == 3) {
			int[] water = aliceWater();
			bobShoots(water[0], water[1], 27);
			assertEquals(1, field().isHit(water[0], water[1]));
		}
		awaitAlicesTurn();
		ShipBoardCanvas canvas = (ShipBoardCanvas) Table.canvas();
		// The turn timer as it stands now, compared at the end with its later value.
		long timer = Table.game().getSeat(1).turnTimeout;

		// a hit keeps the turn
		int[] deck = bobCell(true, 2);
		tap(deck[0], deck[1]);
		awaitState(25, -1);
		awaitAlicesTurn();
		assertEquals(1, Table.game().gameState.getEnemyField().isHit(deck[0], deck[1]));
		// enemyScore counts sunk ships only, so one hit deck leaves it at 0.
		assertEquals(0, Table.game().enemyScore());

		// a one-decker sinks; key 7 surrounds it
		int[] single = bobCell(true, 1);
		tap(single[0], single[1]);
		awaitState(26, -1);
		awaitAlicesTurn();
		assertEquals(1, Table.game().enemyScore());
		// Key 7 flags the cells around the sunk one-decker; the left neighbour is checked, or the
		// right one when the ship is at the left edge.
		Table.key(Canvas.KEY_NUM7);
		int nx = single[0] > 0 ? single[0] - 1 : single[0] + 1;
		assertEquals(1, Table.game().gameState.getEnemyField().isFlagged(nx, single[1]));

		// key 1 marks the cell under the cursor; key 3 switches the field and back
		int[] free = bobCell(false, 0);
		canvas.cursor.x = free[0];
		canvas.cursor.y = free[1];
		Table.key(Canvas.KEY_NUM1);
		assertEquals(1, Table.game().gameState.getEnemyField().isFlagged(free[0], free[1]));
		// Key 1 toggles the flag, so the second press clears it and later bobCell calls can pick
		// that water again.
		Table.key(Canvas.KEY_NUM1);
		Table.key(Canvas.KEY_NUM3);
		assertTrue(Table.game().gameState.isPlayerFieldCurrent());
		Table.key(Canvas.KEY_NUM3);
		assertTrue(Table.game().gameState.isEnemyFieldCurrent());

		// the cursor wraps at the edge
		canvas.cursor.x = 0;
		canvas.cursor.prevX = 0;
		Table.key(Canvas.LEFT);
		assertEquals(9, canvas.cursor.x);

		// a miss passes the turn; Bob's hit shows on Alice's field, his miss gives the turn back
		int[] water = bobCell(false, 0);
		tap(water[0], water[1]);
		// The miss shows as state 24, then the turn passes to Bob as state 3.
		awaitState(24, -1);
		awaitState(3, -1);
		int[] aliceDeck = null;
		for (int i = 0; i < 100 && aliceDeck == null; i++) {
			// A deck of a ship longer than 1, so Bob's single hit does not sink it.
			if (field().getShipLength(i % 10, i / 10) > 1) {
				aliceDeck = new int[] { i % 10, i / 10 };
			}
		}
		// Bob's hit shows as state 28 on Alice's side, and his turn goes on (state 3 again).
		bobShoots(aliceDeck[0], aliceDeck[1], 28);
		assertEquals(1, field().isHit(aliceDeck[0], aliceDeck[1]));
		awaitState(3, -1);
		int[] aliceWater = aliceWater();
		bobShoots(aliceWater[0], aliceWater[1], 27);
		awaitAlicesTurn();
		// The remaining turn time has shrunk since the start of the step.
		assertTrue(Table.game().getSeat(1).turnTimeout < timer);
	}

	@Test
	public void step04_lastShipEndsTheGame() throws Exception {
		awaitAlicesTurn();
		int[] deck = bobCell(true, 0);
		// Bob has 20 decks in all, so 20 shots cover them; the loop also ends once no unshot deck
		// is left.
		for (int shots = 0; deck != null && shots < 20; shots++) {
			tap(deck[0], deck[1]);
			Table.await("the shot's answer", new Table.Condition() {
				boolean holds() {
					// The last shot may end the game before the state is read, so a missing game
					// counts as state 31, one of the accepted outcomes.
					int st = Table.game() == null ? 31 : Table.game().gameState.getState();
					return st == 25 || st == 26 || st == 31 || st == 0;
				}
			});
			deck = bobCell(true, 0);
			// After the last deck no turn follows, so Alice's turn is awaited only while decks
			// remain.
			if (deck != null) {
				awaitAlicesTurn();
			}
		}
		Table.await("the game-over dialog", new Table.Condition() {
			boolean holds() {
				return ScreenRegistry.top() instanceof GameOverScreen;
			}
		});
		GameOverScreen over = (GameOverScreen) ScreenRegistry.top();
		Component result = ((FormContainer) over.getContent()).getFirstItem();
		assertEquals("\n_gameover!\nAlice _won!", result.text);
		// closing the dialog leaves the table
		Table.key(BaseCanvas.SOFT_LEFT);
		Table.await("the games list", new Table.Condition() {
			boolean holds() {
				return GameSession.getCurrent() == null && ScreenRegistry.top() instanceof FriendGamesScreen;
			}
		});
	}

	/** Alice joins from the list and sits down, Bob sits down: the ships are laid out. */
	static void seatBoth() throws Exception {
		joinFromList();
		Table.key(Canvas.KEY_NUM1);
		// Bob's connection from step02 is reused; he only has to sit down again.
		bob.request(Connection.SITDOWN, 2, null, null);
		awaitState(21, 10);
	}

	/** Alice and Bob sit down and both lay out their ships. */
	static void newGame() throws Exception {
		seatBoth();
		// Key 2 sends Alice's layout as it lies, and Bob's saved layout follows.
		Table.key(Canvas.KEY_NUM2);
		bob.move(1, bobBoard.toBytes());
		awaitFirstMove();
	}

	/** Chooses an item of the table's actions menu. */
	static void choose(String action) {
		Table.key(BaseCanvas.SOFT_RIGHT);
		// The right soft key opens the table's actions menu, and fireAt walks down to the item.
		fireAt(ScreenRegistry.top(), action);
	}

	/** Fires the line of a text on a screen. */
	static void fireAt(ActionWidget screen, String text) {
		// At most 20 steps down, then FIRE on whatever line is selected.
		for (int i = 0; i < 20 && !text.equals(screen.selectedStop().text); i++) {
			Table.key(Canvas.DOWN);
		}
		Table.key(Canvas.FIRE);
	}

	static void giveUp() {
		choose("_capitulate");
	}

	/**
	 * A shared condition: the game-over dialog is on top.
	 */
	static Table.Condition gameOverDialog = new Table.Condition() {
		boolean holds() {
			return ScreenRegistry.top() instanceof GameOverScreen;
		}
	};

	static void closeDialogAndLeave() throws InterruptedException {
		// The right soft key closes the dialog, and the wait needs the game itself to be gone.
		Table.key(BaseCanvas.SOFT_RIGHT);
		Table.await("the games list", new Table.Condition() {
			boolean holds() {
				return GameSession.getCurrent() == null;
			}
		});
	}

	@Test
	public void step05_givingUp() throws Exception {
		newGame();
		giveUp();
		Table.await("the game-over dialog", gameOverDialog);
		Component result = ((FormContainer) ScreenRegistry.top().getContent()).getFirstItem();
		assertEquals("\n_gameover!\nAlice _capit!", result.text);
		closeDialogAndLeave();
	}

	@Test
	public void step06_matchGoesOnToItsNextGame() throws Exception {
		// A target of 2 makes the server play a two-game match; the finally block sets it back to
		// 0 for the later steps.
		Table.server.matchTarget = 2;
		try {
			newGame();
			giveUp();
			// After Alice gives up the first game, the match record counts one game and the client
			// is back at state 21, with no dialog on top.
			Table.await("the next game of the match", new Table.Condition() {
				boolean holds() {
					MatchSave match = Table.game().lastMatch;
					return match != null && match.gamesCount.intValue() == 1
							&& Table.game().gameState.getState() == 21;
				}
			});
			assertTrue(Table.canvas().messageText.indexOf("Match score:\nBob - Alice\n1 - 0") >= 0);
			assertArrayEquals(new int[] { 1 }, Table.game().lastMatch.secondScores);
			assertNull(ScreenRegistry.top());

			Table.key(Canvas.KEY_NUM5);
			giveUp();
			Table.await("the match table", gameOverDialog);
			FormContainer lines = (FormContainer) ScreenRegistry.top().getContent();
			assertEquals("Bob _winmatch!\n", lines.itemAt(2).text);
			// Row 0 of the grid is Bob with 2 in column 2, and row 1 is Alice with 0.
			GridLayout table = (GridLayout) lines.itemAt(1);
			assertEquals("Bob", table.getCell(0, 0).text);
			assertEquals("2", table.getCell(0, 2).text);
			assertEquals("0", table.getCell(1, 2).text);
			closeDialogAndLeave();
		} finally {
			Table.server.matchTarget = 0;
		}
	}

	@Test
	public void step07_lateShotLosesByTimeout() throws Exception {
		// A two-second move limit lets a turn run out during the test; afterwards the limit is set
		// to 300000.
		Table.server.moveTimeout = 2000;
		try {
			newGame();
			// On Alice's turn she misses so the turn passes to Bob, who sends nothing until his
			// time runs out; when Bob starts, his time runs out straight away.
			if (Table.game().gameState.getState() == 23) {
				awaitAlicesTurn();
				int[] water = bobCell(false, 0);
				tap(water[0], water[1]);
			}
			Table.await("the game-over dialog", gameOverDialog);
			Component result = ((FormContainer) ScreenRegistry.top().getContent()).getFirstItem();
			assertEquals("\n_timeexp Bob", result.text);
			closeDialogAndLeave();
		} finally {
			Table.server.moveTimeout = 300000;
		}
	}

	@Test
	public void step08_resumingARunningGame() throws Exception {
		newGame();
		byte[] layout = field().toBytes();
		int state = Table.game().gameState.getState();
		// Leaving with false and joining again must bring back the same layout, state and seat,
		// and a current player.
		Table.game().leaveGame(false);
		joinFromList();
		assertTrue(java.util.Arrays.equals(layout, field().toBytes()));
		assertEquals(state, Table.game().gameState.getState());
		assertEquals(1, Table.game().mySeat);
		assertNotNull(Table.game().currentPlayer);
	}

	/** Back at the games list, whatever the last test left. */
	static void backToList() throws Exception {
		// A game still open is left with every screen closed first, so the games list can come
		// back on top.
		if (GameSession.getCurrent() != null) {
			ScreenRegistry.closeAll();
			Table.game().leaveGame(true);
		}
		Table.await("the games list", new Table.Condition() {
			boolean holds() {
				return ScreenRegistry.top() instanceof FriendGamesScreen;
			}
		});
	}

	@Test
	public void step09_confirmMoveAsksBeforeShooting() throws Exception {
		backToList();
		newGame();
		if (Table.game().gameState.getState() == 3) {
			int[] water = aliceWater();
			bobShoots(water[0], water[1], 27);
		}
		awaitAlicesTurn();
		// With confirmMove on, a tap only aims: the data stays 12 and the cell is not hit until
		// key 2 confirms.
		Table.game().confirmMove = true;
		int[] water = bobCell(false, 0);
		tap(water[0], water[1]);
		assertEquals(12, Table.game().gameState.getStateData());
		assertEquals(0, Table.game().gameState.getEnemyField().isHit(water[0], water[1]));
		Table.key(Canvas.KEY_NUM2);
		awaitState(24, -1);
	}

	@Test
	public void step10_malformedMovesAreRefused() throws Exception {
		// Three malformed move bodies: data without a type, a type-2 message whose first-move byte
		// is 2 rather than 0 or 1, and a shot with only one coordinate byte.
		byte[] noType = ProtoWriter.create().writeBytes(2, new byte[] { 0 }).toByteArray();
		byte[] badFirst = ProtoWriter.create().writeInt32(1, 2).writeBytes(2, new byte[] { 2 }).toByteArray();
		byte[] shortShot = ProtoWriter.create().writeInt32(1, 3).writeBytes(2, new byte[] { 1 }).toByteArray();
		byte[][] moves = { noType, badFirst, shortShot };
		int state = Table.game().gameState.getState();
		for (int i = 0; i < moves.length; i++) {
			try {
				// handleMove is called directly, as if seat 2 had sent the move; each one must
				// throw ParseException and leave the state as it was.
				Table.game().handleMove(moves[i], 2);
				fail("move " + i + " was taken");
			} catch (ParseException e) {
				assertEquals(state, Table.game().gameState.getState());
			}
		}
	}

	@Test
	public void step11_refusedLayoutIsReported() throws Exception {
		backToList();
		seatBoth();
		int[] deck = null;
		for (int i = 0; i < 100 && deck == null; i++) {
			if (field().getShipLength(i % 10, i / 10) != 0) {
				deck = new int[] { i % 10, i / 10 };
			}
		}
		// Clearing one deck spoils the layout, so sending it makes the client's status line report
		// the refusal.
		field().cells[deck[1]][deck[0]] = 0;
		Table.key(Canvas.KEY_NUM2);
		Table.await("the refusal", new Table.Condition() {
			boolean holds() {
				return "Invalid ship layout".equals(Table.canvas().status);
			}
		});
		backToList();
	}

	@Test
	public void step12_friendsGamesExplainAGameNotOpen() throws Exception {
		backToList();
		GameParams closed = new GameParams();
		closed.name = "Alpha";
		// State 2 marks Alpha as not open; Zulu has no state and is listed first as open.
		closed.state = new Integer(2);
		GameParams open = new GameParams();
		open.name = "Zulu";
		FriendGamesScreen screen = new FriendGamesScreen(new GameParams[] { closed, open }, "");
		ScreenRegistry.showScreen(screen, false, 16, true);
		// open games come first, so the second row is the one not open
		Table.key(Canvas.DOWN);
		Table.key(Canvas.FIRE);
		ActionWidget info = ScreenRegistry.top();
		assertEquals("You can't join the game Alpha: it is not open",
				((FormContainer) info.getContent()).getFirstItem().text);
		assertNull(GameSession.getCurrent());
		Table.key(BaseCanvas.SOFT_LEFT);
		// refresh asks the server again
		Table.key(Canvas.DOWN);
		Table.key(Canvas.FIRE);
		Table.await("the server's list", new Table.Condition() {
			boolean holds() {
				return ScreenRegistry.top() instanceof FriendGamesScreen && ScreenRegistry.top() != null
						&& ((FriendGamesScreen) ScreenRegistry.top()).getSelectedIndex() == 0;
			}
		});
		// The screen built by the test is closed and the server's list requested, so backToList
		// finds a real games list.
		ScreenRegistry.closeAll();
		ChatSender.requestGames("");
		backToList();
	}

	@Test
	public void step13_layoutsAreSavedAndLoaded() throws Exception {
		seatBoth();
		byte[] layout = field().toBytes();

		// Menu 11 opens the save slots and menu 10 the load list, as the asserted screens and the
		// later loads show.
		Table.game().showMenu(11);
		assertTrue(ScreenRegistry.top() instanceof SaveSlotsScreen);
		Table.key(Canvas.FIRE);
		assertTrue(ScreenRegistry.top() instanceof SaveNameScreen);
		// The left soft key on the name screen saves into slot 0, as the isUsed check shows.
		Table.key(BaseCanvas.SOFT_LEFT);
		assertNull(ScreenRegistry.top());
		assertTrue(SaveSlots.isUsed(0));

		// loaded while a ship is held: the held ship is dropped and the loaded layout stands
		Table.key(Canvas.KEY_NUM1);
		int[] deck = null;
		for (int i = 0; i < 100 && deck == null; i++) {
			if (field().getShipLength(i % 10, i / 10) != 0) {
				deck = new int[] { i % 10, i / 10 };
			}
		}
		tap(deck[0], deck[1]);
		assertEquals(11, Table.game().gameState.getStateData());
		Table.game().showMenu(10);
		Table.key(Canvas.FIRE);
		assertTrue(Arrays.equals(layout, field().toBytes()));
		assertEquals(10, Table.game().gameState.getStateData());
		assertNull(((ShipBoardCanvas) Table.canvas()).draggedShip);

		// a layout that breaks the rules (two decks) is not loaded
		GameState bad = (GameState) new GameLogic(new Logger(), new RandomSource()).createState(null);
		bad.getPlayerField().cells = new int[10][10];
		// Slot 1 gets a board with only two cells, each coded as a four-decker first deck; save
		// accepts it, so the rules are checked only when loading.
		bad.getPlayerField().cells[0][0] = 4 << 1;
		bad.getPlayerField().cells[0][1] = 4 << 1;
		assertTrue(SaveSlots.save("bad", 1, bad));
		Table.game().showMenu(10);
		// DOWN moves from slot 0 to slot 1.
		Table.key(Canvas.DOWN);
		Table.key(Canvas.FIRE);
		assertEquals("Invalid ship layout", Table.canvas().messageText);
		assertTrue(Arrays.equals(layout, field().toBytes()));

		// placement complete: the server takes the loaded layout
		Table.key(Canvas.KEY_NUM5);
		Table.key(Canvas.KEY_NUM2);
		bob.move(1, bobBoard.toBytes());
		awaitFirstMove();
		backToList();
	}

	@Test
	public void step14_actionsMenu() throws Exception {
		seatBoth();

		choose("_plrsingame");
		FormContainer players = (FormContainer) ScreenRegistry.top().getContent();
		assertEquals("Alice", players.itemAt(1).text);
		assertEquals("Bob", players.itemAt(2).text);
		Table.key(BaseCanvas.SOFT_RIGHT);

		// the menu stays open to show the sit-out box's new state
		choose("_sitout");
		assertTrue(Table.game().getSeat(1).sittingOut);
		ActionWidget menu = ScreenRegistry.top();
		assertTrue(((CheckBoxItem) menu.selectedStop()).isChecked());
		// FIRE on the same box turns sitting out off again.
		Table.key(Canvas.FIRE);
		assertFalse(Table.game().getSeat(1).sittingOut);
		assertFalse(((CheckBoxItem) menu.selectedStop()).isChecked());
		Table.key(BaseCanvas.SOFT_RIGHT);

		choose("_gameprops");
		assertTrue(ScreenRegistry.top() instanceof GamePropsScreen);
		Table.key(BaseCanvas.SOFT_RIGHT);
		assertNull(ScreenRegistry.top());
		backToList();
	}

	@Test
	public void step15_backOnTheGamesListEndsTheClient() throws Exception {
		backToList();
		// The right soft key on the games list ends the MIDlet and closes the connection.
		Table.key(BaseCanvas.SOFT_RIGHT);
		Table.await("the client's end", new Table.Condition() {
			boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof ClientMIDlet) && !Connection.isOpen();
			}
		});
		// started again, as from the phone's menu
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		backToList();
	}

	/** The actions menu's invite form, once the server has listed the online players. */
	static InviteForm inviteForm() throws Exception {
		choose("_invtplrs");
		final InviteForm form = (InviteForm) ScreenRegistry.top();
		Table.await("the online players", new Table.Condition() {
			boolean holds() {
				return form.list.items.size() > 3 && "Bob".equals(form.list.itemAt(2).text);
			}
		});
		return form;
	}

	/** Types a name in the phone's text box that the manual-invite line opened, and OK. */
	static void typeName(InviteForm form, String name) throws InterruptedException {
		Table.await("the text box", new Table.Condition() {
			boolean holds() {
				return GameSession.currentDisplayable() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) GameSession.currentDisplayable();
		box.setString(name);
		((CaptionItem) form.selectedStop()).input.commandAction(new Command("OK", Command.OK, 1), box);
		Table.await("the table again", new Table.Condition() {
			boolean holds() {
				return GameSession.currentDisplayable() instanceof ShipBoardCanvas;
			}
		});
	}

	static void awaitInvitations(final int count) throws InterruptedException {
		Table.await(count + " invitations", new Table.Condition() {
			boolean holds() {
				// The server adds one string to invitations for each invitation it gets, so counts
				// can be awaited.
				return Table.server.invitations.size() >= count;
			}
		});
	}

	@Test
	public void step16_invitingAnOnlinePlayerAndATypedName() throws Exception {
		joinFromList();
		Table.server.invitations.removeAllElements();
		InviteForm form = inviteForm();
		assertEquals("_invite", form.actionLabel());
		// Bob is checked from the online list, then the manual line takes Carol, who is added as a
		// checked line at the end.
		fireAt(form, "Bob");
		fireAt(form, "_manualinvitecaption");
		typeName(form, "Carol");
		CheckBoxItem typed = (CheckBoxItem) form.list.itemAt(form.list.items.size() - 1);
		assertEquals("Carol", typed.text);
		assertTrue(typed.isChecked());
		// The left soft key sends one invitation for each checked line, in list order.
		Table.key(BaseCanvas.SOFT_LEFT);
		awaitInvitations(2);
		assertEquals("Bob 1", Table.server.invitations.elementAt(0));
		assertEquals("Carol 1", Table.server.invitations.elementAt(1));
		backToList();
	}

	@Test
	public void step17_anEmptyNameAndNobodyChosenInviteNobody() throws Exception {
		joinFromList();
		Table.server.invitations.removeAllElements();
		InviteForm form = inviteForm();
		int lines = form.list.items.size();
		fireAt(form, "_manualinvitecaption");
		typeName(form, "");
		// OK with an empty name adds no line.
		assertEquals(lines, form.list.items.size());
		Table.key(BaseCanvas.SOFT_LEFT);
		// then Bob alone: his is the first invitation the server gets
		fireAt(inviteForm(), "Bob");
		Table.key(BaseCanvas.SOFT_LEFT);
		awaitInvitations(1);
		assertEquals("[Bob 1]", Table.server.invitations.toString());
		backToList();
	}

	@Test
	public void step18_theOwnerChangesTheCurrencyMode() throws Exception {
		joinFromList();
		// The old config object is kept, because the wait below compares by reference: the
		// server's update replaces the table's config with a new object.
		final TableConfig before = Table.game().tableInfo.config;
		// Modes here are 0 and 1, so 1 - mode picks the other one.
		int other = 1 - before.convertMode;
		choose("_gameprops");
		ActionWidget props = ScreenRegistry.top();
		Table.key(Canvas.RIGHT);
		fireAt(props, "_cnvmode" + other);
		fireAt(props, "_change");
		Table.await("the table's new settings", new Table.Condition() {
			boolean holds() {
				return Table.game().tableInfo.config != before;
			}
		});
		assertEquals(other, Table.game().tableInfo.config.convertMode);
		Vector modes = new Vector();
		// collectStops gathers the screen's selectable items, and the mode boxes come first,
		// indexed by mode.
		props.getContent().collectStops(modes);
		assertTrue(((CheckBoxItem) modes.elementAt(other)).isChecked());
		assertFalse(((CheckBoxItem) modes.elementAt(1 - other)).isChecked());
		backToList();
	}

	/** Bob gives up a game at a table of a price type: the game-over dialog's lines. */
	static FormContainer bobGivesUp(String priceType) throws Exception {
		Table.server.priceType = priceType;
		// The price type and a bid of 10 shape the result lines Alice sees; both are reset in the
		// finally block.
		Table.server.bid = 10;
		try {
			newGame();
			// Move type 5 with an empty body is Bob giving up.
			bob.move(5, new byte[0]);
			Table.await("the game-over dialog", gameOverDialog);
			return (FormContainer) ScreenRegistry.top().getContent();
		} finally {
			Table.server.priceType = "ordinary";
			Table.server.bid = 0;
		}
	}

	@Test
	public void step19_theWinnerOfAChipsTableTakesThePot() throws Exception {
		FormContainer lines = bobGivesUp("chips");
		// With a bid of 10 from each of the two players, the winner's line shows 20.
		assertEquals("_yourwin: 20", lines.itemAt(1).text.trim());
		closeDialogAndLeave();
	}

	@Test
	public void step20_aRatingTableMovesBothRatings() throws Exception {
		FormContainer lines = bobGivesUp("rating");
		// Each rating moves by 20: Alice goes up to 1620 and Bob down to 1580, so both started at
		// 1600.
		assertEquals("1620(+20)", lines.itemAt(1).text);
		assertEquals("\nAlice: R: 1620(+20)\nBob: R: 1580(-20)", lines.itemAt(2).text);
		closeDialogAndLeave();
	}
}
