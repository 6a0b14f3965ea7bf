/*
 * A text component that cuts its text to maxLength characters before the inherited line wrapping,
 * and carries a cached flag that only setCached changes.
 */
package unnamed;

/** Text of at most a number of characters. */
public final class TextItem extends Component {

	public boolean cached;
	private final int maxLength;

	public TextItem(String text, int maxLength) {
		super(text);
		this.maxLength = maxLength;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	protected java.util.Vector lines(String s, int w) {
		// With maxLength 5, "Battleship" is wrapped as "Battl"; null or shorter text passes
		// through unchanged.
		return super.lines(s != null && s.length() > maxLength ? s.substring(0, maxLength) : s, w);
	}
}
