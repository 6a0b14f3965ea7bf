/*
 * Wraps a protobuf CodedInputStream over one byte array. Callers loop on readTag until it returns
 * 0, switch on tag >>> 3 to pick the matching read method, and pass unknown tags to skipField.
 * Every IOException from the stream is turned into a ParseException, so parsers declare just that
 * one type.
 */
package unnamed;

import java.io.IOException;

import com.google.protobuf.CodedInputStream;

/**
 * Reads a message in the protobuf wire format, field by field.
 */
public final class ProtoReader {

	private final CodedInputStream in;

	private ProtoReader(byte[] bytes) {
		in = CodedInputStream.newInstance(bytes);
	}

	public static ProtoReader create(byte[] bytes) {
		return new ProtoReader(bytes);
	}

	/**
	 * Returns 0 at the end of the message.
	 */
	public int readTag() throws ParseException {
		try {
			return in.readTag();
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	public String readString() throws ParseException {
		try {
			return in.readString();
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	public byte[] readBytes() throws ParseException {
		try {
			return in.readByteArray();
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	public int readInt32() throws ParseException {
		try {
			return in.readInt32();
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	public int readUInt32() throws ParseException {
		try {
			return in.readUInt32();
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	public int readEnum() throws ParseException {
		try {
			return in.readEnum();
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	public boolean readBool() throws ParseException {
		try {
			return in.readBool();
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	public void skipField(int tag) throws ParseException {
		try {
			// CodedInputStream.skipField returns false on an end-group tag, and this reader treats
			// that as malformed instead of ending the message quietly.
			if (!in.skipField(tag)) {
				throw ParseException.create();
			}
		} catch (IOException e) {
			throw wrap(e);
		}
	}

	private static ParseException wrap(IOException e) {
		// ParseException is itself an IOException; returning it unchanged keeps its message
		// instead of wrapping it twice.
		if (e instanceof ParseException) {
			return (ParseException) e;
		}
		return new ParseException(e.getMessage());
	}
}
