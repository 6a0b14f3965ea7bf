/*
 * Runs the client's frame loop on its own thread while the canvas is shown and routes input in a
 * fixed order: the top ScreenRegistry screen first, then a pending message, then the right soft
 * key (actions panel), then the soft menu, and only then the subclass hooks, which inputLocked can
 * block. The loop, paint and every input handler hold LockProvider's lock, so updates, drawing and
 * handlers never run at the same time. paint draws the game through drawGameState2 and then the
 * menu bar, status line, message box and top screen, in that order, so a screen covers everything
 * else. Subclasses override updateGame, drawGameState2, onAction and the on* input hooks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas of the client. Its loop calls updateGame(delta) and repaints what was
 * marked dirty through drawGameState2; keys come to onKeyPressed as game actions (UP 1, LEFT 2,
 * RIGHT 5, DOWN 6, FIRE 8) or digit codes (48..57), the pointer as ItemEvents. Over the game it
 * draws the soft menu (its items chosen by their keys, coming back through onAction(1, item)),
 * messages and the screens that are shown.
 */
public class BaseCanvas extends Canvas implements Runnable {

	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	/**
	 * The sleep between frames, so the loop runs at most about 25 frames a second.
	 */
	private static final int FRAME_MS = 40;

	/**
	 * One font shared by all canvases, loaded on first use.
	 */
	protected static Font baseFont;
	/**
	 * Blocks only the subclass hooks; screens, messages and the soft menu still take input.
	 */
	public boolean inputLocked;

	/**
	 * Guards against starting a second loop thread when showNotify comes again.
	 */
	private boolean running;
	private Object[] menuItems;
	private int[] menuCommands;
	private int[] menuKeys;
	private String messageTitle;
	String messageText;
	/**
	 * An absolute time in milliseconds, compared with the clock each frame.
	 */
	private long messageUntil;
	String status;
	private long statusUntil;

	public BaseCanvas() {
		setFullScreenMode(true);
	}

	protected void showNotify() {
		if (!running) {
			running = true;
			// hideNotify clears the flag, so the thread ends after its current frame.
			new Thread(this).start();
		}
	}

	protected void hideNotify() {
		running = false;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			synchronized (LockProvider.getLock()) {
				// The delta is the time since the previous frame, about 0 on the first call.
				updateGame((int) (now - last));
				// Repaints only when a message or status has just run out; each is cleared on its
				// own time.
				if ((messageText != null && now > messageUntil) || (status != null && now > statusUntil)) {
					if (now > messageUntil) {
						messageText = null;
					}
					if (now > statusUntil) {
						status = null;
					}
					repaint();
				}
			}
			last = now;
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				// An interrupt ends the loop.
				running = false;
			}
		}
	}

	protected void updateGame(int delta) {
	}

	public void drawGameState2(Graphics g) {
		g.setColor(0x103958);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	protected void paint(Graphics g) {
		synchronized (LockProvider.getLock()) {
			drawGameState2(g);
			paintOverlays(g);
		}
	}

	private void paintOverlays(Graphics g) {
		Font f = font();
		// The clip is reset so the overlays cover the whole screen, whatever clip the game drawing
		// or a partial repaint left.
		g.setClip(0, 0, getWidth(), getHeight());
		if (menuItems != null) {
			g.setColor(0);
			g.fillRect(0, 392, 352, 24);
			g.setColor(0xFFFFFF);
			int x = 4;
			for (int i = 0; i < menuItems.length; i++) {
				String label = Localizer.get((String) menuItems[i]);
				f.drawText(g, x, 394, 0, label);
				// Labels run left to right with 16 px gaps; pointerPressed measures the same
				// widths to hit-test them.
				x += f.getStringWidth(label) + 16;
			}
		}
		if (status != null) {
			g.setColor(0x000000);
			// The status strip sits just above the 392 px bar.
			g.fillRect(0, 370, 352, f.getLineHeight() + 4);
			g.setColor(0xFFFF00);
			f.drawText(g, 4, 372, 0, status);
		}
		if (messageText != null) {
			// The box is a new label built on each paint, from the title and text on two lines.
			Component box = new TextLabel(messageTitle + "\n" + messageText);
			box.setAlign(Graphics.HCENTER | Graphics.VCENTER);
			// 26 px margins leave a 300 px box centered in the 352 px width.
			box.layout(26, 0, 300);
			box.height += 12;
			// With 12 px added, the box is centered in the 392 px area: a height of 88 gives y =
			// 152.
			box.y = MathUtil.centerOffset(392, box.height);
			box.backColor = 0x000000;
			box.paint(g, null);
			g.setColor(0xFFFFFF);
			g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
		}
		ActionWidget top = ScreenRegistry.top();
		if (top != null) {
			top.paint(g, null);
		}
	}

	private Font font() {
		if (baseFont == null) {
			baseFont = ImageLoader.loadFont(1);
		}
		return baseFont;
	}

	public final void addDirtyArea(int x, int y, int w, int h) {
		// Dirty areas map straight onto MIDP's partial repaint.
		repaint(x, y, w, h);
	}

	public final void repaintArea(Rect r) {
		addDirtyArea(r.x, r.y, r.width, r.height);
	}

	public final void refreshScreen() {
		repaint();
	}

	public final void clearDirtyPlaceholder() {
		repaint();
	}

	public final boolean isVisible() {
		return isShown();
	}

	public final boolean hitTest(Rect r, ItemEvent event) {
		return r != null && r.contains(event.x, event.y);
	}

	/** A choice of the soft menu (1) or a screen's finish (2). */
	public void onAction(int action, Component source) {
	}

	public boolean onKeyPressed(int keyCode) {
		return false;
	}

	public boolean handleKeyRepeated(int keyCode) {
		return false;
	}

	public boolean onPointerPressed(ItemEvent event) {
		return false;
	}

	public boolean onPointerDragged(ItemEvent event) {
		return false;
	}

	public boolean onPointerReleased(ItemEvent event) {
		return false;
	}

	/** A soft menu item: its key and its text. */
	public static Object menuItem(String key, String text) {
		// The item is a String "key text"; paintOverlays casts it back and localizes it.
		return key + " " + text;
	}

	public static Object makeLabel(String key, String text) {
		return menuItem(key, text);
	}

	/** The soft menu: items chosen by their keys give their commands. */
	public final void showMenu(Object[] items, int[] commands, int[] keys, boolean modal) {
		// items, commands and keys are parallel arrays, matched by index.
		menuItems = items;
		menuCommands = commands;
		menuKeys = keys;
		repaint();
	}

	public final void showConfirm(Object[] items, int[] commands, int[] keys, boolean modal) {
		showMenu(items, commands, keys, modal);
	}

	public final void showEmptyMenu() {
		// Empty arrays draw an empty bar and leave nothing to choose.
		showMenu(new Object[0], new int[0], new int[0], false);
	}

	public final void clearMenu() {
		// Only the items are cleared; chooseMenu checks them before using the command array.
		menuItems = null;
		repaint();
	}

	public final void closeMenu() {
		clearMenu();
	}

	private boolean chooseMenu(int index) {
		// The index is checked against the command array, so a key beyond it chooses nothing.
		if (menuItems == null || index < 0 || index >= menuCommands.length) {
			return false;
		}
		// A throwaway component carries the chosen command as its id.
		Component item = new Component();
		item.setId(menuCommands[index]);
		onAction(1, item);
		return true;
	}

	/** A message over the game for a time in milliseconds. */
	public final void showMessage(String title, String text, int kind, int ms) {
		messageTitle = Localizer.get(title);
		messageText = Localizer.get(text);
		messageUntil = System.currentTimeMillis() + ms;
		repaint();
	}

	public final void showStatus(String text) {
		status = Localizer.get(text);
		// A status shows for 4 seconds.
		statusUntil = System.currentTimeMillis() + 4000;
		repaint();
	}

	public final void showMessageBox(String text, String title, String[] buttons, int[] commands) {
		// The text shows as a timed message for 5 seconds.
		showMessage(title, text, -1, 5000);
	}

	public final void showError(String text) {
		showMessage("_err", text, -1, 5000);
	}

	/** Panel 0: the table's actions menu. */
	public final void showPanel(int panel) {
		// Only panel 0 exists, and only while a game is open.
		if (panel != 0 || GameSession.getCurrent() == null) {
			return;
		}
		final GameActionsMenu actions = new GameActionsMenu();
		final Vector commands = new Vector();
		Menu menu = new Menu();
		for (int i = 0; i < actions.getItemCount(); i++) {
			Vector group = actions.buildMenu(i, this);
			for (int j = 0; j < group.size(); j++) {
				Command cmd = (Command) group.elementAt(j);
				Component item = cmd.item != null ? (Component) cmd.item : new Label(cmd.name);
				item.setFocusable(true);
				// Each item's id is its command's index in the vector, which is how onEvent finds
				// the command again.
				item.setId(commands.size());
				commands.addElement(cmd);
				menu.addItem(item);
			}
		}
		ActionWidget panelScreen = new ActionWidget("_bs") {
			/** Every item, the sit-out check box too, is a command; the set flips its box. */
			void select(Component stop) {
				onEvent(7, stop, stop);
			}

			public void onEvent(int eventKind, Component sender, Component arg) {
				if (eventKind == 8) {
					close(0);
				} else if (sender != null && eventKind == 7) {
					Command cmd = (Command) commands.elementAt(sender.getId());
					// The screen closes before the command is dispatched.
					if (cmd.closesMenu) {
						close(0);
					}
					int code = MenuDispatcher.getInstance().dispatch(cmd, actions);
					// A nonzero result becomes the screen's command and reaches the canvas like a
					// finish, as onAction(2).
					if (code != 0) {
						command = code;
						BaseCanvas.this.onAction(2, this);
					}
				}
			}
		};
		// softKey -11 is not -21, so the left key reads "_select".
		panelScreen.setContent(menu, "_bs", 4095, -11, true);
		ScreenRegistry.show(panelScreen, this);
		ScreenRegistry.showById(4095, false, 16, true);
	}

	/** Restarts the local player's turn timer. */
	public final void restartTimer() {
		GameApp game = GameSession.getCurrent();
		if (game != null && game.getSeat(game.mySeat) != null) {
			game.getSeat(game.mySeat).startTurnTimer(game.partyTime);
		}
	}

	private static int code(Canvas c, int keyCode) {
		// Digit keys pass through as their codes 48..57; others become game actions.
		return keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ? keyCode : action(c, keyCode);
	}

	private static int action(Canvas c, int keyCode) {
		try {
			return c.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		synchronized (LockProvider.getLock()) {
			ActionWidget top = ScreenRegistry.top();
			if (top != null) {
				// A shown screen takes every key, with both the raw code and its game action.
				top.onKeyEvent(new ItemEvent(0, 0, keyCode, action(this, keyCode)));
				return;
			}
			if (messageText != null) {
				// Any key dismisses a message and does nothing else.
				messageText = null;
				repaint();
				return;
			}
			if (keyCode == SOFT_RIGHT) {
				showPanel(0);
				return;
			}
			for (int i = 0; menuItems != null && i < menuKeys.length; i++) {
				// The left soft key always chooses the first item; other keys must match an item's
				// key.
				if ((menuKeys[i] == keyCode || (keyCode == SOFT_LEFT && i == 0)) && chooseMenu(i)) {
					return;
				}
			}
			// The left soft key never reaches onKeyPressed, even when no menu item took it.
			if (!inputLocked && keyCode != SOFT_LEFT) {
				onKeyPressed(code(this, keyCode));
			}
		}
	}

	protected void keyRepeated(int keyCode) {
		synchronized (LockProvider.getLock()) {
			// Codes above -6 leave out both soft keys, and repeats are ignored while a screen is
			// shown.
			if (ScreenRegistry.top() == null && !inputLocked && keyCode > SOFT_LEFT) {
				handleKeyRepeated(code(this, keyCode));
			}
		}
	}

	protected void pointerPressed(int x, int y) {
		synchronized (LockProvider.getLock()) {
			ActionWidget top = ScreenRegistry.top();
			if (top != null) {
				top.onInput(new PointerEvent(x, y));
				return;
			}
			if (y >= 392 && menuItems != null) {
				Font f = font();
				int left = 4;
				for (int i = 0; i < menuItems.length; i++) {
					// Each label's right edge plus its gap: a first label 40 px wide takes taps
					// with x below 60.
					left += f.getStringWidth(Localizer.get((String) menuItems[i])) + 16;
					if (x < left) {
						chooseMenu(i);
						return;
					}
				}
			}
			// A tap on the bar past the last label falls through to onPointerPressed.
			if (!inputLocked) {
				onPointerPressed(new ItemEvent(x, y, 0, 0));
			}
		}
	}

	protected void pointerDragged(int x, int y) {
		synchronized (LockProvider.getLock()) {
			// Drags and releases reach the game only when no screen is shown.
			if (ScreenRegistry.top() == null && !inputLocked) {
				onPointerDragged(new ItemEvent(x, y, 0, 0));
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		synchronized (LockProvider.getLock()) {
			if (ScreenRegistry.top() == null && !inputLocked) {
				onPointerReleased(new ItemEvent(x, y, 0, 0));
			}
		}
	}
}
