package unnamed;

import javax.microedition.lcdui.Graphics;

/** A text font on the phone's system fonts. */
public final class Font {

	private final javax.microedition.lcdui.Font font;

	public Font(javax.microedition.lcdui.Font font) {
		this.font = font;
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int getLineHeight() {
		return font.getHeight();
	}

	public int getStringWidth(String text) {
		return font.stringWidth(text);
	}

	/**
	 * Draws text from its top-left corner; the lines of a multi-line text stack. The callers hand
	 * in text already localized, the width they measured.
	 */
	public void drawText(Graphics g, int x, int y, int anchor, String s) {
		g.setFont(font);
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = s.length();
			}
			g.drawString(s.substring(start, end), x, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
			start = end + 1;
		}
	}
}
