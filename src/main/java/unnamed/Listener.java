package unnamed;

/** Told of what the invitation protocol brings. */
public interface Listener {

	void onInvitation(String name, int id, boolean inviting);

	void onGameStarted(int gameId, String opponentName, byte[] initialState, String opponentId,
			PlayerProfile[] profiles);

	void onResult();
}
