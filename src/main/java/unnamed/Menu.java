package unnamed;

/** A list of items to choose from. */
public final class Menu extends FormContainer {

	public void addItem(Component item) {
		add(item);
	}
}
