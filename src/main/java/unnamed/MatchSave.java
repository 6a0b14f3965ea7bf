package unnamed;

/**
 * A match of several games: its title, the wins that end it (target), both players' ids, the games
 * played, and each player's running totals.
 */
public final class MatchSave {

	public String title = "";
	public Integer target = new Integer(1);
	public Integer firstPlayerId = new Integer(1);
	public Integer secondPlayerId = new Integer(2);
	public Integer gamesCount = new Integer(0);
	public int[] firstScores = new int[0];
	public int[] secondScores = new int[0];

	/**
	 * Fields: 1 title, 2 target, 3 first id, 4 second id, 5 games count, 6 a first score, 7 a
	 * second score.
	 */
	public final void load(byte[] bytes) throws ParseException {
		java.util.Vector first = new java.util.Vector();
		java.util.Vector second = new java.util.Vector();
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: title = r.readString(); break;
			case 2: target = new Integer(r.readInt32()); break;
			case 3: firstPlayerId = new Integer(r.readInt32()); break;
			case 4: secondPlayerId = new Integer(r.readInt32()); break;
			case 5: gamesCount = new Integer(r.readInt32()); break;
			case 6: first.addElement(new Integer(r.readInt32())); break;
			case 7: second.addElement(new Integer(r.readInt32())); break;
			default: r.skipField(tag); break;
			}
		}
		firstScores = toArray(first);
		secondScores = toArray(second);
	}

	private static int[] toArray(java.util.Vector v) {
		int[] a = new int[v.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = ((Integer) v.elementAt(i)).intValue();
		}
		return a;
	}
}
