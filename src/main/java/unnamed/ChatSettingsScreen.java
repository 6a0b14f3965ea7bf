/*
 * Builds an in-chat settings form with two check boxes: show statuses, which starts unchecked, and
 * notify on private messages, which starts checked. toSettings gives a table of default values,
 * applySettings copies a table's values into the boxes, and getValue reads the current state of a
 * box by its key.
 */
package unnamed;

import java.util.Hashtable;

/** In-chat settings */
public final class ChatSettingsScreen extends ScreenBase
{
    private CheckBoxItem showStatusesOption;
    private CheckBoxItem notifyPrivateOption;

    public ChatSettingsScreen()
    {
        FormContainer settingsContainer = ScreenManager.createContainer();
        showStatusesOption = createCheckBox ("_imshowstatuses", false);
        addCheckBox (settingsContainer, showStatusesOption);
        notifyPrivateOption = createCheckBox ("_imnotifyprivatemsgs", true);
        addCheckBox (settingsContainer, notifyPrivateOption);
        setContent (settingsContainer, "_chatstgscaption", 360, -21, true);
        loadValues();
        initLayout();
    }

    /* ScreenBase implementation ***********************************************/

    protected final Hashtable toSettings() {
        // Returns the fixed defaults, matching the initial states given to the check boxes in the
        // constructor, not what the boxes currently show.
        Hashtable result = new Hashtable();
        result.put (LabelProvider.IM_SHOW_STATUSES, Boolean.FALSE);
        result.put (LabelProvider.IM_NOTIFY_PRIVATE, Boolean.TRUE);
        return result;
    }

    protected final void applySettings (Hashtable settings) {
        // Both keys must map to Boolean values, because a missing key gives null and unboxing it
        // throws NullPointerException.
        showStatusesOption.setChecked (((Boolean)settings.get (LabelProvider.IM_SHOW_STATUSES)).booleanValue());
        notifyPrivateOption.setChecked (((Boolean)settings.get (LabelProvider.IM_NOTIFY_PRIVATE)).booleanValue());
    }

    protected final void onRestore (Hashtable values) {
    }

    protected final Object getValue (String key) {
        // Keys other than the two settings keys give null.
        if (key.equals (LabelProvider.IM_SHOW_STATUSES)) return ScreenBase.toBooleanObject (showStatusesOption.isChecked());
        if (key.equals (LabelProvider.IM_NOTIFY_PRIVATE)) return ScreenBase.toBooleanObject (notifyPrivateOption.isChecked());
        return null;
    }
}
