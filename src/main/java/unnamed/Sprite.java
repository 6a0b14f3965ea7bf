package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with frames (across) in one or more states (down). A sprite whose frames differ in size
 * holds one image a frame of each state in images.
 */
public final class Sprite {

	public Image[] images;
	public int width;
	public int height;
	public int frameCount;
	private int stateCount;
	private Image strip;
	private int frame;
	private int state;

	/** A strip of equal frames. */
	Sprite(Image strip, int frames, int states) {
		this.strip = strip;
		this.frameCount = frames;
		this.stateCount = states;
		this.width = strip.getWidth() / frames;
		this.height = strip.getHeight() / states;
	}

	/** One image a frame, states one after another. */
	Sprite(Image[] images, int frames, int states) {
		this.images = images;
		this.frameCount = frames;
		this.stateCount = states;
		this.width = images[0].getWidth();
		this.height = images[0].getHeight();
	}

	public int getWidth() {
		return images != null ? getImage(frame).getWidth() : width;
	}

	public int getHeight() {
		return images != null ? getImage(frame).getHeight() : height;
	}

	/** The image of a frame in the current state. */
	public Image getImage(int index) {
		return images[state * frameCount + index];
	}

	public int getFrameHeight(int index) {
		return images != null ? getImage(index).getHeight() : height;
	}

	public void setFrame(int index) {
		frame = index % frameCount;
	}

	public void setState(int index) {
		state = index % stateCount;
	}

	public void draw(Graphics g, int x, int y) {
		paint(g, x, y);
	}

	public void paint(Graphics g, int x, int y) {
		if (images != null) {
			g.drawImage(getImage(frame), x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawRegion(strip, frame * width, state * height, width, height, 0, x, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
