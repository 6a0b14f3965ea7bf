package unnamed;

/** A value moving from one number to another over a time, for the cursor's slide. */
public final class Slide {

	private int from;
	private int to;
	private int duration;
	private int elapsed;

	/** kind is the easing; every kind moves evenly here. */
	public void start(int kind, int from, int to, int duration) {
		this.from = from;
		this.to = to;
		this.duration = duration;
		this.elapsed = 0;
	}

	public void update(int ms) {
		elapsed = Math.min(duration, elapsed + ms);
	}

	public int getValue() {
		return duration == 0 ? to : from + (to - from) * elapsed / duration;
	}

	public boolean isDone() {
		return elapsed >= duration;
	}
}
