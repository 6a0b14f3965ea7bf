package unnamed;

/** A key or pointer event handed to the canvas and the screens. */
public class ItemEvent {

	public int x;
	public int y;
	public int keyCode;
	public int gameAction;

	public ItemEvent(int x, int y, int keyCode, int gameAction) {
		this.x = x;
		this.y = y;
		this.keyCode = keyCode;
		this.gameAction = gameAction;
	}
}
