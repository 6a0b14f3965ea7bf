package unnamed;

import java.util.Vector;

/**
 * A game's state as the server starts or a slot saves it: the GameState bytes, the match, and a
 * snapshot of each player.
 */
public final class GameInfo {

	public byte[] stateBytes;
	public byte[] matchBytes;
	public PlayerSnapshot[] playerSnapshots = new PlayerSnapshot[0];

	/** Fields: 1 state bytes, 2 match bytes, 3 a player snapshot. */
	public final void load(byte[] bytes) throws ParseException {
		Vector snapshots = new Vector();
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: stateBytes = r.readBytes(); break;
			case 2: matchBytes = r.readBytes(); break;
			case 3: snapshots.addElement(PlayerSnapshot.read(r.readBytes())); break;
			default: r.skipField(tag); break;
			}
		}
		playerSnapshots = new PlayerSnapshot[snapshots.size()];
		snapshots.copyInto(playerSnapshots);
	}
}
