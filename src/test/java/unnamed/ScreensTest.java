/*
 * Runs against the shared emulated client that Table.start launches once, checking that chat
 * settings persist across screen instances, that the name entry stores a name only when one is
 * given, and that ProtocolHandler.dispatch routes each field of one framed message to the matching
 * Listener callback, in order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens around the table and the invitation protocol. */
public class ScreensTest {

	@BeforeClass
	public static void startClient() throws Exception {
		Table.start();
	}

	@Test
	public void chatSettingsAreKept() {
		ChatSettingsScreen screen = new ChatSettingsScreen();
		assertEquals(Boolean.FALSE, screen.getValue(LabelProvider.IM_SHOW_STATUSES));
		assertEquals(Boolean.TRUE, screen.getValue(LabelProvider.IM_NOTIFY_PRIVATE));
		CheckBoxItem showStatuses = (CheckBoxItem) ((FormContainer) screen.getContent()).itemAt(0);
		screen.select(showStatuses);
		// Event 7 with the box as its source is what commits the change: a new screen built
		// afterwards reads TRUE.
		screen.onEvent(7, showStatuses, showStatuses);
		assertEquals(Boolean.TRUE, new ChatSettingsScreen().getValue(LabelProvider.IM_SHOW_STATUSES));

		// back leaves the kept value as it was
		ChatSettingsScreen again = new ChatSettingsScreen();
		again.select(((FormContainer) again.getContent()).itemAt(0));
		again.onEvent(8, null, null);
		assertEquals(Boolean.TRUE, new ChatSettingsScreen().getValue(LabelProvider.IM_SHOW_STATUSES));
	}

	@Test
	public void nameEntryKeepsANonEmptyName() {
		TextField field = new TextField("");
		new NameEntryScreen(8, 7, "_etername", field).onEvent(7, null, null);
		// With the field empty, event 7 leaves the stored name as it was.
		assertEquals("", Storage.open(Alerts.SETTINGS, "1.0.0").getString("name", ""));
		field.input.setValue("Carol");
		new NameEntryScreen(8, 7, "_etername", field).onEvent(7, null, null);
		// The name is read back through a fresh Storage.open, so the screen must have written it
		// through close for the value to reach the record store.
		assertEquals("Carol", Storage.open(Alerts.SETTINGS, "1.0.0").getString("name", ""));
	}

	static final class Heard implements Listener {
		/**
		 * Calls are recorded as text in arrival order, so the asserts check both the arguments and
		 * the order.
		 */
		final Vector calls = new Vector();

		public void onInvitation(String name, int id, boolean inviting) {
			calls.addElement("invitation " + name + " " + id + " " + inviting);
		}

		public void onGameStarted(int gameId, String opponentName, byte[] initialState,
				String opponentId, PlayerProfile[] profiles) {
			calls.addElement("started " + gameId + " " + opponentName + " " + opponentId + " "
					+ profiles.length + " " + profiles[0].title + "=" + profiles[0].value);
		}

		public void onResult() {
			calls.addElement("result");
		}
	}

	static byte[] text(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	@Test
	public void protocolHandsEachMessageToTheListener() throws Exception {
		Heard heard = new Heard();
		ProtocolHandler handler = new ProtocolHandler(null, heard);
		// Invitation fields: 1 name, 2 id, 3 a flag that reaches the listener as true when it is
		// 1.
		byte[] invitation = ProtoWriter.create().writeBytes(1, text("Bob")).writeInt32(2, 7)
				.writeInt32(3, 1).toByteArray();
		byte[] profile = ProtoWriter.create().writeBytes(1, text("Rating")).writeBytes(2, text("1500"))
				.toByteArray();
		// Game-start fields: 1 game id, 2 opponent name, 3 initial state, 4 opponent id, 5 a
		// nested profile; the listener prints the profile count and the first profile.
		byte[] game = ProtoWriter.create().writeInt32(1, 3).writeBytes(2, text("Bob"))
				.writeBytes(3, new byte[] { 1 }).writeBytes(4, text("b7")).writeBytes(5, profile)
				.toByteArray();
		byte[] result = ProtoWriter.create().writeInt32(1, 1).toByteArray();
		// Fields 2, 4 and 5 of the outer message carry the invitation, the game start and the
		// result; field 9 raises no call, and the three calls come in field order.
		handler.dispatch(ProtoWriter.create().writeBytes(2, invitation).writeBytes(4, game)
				.writeInt32(9, 5).writeBytes(5, result).toByteArray());
		assertEquals("invitation Bob 7 true", heard.calls.elementAt(0));
		assertEquals("started 3 Bob b7 1 Rating=1500", heard.calls.elementAt(1));
		assertEquals("result", heard.calls.elementAt(2));

		try {
			// An empty invitation body is refused with ParseException, and no listener call is
			// made.
			handler.dispatch(ProtoWriter.create().writeBytes(2, new byte[0]).toByteArray());
			fail("an empty invitation was taken");
		} catch (ParseException e) {
			assertEquals(3, heard.calls.size());
		}
	}
}
