package unnamed;

/** A player in a GameInfo: place number, PlayerSave bytes, time left (null when untimed). */
public final class PlayerSnapshot {

	public int placeNumber;
	public byte[] saveData;
	public Long timeLeft;

	/** Fields: 1 place number, 2 save data, 3 time left in ms. */
	static PlayerSnapshot read(byte[] bytes) throws ParseException {
		PlayerSnapshot s = new PlayerSnapshot();
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: s.placeNumber = r.readInt32(); break;
			case 2: s.saveData = r.readBytes(); break;
			case 3: s.timeLeft = new Long(r.readInt32()); break;
			default: r.skipField(tag); break;
			}
		}
		return s;
	}
}
