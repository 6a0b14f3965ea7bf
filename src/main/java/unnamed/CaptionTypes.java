package unnamed;

/** The kinds of caption items in a list. */
public final class CaptionTypes {

	public static final int MANUAL_INVITE = 3;
}
