package unnamed;

import javax.microedition.lcdui.Graphics;

/** A label with a box that is checked or not; selecting it flips it. */
public class CheckBoxItem extends Component {

	private boolean checked;

	public CheckBoxItem(String label) {
		super(label);
		focusable = true;
		setPadding(20, 2, 2, 2);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void paint(Graphics g, Component selected) {
		super.paint(g, selected);
		int size = 12;
		int by = y + MathUtil.centerOffset(height, size);
		g.setColor(textColor);
		g.drawRect(x + 3, by, size, size);
		if (isChecked()) {
			g.fillRect(x + 6, by + 3, size - 5, size - 5);
		}
	}
}
