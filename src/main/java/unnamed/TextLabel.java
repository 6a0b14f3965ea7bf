package unnamed;

/** Text of several lines. */
public final class TextLabel extends Label {

	public TextLabel(String text) {
		super(text);
	}
}
