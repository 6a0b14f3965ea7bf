/*
 * Shows a two-page table-properties dialog for the current game. build makes page one a scrolling
 * column. It holds a label/value table for the table's id, name, owner, game type, stake or player
 * ratings, and party ids, followed by a match score table when a last match exists. Page two hosts
 * a currency-conversion view and, for the table owner, a change button. handleCommand sends the
 * table config when that button (id 1) fires, and command 8 closes the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GamePropsScreen extends ActionWidget {

    private MenuForm form;
    private BattleGameLogic game;

    public GamePropsScreen(int x, int y, BattleGameLogic game) {
        super(352, 392, "_gameprops");
        this.game = game;

        font = ImageLoader.loadFont(0);

        build();
    }

    public final void build() {
        // Soft key -14 is set here and passed again to setContent at the end, so both agree.
        ScreenManager.setDefaultSoftKey(-14);

        Label tablePropsTitle;

        form = new MenuForm();
        form.setFocusable(true);
        form.setListener(this);


        tablePropsTitle = new Label("_gameprops");
        tablePropsTitle.setFont(ImageLoader.loadFont(0));

        GameState gs = game.gameState;
        // Requires a non-null tableInfo.
        TableConfig settings = game.tableInfo.config;

        // The scroll area has one column and starts with no rows; each block below is added with
        // addLine and put into the new last row.
        ScrollArea docContainer = new ScrollArea(GridLayout.fill(1, -200), new int[0]);
        addComponent(docContainer);
        docContainer.activate();

        GridLayout table = createTable();

        // y tracks the last filled row; each row is appended with appendRow before its two cells
        // are set.
        int y = 0;
        table.appendRow(-201);
        addRow(table, 0, 0, "_tableid", Graphics.LEFT | Graphics.VCENTER);
        addRow(table, 0, 1, game.tableInfo.tableId.toString(), Graphics.HCENTER | Graphics.VCENTER);

        y++;
        table.appendRow(-201);
        addRow(table, y, 0, "_tablename", Graphics.LEFT | Graphics.VCENTER);
        addRow(table, y, 1, game.tableInfo.tableName, Graphics.HCENTER | Graphics.VCENTER);

        y++;
        table.appendRow(-201);
        addRow(table, y, 0, "_owner", Graphics.LEFT | Graphics.VCENTER);
        addRow(table, y, 1, game.tableInfo.owner, Graphics.HCENTER | Graphics.VCENTER);

        y++;
        table.appendRow(-201);
        addRow(table, y, 0, "_gametype", Graphics.LEFT | Graphics.VCENTER);

        // An unrecognised game type shows the raw type string.
        String tablePrice = Prefs.gameType(settings);
        String p = tablePrice;
        String typeLabel = p;
        if(p.equals("chips"))
            typeLabel = "_gtchips";
        else if(p.equals("jagmoney"))
            typeLabel = "_gtjm";
        else if(p.equals("rating"))
            typeLabel = "_gtrat";
        else if(p.equals("ordinary"))
            typeLabel = "_gtord";
        else if(p.equals("command"))
            typeLabel = "_gtteam";

        // The literal row 3 equals y here, since rows 0 to 3 are always appended first.
        addRow(table, 3, 1, typeLabel, Graphics.HCENTER | Graphics.VCENTER);

        if(tablePrice.equals("jagmoney") || tablePrice.equals("chips")) {
            y++;
            table.appendRow(-201);
            // The literal row 4 matches y after the increment above.
            addRow(table, 4, 0, "_bid", Graphics.LEFT | Graphics.VCENTER);
            addRow(table, 4, 1, "" + Prefs.bid(settings), Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(tablePrice.equals("rating")) {
            // Rating tables list each of the two players who has a seat and a non-empty nickname;
            // the value column shows the fixed text 'R 1600'.
            for(int i = 0; i < 2; i++) {
                CardSet player = gs.getPlayer(i);
                Seat p1 = GameSession.getCurrent().getSeat(player.getId());

                if(p1 != null && p1.nickname.length() > 0) {
                    table.appendRow(-201);
                    addRow(table, ++y, 0, p1.nickname, Graphics.LEFT | Graphics.VCENTER);
                    addRow(table, y, 1, "R 1600", Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }

        // A value of -1 marks an absent party id, so the row is skipped when there is none.
        if(game.partyId != -1L) {
            y++;
            table.appendRow(-201);
            addRow(table, y, 0, "_curpid", Graphics.LEFT | Graphics.VCENTER);
            addRow(table, y, 1, "" + game.partyId, Graphics.HCENTER | Graphics.VCENTER);
        }

        if(game.prevPartyId() != -1L) {
            y++;
            table.appendRow(-201);
            addRow(table, y, 0, "_prevparty", Graphics.LEFT | Graphics.VCENTER);
            addRow(table, y, 1, "" + game.prevPartyId(), Graphics.HCENTER | Graphics.VCENTER);
        }

        // добавляем таблицу в контейнер
        docContainer.addLine();
        docContainer.put(table, 0, docContainer.getRowCount() - 1);

        // матч
        if(game.lastMatch != null) {
            Label matchTitle = new Label("_match (_to " + game.lastMatch.target + ")");
            matchTitle.setAlign(Graphics.HCENTER | Graphics.VCENTER);
            matchTitle.setFont(font);

            docContainer.addLine();
            docContainer.put(matchTitle, 0, docContainer.getRowCount() - 1);
            docContainer.setCellInsets(0,
                                        docContainer.getRowCount() - 1,
                                        0,
                                        10,
                                        0,
                                        0);

            GridLayout matchInfo = createTable();

            y = 0;
            matchInfo.appendRow(-201);
            // Player names come from looking up the match's player ids in the game state.
            addRow(matchInfo, 0, 0, gs.findPlayer(game.lastMatch.firstPlayerId.intValue()).getName(), Graphics.HCENTER | Graphics.VCENTER);
            addRow(matchInfo, 0, 1, gs.findPlayer(game.lastMatch.secondPlayerId.intValue()).getName(), Graphics.HCENTER | Graphics.VCENTER);

            // With more than one game, each row pairs firstScores[i] with secondScores[i], so
            // secondScores must be at least as long. Otherwise a single 0/0 row is shown.
            if(game.lastMatch.gamesCount.intValue() > 1) {
                for(int i = 0; i < game.lastMatch.firstScores.length; i++) {
                    y++;
                    matchInfo.appendRow(-201);
                    addRow(matchInfo, y, 0, "" + game.lastMatch.firstScores[i], Graphics.HCENTER | Graphics.VCENTER);
                    addRow(matchInfo, y, 1, "" + game.lastMatch.secondScores[i], Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else {
                y++;
                matchInfo.appendRow(-201);
                addRow(matchInfo, y, 0, "0", Graphics.HCENTER | Graphics.VCENTER);
                addRow(matchInfo, y, 1, "0", Graphics.HCENTER | Graphics.VCENTER);
            }

            docContainer.addLine();
            docContainer.put(matchInfo, 0, docContainer.getRowCount() - 1);
        }

        form.addPage(docContainer, tablePropsTitle);

        ConvertForm currencyForm = new ConvertForm(this);

        tablePropsTitle = new Label("_gamecnvts");
        tablePropsTitle.setFont(ImageLoader.loadFont(0));

        GridLayout currencyFormContainer = new GridLayout(new int[] { -200 }, new int[0]);

        GameApp app = GameSession.getCurrent();
        // A convertible table takes its mode from the table config; otherwise the app's own
        // conversion mode is used.
        if(app.isConvertible())
            currencyForm.mode = ConvertForm.modeOf(app.tableInfo.config);
        else
            currencyForm.mode = app.getConvertMode();

        currencyFormContainer.appendRow(-200);

        // Any previous view is removed from the container before a new one is created, so
        // rebuilding does not leave two views attached.
        if(currencyForm.view != null)
            currencyForm.container.removeComponent(currencyForm.view);
        currencyForm.view = currencyForm.createView();

        currencyForm.container.addComponent(currencyForm.view);

        currencyForm.view.activate();

        currencyFormContainer.put(currencyForm.view, 0, 0);

        // владелец стола получает кнопку смены режима
        GameApp sd = GameSession.getCurrent();
        // The change button is offered only on a convertible table, to the logged-in table owner,
        // while not playing; its id 1 is what handleCommand checks.
        if(sd.isConvertible() &&
           UserAccount.getLogin().equals(sd.tableInfo.owner) &&
           !sd.isPlaying()) {
            Component button = ScreenManager.createButton("_change", -2, -2);
            button.setAlign(Graphics.HCENTER);
            button.setId(1);

            currencyFormContainer.appendRow(-201);
            currencyFormContainer.put(button, 0, 1);
        }

        currencyFormContainer.setFocusable(true);

        form.addPage(currencyFormContainer, tablePropsTitle);

        addComponent(form);

        setContent(form, null, 800, -14, false);
    }

    public final void onBack() {
        // Back selects item 1 of the form rather than finishing the dialog.
        form.selectItem(1);
    }

    /**
     * Builds a two-column label/value grid with widths -40 and -60 and rows twice the font height.
     */
    private GridLayout createTable() {
        int[] w = new int[] {
            -40, 0
        };

        w[1] = -60;

        GridLayout t = new GridLayout(w, new int[0]);
        t.setAutoSize(true);
        t.spacing = 0;
        t.setRowHeight(font.getHeight() << 1);

        return t;
    }

    /**
     * Each call applies the same 10-unit margins to the whole grid again, so repeats change
     * nothing. Only label cells in column 0 get the extra inset of 5, and every cell is passed to
     * Highlighter.
     */
    private static void addRow(GridLayout g, int row, int col, String text, int align) {
        TextLabel label = new TextLabel(text);
        Component widget = label;
        label.setFont(ImageLoader.loadFont(1));
        widget.setAlign(align);
        g.put(widget, col, row);

        g.setMargins(0, 10, 0, 10);

        if(col == 0)
            g.setCellInsets(0, row, 5, 0, 0, 0);

        Highlighter.highlight(g, col, row);
    }

     public final void handleCommand(int command, Component source, Component sender) {
        switch(command) {
            case 1: {
                // Acts only when the sender is the change button (id 1), sending request 1 with
                // the current table config; other senders are ignored.
                if(sender.getId() == 1) {
                    TableRequests.send(new Integer(1),
                        GameSession.getCurrent().tableInfo.config);
                    break;
                }
                break;
            }

            case 8:
                // Command 8 closes the dialog with code 0.
                finish(0);
                break;
        }
    }

    protected final void onTick(int tick) {}
}
