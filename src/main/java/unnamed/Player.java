package unnamed;

/**
 * One row of a game's result: the player's nickname, the result ("win" or "loose"), the reason
 * ("ordinary", "giveup", "timeout"), the match scores, the rating and its change, the winnings
 * and the rake.
 */
public final class Player {

	public String nickname = "";
	public String result = "";
	public String reason = "ordinary";
	public int[] scores = new int[0];
	public int rating;
	public int ratingChange;
	public int win;
	public int rake;

	/** Fields: 1 nickname, 2 result, 3 reason, 4 a score, 5 rating, 6 rating change, 7 win, 8 rake. */
	public static Player read(byte[] bytes) throws ParseException {
		Player p = new Player();
		java.util.Vector scores = new java.util.Vector();
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: p.nickname = r.readString(); break;
			case 2: p.result = r.readString(); break;
			case 3: p.reason = r.readString(); break;
			case 4: scores.addElement(new Integer(r.readInt32())); break;
			case 5: p.rating = r.readInt32(); break;
			case 6: p.ratingChange = r.readInt32(); break;
			case 7: p.win = r.readInt32(); break;
			case 8: p.rake = r.readInt32(); break;
			default: r.skipField(tag); break;
			}
		}
		p.scores = new int[scores.size()];
		for (int i = 0; i < p.scores.length; i++) {
			p.scores[i] = ((Integer) scores.elementAt(i)).intValue();
		}
		return p;
	}
}
