/*
 * Builds the lookup table lazily on the first get call whose text holds an underscore, then
 * rewrites the text in one left-to-right pass. The table is filled once under the class lock and
 * never reloaded, so an edited strings file or a failed read lasts for the rest of the run.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The client's strings. Text reaches get with _key words inside ("\n_gameover!\n" + name); each
 * such word is replaced by its line in the strings file /strings.txt (key=value, UTF-8), and a
 * word the file lacks stays as it is.
 */
public final class Localizer {

	private static Hashtable strings;

	public static String get(String text) {
		// Text with no underscore skips the table entirely, so the file is never read for plain
		// text.
		if (text == null || text.indexOf('_') < 0) {
			return text;
		}
		Hashtable table = table();
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = i + 1;
			if (c == '_') {
				// Only ASCII letters and digits extend a word. For "a_b1 c" the scan copies 'a',
				// takes "_b1" as a word (end runs from 2 to 4), then copies ' ' and 'c' one by
				// one.
				while (end < text.length() && isWordChar(text.charAt(end))) {
					end++;
				}
			}
			String word = text.substring(i, end);
			// A lone '_' followed by a non-word character has length 1 and is never looked up, so
			// it is copied as is.
			String value = end - i > 1 ? (String) table.get(word) : null;
			out.append(value != null ? value : word);
			i = end;
		}
		return out.toString();
	}

	private static boolean isWordChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9');
	}

	private static synchronized Hashtable table() {
		if (strings == null) {
			// The table is assigned before reading, so an IOException leaves it empty for good
			// rather than retrying.
			strings = new Hashtable();
			try {
				InputStream in = Localizer.class.getResourceAsStream("/strings.txt");
				if (in != null) {
					String all = readUtf8(in);
					int start = 0;
					while (start < all.length()) {
						int end = all.indexOf('\n', start);
						if (end < 0) {
							end = all.length();
						}
						String line = all.substring(start, end).trim();
						int eq = line.indexOf('=');
						// The key needs at least one character before '=', and lines starting with
						// '#' are skipped. The trim also removes a trailing '\r' from CRLF files.
						if (eq > 0 && !line.startsWith("#")) {
							strings.put(line.substring(0, eq).trim(),
									unescape(line.substring(eq + 1).trim()));
						}
						start = end + 1;
					}
				}
			} catch (IOException e) {
				// the keys stay as they are
				System.err.println("Can't read strings: " + e.toString());
			}
		}
		return strings;
	}

	private static String unescape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only the two-character sequence backslash-n becomes a newline; any other backslash
			// is kept literally.
			if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
				sb.append('\n');
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String readUtf8(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
