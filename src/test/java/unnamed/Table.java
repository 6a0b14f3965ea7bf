/*
 * Sets up the shared test world once per JVM. start runs the server in its own thread, writes a
 * descriptor naming the client class, player Alice and the server's port, boots the headless
 * emulator with record stores in memory, and waits until the games list is shown. await polls a
 * Condition under the client's lock; key, canvas and game reach into the running client. Opponent
 * is a second socket client that frames protocol messages by hand and records every frame it
 * receives.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import stubs.GameServer;

/**
 * The stand-in server on loopback, the client MIDlet under MicroEmulator's headless device
 * (once a JVM), and a second player that speaks the protocol from the test.
 */
final class Table {

	static GameServer server;

	static synchronized void start() throws Exception {
		// Every test class calls start; the null check keeps it to one server and one client per
		// JVM, and synchronized stops two callers from both getting past it.
		if (server != null) {
			return;
		}
		server = new GameServer(0, 0, 0);
		new Thread(new Runnable() {
			public void run() {
				server.serve();
			}
		}).start();
		// The emulator reads the descriptor's properties from a path, so they go to a temp file;
		// Server-URL points the client at this server's port.
		File jad = File.createTempFile("client", ".jad");
		jad.deleteOnExit();
		FileOutputStream out = new FileOutputStream(jad);
		out.write(("MIDlet-Name: Battleship\nMIDlet-Vendor: unnamed\nMIDlet-Version: 1.0\n"
				+ "MIDlet-1: Battleship, , unnamed.ClientMIDlet\nPlayer-Name: Alice\n"
				+ "Server-URL: socket://localhost:" + server.port() + "\n").getBytes("UTF-8"));
		out.close();
		// A 352 by 416 screen, record stores in memory, and classes from the system loader, so the
		// tests and the client use the same static state.
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "352", "416", "--rms",
				"memory", "--propertiesjad", jad.getPath(), "--appclassloader", "system",
				"unnamed.ClientMIDlet" });
		// start returns only after the client has registered screen 118, the games list by this
		// wait's label.
		await("the games list", new Condition() {
			boolean holds() {
				return ScreenRegistry.find(118) != null;
			}
		});
	}

	abstract static class Condition {
		abstract boolean holds();
	}

	static void await(String what, Condition c) throws InterruptedException {
		// 400 polls 25 ms apart give each wait about ten seconds before the AssertionError.
		for (int i = 0; i < 400; i++) {
			// The condition is checked under the client's lock, so it never sees the client
			// partway through an update; the sleep is outside the lock so the client can run.
			synchronized (LockProvider.getLock()) {
				if (c.holds()) {
					return;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static BaseCanvas canvas() {
		return (BaseCanvas) GameSession.currentDisplayable();
	}

	static BattleGameLogic game() {
		return (BattleGameLogic) GameSession.getCurrent();
	}

	/** A key as the phone sends it: a digit, a soft key, or the key of a game action. */
	static void key(int digitOrAction) {
		BaseCanvas c = canvas();
		// Digit codes (KEY_NUM0 and above) and negative codes such as soft keys pass as they are;
		// anything else is a game action and is mapped to the device's key code first.
		c.keyPressed(digitOrAction >= Canvas.KEY_NUM0 || digitOrAction < 0 ? digitOrAction : c.getKeyCode(digitOrAction));
	}

	/** The second player, speaking to the server from the test. */
	static final class Opponent implements Runnable {
		private final Socket socket;
		private final DataOutputStream out;
		final Vector events = new Vector();

		Opponent(String name) throws Exception {
			socket = new Socket("localhost", server.port());
			out = new DataOutputStream(socket.getOutputStream());
			new Thread(this).start();
			// Login is the first request, sent after the reader thread has started so no reply is
			// missed.
			request(Connection.LOGIN, 0, null, name);
		}

		void request(int type, int place, byte[] payload, String text) throws Exception {
			// Field 1 is the request type and field 2 is always 1; place, payload and text are
			// added only when given.
			ProtoWriter w = ProtoWriter.create().writeInt32(1, type).writeInt32(2, 1);
			if (place != 0) {
				w.writeInt32(3, place);
			}
			if (payload != null) {
				w.writeBytes(4, payload);
			}
			if (text != null) {
				w.writeBytes(5, text.getBytes("UTF-8"));
			}
			byte[] m = w.toByteArray();
			// Each message goes out as a four-byte length and then its bytes; locking on out keeps
			// the two writes of one message together.
			synchronized (out) {
				out.writeInt(m.length);
				out.write(m);
				out.flush();
			}
		}

		void move(int type, byte[] data) throws Exception {
			// A move is its own message, with field 1 the type and field 2 the data, carried as
			// the payload of a MOVE request.
			request(Connection.MOVE, 0, ProtoWriter.create().writeInt32(1, type).writeBytes(2, data).toByteArray(), null);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// Frames are read the same way they are written; the loop ends when the socket
					// closes or fails, which close brings about.
					byte[] m = new byte[in.readInt()];
					in.readFully(m);
					events.addElement(m);
				}
			} catch (Exception e) {
				// closed
			}
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
