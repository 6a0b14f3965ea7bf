package unnamed;

public final class StringUtil {

	/** Equal texts, or both null. */
	public static boolean areEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
