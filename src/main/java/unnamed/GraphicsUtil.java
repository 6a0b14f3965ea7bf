package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Clip helpers: whether a rectangle is inside the clip, and saving and restoring the clip. */
public final class GraphicsUtil {

	private static final Vector clips = new Vector();

	public static boolean intersects(Graphics g, Rect r) {
		return r.intersects(new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()));
	}

	public static boolean isVisible(Graphics g, Rect r) {
		return intersects(g, r);
	}

	public static void saveClip(Graphics g) {
		clips.addElement(new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()));
	}

	public static void restoreClip(Graphics g) {
		Rect r = (Rect) clips.lastElement();
		clips.removeElementAt(clips.size() - 1);
		g.setClip(r.x, r.y, r.width, r.height);
	}
}
