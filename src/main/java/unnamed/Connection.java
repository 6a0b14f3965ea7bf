package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server: a socket whose address a MIDlet property names. Each
 * message is its length (4 bytes) and then the message in the protobuf wire format. Requests
 * carry 1 type, 2 table id, 3 place, 4 payload and 5 text; events carry 1 type, 2 table id,
 * 3 place, 4 payload, 5 text, 6 a GameInfo, 7 a result row, 8 a game and 9 a player's name.
 */
public final class Connection implements Runnable {

	/** Request types. */
	public static final int LOGIN = 1;
	public static final int JOIN = 2;
	public static final int SITDOWN = 3;
	public static final int STANDUP = 4;
	public static final int MOVE = 5;
	public static final int LEAVE = 6;
	public static final int SPECTATE = 7;
	public static final int SITOUT = 8;
	public static final int INVITE = 9;
	public static final int GAMES = 10;
	public static final int PUT_VALUE = 11;
	public static final int TABLE_REQUEST = 12;
	public static final int PROTOCOL = 13;
	public static final int PLAYERS = 14;

	/** Event types besides GameApp's. */
	public static final int EVENT_GAMES_LIST = -7;
	public static final int EVENT_PLAYERS_LIST = -8;
	public static final int EVENT_PROTOCOL = 13;

	private static Connection current;

	private final StreamConnection socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private ProtocolHandler handler;
	private boolean open = true;

	private Connection(String url) throws IOException {
		socket = (StreamConnection) Connector.open(url);
		in = socket.openDataInputStream();
		out = socket.openDataOutputStream();
	}

	/** Connects and starts the thread that reads the server's events. */
	public static Connection open(String url) throws IOException {
		current = new Connection(url);
		new Thread(current).start();
		return current;
	}

	/** Ends the connection, and with it the thread that reads the server's events. */
	public static void close() {
		if (current != null) {
			current.open = false;
			try {
				current.socket.close();
			} catch (IOException e) {
				GameApp.logError("Can't close: " + e);
			}
		}
	}

	public static boolean isOpen() {
		return current != null && current.open;
	}

	/** Sends a request; null fields are left out. */
	public static void request(int type, Integer tableId, Integer place, byte[] payload, String text) {
		ProtoWriter w = ProtoWriter.create().writeInt32(1, type);
		if (tableId != null) {
			w.writeInt32(2, tableId.intValue());
		}
		if (place != null) {
			w.writeInt32(3, place.intValue());
		}
		if (payload != null) {
			w.writeBytes(4, payload);
		}
		if (text != null) {
			w.writeBytes(5, utf8(text));
		}
		if (current != null) {
			current.write(w.toByteArray());
		}
	}

	/** Sends a protocol message; the replies go to the handler's dispatch. */
	public final void send(ProtocolHandler handler, byte[] bytes) {
		this.handler = handler;
		request(PROTOCOL, null, null, bytes, null);
	}

	static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			return text.getBytes();
		}
	}

	private synchronized void write(byte[] message) {
		try {
			out.writeInt(message.length);
			out.write(message);
			out.flush();
		} catch (IOException e) {
			GameApp.logError("Can't send: " + e);
			open = false;
		}
	}

	public void run() {
		try {
			while (open) {
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				try {
					handle(message);
				} catch (ParseException e) {
					GameApp.logError("Bad message from the server: " + e);
				}
			}
		} catch (IOException e) {
			GameApp.logError("Connection closed: " + e);
		}
		open = false;
	}

	private void handle(byte[] message) throws ParseException {
		GameEvent event = new GameEvent();
		Vector rows = new Vector();
		Vector games = new Vector();
		Vector names = new Vector();
		ProtoReader r = ProtoReader.create(message);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: event.eventType = r.readInt32(); break;
			case 2: event.tableId = new Integer(r.readInt32()); break;
			case 3: event.placeNumber = new Integer(r.readInt32()); break;
			case 4: event.payload = r.readBytes(); break;
			case 5: event.text = r.readString(); break;
			case 6:
				event.gameState = new GameInfo();
				event.gameState.load(r.readBytes());
				break;
			case 7: rows.addElement(Player.read(r.readBytes())); break;
			case 8: games.addElement(GameParams.read(r.readBytes())); break;
			case 9: names.addElement(r.readString()); break;
			default: r.skipField(tag); break;
			}
		}
		event.cardList = new Player[rows.size()];
		rows.copyInto(event.cardList);
		event.players = new GameParams[games.size()];
		games.copyInto(event.players);
		if (event.players.length > 0) {
			event.player = event.players[0];
		}
		synchronized (LockProvider.getLock()) {
			switch (event.eventType) {
			case EVENT_GAMES_LIST:
				GameSession.showGames(event.players);
				break;
			case EVENT_PLAYERS_LIST:
				PlayerListItem.receive(names);
				break;
			case EVENT_PROTOCOL:
				if (handler != null) {
					handler.dispatch(event.payload);
				}
				break;
			case GameApp.EVENT_TABLE:
				if (GameSession.getCurrent() == null) {
					GameSession.open(event.player, event.gameState);
					break;
				}
				// fall through: the seats of the table changed
			default:
				if (GameSession.getCurrent() != null) {
					GameSession.getCurrent().postEvent(event);
				}
			}
		}
	}
}
