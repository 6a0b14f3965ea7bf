/*
 * Asks for a name for one save slot. Confirming takes the typed text, or the default name if the
 * field is empty, closes this dialog and saves the game state of the parent screen's owner into
 * the slot. If the save fails it shows an error, and it then closes the slots screen either way.
 * Cancelling closes only this dialog.
 */
package unnamed;

final class SaveNameScreen extends ActionWidget
{
    private final String name;
    private final InputForm nameField;
    private final int slot;
    private final SaveSlotsScreen slotsScreen;
    private final SaveSlotsScreen parentScreen;

    SaveNameScreen (SaveSlotsScreen _parentScreen, int viewCode, int cmdCode, String header, 
                    String defaultName, InputForm _nameField, int slotNum, SaveSlotsScreen _slotsScreen)
    {
        super (352, 392, header);
        parentScreen = _parentScreen;
        name = defaultName;
        nameField = _nameField;
        slot = slotNum;
        slotsScreen = _slotsScreen;
    }

    public final void onEvent (int eventKind, Component sender, Component arg)
    {
        // The base class handles every event first, and the save or cancel logic below then runs
        // on top of it.
        super.onEvent (eventKind, sender, arg);
        switch (eventKind)
        {
            case 7:
            {
                String saveName = name;
                String etName = ((InputForm)nameField).editor.getValueText();
                // An empty field keeps the name that was passed in, which is the existing save
                // name or a formatted date.
                if (etName.length() > 0) saveName = etName;
                close (1);
                if (!SaveSlots.save (saveName, slot, parentScreen.owner.gameState))
                {
                    parentScreen.owner.canvas.showMessage ("_err", "_errsavecoll", -1, 2000);
                }
                // Runs whether or not the save succeeded, so the user returns past the slot list.
                slotsScreen.close (1);
            }
            break;

            case 8:
                close (0);
            break;
        }
    }

    public final boolean onKeyEvent (ItemEvent ev)
    {
        if (isSelectKey (ev))
        {
            // The select key opens the name editor and consumes the event. Any other key goes to
            // the base class.
            nameField.startEditing();
            return true;
        }
        return super.onKeyEvent (ev);
    }

    protected final void onTimer (int i)
    {
    }
}
