package unnamed;

/** A place at a table and the player on it (player null when the place is free). */
public final class SeatInfo {

	public Integer placeNumber;
	public GameParams player;

	/** Fields: 1 place number, 2 the player's name (absent when free). */
	static SeatInfo read(byte[] bytes) throws ParseException {
		SeatInfo s = new SeatInfo();
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			if ((tag >>> 3) == 1) {
				s.placeNumber = new Integer(r.readInt32());
			} else if ((tag >>> 3) == 2) {
				s.player = new GameParams();
				s.player.name = r.readString();
			} else {
				r.skipField(tag);
			}
		}
		return s;
	}
}
