/*
 * Unit checks, run without the emulator, of profile parsing, duration and clock formatting,
 * localized argument filling, integer square root and version comparison.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProtocolAndUtilsTest {

	@Test
	public void profileReadsItsFieldsAndSkipsUnknownOnes() throws Exception {
		// Field 7 is unknown to the profile and sits between the two known fields, so mergeFrom
		// must skip it and still read field 2.
		byte[] bytes = ProtoWriter.create().writeBytes(1, "Rating".getBytes("UTF-8"))
				.writeInt32(7, 42).writeBytes(2, "1500".getBytes("UTF-8")).toByteArray();
		PlayerProfile profile = new PlayerProfile();
		profile.mergeFrom(bytes);
		assertEquals("Rating", profile.title);
		assertEquals("1500", profile.value);
	}

	@Test(expected = ParseException.class)
	public void truncatedProfileIsRefused() throws Exception {
		byte[] bytes = ProtoWriter.create().writeBytes(1, "Rating".getBytes("UTF-8")).toByteArray();
		// Dropping the last two bytes leaves the string field shorter than its declared length,
		// which mergeFrom must refuse.
		byte[] cut = new byte[bytes.length - 2];
		System.arraycopy(bytes, 0, cut, 0, cut.length);
		new PlayerProfile().mergeFrom(cut);
	}

	@Test
	public void durationsAndClockTimes() {
		assertEquals("1h2m3s", Utils.formatDuration(3723000));
		assertEquals("1h", Utils.formatDuration(3600000));
		// A duration under one whole second formats as nothing at all.
		assertEquals("", Utils.formatDuration(999));
		assertEquals("01:02:03", Utils.formatTime(3723000, new StringBuffer()));
		// Without hours the clock form has only two fields: 65000 ms gives 01:05.
		assertEquals("01:05", Utils.formatTime(65000, new StringBuffer()));
	}

	@Test
	public void argumentsAreLocalizedAndFilledIn() {
		assertEquals("You can't join the game Alpha: it is not open",
				Utils.formatArgs("_cantjoindeffgame", new String[] { "Alpha" }));
		// A null argument fills its placeholder with nothing, so both surrounding spaces remain.
		assertEquals("x  y", Utils.formatArgs("x %1% y", new String[] { null }));
		assertEquals("Battleship!\nunknown_key", Localizer.get("_bs!\nunknown_key"));
	}

	@Test
	public void squareRootAndVersions() {
		// Results are whole numbers not above the true root: 10 gives 3 and 24 gives 4.
		assertEquals(3, Utils.sqrt(10));
		assertEquals(4, Utils.sqrt(24));
		assertEquals(0, Utils.sqrt(0));
		// compareVersions gives 1 when the second is newer and -1 when the first is, comparing
		// parts as numbers (10 beats 9), with a missing part equal to 0.
		assertEquals(1, Utils.compareVersions("1.2", "1.2.1"));
		assertEquals(-1, Utils.compareVersions("2.10.3", "2.9"));
		assertEquals(0, Utils.compareVersions("1.2.0", "1.2"));
	}
}
