package unnamed;

/**
 * Mutable message handled by processMove; type selects its branch.
 */
public final class GameMessage
{
    public int type;
    
    public int response;
    
    public int retry;
    
    public byte[] data;
}
