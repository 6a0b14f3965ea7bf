/*
 * Builds a message in memory through a CodedOutputStream writing to a ByteArrayOutputStream. The
 * write methods return this so calls chain, and toByteArray must come last, because it flushes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.google.protobuf.CodedOutputStream;

/**
 * Writes a message in the protobuf wire format.
 */
public final class ProtoWriter {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final CodedOutputStream out = CodedOutputStream.newInstance(bytes);

	public static ProtoWriter create() {
		return new ProtoWriter();
	}

	public ProtoWriter writeInt32(int field, int value) {
		try {
			// IOException is rethrown unchecked so chained writes need no throws clause.
			out.writeInt32(field, value);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return this;
	}

	public ProtoWriter writeBytes(int field, byte[] value) {
		try {
			out.writeByteArray(field, value);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return this;
	}

	public byte[] toByteArray() {
		try {
			// CodedOutputStream buffers internally; without the flush the returned array would
			// miss the latest fields.
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return bytes.toByteArray();
	}
}
