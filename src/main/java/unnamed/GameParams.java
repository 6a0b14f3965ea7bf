package unnamed;

/**
 * A game at a table as the server lists it: its id, name, table number, state (1 open), type and
 * owner, the players on its places, and the table's owner and settings.
 */
public final class GameParams {

	public int id;
	public String name = "";
	public int table;
	public Integer state = new Integer(1);
	public GameTypeCode typeCode = new GameTypeCode();
	public Integer ownerId = new Integer(0);
	public SeatInfo[] slots = new SeatInfo[0];
	public String owner = "";
	public TableConfig config = new TableConfig();

	/**
	 * Reads the fields the server sends: 1 id, 2 name, 3 table, 4 state, 5 place (a SeatInfo),
	 * 6 the table's owner, 7 its settings (a TableConfig).
	 */
	public static GameParams read(byte[] bytes) throws ParseException {
		GameParams p = new GameParams();
		java.util.Vector places = new java.util.Vector();
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: p.id = r.readInt32(); break;
			case 2: p.name = r.readString(); break;
			case 3: p.table = r.readInt32(); break;
			case 4: p.state = new Integer(r.readInt32()); break;
			case 5: places.addElement(SeatInfo.read(r.readBytes())); break;
			case 6: p.owner = r.readString(); break;
			case 7: p.config = TableConfig.read(r.readBytes()); break;
			default: r.skipField(tag); break;
			}
		}
		p.ownerId = new Integer(p.id);
		p.slots = new SeatInfo[places.size()];
		places.copyInto(p.slots);
		return p;
	}
}
