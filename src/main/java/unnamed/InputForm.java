/*
 * Shows the text editor's current value in a one-line box. paint first copies that value into the
 * component's text, then draws it and outlines the bounds. The setters hand the title, constraints
 * and editability on to the editor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A text input: its title and the text being entered. */
public final class InputForm extends Component {

	public final TextEditor editor = new TextEditor();

	public InputForm(String value) {
		super(value);
		editor.setValue(value);
		setPadding(4);
	}

	public void setEditable(boolean editable) {
		editor.setEditable(editable);
	}

	public void setConstraints(int constraints) {
		editor.setConstraints(constraints);
	}

	public void setTitle(String title) {
		editor.setTitle(title);
	}

	public void startEditing() {
		editor.edit();
	}

	public void paint(Graphics g, Component selected) {
		text = editor.getValueText();
		super.paint(g, selected);
		g.setColor(textColor);
		g.drawRect(x, y, width - 1, height - 1);
	}

	public int preferredHeight(int w) {
		return font().getLineHeight() + padTop + padBottom;
	}
}
