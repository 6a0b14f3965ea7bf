/*
 * Drives GameLogic and ShipBoard directly, with a RandomSource whose single-choice draws are
 * fixed, so each test chooses who moves first. layout builds a hand-made ten-ship board through
 * ship, which writes the same cell codes the board uses. The tests then check random fleets,
 * layout validation by battle type, the two-layout start, shot answers applied on both sides, byte
 * round trips, and picking, turning and placing a ship.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules engine as the server runs it: layouts, the first move and shots. */
public class RulesTest {

	/** A RandomSource whose 0-or-1 draws (the first-move index, orientations) are fixed. */
	static final class FixedRandom extends RandomSource {
		private final int value;
		FixedRandom(int value) { this.value = value; }
		/**
		 * Any other bound goes to the real source, so random layouts still vary.
		 */
		public int nextInt(int max) { return max == 1 ? value : super.nextInt(max); }
	}

	/** Ten ships in rows 0, secondRow and 4: none touch when secondRow is 2, some do when it is 1. */
	static byte[] layout(int secondRow) {
		ShipBoard board = new ShipBoard(1, null, null);
		ship(board, 0, 0, 4); ship(board, 5, 0, 3);
		ship(board, 0, secondRow, 3); ship(board, 4, secondRow, 2); ship(board, 7, secondRow, 2);
		ship(board, 0, 4, 2);
		// Four one-deckers at x 3, 5, 7 and 9 of row 4, after the two-decker at x 0 and 1; with
		// the rows above, that makes 1 four-decker, 2 three-deckers, 3 two-deckers and 4
		// one-deckers.
		for (int x = 3; x <= 9; x += 2) ship(board, x, 4, 1);
		return board.toBytes();
	}

	static void ship(ShipBoard board, int x, int y, int length) {
		for (int i = 0; i < length; i++) {
			int part = length == 1 ? 6 : (i == 0 ? 0 : (i == length - 1 ? 2 : 1));
			// Each cell holds the ship length shifted left by one, plus a part code from bit 4 up:
			// 0 first deck, 1 middle, 2 last, 6 a one-decker. For example, the middle deck of a
			// three-decker is (3 << 1) | (1 << 4) = 6 | 16 = 22.
			board.cells[y][x + i] = (length << 1) | (part << 4);
		}
	}

	static GameLogic logic(int first) {
		return new GameLogic(new Logger(), new FixedRandom(first));
	}

	static GameMessage message(int type, byte[] data) {
		GameMessage m = new GameMessage();
		m.type = type;
		m.data = data;
		return m;
	}

	@Test
	public void randomFleetIsTenShipsThatValidate() {
		GameLogic logic = new GameLogic(new Logger(), new RandomSource());
		for (int round = 0; round < 20; round++) {
			ShipBoard board = ((GameState) logic.createState(null)).getPlayerField();
			// getShipLength is counted per cell, so decks[n] is n times the number of ships of
			// length n: 4 one-deckers, 3 two-deckers, 2 three-deckers and 1 four-decker.
			int[] decks = new int[5];
			for (int y = 0; y < 10; y++)
				for (int x = 0; x < 10; x++)
					decks[board.getShipLength(x, y)]++;
			assertEquals(4, decks[1]);
			assertEquals(6, decks[2]);
			assertEquals(6, decks[3]);
			assertEquals(4, decks[4]);
			assertTrue(logic.validateShips(board.toBytes(), 0));
		}
	}

	@Test
	public void validateShipsChecksDecksAndSpacingByBattleType() {
		GameLogic logic = logic(0);
		assertTrue(logic.validateShips(layout(2), 0));
		byte[] touching = layout(1);
		// The touching layout fails battle type 0 but passes type 1, so only type 0 checks spacing
		// here.
		assertFalse(logic.validateShips(touching, 0));
		assertTrue(logic.validateShips(touching, 1));
		byte[] short19 = layout(2);
		// Zeroing the layout's first byte spoils the deck count, and type 1 refuses it as well.
		short19[0] = 0;
		assertFalse(logic.validateShips(short19, 1));
	}

	@Test
	public void bothLayoutsGiveOneFirstMove() {
		for (int first = 0; first <= 1; first++) {
			GameLogic logic = logic(first);
			GameState st = (GameState) GameLogic.prepareState(logic.createState(null));
			// The first layout gets no reply and only moves the state to 22, waiting for the other
			// side.
			assertNull(logic.processMove(st, new CardSet(1, "a"), message(1, layout(2))));
			assertEquals(22, st.getState());
			GameMessage m = (GameMessage) logic.processMove(st, new CardSet(2, "b"), message(1, layout(2)));
			assertEquals(2, m.type);
			// The second layout is answered with a type-2 message whose first byte is the fixed
			// first-move index.
			assertEquals(first, m.data[0]);
			assertTrue(st.getPlayer(first).myTurn);
			assertFalse(st.getPlayer(1 - first).myTurn);
			// The pair of state and state data depends on who starts: 23 and 12 when index 0
			// starts, 3 and 0 when index 1 does.
			assertEquals(first == 0 ? 23 : 3, st.getState());
			assertEquals(first == 0 ? 12 : 0, st.getStateData());
			// A layout sent again after the start is ignored.
			assertNull(logic.processMove(st, new CardSet(2, "b"), message(1, layout(2))));
		}
	}

	@Test
	public void shotAnswersMissHitAndSunk() {
		GameLogic logic = logic(1);
		GameState st = (GameState) logic.createState(null);
		st.getPlayerField().loadFromBytes(layout(2), true);
		// Each row is x, y and the expected response: a miss at (9,9), hits along the four-decker
		// at x 0 to 2 of row 0, then response 2 at its last deck (3,0) and at the one-decker
		// (9,4).
		int[][] shots = { {9, 9, 0}, {0, 0, 1}, {1, 0, 1}, {2, 0, 1}, {3, 0, 2}, {9, 4, 2} };
		for (int i = 0; i < shots.length; i++) {
			byte[] cell = { (byte) shots[i][0], (byte) shots[i][1] };
			GameMessage answer = (GameMessage) logic.processMove(st, new CardSet(2, "b"), message(3, cell));
			assertEquals(4, answer.type);
			assertEquals(shots[i][0], answer.data[0]);
			assertEquals(shots[i][1], answer.data[1]);
			assertEquals(shots[i][2], answer.response);
			// the shooter applies the answer to its copy of the enemy field
			GameMessage applied = (GameMessage) logic.processMove(st, new CardSet(1, "a"), message(4, answer.data));
			assertEquals(shots[i][2], applied.response);
			// Misses are marked as hit on the enemy field too.
			assertEquals(1, st.getEnemyField().isHit(shots[i][0], shots[i][1]));
		}
		// x = 10 is off the board, so the shot gets no answer.
		assertNull(logic.processMove(st, new CardSet(2, "b"), message(3, new byte[] { 10, 0 })));
		logic.processMove(st, new CardSet(1, "a"), message(6, layout(2)));
		assertEquals(4, st.getEnemyField().getShipLength(0, 0));
		// A type-6 message loads the whole enemy layout, replacing the earlier marks: (0,0) now
		// shows length 4 but is no longer hit.
		assertEquals(0, st.getEnemyField().isHit(0, 0));
	}

	@Test
	public void boardSurvivesBytes() {
		ShipBoard board = ((GameState) logic(0).createState(null)).getPlayerField();
		ShipBoard copy = new ShipBoard(1, null, null);
		copy.loadFromBytes(board.toBytes(), false);
		for (int y = 0; y < 10; y++)
			assertArrayEquals(board.cells[y], copy.cells[y]);
	}

	@Test
	public void shipIsPickedRotatedAndPlacedAwayFromOthers() {
		GameState st = (GameState) logic(0).createState(null);
		ShipBoard board = st.getPlayerField();
		board.loadFromBytes(layout(2), false);
		// Picking the four-decker at its second deck (1,0) returns its first cell, keeps the
		// offset in deckShiftX, and lifts the ship off the board.
		Coordinate at = board.selectShip(1, 0);
		assertEquals(0, at.x);
		assertEquals(1, board.deckShiftX);
		assertEquals(0, board.getShipLength(0, 0));
		board.rotateShip(at.x, at.y);
		assertEquals(4, board.getHeight());
		// Upright at (0,0), the ship would run into the three-decker that starts at (0,2).
		assertFalse(board.canPlaceShip(0, 0));
		// At (9,5) its top deck would sit next to the one-decker at (9,4); one row lower it fits
		// and fills rows 6 to 9 of column 9.
		assertFalse(board.placeShip(9, 5));
		assertTrue(board.placeShip(9, 6));
		assertEquals(4, board.getShipLength(9, 9));
		assertFalse(board.isHorizontal(9, 6));
	}
}
