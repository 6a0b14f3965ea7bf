/*
 * Shows friends' games as a scrollable two-column table of game name and table number, with a
 * refresh button beneath it. setGames sorts the array with the listener before buildLayout reads
 * it, so table row i always stands for games[i]. Rows for games that are not open get fixed row
 * colours. When the selection is acted on, an open game is joined, a game that is not open shows
 * an info message, and the refresh button requests the list again from friendsUrl. refresh
 * replaces both the array and the built layout while holding the shared lock.
 */
package unnamed;

/** List of games for player's friends */
public final class FriendGamesScreen extends ActionWidget
{
    private GameParams[] games;
    private String friendsUrl;
    /**
     * Used as the sort order in setGames, so it decides which game each row index refers to.
     */
    private GameListListener listener = new GameListListener (this);

    public FriendGamesScreen (GameParams[] _games, String _friendsUrl)
    {
        // Must run before buildLayout, which sizes the table from games.length.
        setGames (_games);
        friendsUrl = _friendsUrl;
        ScreenManager.setDefaultSoftKey (-11);
        setContent (buildLayout(), "_friendgameslist", 118, -11, false);
    }

    private static Label createLabel (String text, Font font, int align)
    {
        Label l = new Label (text);
        l.setFont (font);
        l.setAlign (align);
        return l;
    }

    private Component buildLayout()
    {
        GridLayout layout = new GridLayout (new int[] { -200 }, new int[] { -200, -201 });
        layout.drawBackground = false;

        // One row per game, so an empty array gives a table with only its header.
        ScrollArea gameslist = new ScrollArea (new int[] { -200, -201 }, GridLayout.fill (games.length, -201));
        gameslist.enableScrollBar();
        gameslist.setWrapAround (false);
        gameslist.enableRowSelection();
        gameslist.setHeaderVisible (true);
        gameslist.enableAutoSize();
        gameslist.setSelectionStyle (Styles.selectionStyle());
        gameslist.enableKeys();
        gameslist.enablePointer();
        gameslist.setListener (this);

        // add header
        Font labelFont = ImageLoader.loadFont (0);
        Font valueFont = ImageLoader.loadFont (1);
        gameslist.setHeader (createLabel ("_game", labelFont, 6), 0);
        gameslist.setColumnStyle (0, Styles.cellStyle(), 1, 1, 1);
        gameslist.setHeader (createLabel ("_table", labelFont, 3), 1);
        Highlighter.attach (gameslist);

        for (int i = 0; i < games.length; i++)
        {
            GameParams param = games[i];
            Label l = createLabel (param.name, valueFont, 2);
            gameslist.setCell (l, 0, i);
            // The name cell's id is its row index, while the table cell's label below takes the
            // game's own id.
            gameslist.getCell (0, i).setId (i);
            gameslist.setCellStyle (0, i, Styles.cellStyle(), 1, 1, 1);
            l = createLabel (param.table + "", valueFont, 3);
            l.setId (games[i].id);
            gameslist.setCell (l, 1, i);

            // Games that are not open stay in the list but are drawn with different row colours.
            if (!isOpen (param))
            {
                ScrollArea.setRowColors (gameslist, 0x535353, 0x535353, i);
            }
        }

        Button refreshButton = ScreenManager.createButton ("_rfrsh", -2, 3);
        layout.add (gameslist, 0, 0);
        layout.add (refreshButton, 0, 1);
        return layout;
    }

    /**
     * A game counts as open only when its state is 1. A null state throws NullPointerException.
     */
    static boolean isOpen (GameParams p)
    {
        if (p.state.intValue() == 1)
        {
            return true;
        }

        return false;
    }

    /* ActionWidget's implementation *******************************************/

    protected final void onTimer (int i)
    {
    }

    public final void onEvent (int eventKind, Component sender, Component param)
    {
        // Kind 8 closes the screen. Kinds 7, 10 and 1 act on the current selection.
        if (eventKind == 8)
        {
            this.close (0);
        }
        else if (eventKind == 7 ||
                 eventKind == 10 ||
                 eventKind == 1)
        {
            int row = this.getSelectedIndex();
            FriendGamesScreen self = this;
            // The row index is used directly as an index into games, because the rows were built
            // from the same sorted array in the same order.
            if (row >= 0 && row < self.games.length)
            {
                GameParams g = self.games[row];
                if (isOpen (g))
                {
                    GameSession.join (g);
                }
                else
                {
                    ScreenRegistry.showInfo ("_info", Utils.formatArgs ("_cantjoindeffgame", new String[] { g.name }), null);
                }
            }
            else if (row == -2)
            {
                ChatSender.requestGames (self.friendsUrl);
            }
        }
    }

    public final void refresh (GameParams[] _games)
    {
        // The array swap and the rebuild happen as one step for any other code that synchronizes
        // on the same lock.
        synchronized (LockProvider.getLock())
        {
            setGames (_games);
            replaceContent (buildLayout());
        }
    }

    private void setGames (GameParams[] _games)
    {
        games = _games;
        MathUtil.sort (games, listener);
    }
}
