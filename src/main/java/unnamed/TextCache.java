package unnamed;

/**
 * Where wrapped text would be kept. This client wraps text when it draws it, so no item is ever
 * cached and there is nothing to release.
 */
public final class TextCache {

	public static void release(String text, TextItem item) {
	}
}
