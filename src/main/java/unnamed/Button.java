/*
 * A focusable caption centered both ways with 4 px padding, drawn like any component and then
 * outlined in its text color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A focusable button with a caption. */
public final class Button extends Component {

	public Button(String caption) {
		super(caption);
		focusable = true;
		align = Graphics.HCENTER | Graphics.VCENTER;
		setPadding(4);
	}

	public void paint(Graphics g, Component selected) {
		super.paint(g, selected);
		g.setColor(textColor);
		g.drawRect(x, y, width - 1, height - 1);
	}
}
