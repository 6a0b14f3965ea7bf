/*
 * Fixed-size form for editing one value: command 7 reads the item's input text, passes it with the
 * key to Network.putValue and closes with 1, while command 8 closes with 0. Pointer input inside
 * the content activates the item.
 */
package unnamed;

public final class ValueEditForm extends BaseScreen
{
    private final EditItem item;
    private final Integer key;

    public ValueEditForm(int width, int height, String title, EditItem item, Integer key)
    {
        // The form always uses a fixed size; width and height are not used.
        super(320, 225, title);
        this.item = item;
        this.key = key;
    }

    public final void onCommand(int cmdId, Command parentCmd, Command cmd)
    {
        // The base handler runs first, for every command id.
        super.onCommand(cmdId, parentCmd, cmd);

        switch(cmdId)
        {
        case 7:
            String s = ((EditItem)item).input.getValueText();
            // The key is unboxed here, so a null key throws before anything is sent or the form
            // closes.
            Network.putValue(new Long(key.intValue()), s);
            close(1);
            break;

        case 8:
            close(0);
            break;
        }
    }

    public final boolean onInput(PointerEvent pevent)
    {
        if(isInContent(pevent))
        {
            item.activate();
            return true;
        } else
        {
            return super.onInput(pevent);
        }
    }

    /**
     * Overridden empty, so this form ignores key repeats.
     */
    protected final void onKeyRepeat(int key)
    {
    }
}
