package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The client's art and fonts. Sprite n is /img/n.png, a strip of its frames across and states
 * down; the ships (39) are /img/39_state_frame.png, a frame for 1 to 4 decks, state 0 vertical and
 * 1 horizontal.
 */
public final class ImageLoader {

	/** Frames and states of the sprites 37 to 47. */
	private static final int[][] SHAPES = {
		{ 1, 2 }, // 37 speech bubble: below and above a name
		{ 1, 1 }, // 38 background
		{ 4, 2 }, // 39 ships
		{ 3, 1 }, // 40 cursor, marker, highlight
		{ 6, 1 }, // 41 shot animation
		{ 4, 1 }, // 42 burning deck
		{ 6, 1 }, // 43 miss animation
		{ 1, 1 }, // 44 field switch button
		{ 4, 1 }, // 45 ship preview, one frame a corner
		{ 2, 1 }, // 46 rotate handle: fits, does not fit
		{ 1, 1 }, // 47 turn sign
	};

	public static Sprite loadSprite(int id) {
		int[] shape = SHAPES[id - 37];
		try {
			if (id == 39) {
				Image[] images = new Image[shape[0] * shape[1]];
				for (int state = 0; state < shape[1]; state++) {
					for (int frame = 0; frame < shape[0]; frame++) {
						images[state * shape[0] + frame] = Image.createImage(
								"/img/39_" + state + "_" + frame + ".png");
					}
				}
				return new Sprite(images, shape[0], shape[1]);
			}
			return new Sprite(Image.createImage("/img/" + id + ".png"), shape[0], shape[1]);
		} catch (IOException e) {
			throw new RuntimeException("Missing sprite " + id + ": " + e);
		}
	}

	/** 0 small, 1 medium, 2 medium bold. */
	public static Font loadFont(int id) {
		int size = id == 0 ? javax.microedition.lcdui.Font.SIZE_SMALL
				: javax.microedition.lcdui.Font.SIZE_MEDIUM;
		int style = id == 2 ? javax.microedition.lcdui.Font.STYLE_BOLD
				: javax.microedition.lcdui.Font.STYLE_PLAIN;
		return new Font(javax.microedition.lcdui.Font.getFont(
				javax.microedition.lcdui.Font.FACE_SYSTEM, style, size));
	}
}
