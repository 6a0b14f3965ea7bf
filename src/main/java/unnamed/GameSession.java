package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** The way to the current table session, and the phone's display that the client shows on. */
public final class GameSession {

	private static GameApp current;
	private static MIDlet midlet;
	private static Display display;
	private static BaseCanvas lobby;
	private static FriendGamesScreen gamesScreen;

	public static GameApp getCurrent() {
		return current;
	}

	/** Starts showing on the MIDlet's display; screens outside a table open over the lobby. */
	static void start(MIDlet client) {
		midlet = client;
		display = Display.getDisplay(client);
		lobby = new BaseCanvas();
		display.setCurrent(lobby);
	}

	/** Asks the server to join the game's table; its answer opens the session. */
	public static void join(GameParams game) {
		Connection.request(Connection.JOIN, new Integer(game.id), null, null, null);
	}

	/** Opens the table the server answered with: a game in progress resumes from its GameInfo. */
	static void open(GameParams game, GameInfo running) {
		BattleGameLogic logic = new BattleGameLogic(game.typeCode.code, game, running);
		ShipBoardCanvas canvas = new ShipBoardCanvas(logic);
		ScreenRegistry.closeAll();
		current = logic;
		canvas.start(logic);
		show(canvas);
	}

	/** Back to the games list. */
	static void leave(GameApp game) {
		if (current == game) {
			current = null;
			ScreenRegistry.closeAll();
			show(lobby);
			ChatSender.requestGames("");
		}
	}

	/** Shows the server's games list, or refreshes the one shown. */
	static void showGames(GameParams[] games) {
		if (current != null) {
			return;
		}
		if (gamesScreen != null && ScreenRegistry.find(118) == gamesScreen) {
			gamesScreen.refresh(games);
		} else {
			gamesScreen = new FriendGamesScreen(games, "");
			ScreenRegistry.show(gamesScreen, lobby);
			ScreenRegistry.showById(118, false, 16, true);
		}
		lobby.refreshScreen();
	}

	/** The games list is the client's root screen: closing it ends the client. */
	static void closed(ActionWidget screen) {
		if (screen == gamesScreen) {
			((ClientMIDlet) midlet).destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	static Displayable currentDisplayable() {
		return display == null ? null : display.getCurrent();
	}

	static void show(Displayable screen) {
		if (display != null) {
			display.setCurrent(screen);
		}
	}

	static void vibrate(int ms) {
		if (display != null) {
			display.vibrate(ms);
		}
	}

	static boolean hasPointerEvents() {
		return lobby != null && lobby.hasPointerEvents();
	}
}
