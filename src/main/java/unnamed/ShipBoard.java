/*
 * Keeps one player's 10×10 sea as one packed int per cell and runs both fleet setup and shooting
 * on it. A ship being set up lives in shipCells: buildShip or selectShip fills it, rotateShip
 * turns it, and placeShip copies it into cells once canPlaceShip accepts the spot, then sets
 * shipCells to null. receiveShot applies shots and sinkShip counts ships down, while toBytes and
 * loadFromBytes move the whole board as 400 bytes.
 */
package unnamed;

public final class ShipBoard {

	private GameLogic game;
	private GameState settings;

	public Coordinate selection;
	/**
	 * Indexed [row][column], so accessors read cells[y][x]. Bits: 0 presence (buildShip stores the
	 * player there), 1-3 ship length, 4-6 part code, 7 hit, 8 marked, 9-10 status, 11-13 damage,
	 * 14 flagged, 15 revealed. Part codes 0, 1, 2 are the left end, middle and right end of a
	 * horizontal ship; 5, 4, 3 the top, middle and bottom of a vertical one; 6 a single deck.
	 * Length 0 means water.
	 */
	public int[][] cells;		// board data
	/**
	 * Offset of the cell picked in selectShip from the ship's left or top end.
	 */
	public int deckShiftX = 0, deckShiftY = 0;
	/**
	 * Starts at 10, the ship count layoutFleet lays out, and only sinkShip lowers it.
	 */
	public int shipsLeft;

	/**
	 * Pending ship, one int per deck from left or top end; slots past its size stay 0.
	 */
	public int[] shipCells = null;

	/**
	 * Only initial 0 lays out a random fleet; any other value leaves every cell as water.
	 */
	public ShipBoard(int initial, GameLogic game, GameState settings) {
		this.game = game;
		this.settings = settings;

		cells = new int[10][10];

		shipsLeft = 10;

		layoutFleet(initial);
	}

	/**
	 * Places one 4-deck, two 3-deck, three 2-deck and four 1-deck ships. Each picks its
	 * orientation from a random bit (1 vertical, 0 horizontal), draws a start cell and rebuilds
	 * itself, and every ship after the first retries until placeShip accepts it. Deck bit 0 is 0
	 * when settings.state is 20, else 1. An exception stops the layout part way and is only
	 * logged.
	 */
	public final void layoutFleet(int initial) {

		try {
			switch (initial) {
			case 0:
				int x = 0;
				int y = 0;

				// one 4-deck ship
				if (this.game.random.nextBit() == 1) {
					x = this.game.random.nextInt(9);
					y = this.game.random.nextInt(6);

					// 4 deck
					if (settings.state == 20) {
						buildShip(0, 4, 1);
					} else {
						buildShip(1, 4, 1);
					}
				} else {
					x = this.game.random.nextInt(6);
					y = this.game.random.nextInt(9);

					// 4 deck
					if (settings.state == 20) {
						buildShip(0, 4, 0);
					} else {
						buildShip(1, 4, 0);
					}
				}

				// put the first ship to a blank place in the sea
				// (should pass at 1st time)
				placeShip(x, y);

				// two 3-deck ships
				for (int index = 1; index <= 2; index++) {
					if (this.game.random.nextBit() == 1) {
						do {
							x = this.game.random.nextInt(9);
							y = this.game.random.nextInt(7);

							// 3 deck
							if (settings.state == 20) {
								buildShip(0, 3, 1);
							} else {
								buildShip(1, 3, 1);
							}
						} while (!placeShip(x, y)); // check to put
					} else {
						do {
							x = this.game.random.nextInt(7);
							y = this.game.random.nextInt(9);

							// 3 deck
							if (settings.state == 20) {
								buildShip(0, 3, 0);
							} else {
								buildShip(1, 3, 0);
							}
						} while (!placeShip(x, y)); // check to put
					}
				}

				// three 2-deck ships
				for (int index = 1; index <= 3; index++) {
					if (this.game.random.nextBit() == 1) {
						do {
							x = this.game.random.nextInt(9);
							y = this.game.random.nextInt(8);

							// 2 deck
							if (settings.state == 20) {
								buildShip(0, 2, 1);
							} else {
								buildShip(1, 2, 1);
							}
						} while (!placeShip(x, y)); // check to put
					} else {
						do {
							x = this.game.random.nextInt(8);
							y = this.game.random.nextInt(9);

							// 2 deck
							if (settings.state == 20) {
								buildShip(0, 2, 0);
							} else {
								buildShip(1, 2, 0);
							}
						} while (!placeShip(x, y)); // check to put
					}
				}

				// four 1-deck ships
				for (int index = 1; index <= 4; index++) {
					// Single decks take no orientation (-1); buildShip gives them part code 6.
					do {
						x = this.game.random.nextInt(9);
						y = this.game.random.nextInt(9);

						// 1 deck
						if (settings.state == 20) {
							buildShip(0, 1, -1);
						} else {
							buildShip(1, 1, -1);
						}
					} while (!placeShip(x, y)); // check to put
				}

				break;

			default:
				break;
			}

		} catch (Exception e) {
			game.log.error("Ship collocation: " + e.toString());
		}
	}

	/**
	 * Turns every cell to water and leaves an all-zero pending ship; shipsLeft keeps its value.
	 */
	public final void clear() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				cells[i][j] = 0;
			}
		}

		shipCells = new int[4];
	}

	/**
	 * Replaces shipCells: each of the first size decks gets the player in bit 0 and size in bits
	 * 1-3, then a part code by orientation, so size 4 gives 0, 1, 1, 2 horizontally and 5, 4, 4, 3
	 * vertically. Size must be 1 to 4 to fit the array.
	 */
	private void buildShip(int player, int size, int orientation) {
		shipCells = new int[4];

		for (int count = 0; count < size; count++) {
			shipCells[count] |= (player & 0x01);
			shipCells[count] |= ((size << 1) & 0x0E); // prepare size data
		}

		switch (size) {
		case 1:
			shipCells[0] |= 0x60;
			break;

		case 2:
			shipCells[0] |= ((orientation == 0) ? 0x00 : 0x50);
			shipCells[1] |= ((orientation == 0) ? 0x20 : 0x30);
			break;

		case 3:
			switch (orientation) {
			case 0:
				for (int count = 0; count < size; count++) {
					shipCells[count] |= ((count << 4) & 0x70);
				}
				break;

			case 1:
				for (int count = 0; count < size; count++) {
					shipCells[count] |= ((5 - (count)) << 4) & 0x70;
				}
				break;

			default:
				break;
			}
			break;

		case 4:
			switch (orientation) {
			case 0:
				for (int count = 0; count < (size / 2); count++) {
					shipCells[count] |= ((count << 4) & 0x70);
				}
				for (int count = (size / 2); count < size; count++) {
					shipCells[count] |= (((count - 1) << 4) & 0x70);
				}
				break;

			case 1:
				for (int count = 0; count < (size / 2); count++) {
					shipCells[count] |= ((5 - count) << 4) & 0x70;
				}
				for (int count = (size / 2); count < size; count++) {
					shipCells[count] |= (((5 - count) + 1) << 4) & 0x70;
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * False for water or an unhit cell; otherwise finds the ship's first deck and needs length
	 * cells from there, cut at the board edge, all hit.
	 */
	public final boolean isShipSunk(int x, int y) {
		// Check to see if the ship at (column, row) is sunk
		int length;
		if ((length = getShipLength(x, y)) == 0) {
			return false;
		}
		if (isHit(x, y) != 1) {
			return false;
		}
		if (length == 1) {
			return true;
		}

		// Check if the ship is horizontal or vertical
		if (isHorizontal(x, y)) {
			// Go to left-most part of the horizontal ship
			int start = x;
			while (start > 0 && (getPartType(start, y) != 0)) {
				start--;
			}
			// Now check each cell for sunkeness
			for (int i = start; i < (start + length) && i < 10; i++) {
				if (isHit(i, y) != 1) {
					return false;
				}
			}
		} else {
			// Go to upper-most part of the vertical ship
			int start = y;
			while (start > 0 && (getShipLength(x, start) != 0)
					&& (getPartType(x, start) != 5)) {
				start--;
			}
			// Now check each cell for sunkeness
			for (int i = start; i < (start + length) && i < 10; i++) {
				if (isHit(x, i) != 1) {
					return false;
				}
			}
		}

		// Got throught the for loops along the ship, so ship is sunk
		return true;
	}

	/**
	 * True only for an on-board cell that is neither hit nor flagged, so (10, 3) gives false.
	 */
	public final boolean isShootable(int x, int y) {
		if (x >= 0 && x <= 9 && y >= 0 && y <= 9) {
			if (isHit(x, y) == 1
					|| isFlagged(x, y) == 1) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * shot[0] and shot[1] are x and y; with 6 or more bytes, bytes 2-5 replace the cell first as a
	 * little-endian int, the order toBytes uses. Returns 0 for water or a short or off-board shot,
	 * 1 for a hit ship with unhit decks left, 2 when the hit sinks it; sinking clears bit 0 and
	 * sets the revealed bit on every deck.
	 */
	public final int receiveShot(byte[] shot, boolean isOwner) {
		if (shot == null || shot.length < 2) {
			return 0;
		}

		int x = shot[0];
		int y = shot[1];

		if (x < 0 || x >= 10 || y < 0 || y >= 10) {
			return 0;
		}

		if (shot.length >= 6) {
			cells[y][x] = ((shot[2] & 0xFF) | (shot[3] & 0xFF) << 8
					| (shot[4] & 0xFF) << 16 | (shot[5] & 0xFF) << 24);
		}

		int ship = 0;
		if ((ship = getShipLength(x, y)) == 0) // on water
		{
			// Misses keep status 3; ship hits below use status 1.
			markHit(x, y);
			setStatus(x, y, 3);
			setDamage(x, y, 0);

			return 0;
		}

		if (isOwner)
			setPresence(x, y, 1);

		// initial settings for ship hit
		markHit(x, y);
		setStatus(x, y, 1);
		setDamage(x, y, 0);

		// set the marked bit
		cells[y][x] &= ~0x00000100;
		cells[y][x] |= (1 << 8);

		// step 1-deck: if 1-deck return KILL
		if (ship == 1) {
			// set to not able to shoot again on this point
			setPresence(x, y, 0);
			setRevealed(x, y);

			return 2;
		}

		// step 2-deck and more: find remaining hit parts of ship
		int dir = 0;
		// Codes 0-2 mean horizontal: a 3-deck over columns 4-6 shot at 6 walks 6, 5, 4 (code 0),
		// then checks columns 4 to 6.
		if ((dir = getPartType(x, y)) >= 0 && dir <= 2) {
			// find the left-most part
			int stem = x;
			while ((getPartType(stem, y) != 0) && stem > 0) {
				stem--;
			}
			for (int i = stem; i < (stem + ship) && i < 10; i++) {
				if (isHit(i, y) != 1) {
					return 1;
				}
			}
			for (int i = stem; i < (stem + ship) && i < 10; i++) {
				// reject any attemps tu shoot this point again
				setPresence(i, y, 0);
				setRevealed(i, y);
			}
		} else {
			// find the top-most part
			int stem = y;
			int index = 0;
			// Stops at the top end (code 5) or row 0, after at most ship-1 steps.
			while ((getPartType(x, stem) != 5) && (stem > 0) && index < (ship - 1))
			{

				index++;
				stem--;
			}
			for (int i = stem; i < (stem + ship) && i < 10; i++) {
				if (isHit(x, i) != 1) {
					return 1;
				}
			}
			for (int i = stem; i < (stem + ship) && i < 10; i++) {
				// reject any attemps tu shoot this point again
				setPresence(x, i, 0);
				setRevealed(x, i);
			}
		}

		return 2; // if we are here, then no obstacles was
					// found, so we've killed the ship
	}

	/**
	 * Lifts the ship under (x, y) off the board: its decks are copied into shipCells in order and
	 * their cells become water. Returns the left or top end and stores the picked deck's offset,
	 * so picking column 6 of a ship over columns 4-6 returns (4, y) with deckShiftX 2. Water
	 * returns null with shipCells zeroed. The end walks stop only at an end code, so they rely on
	 * a well-formed ship; an exception is logged and gives null.
	 */
	public final Coordinate selectShip(int x, int y) {
		try {
			Coordinate xymove = null;
			deckShiftX = 0;
			deckShiftY = 0;
			// Reinitialize the array
			if (shipCells == null) {
				shipCells = new int[4];
			}

			int size = getShipLength(x, y);

			for (int count = 0; count < shipCells.length; count++) {
				shipCells[count] = 0;
			}

			if (size == 0) {
				return null;
			}

			switch (size) {
			case 1: // 1-deck
			{
				shipCells[0] = cells[y][x];
				cells[y][x] = 0;

				xymove = Coordinate.create(x, y);
				deckShiftX = 0;
				deckShiftY = 0;
			}
				break;

			case 2: // 2-deck
			case 3: // 3-deck
			case 4: // 4-deck
			{
				int type = 0;

				if ((type = getPartType(x, y)) >= 0 && type <= 2) // horizontal
				{
					deckShiftY = 0;

					int stem = x;
					while (getPartType(stem, y) != 0) {
						stem--;
					}

					deckShiftX = x - stem;
					game.log.debug("HOR: deckShiftX = " + deckShiftX);

					xymove = Coordinate.create(stem, y);

					for (int part = 0; part < size; part++) {
						shipCells[part] = cells[y][stem + part];
						cells[y][stem + part] = 0;
					}
				} else // vertical
				{
					deckShiftX = 0;

					int stem = y;
					while ((getPartType(x, stem) != 5)) {
						stem--;
					}

					deckShiftY = y - stem;
					game.log.debug("VER: deckShiftY = " + deckShiftY);

					xymove = Coordinate.create(x, stem);

					for (int part = 0; part < size; part++) {
						shipCells[part] = cells[stem + part][x];
						cells[stem + part][x] = 0;
					}
				}
			}

				break;

			default:
				break;
			}

			return xymove;

		} catch (Exception e) {
			game.log.error("Error selecting ship: " + e.toString());
			return null;
		}
	}

	/**
	 * Changes only the pending shipCells, so placeShip must follow. Codes 0, 1, 2 become 5, 4, 3
	 * and back; a single deck (code 6) matches neither branch and stays. Ships of 3 or 4 decks
	 * shift the anchor one cell to turn about their second deck: a horizontal 3-deck over
	 * (4,5)-(6,5) becomes a vertical one over (5,4)-(5,6). The anchor is clamped to 0-9, and null
	 * means nothing is pending.
	 */
	public final Coordinate rotateShip(int x, int y) {
		// rotates the picked ship and returns its new position
		if (shipCells != null) {
			deckShiftX = 0;
			deckShiftY = 0;

			Coordinate pos = Coordinate.create(x, y);

			// now, ship is horizontal (true) or vertical (false) ?
			if (isTempHorizontal()) {
				// horizontal ship becomes vertical
				int size = getTempShipSize();

				// now rotate parts of picked deck
				for (int count = 0; count < size; count++) {
					switch ((shipCells[count] & 0x70) >> 4) {
					case 0:
						shipCells[count] &= ~0x70;
						shipCells[count] |= 0x50;
						break;

					case 1:
						shipCells[count] &= ~0x70;
						shipCells[count] |= 0x40;
						break;

					case 2:
						shipCells[count] &= ~0x70;
						shipCells[count] |= 0x30;
						break;

					default:
						break;
					}
				}

				if (size > 2) {
					pos.y = y - 1;
					pos.x = x + 1;

					if (pos.x < 0) {
						pos.x = 0;
					}
					if (pos.y < 0) {
						pos.y = 0;
					}
					if (pos.x >= 10) {
						pos.x = 9;
					}
					if (pos.y >= 10) {
						pos.y = 9;
					}
				}
			} else // ship is vertical
			{
				if (((shipCells[0] & 0x70) >> 4) == 5) {
					// vertical ship becomes horizontal
					int size = getTempShipSize();

					// now rotate parts of vertical ship's deck
					for (int count = 0; count < size; count++) {
						switch ((shipCells[count] & 0x70) >> 4) {
						case 3:
							shipCells[count] &= ~0x70;
							shipCells[count] |= 0x20;
							break;

						case 4:
							shipCells[count] &= ~0x70;
							shipCells[count] |= 0x10;
							break;

						case 5:
							shipCells[count] &= ~0x70;
							shipCells[count] |= 0x00;
							break;

						default:
							break;
						}
					}

					if (size > 2) {
						pos.y = y + 1;
						pos.x = x - 1;

						if (pos.x < 0) {
							pos.x = 0;
						}
						if (pos.y < 0) {
							pos.y = 0;
						}
						if (pos.x >= 10) {
							pos.x = 9;
						}
						if (pos.y >= 10) {
							pos.y = 9;
						}
					}
				}
			}

			return pos;
		}

		return null;
	}

	/**
	 * Tests the pending ship with its first deck at (x, y); one running past column or row 9 is
	 * refused, e.g. a horizontal 3-deck at x 8 would end at 10. With settings.initialByte 0 the
	 * scanned box is the ship plus a one-cell margin clamped to the board, so ships may not touch
	 * even at corners; with 1 only the ship's own cells must be water.
	 */
	public final boolean canPlaceShip(int x, int y) {
		if (x < 0 || y < 0 || x >= 10 || y >= 10) {
			return false;
		}
		
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;

		int size = getTempShipSize();

		if (isTempHorizontal()) {
			if ((x + size - 1) >= 10) {
				return false;
			}

			int horMin = x;
			int horMax = x + size - 1;

			int verMin = 0;
			int verMax = 0;

			switch (settings.initialByte) {
			case 0:
				left = horMin - 1;
				top = y - 1;
				right = horMax + 1;
				bottom = y + 1;
				break;

			case 1:
				left = x;
				top = y;
				right = horMax;
				bottom = y;
				break;
			}

		} else {
			int horMin = x;
			int horMax = x;

			int verMin = y;
			int verMax = y + size - 1;

			if (verMax >= 10) {
				return false;
			}

			switch (settings.initialByte) {
			case 0:
				left = horMin - 1;
				top = verMin - 1;
				right = horMax + 1;
				bottom = verMax + 1;
				break;

			case 1:
				left = x;
				top = y;
				right = horMax;
				bottom = verMax;
				break;
			}
		}

		if (left < 0) {
			left = 0;
		}

		if (top < 0) {
			top = 0;
		}

		if (right >= 10) {
			right = 9;
		}

		if (bottom >= 10) {
			bottom = 9;
		}

		// any ship inside the checked area blocks the placement
		for (int v = top; v <= bottom; v++) {
			for (int h = left; h <= right; h++) {
				if (getShipLength(h, v) != 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * One of the two loops always runs a single step, so copying follows deck order along the
	 * ship. A refused spot or a logged exception returns false and leaves shipCells as it was.
	 */
	public final boolean placeShip(int x, int y) {
		int copying = 0;

		try {
			if (canPlaceShip(x, y)) {

				int size = getTempShipSize();
				int horMax = x;
				int verMax = y;

				// prepare for "for" cycle
				if (isTempHorizontal()) {
					horMax += (size - 1);
				} else {
					verMax += (size - 1);
				}

				for (int h = x; h <= horMax; h++) {
					for (int v = y; v <= verMax; v++) {
						// copying the ship to the sea, cell by cell
						cells[v][h] = shipCells[copying++];
					}
				}

				shipCells = null;

				return true;
			}
			
			return false;

		} catch (Exception e) {
			game.log.error("Ship putting error: " + e.toString());
		}

		return false;
	}

	/**
	 * Writes 100 cells × 4 bytes, lowest byte first, with the first array index (rows) in the
	 * outer loop.
	 */
	public final byte[] toBytes() {

		byte[] retn = new byte[400];
		int j = 0;

		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				for (int i = 0; i <= 24; i += 8) {
					retn[j++] = ((byte) ((cells[x][y] & (0xFF << i)) >>> i));
				}
			}
		}

		return retn;
	}

	/**
	 * Inverse of toBytes and needs at least 400 bytes; setPresence(y, x) indexes cells[x][y], so
	 * it marks the cell just loaded.
	 */
	public final void loadFromBytes(byte[] data, boolean isOwner) {
		int j = 0;

		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				cells[x][y] = (data[j] & 0xFF) | (data[j + 1] & 0xFF) << 8
						| (data[j + 2] & 0xFF) << 16 | (data[j + 3] & 0xFF) << 24;

				// for the owner, set the presence bit of every cell
				if (isOwner) {
					setPresence(y, x, 1);
				}

				j += 4;
			}
		}
	}

	/**
	 * True only on the call that brings shipsLeft to exactly 0; later calls go negative and return
	 * false.
	 */
	public final boolean sinkShip() {
		// one ship fewer afloat
		shipsLeft--;

		// with 0 we forbid to move
		if (shipsLeft == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Toggles the flag only on cells without the marked bit, which receiveShot sets on ship hits;
	 * flagged cells then fail isShootable.
	 */
	public final void refreshMarker(int posx, int posy) {
		int flag = ((isFlagged(posx, posy) == 1) ? 0
				: 1);

		// only unmarked cells can be flagged
		if (isMarked(posx, posy) == 0) {
			setFlagged(posx, posy, flag);
		}
	}

	public final boolean isHorizontal(int x, int y) {
		int part = 0;

		if ((part = getPartType(x, y)) >= 0 && part <= 2) {
			return true;
		}

		return false;
	}

	public final int hasShip(int x, int y) {
		return cells[y][x] & 0x00000001;
	}

	public final int getShipLength(int x, int y) {
		return (cells[y][x] & 0x0000000E) >> 1;
	}

	private int getPartType(int x, int y) {
		return (cells[y][x] & 0x00000070) >> 4;
	}

	public final int isHit(int x, int y) {
		return (cells[y][x] & 0x00000080) >> 7;
	}

	private int isMarked(int x, int y) {
		return (cells[y][x] & 0x00000100) >> 8;
	}

	public final int getStatus(int x, int y) {
		return (cells[y][x] & 0x00000600) >> 9;
	}

	public final int getDamage(int x, int y) {
		return (cells[y][x] & 0x00003800) >> 11;
	}

	public final int isFlagged(int x, int y) {
		return (cells[y][x] & 0x00004000) >> 14;
	}

	/**
	 * Size of the pending ship; a single deck counts as vertical, giving 1×1.
	 */
	public final int getWidth() {
		int size = getTempShipSize();

		if (isTempHorizontal()) {
			return size;
		}

		return 1;
	}

	public final int getHeight() {
		int size = getTempShipSize();

		if (isTempHorizontal()) {
			return 1;
		}

		return size;
	}

	private int getTempShipSize() {
		return (shipCells[0] & 0x0E) >> 1;
	}

	private boolean isTempHorizontal() {
		if (((shipCells[0] & 0x70) >> 4) == 0) {
			return true;
		}

		return false;
	}

	private void setPresence(int x, int y, int value) {
		cells[y][x] = (cells[y][x] & ~0x00000001);
		cells[y][x] |= (value & 0x00000001);
	}

	public final void markHit(int x, int y) { // mark an object as hit
		cells[y][x] = (cells[y][x] & ~0x00000080);
		cells[y][x] |= (1 << 7);
	}

	public final void setStatus(int x, int y, int value) {
		cells[y][x] = (cells[y][x] & ~0x00000600);
		cells[y][x] |= ((value << 9) & 0x00000600);
	}

	public final void setDamage(int x, int y, int value) {
		cells[y][x] = cells[y][x] & ~0x00003800;
		cells[y][x] |= (value << 11) & 0x00003800;
	}

	public final void setFlagged(int x, int y, int value) {
		cells[y][x] = cells[y][x] & ~0x00004000;
		cells[y][x] |= (value << 14) & 0x00004000;
	}

	/**
	 * Bit 15, which receiveShot sets on each deck of a sunk ship.
	 */
	private void setRevealed(int x, int y) {
		cells[y][x] = cells[y][x] & ~0x0000008000;
		cells[y][x] |= (1 << 15);
	}
	
	/**
	 * Debug dump, one line per row, eight fields per cell: presence, length, part, hit, marked,
	 * status, damage, flagged; the revealed bit is left out.
	 */
	public final String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append("HIDDEN-TYPE-SPRITE-SHOOT-BURN-ANIMATE-STAGE-MARKED\n");

		for (int v = 0; v < 10; v++) {
			sb.append("\n");
			for (int h = 0; h < 10; h++) {
				sb.append(hasShip(h, v) + " - ");
				sb.append(getShipLength(h, v) + " - ");
				sb.append(getPartType(h, v) + " - ");
				sb.append(isHit(h, v) + " - ");
				sb.append(isMarked(h, v) + " - ");
				sb.append(getStatus(h, v) + " - ");
				sb.append(getDamage(h, v) + " - ");
				sb.append(isFlagged(h, v) + "   ");
			}
		}
		
		sb.append("\n");

		return sb.toString();
	}
}
