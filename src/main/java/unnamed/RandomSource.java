package unnamed;

import java.util.Random;

/**
 * Random numbers for the rules engine.
 */
public class RandomSource {

	private final Random random = new Random();

	/**
	 * Returns 0..max, both ends included: nextInt(1) gives 0 or 1.
	 */
	public int nextInt(int max) {
		return random.nextInt(max + 1);
	}

	/**
	 * Returns 0 or 1.
	 */
	public int nextBit() {
		return nextInt(1);
	}
}
