/*
 * Loads every key of a named record store into a Hashtable when open runs, serves and replaces
 * values in memory through the typed getters and putters, and writes the whole table back as one
 * record only when close runs. The record holds the version string, the entry count, then each key
 * with its length-prefixed bytes. A version mismatch leaves the table empty, so the next close
 * overwrites the old record. Read and write failures are logged rather than thrown, and any
 * entries already read stay in memory.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named values kept on the phone: one RMS record store a name, whose one record holds every
 * key with its bytes. A store written by another version starts empty.
 */
public final class Storage {

	private final String storeName;
	private final String version;
	/**
	 * Keys are Strings and values are byte arrays; every typed accessor goes through this one
	 * table, so a key stored by putString and read by getBoolean sees its first byte.
	 */
	private final Hashtable values = new Hashtable();

	private Storage(String name, String version) {
		this.storeName = "st" + name;
		this.version = version;
	}

	public static Storage open(String name, String version) {
		Storage s = new Storage(name, version);
		try {
			RecordStore rs = RecordStore.openRecordStore(s.storeName, true);
			try {
				// Only record 1 is ever read; a store with no records yields an empty table.
				if (rs.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(rs.getRecord(1)));
					// A different version stops the read before any entry is taken, so the table
					// stays empty rather than half filled.
					if (in.readUTF().equals(version)) {
						for (int n = in.readInt(); n > 0; n--) {
							String key = in.readUTF();
							byte[] value = new byte[in.readInt()];
							in.readFully(value);
							s.values.put(key, value);
						}
					}
				}
			} finally {
				// The store is closed even when parsing throws; the catch blocks below then log,
				// and the Storage is still returned and usable.
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			GameApp.logError("Can't open storage " + name + ": " + e);
		} catch (IOException e) {
			GameApp.logError("Can't read storage " + name + ": " + e);
		}
		return s;
	}

	public String getString(String key, String def) {
		byte[] b = (byte[]) values.get(key);
		if (b == null) {
			return def;
		}
		try {
			// Bytes are decoded as UTF-8, the same encoding putString writes; if decoding throws,
			// def is returned instead.
			return new String(b, "UTF-8");
		} catch (IOException e) {
			return def;
		}
	}

	public byte[] getBytes(String key, byte[] def) {
		byte[] b = (byte[]) values.get(key);
		return b == null ? def : b;
	}

	public boolean getBoolean(String key, boolean def) {
		byte[] b = (byte[]) values.get(key);
		// An empty array counts as absent; otherwise any nonzero first byte means true, so {2}
		// reads as true and {0} as false.
		return b == null || b.length == 0 ? def : b[0] != 0;
	}

	public void putString(String key, String value) {
		try {
			values.put(key, value.getBytes("UTF-8"));
		} catch (IOException e) {
			GameApp.logError(e.toString());
		}
	}

	public void putBytes(String key, byte[] value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, new byte[] { (byte) (value ? 1 : 0) });
	}

	/** Writes the values back. */
	public void close() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(version);
			// The count goes before the entries and open reads exactly that many, so the loop
			// below must write every key in the table.
			out.writeInt(values.size());
			for (Enumeration e = values.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				byte[] value = (byte[]) values.get(key);
				out.writeUTF(key);
				out.writeInt(value.length);
				out.write(value);
			}
			byte[] record = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			try {
				// A fresh store gets record 1 through addRecord; after that setRecord replaces it,
				// keeping the single-record layout that open expects.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(record, 0, record.length);
				} else {
					rs.setRecord(1, record, 0, record.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			GameApp.logError("Can't write storage " + storeName + ": " + e);
		}
	}
}
