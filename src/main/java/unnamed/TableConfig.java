package unnamed;

/**
 * A table's settings: its price type ("ordinary", "rating", "chips", "jagmoney", "command"), the
 * bid, the match limit, the limit value and maximum, and the currency mode.
 */
public final class TableConfig {

	public String type = "ordinary";
	public int bid;
	public Integer limit;
	public Integer limitValue;
	public Integer maxValue;
	public boolean convertible;
	public int convertMode;

	/** Fields: 1 price type, 2 bid, 3 convertible (1), 4 currency mode. */
	static TableConfig read(byte[] bytes) throws ParseException {
		TableConfig c = new TableConfig();
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: c.type = r.readString(); break;
			case 2: c.bid = r.readInt32(); break;
			case 3: c.convertible = r.readInt32() == 1; break;
			case 4: c.convertMode = r.readInt32(); break;
			default: r.skipField(tag); break;
			}
		}
		return c;
	}
}
