/*
 * STAND-IN of the game server, for running and testing the client here; it is not the real
 * server. One table with two places, hosting the project's own rules engine (GameLogic) as the
 * server hosts it. Messages are framed as the client's Connection frames them: a 4-byte length,
 * then the message in the protobuf wire format.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.CardSet;
import unnamed.GameLogic;
import unnamed.GameMessage;
import unnamed.GameState;
import unnamed.Logger;
import unnamed.ProtoReader;
import unnamed.ProtoWriter;
import unnamed.RandomSource;
import unnamed.ShipBoard;

public final class GameServer {

	// request types (the client's Connection)
	static final int LOGIN = 1, JOIN = 2, SITDOWN = 3, STANDUP = 4, MOVE = 5, LEAVE = 6, INVITE = 9, GAMES = 10,
			TABLE_REQUEST = 12, PLAYERS = 14;
	// event types (the client's GameApp and Connection)
	static final int EV_TABLE = 1, EV_PARTY_START = 2, EV_MOVE = 3, EV_GAME_OVER = 4, EV_NEW_GAME = 5, EV_MESSAGE = 7,
			EV_SITDOWN = -1, EV_STANDUP = -2, EV_GAMES = -7, EV_PLAYERS = -8;
	static final int TABLE_ID = 1;
	/** The rating a login starts with, and what a game moves it by. */
	static final int RATING = 1600, RATING_STEP = 20;

	final int battleType;
	/** Wins that end a match; 0 plays single games. */
	public int matchTarget;
	/** The table's price type ("ordinary", "chips", "jagmoney", "rating") and each player's bid. */
	public String priceType = "ordinary";
	public int bid;
	/** The table's owner (the first to join it) and its currency mode; the table is convertible. */
	String owner;
	int convertMode;
	/** Each login's rating. */
	final Hashtable ratings = new Hashtable();
	/** The time a player has for a shot, in milliseconds; then the game is lost by timeout. */
	public long moveTimeout = 300000;
	long turnStarted;
	/** Each place's wins after each game of the match. */
	final Vector totals = new Vector();
	final Logger logger = new Logger();
	final Vector clients = new Vector();
	/** Each invitation received: the invited name and the table. */
	public final Vector invitations = new Vector();
	final String[] seats = { null, null };
	GameLogic logic;
	GameState state;
	int turn = -1;
	private final ServerSocket socket;

	public GameServer(int port, int battleType, int matchTarget) throws IOException {
		this.battleType = battleType;
		this.matchTarget = matchTarget;
		this.socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Accepts clients until the socket is closed; a watchdog ends games whose shot is late. */
	public void serve() {
		Thread watchdog = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					synchronized (GameServer.this) {
						if (state != null && turn >= 0
								&& System.currentTimeMillis() - turnStarted > moveTimeout) {
							gameOver(1 - turn, "timeout");
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		try {
			while (true) {
				Client c = new Client(socket.accept());
				synchronized (this) {
					clients.addElement(c);
				}
				new Thread(c).start();
			}
		} catch (IOException e) {
			logger.print("server stopped: " + e);
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	final class Client implements Runnable {
		final Socket s;
		final DataOutputStream out;
		String name = "";
		boolean atTable;

		Client(Socket s) throws IOException {
			this.s = s;
			this.out = new DataOutputStream(s.getOutputStream());
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] m = new byte[in.readInt()];
					in.readFully(m);
					synchronized (GameServer.this) {
						handle(this, m);
					}
				}
			} catch (IOException e) {
				synchronized (GameServer.this) {
					clients.removeElement(this);
				}
			}
		}

		synchronized void send(byte[] m) {
			try {
				out.writeInt(m.length);
				out.write(m);
				out.flush();
			} catch (IOException e) {
				logger.error("can't send to " + name);
			}
		}

		int place() {
			for (int i = 0; i < 2; i++) {
				if (name.equals(seats[i])) {
					return i + 1;
				}
			}
			return -1;
		}
	}

	void handle(Client c, byte[] m) throws IOException {
		int type = 0, table = 0, place = 0;
		byte[] payload = null;
		String text = "";
		ProtoReader r = ProtoReader.create(m);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1: type = r.readInt32(); break;
			case 2: table = r.readInt32(); break;
			case 3: place = r.readInt32(); break;
			case 4: payload = r.readBytes(); break;
			case 5: text = r.readString(); break;
			default: r.skipField(tag);
			}
		}
		switch (type) {
		case LOGIN:
			c.name = text;
			break;
		case GAMES:
			c.send(event(EV_GAMES).writeBytes(8, game(c)).toByteArray());
			break;
		case PLAYERS: {
			// the logins connected, other than the one who asks
			ProtoWriter w = event(EV_PLAYERS);
			for (int i = 0; i < clients.size(); i++) {
				String name = ((Client) clients.elementAt(i)).name;
				if (name.length() > 0 && !name.equals(c.name)) {
					w.writeBytes(9, utf8(name));
				}
			}
			c.send(w.toByteArray());
			break;
		}
		case TABLE_REQUEST:
			// 1: the owner changes the currency mode while no game runs
			if (place == 1 && c.name.equals(owner) && state == null && payload != null && payload.length > 0) {
				convertMode = payload[0];
				for (int i = 0; i < clients.size(); i++) {
					Client to = (Client) clients.elementAt(i);
					if (to.atTable) {
						to.send(event(EV_TABLE).writeBytes(8, game(to)).toByteArray());
					}
				}
			} else {
				logger.print("table request " + place + " is not served by the stand-in");
			}
			break;
		case INVITE:
			invitations.addElement(text + " " + table);
			logger.print(c.name + " invites " + text + " to table " + table);
			break;
		case JOIN: {
			c.atTable = true;
			if (owner == null) {
				owner = c.name;
			}
			ProtoWriter w = event(EV_TABLE).writeBytes(8, game(c));
			if (state != null && c.place() > 0) {
				w.writeBytes(6, gameInfo(c.place() - 1, true));
			}
			c.send(w.toByteArray());
			break;
		}
		case SITDOWN:
			if (place >= 1 && place <= 2 && seats[place - 1] == null && c.place() == -1) {
				seats[place - 1] = c.name;
				toTable(event(EV_SITDOWN).writeInt32(3, place).writeBytes(5, utf8(c.name)).toByteArray());
				if (seats[0] != null && seats[1] != null) {
					startParty();
				}
			}
			break;
		case STANDUP:
			if (state == null && c.place() > 0) {
				standUp(c.place());
			}
			break;
		case LEAVE:
			if (state != null && c.place() > 0) {
				gameOver(2 - c.place(), "giveup");
			} else if (c.place() > 0) {
				standUp(c.place());
			}
			c.atTable = false;
			break;
		case MOVE:
			if (state != null && c.place() > 0) {
				move(c.place(), payload);
			}
			break;
		default:
			logger.print("request " + type + " is not served by the stand-in");
		}
	}

	void standUp(int place) {
		seats[place - 1] = null;
		toTable(event(EV_STANDUP).writeInt32(3, place).toByteArray());
	}

	void startParty() {
		logic = new GameLogic(logger, new RandomSource());
		state = (GameState) GameLogic.prepareState(logic.createState(new byte[] { (byte) battleType }));
		turn = -1;
		for (int i = 0; i < clients.size(); i++) {
			Client c = (Client) clients.elementAt(i);
			if (c.atTable) {
				c.send(event(EV_PARTY_START).writeBytes(6, gameInfo(c.place() - 1, false)).toByteArray());
			}
		}
	}

	/** The board of a place's player. */
	ShipBoard board(int index) {
		return index == 0 ? state.getPlayerField() : state.getEnemyField();
	}

	void move(int place, byte[] payload) throws IOException {
		GameMessage m = new GameMessage();
		ProtoReader r = ProtoReader.create(payload);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			if ((tag >>> 3) == 1) {
				m.type = r.readEnum();
			} else if ((tag >>> 3) == 2) {
				m.data = r.readBytes();
			} else {
				r.skipField(tag);
			}
		}
		int index = place - 1;
		CardSet player = new CardSet(place, seats[index]);
		switch (m.type) {
		case 1: {
			if (m.data == null || !logic.validateShips(m.data, battleType)) {
				send(place, event(EV_MESSAGE).writeBytes(5, utf8("_errinvcoll")).toByteArray());
				return;
			}
			GameMessage first = (GameMessage) logic.processMove(state, player, m);
			if (first != null) {
				turn = first.data[0];
				turnStarted = System.currentTimeMillis();
				toTable(moveEvent(place, 2, first.data));
			}
			break;
		}
		case 3: {
			if (index != turn) {
				return;
			}
			state.setState(index == 0 ? 23 : 3);
			GameMessage answer = (GameMessage) logic.processMove(state, player, m);
			if (answer == null) {
				return;
			}
			for (int i = 0; i < clients.size(); i++) {
				Client c = (Client) clients.elementAt(i);
				if (c.atTable) {
					c.send(c.place() == 2 - index ? moveEvent(place, 3, m.data) : moveEvent(place, 4, answer.data));
				}
			}
			turnStarted = System.currentTimeMillis();
			if (answer.response == 0) {
				turn = 1 - index;
			} else if (answer.response == 2 && board(1 - index).sinkShip()) {
				gameOver(index, "ordinary");
			}
			break;
		}
		case 5:
			gameOver(1 - index, "giveup");
			break;
		default:
			break;
		}
	}

	/**
	 * Shows each player the other's field and sends the result rows. A match not yet won goes on
	 * to its next game; otherwise the places are freed (after a match, with its table).
	 */
	void gameOver(int winner, String reason) {
		for (int i = 0; i < 2; i++) {
			send(i + 1, moveEvent(2 - i, 6, board(1 - i).toBytes()));
		}
		int[] last = totals.isEmpty() ? new int[2] : (int[]) totals.lastElement();
		int[] now = { last[0], last[1] };
		now[winner]++;
		if (matchTarget > 0) {
			totals.addElement(now);
		}
		if (priceType.equals("rating")) {
			ratings.put(seats[winner], new Integer(rating(seats[winner]) + RATING_STEP));
			ratings.put(seats[1 - winner], new Integer(rating(seats[1 - winner]) - RATING_STEP));
		}
		toTable(results(EV_GAME_OVER, winner, reason));
		state = null;
		logic = null;
		if (matchTarget > 0 && now[winner] < matchTarget) {
			startParty();
			return;
		}
		if (matchTarget > 0) {
			toTable(results(EV_NEW_GAME, winner, reason));
			totals.removeAllElements();
		}
		standUp(1);
		standUp(2);
	}

	int rating(String login) {
		Integer r = (Integer) ratings.get(login);
		return r == null ? RATING : r.intValue();
	}

	/**
	 * The result rows, with each player's wins after each game of a match; on a rating table the
	 * rating and its change, on a chips or money table the winnings: the pot of both bids, no rake.
	 */
	byte[] results(int type, int winner, String reason) {
		ProtoWriter w = event(type);
		for (int i = 0; i < 2; i++) {
			ProtoWriter row = ProtoWriter.create().writeBytes(1, utf8(seats[i]))
					.writeBytes(2, utf8(i == winner ? "win" : "loose")).writeBytes(3, utf8(reason));
			for (int j = 0; j < totals.size(); j++) {
				int[] t = (int[]) totals.elementAt(j);
				row.writeInt32(4, t[i]);
			}
			if (priceType.equals("rating")) {
				row.writeInt32(5, rating(seats[i])).writeInt32(6, i == winner ? RATING_STEP : -RATING_STEP);
			} else if (priceType.equals("chips") || priceType.equals("jagmoney")) {
				row.writeInt32(7, i == winner ? 2 * bid : 0).writeInt32(8, 0);
			}
			w.writeBytes(7, row.toByteArray());
		}
		return w.toByteArray();
	}

	/** The match so far: title, target, the places' ids, games played, each one's wins. */
	byte[] match() {
		ProtoWriter m = ProtoWriter.create().writeBytes(1, utf8("Battleship")).writeInt32(2, matchTarget)
				.writeInt32(3, 1).writeInt32(4, 2).writeInt32(5, totals.size());
		for (int j = 0; j < totals.size(); j++) {
			int[] t = (int[]) totals.elementAt(j);
			m.writeInt32(6, t[0]);
		}
		for (int j = 0; j < totals.size(); j++) {
			int[] t = (int[]) totals.elementAt(j);
			m.writeInt32(7, t[1]);
		}
		return m.toByteArray();
	}

	/** The GameInfo a place's player starts or resumes with; -1 for one who watches. */
	byte[] gameInfo(int index, boolean resume) {
		byte[] empty = new byte[400];
		ProtoWriter s = ProtoWriter.create();
		int st = 21, data = 10;
		if (resume && state.readyCount >= 2) {
			st = turn == index ? 23 : 3;
			data = turn == index ? 12 : 0;
		}
		s.writeInt32(1, st).writeInt32(2, data).writeInt32(3, battleType);
		s.writeBytes(4, index >= 0 ? own(board(index)) : empty);
		s.writeInt32(7, index >= 0 ? board(index).shipsLeft : 10);
		s.writeBytes(8, index >= 0 && resume ? seen(board(1 - index)) : empty);
		s.writeInt32(11, index >= 0 ? board(1 - index).shipsLeft : 10);
		ProtoWriter info = ProtoWriter.create().writeBytes(1, s.toByteArray());
		if (matchTarget > 0) {
			info.writeBytes(2, match());
		}
		for (int i = 0; i < 2; i++) {
			// while the ships are placed both players may act; then the one whose turn it is
			boolean moves = turn == -1 || turn == i;
			byte[] save = ProtoWriter.create().writeInt32(1, moves ? 1 : 0).writeInt32(2, i).toByteArray();
			info.writeBytes(3, ProtoWriter.create().writeInt32(1, i + 1).writeBytes(2, save)
					.writeInt32(3, 300000).toByteArray());
		}
		return info.toByteArray();
	}

	/** A player's own field: its ships shown (the hidden bit, set when the layout came in, cleared). */
	static byte[] own(ShipBoard board) {
		ShipBoard copy = new ShipBoard(1, null, null);
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				copy.cells[y][x] = board.cells[y][x] & ~1;
			}
		}
		return copy.toBytes();
	}

	/** An enemy field as its shooter knows it: the shot cells only. */
	static byte[] seen(ShipBoard board) {
		ShipBoard copy = new ShipBoard(1, null, null);
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				copy.cells[y][x] = board.isHit(x, y) == 1 ? board.cells[y][x] : 0;
			}
		}
		return copy.toBytes();
	}

	/** The table as a client sees it: open (1) unless a game it does not play in runs (2). */
	byte[] game(Client c) {
		ProtoWriter g = ProtoWriter.create().writeInt32(1, TABLE_ID).writeBytes(2, utf8("Battleship"))
				.writeInt32(3, TABLE_ID).writeInt32(4, state == null || c.place() > 0 ? 1 : 2);
		if (owner != null) {
			g.writeBytes(6, utf8(owner));
		}
		g.writeBytes(7, ProtoWriter.create().writeBytes(1, utf8(priceType)).writeInt32(2, bid).writeInt32(3, 1)
				.writeInt32(4, convertMode).toByteArray());
		for (int i = 0; i < 2; i++) {
			ProtoWriter p = ProtoWriter.create().writeInt32(1, i + 1);
			if (seats[i] != null) {
				p.writeBytes(2, utf8(seats[i]));
			}
			g.writeBytes(5, p.toByteArray());
		}
		return g.toByteArray();
	}

	static ProtoWriter event(int type) {
		return ProtoWriter.create().writeInt32(1, type).writeInt32(2, TABLE_ID);
	}

	static byte[] moveEvent(int place, int type, byte[] data) {
		byte[] move = ProtoWriter.create().writeInt32(1, type).writeBytes(2, data).toByteArray();
		return event(EV_MOVE).writeInt32(3, place).writeBytes(4, move).toByteArray();
	}

	void send(int place, byte[] m) {
		for (int i = 0; i < clients.size(); i++) {
			Client c = (Client) clients.elementAt(i);
			if (c.place() == place) {
				c.send(m);
			}
		}
	}

	void toTable(byte[] m) {
		for (int i = 0; i < clients.size(); i++) {
			Client c = (Client) clients.elementAt(i);
			if (c.atTable) {
				c.send(m);
			}
		}
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Arguments: the port (default 5100), the battle type (0 ships apart, 1 may touch), the wins
	 * that end a match (0, the default, plays single games), the table's price type (default
	 * "ordinary") and its bid (default 0).
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5100;
		int type = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		int match = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		GameServer server = new GameServer(port, type, match);
		server.priceType = args.length > 3 ? args[3] : "ordinary";
		server.bid = args.length > 4 ? Integer.parseInt(args[4]) : 0;
		System.out.println("Game server stand-in on port " + server.port());
		server.serve();
	}
}
