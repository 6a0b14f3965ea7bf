package unnamed;

/** Tells the player of shots on its field by vibrating the phone. */
public final class Hub {

	public void onHit(GameApp game) {
		GameSession.vibrate(300);
	}

	public void onMiss(GameApp game) {
		GameSession.vibrate(100);
	}
}
