/*
 * Runs a two-player ship-placement game on a GameState. createState builds the state, and
 * prepareState puts it in state 21 with stateData 10. processMove routes each incoming GameMessage
 * by its type. Type 1 stores a layout and, when the second such message raises readyCount to 2,
 * picks who moves first. Types 3 and 4 send a shot to the player or enemy board, and type 6
 * reloads the enemy board. validateShips checks a layout byte array without touching the live
 * boards, and the public log and random fields are shared with makeMove2.
 */
package unnamed;

import java.util.Vector;

public final class GameLogic
{
    public GameLogic(Logger _logger, RandomSource _random)
    {
        this.random = _random;
        this.log = _logger;
        
        this.log.print(">>>>> Create BattleShip GameLogic.....");
    }
    
    //----------------------------------------------------------------
    final public Object createState(Object initialData)
    {
        // The returned state keeps this logic and hands it to both of its boards; initialData is
        // reduced to its first byte by the GameState constructor.
        return new GameState(this.log, this, initialData);
    }
    //----------------------------------------------------------------
    
    public static Object prepareState(Object obj)
    {
        // Throws ClassCastException unless obj is a GameState; the same object is changed and
        // returned.
        GameState st = (GameState)obj;
        
        st.setState(21);
        st.stateData = 10;
        
        return st;
    }    
    //----------------------------------------------------------------
    public final Object processMove(Object state, CardSet player, Object move)
    {
        GameState st = (GameState)state;
        GameMessage input = (GameMessage)move;
        GameMessage response = null;
        
        // The player is looked up by placeNumber, so the caller's CardSet only needs a placeNumber
        // that matches one of the state's two players.
        CardSet gamer = st.findPlayer(player.placeNumber);
        // Index 0 or 1 decides below which board a layout or shot belongs to.
        int index = st.indexOfPlayer(gamer);
        
        this.log.print("Processing move from player " +
                       gamer.name +
                       " index " +
                       index +
                       " placeNumber " +
                       player.placeNumber +
                       " isMyMove = " +
                       gamer.myTurn);
        
        // Types not listed here leave response null.
        switch(input.type)
        {
        case 1: {
            // a ship layout has arrived
            
            gamer.myTurn = false;
            
            // Player 0's layout fills playerField and player 1's fills enemyField. The move to
            // state 22 happens only when player 0's layout arrives first, while still in state 21.
            if(index == 0)
            {
                st.playerField.loadFromBytes(input.data, true);
                this.log.print("Getting player field: \n" + st.playerField);
                
                if(st.state == 21 &&
                   st.enemyFieldReceived == false)
                {
                    st.setState(22);
                    st.stateData = 0;
                }
            }
            else
            {
                st.enemyFieldReceived = true;
                st.enemyField.loadFromBytes(input.data, true);
                this.log.print("Getting enemy field: \n" + st.enemyField);
            }
            
            // readyCount counts type-1 messages whatever their sender, so the second one triggers
            // the first-move message.
            if(++st.readyCount == 2)
            {
                
                this.log.print("All ships are collocated");
                
                GameMessage m2 = makeMove2(st, this);
                
                response = m2;
            }

        }
        break;            
            
        case 3: {
            // a shot at a cell
            
            ShipBoard board;
            
            // In state 23 the shot is checked against enemyField, otherwise against playerField.
            if(st.state == 23)
                board = st.enemyField;
            else
                board = st.playerField;
            
            // data[0] is the column and data[1] the row, since cells is indexed [row][column]; a
            // short or out-of-range shot breaks out with response still null.
            if(input.data == null ||
               input.data.length < 2 ||
               input.data[1] < 0 ||
               input.data[1] >= board.cells.length ||
               input.data[0] < 0 ||
               input.data[0] >= board.cells[input.data[1]].length)
            {
                this.log.print("Shot outside the board ignored");
                break;
            }
            
            int shoot = board.cells[input.data[1]][input.data[0]];
            
            this.log.print("Cell before shoot:");                                    
            
            printCell(this.log, shoot);
            
            // Layout is x, y, then the cell value in little-endian byte order. For example, cell
            // 0x0183 gives bytes 2 to 5 as 0x83, 0x01, 0x00, 0x00.
            byte[] coordinates = new byte[6];
            
            coordinates[0] = input.data[0];
            coordinates[1] = input.data[1];
            coordinates[2] = (byte)(shoot);
            coordinates[3] = (byte)(shoot >>> 8);
            coordinates[4] = (byte)(shoot >>> 16);
            // Using >> rather than >>> does not matter here, because the byte cast drops the
            // sign-extended bits.
            coordinates[5] = (byte)(shoot >> 24);
            
            response = new GameMessage();
            response.type = 4;
            response.data = coordinates;
            // The int returned by receiveShot travels back in response.response, and data carries
            // the coordinates and old cell value.
            response.response = board.receiveShot(coordinates, false);
            
        }
        break;
        
        case 4: {
            
            ShipBoard board = null;
            
            response = new GameMessage();
                    
            // A positive retry sends the shot to enemyField whoever sent it. Otherwise player 0
            // hits enemyField and player 1 hits playerField. The reply carries only type and
            // response, with data left null.
            if(input.retry > 0)
                board = st.enemyField;
            else
            {
                if(index == 0)
                    board = st.enemyField;
                else
                    board = st.playerField;
            }
            
            response.type = 4;
            response.response = board.receiveShot(input.data, true);            
            
        }
        break;
            
        case 6: {
            
            // Overwrites enemyField from the message with the flag false and sends no reply.
            st.enemyField.loadFromBytes(input.data, false);
            
        }
        break;
            
        }
        
        return response;
    }
    
    // Logs the bit fields of a board cell.
    private static void printCell(Logger logger, int cell)
    {
        // Each field is masked and shifted down to start at bit 0: bit 0, bits 1–3, 4–6, 7, 8,
        // 9–10 and 11–13. For example, 0x0183 prints 1 - 1 - 0 - 1 - 1 - 0 - 0.
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("HIDDEN-TYPE-SPRITE-SHOOT-BURN-ANIMATE-STAGE\n");
        buffer.append((cell & 1) + "  -  ");
        buffer.append(((cell & 0xe) >> 1) + "  -  ");
        buffer.append(((cell & 0x70) >> 4) + "  -  ");
        buffer.append(((cell & 0x80) >> 7) + "  -  ");
        buffer.append(((cell & 0x100) >> 8) + "  -  ");
        buffer.append(((cell & 0x600) >> 9) + "  -  ");
        buffer.append(((cell & 0x3800) >> 11) + "  ");
        buffer.append("\n");
        
        logger.print(buffer.toString());
    }
    
    // Picks who moves first and builds the message announcing it.
    private final GameMessage makeMove2(GameState gs, GameLogic logic)
    {
        // The type-2 reply holds one byte, the index of the player who moves first.
        GameMessage result = new GameMessage();
        result.type = 2;
        
        // getPlayer(1 - data) and the switch below expect data to be 0 or 1.
        int data = logic.random.nextInt(1);
        
        logic.log.print("setting first move index as " + data);
        
        result.data = new byte[1];
        result.data[0] = (byte)data;
        
        CardSet firstPlayer = gs.getPlayer(data);
        firstPlayer.myTurn = true;
        gs.getPlayer(1 - data).myTurn = false;
        logic.log.print("set fist move to " + firstPlayer.name + " isMyMove = " + firstPlayer.myTurn);
                        
        // Index 1 first leads to state 3 with stateData 0, and index 0 first leads to state 23
        // with stateData 12.
        switch(data)
        {
        case 1:
            gs.setState(3);
            gs.stateData = 0;
             break;
        case 0:
            gs.setState(23);
            gs.stateData = 12;          
            break;            
        }
        
        return result;
    }
    
    //----------------------------------------------------------------
    
    
    final public boolean validateShips(byte[] data, int fromIndex)
    {
        // Steps over 4-byte groups and counts those whose first byte has a nonzero value in bits
        // 1–3; exactly 20 are required.
        int deckCount = 0;
        
        for(int i = 0; i < data.length; i += 4)
        {
            if( ((data[i] & 0xe) >> 1) != 0 )
                deckCount++;
        }
        
        if(deckCount != 20)
        {
            this.log.print("invalidCollocation: deckCount = " + deckCount);
            
            return false;
        }
        
        // Any nonzero fromIndex accepts the layout on the count alone.
        if(fromIndex != 0)
            return true;
        
        // A scratch board is used so that the checks never change playerField or enemyField.
        ShipBoard test = new ShipBoard(1, this, null);
        
        test.loadFromBytes(data, false);
        
        //collect all cells of the 10x10 board, then walk through them searching for ships:
        
        Vector ud = new Vector();
        int pos;
        
        for(int y = 0; y < 10; ++y)
        {
            for(int x = 0; x < 10; ++x)                        
            {
                // Cells are numbered y * 10 + x, so (x 3, y 2) is 23; ud holds the cells not yet
                // visited.
                ud.addElement(new Integer(y * 10 + x));
            }
        }
        
        while(ud.size() > 0)
        {
            // The head is always the lowest unvisited number. In this row-major order the first
            // cell reached of a ship is its left or top end, which is why the box below grows only
            // right or down by len.
            pos = ((Integer)ud.elementAt(0)).intValue();
            
            int xx = pos % 10;
            int yy = pos / 10;
            
            int len = test.getShipLength(xx, yy);
            
            if(len == 0)
            {
                // Integer.equals matches by value, so a fresh Integer removes the stored one.
                ud.removeElement(new Integer(yy * 10 + xx));
                
                continue;
            }
            
            int x1,x2,y1,y2;
            
            // A one-cell ship is handled as horizontal. The box reaches one cell past the ship on
            // each side, clamped to 0..9; a 2-cell horizontal ship at (0,0) gives x1 0, x2 2, y1
            // 0, y2 1.
            if(len == 1 || test.isHorizontal(xx, yy))
            {
                //this is a horizontal ship
                x1 = (xx - 1 < 0)? 0 : (xx - 1);
                x2 = (xx + len >= 10)? (10 - 1) : (xx + len);
                y1 = (yy - 1 < 0)? 0 : (yy - 1);
                y2 = (yy + 1 >= 10)? (10 - 1) : (yy + 1);
                
                //removing element as it exists one and we won`t touch it again
                for(int i = xx; i < xx + len; ++i)
                {                
                    ud.removeElement(new Integer(yy * 10 + i));
                }
            }
            else
            {
                //this is a vertical ship
                x1 = (xx - 1 < 0)? 0 : (xx - 1);
                x2 = (xx + 1 >= 10)? (10 - 1) : (xx + 1);
                y1 = (yy - 1 < 0)? 0 : (yy - 1);
                y2 = (yy + len >= 10)? (10 - 1) : (yy + len);
                
                for(int i = yy; i < yy + len; ++i)
                {
                    ud.removeElement(new Integer(i * 10 + xx));
                }
            }
            
            //no other ship may touch the border around this one
            if(y1 != yy)
            {
                for(int i = x1; i <= x2; ++i)
                {
                    if( ud.removeElement(new Integer(y1 * 10 + i)) )
                    {
                        if( test.getShipLength(i, y1) != 0 )
                        {
                            this.log.print("invalidCollocation 1: " + xx + " " + yy + " " + x1 + " " + x2 + " " + y1 + " " + y2 + " " + i + " " + len);
                            
                            return false;
                        }
                    }
                }
            }
            
            if(y2 != yy)
            {
                for(int i = x1; i <= x2; ++i)
                {
                    if( ud.removeElement(new Integer(y2 * 10 + i)) )
                    {
                        if( test.getShipLength(i, y2) != 0 )
                        {
                            this.log.print("invalidCollocation 2: " + xx + " " + yy + " " + x1 + " " + x2 + " " + y1 + " " + y2 + " " + i + " " + len);
                            
                            return false;
                        }
                    }
                }
            }
            
            if(x1 != xx)
            {
                for(int i = y1; i <= y2; ++i)
                {
                    if( ud.removeElement(new Integer(i * 10 + x1)) )
                    {
                        if( test.getShipLength(x1, i) != 0 )
                        {
                            this.log.print("invalidCollocation 3: " + xx + " " + yy + " " + x1 + " " + x2 + " " + y1 + " " + y2 + " " + i + " " + len);
                            
                            return false;
                        }
                    }
                }
            }
            
            if(x2 != xx)
            {
                for(int i = y1; i <= y2; ++i)
                {
                    if( ud.removeElement(new Integer(i * 10 + x2)) )
                    {
                        if( test.getShipLength(x2, i) != 0 )
                        {
                            this.log.print("invalidCollocation 4: " + xx + " " + yy + " " + x1 + " " + x2 + " " + y1 + " " + y2 + " " + i + " " + len);
                            
                            return false;
                        }
                    }
                }
            }
        }
                        
        // Every cell was visited without finding two ships touching.
        return true;
    }
    //----------------------------------------------------------------
    
    
    public Logger log;
    public RandomSource random;    
}
