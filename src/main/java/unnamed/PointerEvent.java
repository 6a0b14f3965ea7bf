package unnamed;

/** A pointer event on a screen. */
public final class PointerEvent extends ItemEvent {

	public PointerEvent(int x, int y) {
		super(x, y, 0, 0);
	}
}
