package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * The screens by id. A screen is registered when its content is set (or by show) and drawn over
 * the canvas while it is shown; the last shown gets the keys.
 */
public final class ScreenRegistry {

	private static final Hashtable screens = new Hashtable();
	private static final Vector shown = new Vector();

	/** Makes the items of menus. */
	public static final class Factory {

		public Component createItem(String text, Object icon, int id, boolean enabled) {
			Label item = new Label(text);
			item.setId(id);
			item.setFocusable(true);
			item.setEnabled(enabled);
			return item;
		}

		public Component createSimpleItem(String text, Object icon, int id) {
			return createItem(text, icon, id, true);
		}
	}

	private static final Factory factory = new Factory();

	public static Factory getFactory() {
		return factory;
	}

	static void register(ActionWidget screen) {
		if (screen.getId() != -1) {
			screens.put(new Integer(screen.getId()), screen);
		}
	}

	/** Registers a screen to be shown over the canvas (or over the screen the content is in). */
	public static void show(ActionWidget screen, Object over) {
		register(screen);
		if (over instanceof BaseCanvas) {
			screen.host = (BaseCanvas) over;
		}
	}

	/** The registered screen of an id, made when it is one the table offers. */
	public static ActionWidget getScreen(int id) {
		ActionWidget screen = find(id);
		if (screen == null && id == 800 && GameSession.getCurrent() != null) {
			screen = new GamePropsScreen(352, 392, (BattleGameLogic) GameSession.getCurrent());
		}
		return screen;
	}

	public static ActionWidget find(int id) {
		return (ActionWidget) screens.get(new Integer(id));
	}

	/** Shows the registered screen of an id on top. */
	public static void showById(int id, boolean modal, int transition, boolean animate) {
		showScreen(find(id), modal, transition, animate);
	}

	public static void showScreen(ActionWidget screen, boolean modal, int transition, boolean animate) {
		if (screen == null) {
			return;
		}
		register(screen);
		if (screen.host == null) {
			Displayable d = GameSession.currentDisplayable();
			screen.host = d instanceof BaseCanvas ? (BaseCanvas) d : null;
		}
		shown.removeElement(screen);
		shown.addElement(screen);
		repaint();
	}

	public static void setScreenListener(ActionWidget screen, Object listener) {
		screen.setListener(listener);
	}

	/** A message under a title, closed by either soft key. */
	public static void showInfo(String title, String text, Object listener) {
		ActionWidget info = new ActionWidget(300, 200, title) {
			public void onEvent(int eventKind, Component sender, Component arg) {
				close(0);
			}
		};
		FormContainer box = new FormContainer();
		box.add(new TextLabel(text));
		info.setContent(box, title, -1, -11, true);
		showScreen(info, true, 16, false);
	}

	public static void close(int id, boolean animate) {
		ActionWidget screen = top(id);
		if (screen != null) {
			screen.close(0);
		}
	}

	private static ActionWidget top(int id) {
		for (int i = shown.size() - 1; i >= 0; i--) {
			ActionWidget s = (ActionWidget) shown.elementAt(i);
			if (s.getId() == id) {
				return s;
			}
		}
		return null;
	}

	static void remove(ActionWidget screen) {
		shown.removeElement(screen);
		if (screens.get(new Integer(screen.getId())) == screen) {
			screens.remove(new Integer(screen.getId()));
		}
		repaint();
		GameSession.closed(screen);
	}

	static void closeAll() {
		shown.removeAllElements();
		screens.clear();
	}

	/** The screen that gets the keys, or null. */
	static ActionWidget top() {
		return shown.isEmpty() ? null : (ActionWidget) shown.lastElement();
	}

	static void repaint() {
		Displayable d = GameSession.currentDisplayable();
		if (d instanceof BaseCanvas) {
			((BaseCanvas) d).refreshScreen();
		}
	}
}
