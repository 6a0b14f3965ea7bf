package unnamed;

/**
 * Told of every state change of a GameState.
 */
public interface GameListener {

	void onStateChanged(int oldState, int newState);
}
