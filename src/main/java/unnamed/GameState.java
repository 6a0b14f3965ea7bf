/*
 * Holds the mutable state of one game: two players, two ship boards with a pointer to the current
 * one, a numeric state with an extra stateData value, and flags read by GameLogic. The full
 * constructor builds both boards and ends in state 0 with the player field current. The
 * logger-only constructor creates just the players and leaves the boards null. setState reports
 * each change to an optional listener, but writing the public state field directly skips that.
 */
package unnamed;

public final class GameState
{
    public GameState(Logger logger, GameLogic gameLogic, Object initData)
    {
		this.logic = gameLogic;
		logger.print(">>>>> create Battleship gameState with initial data....");
        
        this.players = new CardSet[2];
        this.players[0] = new CardSet(1, "");
        this.players[1] = new CardSet(2, "");
        
        this.initialByte = 0;
        
        // Only the first byte of a non-empty byte array is kept; any other initData leaves
        // initialByte at 0.
        if(initData != null && initData instanceof byte[] && ((byte[])initData).length > 0)
        {
            this.initialByte = ((byte[])initData)[0];
        }
        
        // Both boards are built while the state is 20, and each receives this state before the
        // constructor finishes. No listener can be set yet, so neither setState call here notifies
        // anyone.
        this.setState(20);
        
        this.playerField = new ShipBoard(0, this.logic, this);
        
        this.enemyField = new ShipBoard(0, this.logic, this);
        
        this.selectPlayerField();
        
        this.setState(0);
        this.stateData = 0;
    }
    
    // empty state: players only, no boards
    public GameState(Logger logger)
    {
        logger.print(">>>>> create empty Battleship gameState....");
        this.players = new CardSet[2];
        this.players[0] = new CardSet(1, "");
        this.players[1] = new CardSet(2, "");
    }
    
    //accessors:
    final public int getState() { return this.state; }
    final public void setState(int value)
    {
       // The listener gets the old and new values, even when they are equal.
       int prev = this.state; 
       this.state = value; 
       
       if(this.listener != null)
           this.listener.onStateChanged(prev, value);
    }
    
    final public int getStateData() { return this.stateData; }
    final public void setStateData(int value) { this.stateData = value; }
    
    final public int getInitialByte() { return this.initialByte; }
    final public void setInitialByte(int value) { this.initialByte = value; }
    
    final public boolean isFinished() { return this.finished; }
    final public void setFinished(boolean value) { this.finished = value; }
    
    final public CardSet getPlayer(int index)
    {
        // Any index outside 0..1 gives null.
        if(index >= 0 && index < 2)
            return this.players[index];
        
        return null;
    }
    
    final public int indexOfPlayer(CardSet player)
    {
        // Uses equals and assumes both slots are filled; returns -1 when no player matches.
        for(int i = 0; i < this.players.length; ++i)
        {
            if(this.players[i].equals(player))
                return i;
        }
        
        return -1;
    }
    
    final public CardSet findPlayer(int pos)
    {
        // Returns the first player whose placeNumber matches, or null if none does.
        for(int i = 0; i < 2; ++i)
        {
            if(this.players[i].placeNumber == pos)
                return this.players[i];
        }
        
        return null;
    }
    
    final public ShipBoard getPlayerField() { return this.playerField; }
    final public void setPlayerField(ShipBoard board) { this.playerField = board; }
    
    final public ShipBoard getEnemyField() { return this.enemyField; }
    final public void setEnemyField(ShipBoard board) { this.enemyField = board; }
    
    final public ShipBoard getCurrentField() { return this.currentField; }
    final public void selectEnemyField() { this.currentField = this.enemyField; }
    final public void selectPlayerField() { this.currentField = this.playerField; }
    
    final public boolean isPlayerFieldCurrent()
    {
        // Compares references, not board contents.
        return ((this.playerField == this.currentField)? true:false);
    }
    
    final public boolean isEnemyFieldCurrent()
    {
        return ((this.enemyField == this.currentField)? true:false);
    }
    
    final public void setPlayer(CardSet player, int index)
    {
        if(this.players == null)
            this.players = new CardSet[2];
        
        // index must be 0 or 1, otherwise the array store throws.
        this.players[index] = player;
    }
    
    final public boolean isEnemyFieldReceived() { return this.enemyFieldReceived; }
    final public void setEnemyFieldReceived(boolean value) { this.enemyFieldReceived = value; }
    
    final public void setListener(GameListener l) { this.listener = l; }
    
    private boolean finished = false;
    
    public int state;
    int stateData;
    public int initialByte;
    /**
     * Raised once per type-1 message in processMove; the second one starts play.
     */
    public int readyCount = 0;
    private CardSet[] players;
    ShipBoard playerField = null;
    ShipBoard enemyField = null;
    private ShipBoard currentField = null;
    
    private GameLogic logic;
    
    /**
     * Set when player 1's layout arrives, and checked before the move from state 21 to 22.
     */
    boolean enemyFieldReceived;
    
    private GameListener listener = null;
}
