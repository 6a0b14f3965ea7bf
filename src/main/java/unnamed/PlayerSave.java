package unnamed;

/** A player's part of a saved game: whether it has the move, and its index in the GameState. */
public final class PlayerSave {

	public boolean moveTurn;
	public Integer placeId = new Integer(0);

	/** Fields: 1 move turn, 2 index. */
	public final void load(byte[] bytes) throws ParseException {
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: moveTurn = r.readBool(); break;
			case 2: placeId = new Integer(r.readInt32()); break;
			default: r.skipField(tag); break;
			}
		}
	}
}
