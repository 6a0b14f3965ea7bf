/*
 * Wraps each outgoing payload under its type in a new message and hands the bytes to the
 * connection. dispatch decodes an incoming message field by field and turns field 2 into an
 * onInvitation call, field 4 into onGameStarted with its player profiles, and field 5 into
 * onResult. Unknown fields are skipped, and several such fields in one buffer fire their callbacks
 * in arrival order.
 */
package unnamed;

import java.util.Vector;

/*****************************************
 * The pure protocol handler
 *  
 *****************************************/

public final class ProtocolHandler {

	private Listener listener;
	
	private Connection connection;

	public ProtocolHandler(Connection connection, Listener listener) {
		this.listener = listener;
		this.connection = connection;
	}

	public final void send(int type, byte[] bytes) {
		ProtoWriter w = ProtoWriter.create();
		w.writeBytes(type, bytes);
		connection.send(this, w.toByteArray());
	}

	/**
	 * Reads tags until readTag yields 0; tag >>> 3 drops the three wire-type bits and leaves the
	 * field number, so tag 18 gives field 2, an invitation.
	 */
	public final void dispatch(byte[] bytes) throws ParseException {
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 2: {
				byte[] invitationBytes = r.readBytes();
				ProtoReader inner = ProtoReader.create(invitationBytes);
				// Absent fields reach the listener as null, 0 or false, and a repeated field
				// overwrites the earlier value.
				String name = null;
				int id = 0;
				boolean inviting = false;
				boolean hasId = false;
				boolean hasName = false;
				boolean hasInviting = false;
				for (int innerTag = inner.readTag(); innerTag != 0; innerTag = inner.readTag()) {
					switch (innerTag >>> 3) {
					case 1:
						name = inner.readString();
						hasName = true;
						break;
					case 2:
						id = inner.readUInt32();
						hasId = true;
						break;
					case 3:
						inviting = inner.readBool();
						hasInviting = true;
						break;
					default:
						inner.skipField(innerTag);
						break;
					}
				}
				// at least one field has to be present
				if ((hasInviting || hasId || hasName)) {
					this.listener.onInvitation(name, id, inviting);
				} else {
					throw ParseException.create();
				}
				break;
			}
			case 4: {
				byte[] gameBytes = r.readBytes();
				ProtoReader inner = ProtoReader.create(gameBytes);
				// No field is required here, so missing ones arrive as 0 or null; each field 5
				// adds one profile in arrival order, and with none the listener gets a zero-length
				// array.
				int gameId = 0;
				String opponentName = null;
				byte[] initialState = null;
				String opponentId = null;
				Vector profiles = new Vector();
				for (int innerTag = inner.readTag(); innerTag != 0; innerTag = inner
						.readTag()) {
					switch (innerTag >>> 3) {
					case 1:
						gameId = inner.readInt32();
						break;
					case 2:
						opponentName = inner.readString();
						break;
					case 3:
						initialState = inner.readBytes();
						break;
					case 4:
						opponentId = inner.readString();
						break;
					case 5:
						PlayerProfile profile = new PlayerProfile();
						profile.mergeFrom(inner.readBytes());
						profiles.addElement(profile);
						break;
					default:
						inner.skipField(innerTag);
						break;
					}
				}
				PlayerProfile[] profileArray = new PlayerProfile[profiles
						.size()];
				for (int i = 0; i < profiles.size(); i++) {
					profileArray[i] = (PlayerProfile) profiles
							.elementAt(i);
				}
				this.listener.onGameStarted(gameId, opponentName,
						initialState, opponentId, profileArray);
				break;
			}
			case 5:
				handleResult(r.readBytes());
				break;
			default:
				r.skipField(tag);
				break;
			}
		}
	}

	/**
	 * Field 1 is read only to move the reader past it; onResult fires once after the inner message
	 * ends, even if it is empty.
	 */
	private void handleResult(byte[] bytes) throws ParseException {
		ProtoReader r = ProtoReader.create(bytes);
		for (int tag = r.readTag(); tag != 0; tag = r.readTag()) {
			switch (tag >>> 3) {
			case 1:
				new Boolean(r.readBool());
				break;
			default:
				r.skipField(tag);
				break;
			}
		}
		this.listener.onResult();
	}
}
