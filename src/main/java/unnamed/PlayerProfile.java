/*
 * Holds two strings decoded by mergeFrom from a tagged message, where field 1 fills title, field 2
 * fills value, other fields are skipped, and a repeated field overwrites the earlier one.
 */
package unnamed;

public final class PlayerProfile {

	public String title;

	public String value;

	public final void mergeFrom(byte[] bytes) throws ParseException {
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1:
				title = r.readString();
				break;
			case 2:
				value = r.readString();
				break;
			default:
				r.skipField(tag);
				break;
			}
		}
	}
}
