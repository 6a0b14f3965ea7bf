package unnamed;

/** The table the session sits at: id, number, name, owner, settings, game type and places. */
public final class TableInfo {

	public Integer tableId = new Integer(0);
	public int tableNumber;
	public String tableName = "";
	public String owner = "";
	public TableConfig config = new TableConfig();
	public int gameType;
	public SeatInfo[] seats;
}
