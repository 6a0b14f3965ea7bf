/*
 * Holds the position, size, text and style of one screen part. layout sets x, y and width and
 * takes the height from preferredHeight, which counts the lines that lines wraps the text into.
 * paint fills the background, then the selection highlight when this is the selected component
 * passed down, then the localized text aligned by the align bits. collectStops is how screens find
 * focusable parts, and subclasses override it to add children or nothing. invalidate repaints
 * through ScreenRegistry instead of tracking dirty regions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A part of a screen: laid out at x, y with a width and height, drawn with MIDP Graphics, and
 * focusable or not. Text is localized when drawn.
 */
public class Component {

	public int x;
	public int y;
	public int width;
	public int height;
	public String text;
	protected Font font;
	protected int align = Graphics.LEFT | Graphics.VCENTER;
	protected int textColor = 0xFFFFFF;
	/**
	 * -1 means no background is filled.
	 */
	protected int backColor = -1;
	protected boolean visible = true;
	protected boolean focusable;
	protected boolean enabled = true;
	protected int padLeft;
	protected int padTop;
	protected int padRight;
	protected int padBottom;
	protected Object listener;
	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1;

	public Component() {
	}

	public Component(String text) {
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setListener(Object listener) {
		this.listener = listener;
	}

	public void setPadding(int all) {
		setPadding(all, all, all, all);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	public void setMargins(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public void setLayout(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	/** Makes the component ready for input. */
	public void activate() {
	}

	/** Marks the component for repainting. */
	public void invalidate() {
		ScreenRegistry.repaint();
	}

	protected Font font() {
		if (font == null) {
			font = ImageLoader.loadFont(1);
		}
		return font;
	}

	/** The height the component wants at a width. */
	public int preferredHeight(int w) {
		// Hidden components take no height.
		if (!visible) {
			return 0;
		}
		// Two lines at a line height of 16 with padding 2 and 2 give 36.
		return lines(text, w).size() * font().getLineHeight() + padTop + padBottom;
	}

	public void layout(int x, int y, int w) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = preferredHeight(w);
	}

	/** Adds the focus stops of the component: itself when focusable. */
	public void collectStops(Vector stops) {
		if (visible && focusable) {
			stops.addElement(this);
		}
	}

	public void paint(Graphics g, Component selected) {
		if (!visible) {
			return;
		}
		if (backColor != -1) {
			g.setColor(backColor);
			g.fillRect(x, y, width, height);
		}
		// The highlight is drawn over the background and before the text, so the text stays
		// visible.
		if (selected == this) {
			g.setColor(Styles.selectionStyle());
			g.fillRect(x, y, width, height);
		}
		drawText(g, text);
	}

	protected void drawText(Graphics g, String s) {
		if (s == null) {
			return;
		}
		Vector lines = lines(s, width);
		Font f = font();
		int lineHeight = f.getLineHeight();
		int ty = y + padTop;
		if ((align & Graphics.VCENTER) != 0) {
			// Vertical centering ignores padTop and centers the whole block of lines in the
			// height.
			ty = y + MathUtil.centerOffset(height, lines.size() * lineHeight);
		}
		// Disabled components draw their text in grey.
		g.setColor(enabled ? textColor : 0x808080);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int tx = x + padLeft;
			if ((align & Graphics.HCENTER) != 0) {
				// Horizontal centering ignores the side padding.
				tx = x + MathUtil.centerOffset(width, f.getStringWidth(line));
			} else if ((align & Graphics.RIGHT) != 0) {
				tx = x + width - padRight - f.getStringWidth(line);
			}
			f.drawText(g, tx, ty, 0, line);
			ty += lineHeight;
		}
	}

	/** The localized text broken into lines that fit the width. */
	protected Vector lines(String s, int w) {
		Vector lines = new Vector();
		if (s == null) {
			return lines;
		}
		// The text is localized before it is measured, so the widths match what is drawn.
		s = Localizer.get(s);
		Font f = font();
		// The room never drops below 1, even when the padding is wider than w.
		int room = Math.max(1, w - padLeft - padRight);
		int start = 0;
		// The <= keeps a final empty line: "" gives one empty line, and "a\n" gives "a" and "".
		while (start <= s.length()) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = s.length();
			}
			String line = s.substring(start, end);
			// Lines break only at spaces; a single word wider than the room stays on one line.
			while (f.getStringWidth(line) > room && line.indexOf(' ') > 0) {
				int cut = line.lastIndexOf(' ');
				// Walks back through earlier spaces until the part before the cut fits.
				while (cut > 0 && f.getStringWidth(line.substring(0, cut)) > room) {
					cut = line.lastIndexOf(' ', cut - 1);
				}
				// No space gives a part that fits, so the rest stays whole.
				if (cut <= 0) {
					break;
				}
				lines.addElement(line.substring(0, cut));
				// The space at the cut is dropped.
				line = line.substring(cut + 1);
			}
			lines.addElement(line);
			start = end + 1;
		}
		return lines;
	}

	/** Whether a point is inside. */
	public boolean contains(int px, int py) {
		// The right and bottom edges are outside.
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
