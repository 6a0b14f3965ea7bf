/*
 * Lists ten save slots. Mode 10 loads and mode 11 saves. handleSlotAction acts on the slot whose
 * index is selected, and it is reached from event 7 or from a timer tick. Loading checks the
 * slot's bytes with the owner's rule set before placing them on the player's board. Saving opens a
 * SaveNameScreen, which does the write and then closes this screen.
 */
package unnamed;

/** Save slot screen */
public final class SaveSlotsScreen extends ActionWidget
{
    /**
     * handleSlotAction only acts in mode 10 (load) or 11 (save). Any mode other than 10 builds the
     * save caption.
     */
    private int mode;
    /**
     * Package-visible so SaveNameScreen can reach the game state and canvas when saving.
     */
    BattleGameLogic owner;

    public SaveSlotsScreen (int _mode, BattleGameLogic _owner)
    {
        mode = _mode;
        owner = _owner;
        // Slots have indexes 0 to 9 but are labelled from 1. For example, an unused slot 0 shows
        // the localized empty text followed by " 1".
        int slotsCount = 10;

        FormContainer savedContainer = ScreenManager.createContainer();
        Object slotItem = null;
        for (int i = 0; i < slotsCount; i++)
        {
            if (SaveSlots.isUsed (i))
            {
                String saveName = SaveSlots.getName (i);
                slotItem = new SlotItem (saveName, i);
            }
            else
            {
                String emptyName = Localizer.get ("_empty") + " " + (i + 1);
                slotItem = new SlotItem (emptyName, i);
                // In load mode empty slots are disabled, so only used slots can be chosen.
                if (mode == 10) {
                    ((SlotItem)slotItem).setEnabled (false);
                }
            }
            ((SlotItem)slotItem).setPadding (10, 1, 1, 1);
            savedContainer.add ((Component)slotItem);
        }
        savedContainer.setFocusable (true);

        String actionName = "";
        int code = 0;
        if (mode == 10)
        {
            actionName = "_load";
            code = -11;
        }
        else
        {
            actionName = "_save";
            code = -21;
        }

        ScreenManager.setDefaultSoftKey (code);
        setPadding (1, 10, 1, 10);
        setContent (savedContainer, actionName, 259, code, false);
        initLayout();
    }

    private void handleSlotAction()
    {
        // The container holds one item per slot in index order, so the selected index is the slot
        // number.
        int slotNum = getSelectedIndex();
        switch (mode)
        {
            case 10:
            {
                // An unused slot returns without closing the screen.
                if (!SaveSlots.isUsed (slotNum)) return;

                byte[] restoreData = null;
                // When load returns null nothing is changed, but the screen still closes below.
                if ((restoreData = SaveSlots.load (slotNum)) != null)
                {
                    ShipBoard player = owner.gameState.getPlayerField();
                    // Bytes that fail validation against the initial byte are not loaded. A
                    // message is shown and the slot number is logged.
                    if (owner.ruleSet.validateShips (restoreData, owner.gameState.getInitialByte()))
                    {
                        player.loadFromBytes (restoreData, false);
                        // A load while a ship is held (state data 11) puts the state data back
                        // to 10 and drops the held ship.
                        if (owner.gameState.getStateData() == 11)
                        {
                            owner.gameState.setStateData (10);
                            player.shipCells = null;
                            ((ShipBoardCanvas)owner.canvas).draggedShip = null;
                            owner.updateMenu();
                        }
                        ((ShipBoardCanvas)owner.canvas).boardRenderer.setShipsForField (player, ShipBoardCanvas.cursorImage);
                    }
                    else
                    {
                        owner.canvas.showMessage ("_bs", "_errinvcoll", -1, 2000);
                        GameApp.log ("_errinvcoll in slot " + slotNum);
                    }
                }
                // Reached after every load attempt on a used slot, whether it succeeded or not.
                close (1);
            }
            break;

            case 11:
            {
                String defName;
                // An occupied slot offers its current name; an empty one offers the current time
                // formatted as a date.
                if (SaveSlots.isUsed (slotNum))
                {
                    defName = SaveSlots.getName (slotNum);
                }
                else
                {
                    defName = MathUtil.formatDate (System.currentTimeMillis());
                }

                // create name input form
                final int eternameCmd = 260;
                final InputForm input = new InputForm ("");
                input.setEditable (true);
                input.setFocusable (true);
                input.setAlign (17);
                input.setConstraints (0);
                input.setTitle ("_etername");

                // create name input view
                final SaveSlotsScreen saveScreen = this;
                // This screen is passed both as the parent and as the slots screen, so
                // SaveNameScreen saves with this owner's game state and then closes this screen.
                SaveNameScreen nameScreen = new SaveNameScreen (saveScreen, 352, 392, "_etername", defName, input, slotNum, saveScreen);
                ScreenManager.setDefaultSoftKey (-11);
                FormContainer inputFormContainer = new FormContainer();
                inputFormContainer.setPadding (5, 5, 5, 5);
                inputFormContainer.add (input);
                // The same id 260 is given here and to showById below, so the screen that gets
                // shown is this name screen.
                nameScreen.setContent (inputFormContainer, "_etername", eternameCmd, -11, false);
                nameScreen.initLayout();
                inputFormContainer.getFirstItem().setFocusable (true);
                ScreenRegistry.show (nameScreen, nameScreen.getContent());
                ScreenRegistry.showById (eternameCmd, false, 16, true);
            }
            break;
        }
    }

    protected final void onTimer (int i)
    {
        // A timer tick runs the same slot action as event 7.
        handleSlotAction();
    }

    public final void onEvent (int eventKind, Component sender, Component arg)
    {
        switch (eventKind)
        {
            case 7:
                handleSlotAction();
                break;

            case 8:
                close (0);
                break;
        }
    }
}
