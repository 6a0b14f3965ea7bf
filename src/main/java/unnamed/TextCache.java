package unnamed;

import java.util.Hashtable;

/** Text items whose wrapped lines are kept, by text. */
public final class TextCache {

	private static final Hashtable items = new Hashtable();

	public static void release(String text, TextItem item) {
		if (text != null && items.get(text) == item) {
			items.remove(text);
		}
	}
}
