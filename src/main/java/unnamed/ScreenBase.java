package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A settings screen: its values are kept in the settings Storage. OK (7) keeps what is shown, back
 * (8) leaves the kept values as they were.
 */
public abstract class ScreenBase extends ActionWidget {

	private static final String VERSION = "1.0.0";

	protected abstract Hashtable toSettings();

	protected abstract void applySettings(Hashtable settings);

	protected abstract void onRestore(Hashtable values);

	protected abstract Object getValue(String key);

	public static Boolean toBooleanObject(boolean value) {
		return value ? Boolean.TRUE : Boolean.FALSE;
	}

	protected CheckBoxItem createCheckBox(String label, boolean checked) {
		CheckBoxItem box = new CheckBoxItem(label);
		box.setChecked(checked);
		return box;
	}

	protected void addCheckBox(FormContainer container, CheckBoxItem box) {
		container.add(box);
	}

	/** Shows the kept values; a value never kept shows its default from toSettings. */
	protected void loadValues() {
		Storage store = Storage.open(Alerts.SETTINGS, VERSION);
		Hashtable values = toSettings();
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			boolean def = ((Boolean) values.get(key)).booleanValue();
			values.put(key, toBooleanObject(store.getBoolean(key, def)));
		}
		applySettings(values);
	}

	public void onEvent(int eventKind, Component sender, Component arg) {
		if (eventKind == 7) {
			Storage store = Storage.open(Alerts.SETTINGS, VERSION);
			for (Enumeration e = toSettings().keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				store.putBoolean(key, ((Boolean) getValue(key)).booleanValue());
			}
			store.close();
			close(1);
		} else if (eventKind == 8) {
			loadValues();
			close(0);
		}
	}
}
