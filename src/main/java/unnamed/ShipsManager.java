/*
 * Builds and keeps, for each ShipBoard, a ten-slot list of ShipPiece sprites derived from the
 * board's cells, then draws those pieces and finds the one under a screen point. The builder scans
 * the 10 by 10 grid in row order, creates one piece per ship and stores it in a slot fixed by its
 * deck count. Drawing skips the piece the canvas reports as dragged, and hit testing checks higher
 * slots first.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShipsManager {
    
    /**
     * Each value is a Vector of size 10; slots without a ship stay null.
     */
    private Hashtable shipsByField; // Field <-> Vector of Ships

    private ShipBoardCanvas game;

    public ShipsManager(ShipBoard field1, ShipBoard field2, Sprite ships, BaseCanvas game) {
        // The canvas passed in must be a ShipBoardCanvas, or the cast throws.
        this.game = (ShipBoardCanvas) game;
        this.shipsByField = new Hashtable(2);
        shipsByField.put(field1, createShipsList2(field1, ships));
        shipsByField.put(field2, createShipsList2(field2, ships));
    }

    public final void setShipsForField(ShipBoard field, Sprite ships) {
        shipsByField.put(field, createShipsList2(field, ships));
    }

    private static Vector createShipsList2(ShipBoard field, Sprite ships) {
        Vector res = new Vector(10);
        // setSize makes all ten slots addressable by setElementAt, each holding null until filled.
        res.setSize(10);
        
        // Cells are numbered x + y * 10, so cell (3,2) is 23, and the candidates are listed in
        // ascending order.
        Vector candidates = new Vector();
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                candidates.addElement(new Integer(x + y * 10));
            }
        }
        int shipIndex1 = 0;
        int shipIndex2 = 0;
        int shipIndex3 = 0;
        while (candidates.size() > 0) {
            Integer p = (Integer) candidates.elementAt(0);
            int x = p.intValue() % 10;
            int y = p.intValue() / 10;
            
            // In row-order scanning, the first remaining cell met for a ship is its top or
            // leftmost cell, which is why removal below runs downward or rightward from it.
            int decks = field.getShipLength(x, y);
            // Cells without a ship are dropped one at a time.
            if (decks == 0) {
                candidates.removeElement(new Integer(x + y * 10));
                continue;
            }
            int view = (field.isHorizontal(x, y)) ? 0 : 1;
            int status = 1;
            if (field.hasShip(x, y) > 0) {
                status = 0;
            } else if (field.isShipSunk(x, y)) {
                status = 2;
            }
            int x2 = ShipBoardCanvas.cellToScreenX(x);
            int y2 = ShipBoardCanvas.cellToScreenY(y);

            // One-deck ships take the horizontal branch whatever their orientation. Either branch
            // removes the current cell, so every pass shrinks the candidate list and the loop
            // ends. Example: a vertical three-deck ship at (2,4) removes cells 42, 52 and 62.
            if (decks != 1 && !field.isHorizontal(x, y)) {
                // vertical ship - remove all cells at vertical from cell(x, y)
                for (int i = y; i < y + decks; i++) {
                    candidates.removeElement(new Integer(x + i * 10));
                }
            } else {
                // ship - remove all cells at horizontal from cell(x, y)
                for (int i = x; i < x + decks; i++) {
                    candidates.removeElement(new Integer(i + y * 10));
                }
            }
            // Slots: 0-3 one-deck, 4-6 two-deck, 7-8 three-deck, 9 four-deck
            ShipPiece ship = new ShipPiece(decks, view, status, x2, y2, ships);
            int shipIndex = 0;
            // Per-length counters place ships of one length in the order found; for example, the
            // second two-deck ship goes to slot 5.
            switch (decks) {
                case 4: {
                    shipIndex = 9;
                    break;
                }
                case 3: {
                    shipIndex = 7 + shipIndex3;
                    shipIndex3++;
                    break;
                }
                case 2: {
                    shipIndex = 4 + shipIndex2;
                    shipIndex2++;
                    break;
                }
                case 1: {
                    shipIndex = shipIndex1;
                    shipIndex1++;
                    break;
                }
                default:
                    GameApp.logError("createShipsList(): Wrong decks count: " + decks);
                    break;
            }
            GameApp.log("add ship: decks = " + decks + " or: " + view + " state: " + status + "  in (" + x + "," + y + ")  inserted in " + shipIndex);
            res.setElementAt(ship, shipIndex);
        }
        return res;
    }


    
    public final void drawShips(Graphics g, ShipBoard field) {
        Vector ships = (Vector) shipsByField.get(field);
        // A board that was never registered has no list, which is only logged.
        if (ships != null) {
            for (int i = 0; i < ships.size(); i++) {
                ShipPiece ship = (ShipPiece) ships.elementAt(i);
                if (ship == null) continue;
                // The piece the canvas holds as draggedShip is left out, compared with equals.
                if (!ship.equals(game.draggedShip)) {
                    ship.draw(g);
                }
            }
        } else {
            GameApp.logError("Null ships list on field " + field);
        }
    }
    
    public final ShipPiece findShipAt(ShipBoard field, int xScreen, int yScreen) {
        Vector ships = (Vector) shipsByField.get(field);
        if (ships != null) {
            // We search from back to forward in order to find TOPmost piece
            for (int i = ships.size() - 1; i >= 0; i--) {
                ShipPiece ship = (ShipPiece) ships.elementAt(i);
                if (ship == null) {
                    GameApp.logError("Null ship on index " + i);
                    continue;
                }
                // The point is tested as a 1 by 1 rectangle against each piece's area; the first
                // hit from slot 9 downward is returned, or null if none hits.
                if (ship.area.intersects(new Rect(xScreen, yScreen, 1, 1))) {
                    return ship;
                }
            }
        } else {
            GameApp.logError("Null ships list on field " + field);
        }
        return null;
    }
    
    
    
}
