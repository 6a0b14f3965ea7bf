/*
 * Shows a menu of five saved-game slots read from a persistent Storage and acts on the chosen slot
 * according to a mode fixed at construction. In mode 1 every slot is selectable. In mode 2 only
 * named slots are selectable, an auto-save entry is added, and choosing a slot loads its bytes
 * into a GameInfo. Slot names and data live under keys made of a prefix plus the slot id. The mode
 * and the store are static and shared by every instance; the store opened by the constructor is
 * closed in onClose.
 */
package unnamed;

import java.io.IOException;

//-----------------------------------------------------------------------------
public final class SaveLoadMenu extends ActionWidget {

    private static final int SLOT_COUNT = 5;
    /**
     * Slot ids run from SLOT_OFFSET + 1 to SLOT_OFFSET + SLOT_COUNT, that is 1001 to 1005, and
     * serve as both menu item ids and storage key suffixes.
     */
    private static final int SLOT_OFFSET = 1000;

    private static final String SLOT_NAME_KEY_PREFIX = "sn";
    private static final String SLOT_DATA_KEY_PREFIX = "sd";

    private static final String STORAGE_VERSION = "1.0.0";

    /**
     * Static, so constructing a new menu changes the mode that onItemPressed sees for every
     * instance.
     */
    private static int mode;
    private static String saveKey = "";
    private static Storage store = null;

    //-------------------------------------------------------------------------
    public SaveLoadMenu(String title, int mode) {
        super(title);
        SaveLoadMenu.mode = mode;

        // Create list...
        openStore();
        ScreenManager.setDefaultSoftKey(-11);
        Menu menu = ScreenManager.createMenu();

        Component item = null;
        String nick = null;
        for (int i = 1; i <= SLOT_COUNT; i++) {
            int slot = i + SLOT_OFFSET;
            // With no store every slot reads as empty. Example: i = 3 gives slot 1003 and name key
            // "sn1003"; with no stored name the label becomes the localized "_empty" text plus "
            // 3", selectable only in mode 1.
            nick = (store == null) ? "" :
                store.getString(SLOT_NAME_KEY_PREFIX + slot, "");
            boolean allow = true;
            if (nick.length() == 0) {
                nick = Localizer.get("_empty") + " " + i;
                allow = (SaveLoadMenu.mode == 1);
            }
            item = ScreenRegistry.getFactory().createItem(nick, null, i + SLOT_OFFSET, allow);
            item.setLayout(10, 1, 1, 1);
            menu.addItem(item);
        }

        if (SaveLoadMenu.mode == 2) {
            // The auto-save entry uses id 1006, one past the last slot, and is listed only in mode
            // 2.
            item = ScreenRegistry.getFactory().createSimpleItem("_autosave", null, 1006);
            item.setLayout(10, 1, 1, 1);
            menu.addItem(item);
        }
        super.initMenu(menu, title, 131, -11, true);
        refresh();
    }

    private static void openStore() {
        store = Storage.open(saveKey, STORAGE_VERSION);
    }

    /**
     * The theme sprite is not used; fixed colours are applied and scrolling is turned off.
     */
    public final void applyTheme(Sprite theme) {
        setTextColor(0x004488BB);
        setItemBackColor(0xFF103958);
        setScrollable(false);
    }

    //-------------------------------------------------------------------------
    public static void autoSave() {
        // Reopens the shared store, replacing the reference held for any open menu, and closes it
        // again.
        openStore();
        GameApp.log("auto saving game with slot id " + 1006);
        store.close();
    }

    protected final void onClose() {
        store.close();
    }

    //-------------------------------------------------------------------------
    public final void onItemCommand(int command, Component item, Component idItem) {
        switch (command) {
            case 7:
                activateItem(getSelectedItemId());  // item clicked
                break;
            case 8:  // back
                ScreenRegistry.close(getId(), true);
                break;
            default:
                break;
        }
    }

    //-------------------------------------------------------------------------
    protected final void onItemPressed(int itemId) {
        GameApp.log(">>>>>>>>>>> pressed item " + itemId);
        GameApp session = null;
        byte[] data = null;
        GameInfo info = null;
        // The action depends on the static mode; the item id is only used for the storage lookup
        // in mode 2.
        switch (mode) {
            case 1:
                // Mode 1 pauses the session, closes this menu's screen (131, the id given to
                // initMenu) and screen 4095, then shows an error message.
                if ((session = GameSession.getCurrent()) != null) {
                    session.pause();
                    ScreenRegistry.close(131,
                            true);
                    ScreenRegistry.close(4095, true);
                    session.canvas.showMessage("_err",
                            "_gamesavederr",
                            -1, 2000);
                } else {
                    GameApp.logError("========>>> Can't find table for game saving!!!");
                }
                break;
            case 2:

                // The item id is the slot id, so slot 1002 reads key "sd1002"; a missing entry
                // yields null and produces only a log line.
                data = store.getBytes(SLOT_DATA_KEY_PREFIX + itemId, (byte[]) null);
                if (data != null) {
                    info = new GameInfo();

                    try {
                        info.load(
                            data);

                        // The menu closes only after a successful load; a failed load is logged
                        // and leaves the menu open.
                        ScreenRegistry.close(131,
                                false);
                    } catch (IOException e) {
                        GameApp.logError("Error loading game from slot " + itemId + ": " + e);
                        e.printStackTrace();
                    }
                } else {
                    GameApp.log("No saved game in slot " + itemId);
                }
                break;
            default:
                GameApp.logError("SavingLoadingMenu(): Wrong window mode: " + mode);
                break;
        }
    }
} // End of SaveLoadMenu
