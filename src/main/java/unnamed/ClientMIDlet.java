package unnamed;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

/**
 * The client's start: it connects to the server that the Server-URL property names, signs in with
 * the Player-Name property (a stand-in for signing in) and shows the games list.
 */
public final class ClientMIDlet extends MIDlet {

	private boolean started;

	protected void startApp() {
		if (started) {
			return;
		}
		started = true;
		UserAccount.setLogin(getAppProperty("Player-Name"));
		GameSession.start(this);
		try {
			Connection.open(getAppProperty("Server-URL"));
			Connection.request(Connection.LOGIN, null, null, null, UserAccount.getLogin());
			ChatSender.requestGames("");
		} catch (IOException e) {
			GameApp.logError("Can't connect: " + e);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Connection.close();
	}
}
