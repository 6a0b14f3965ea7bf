/*
 * Builds an end-of-game summary from the game's result pair. It shows a headline chosen by the
 * result string, an optional per-game score table with the winner in the left column, the local
 * player's winnings or rating, and both players' ratings. Each block is a centred label added in
 * order to one FormContainer before the form is set as content and packed. Commands 7 and 8 close
 * it with distinct codes, and closing makes the game leave.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends ActionWidget {

    private Player[] players;
    private BattleGameLogic game;

    GameOverScreen(int x, int y, BattleGameLogic game,
                  String result, Player[] players) {
        super(352, 392, "");

        this.game = game;
        this.players = players;
        font = ImageLoader.loadFont(1);

        ScreenManager.setDefaultSoftKey(-12);
        FormContainer form = new FormContainer();

        String info = "";

        // first() is treated as the winner and second() as the other player; every label below
        // relies on that order.
        MatchResult p = game.playerPair;
        GameApp.log("result = " + p);

        String tablePrice = "";
        if(game.tableInfo != null)
            tablePrice = Prefs.gameType(game.tableInfo.config);

        CardSet p1 = (CardSet)p.first();
        CardSet p2 = (CardSet)p.second();

        // 'giveup' names the second player as the one who gave up, and 'timeout' appends the
        // nickname of the first player whose result is 'loose'. Any other result leaves the
        // headline empty.
        if(result.equals("ordinary"))
            info = "\n_gameover!\n" + p1.getName() + " _won!";
        else if(result.equals("giveup"))
            info = "\n_gameover!\n" + p2.getName() + " _capit!";
        else if(result.equals("timeout")) {
            info = "\n_timeexp ";
            for(int i = 0; i < game.players.length; i++) {
                if(game.players[i].result.equals("loose")) {
                    info += game.players[i].nickname;
                    break;
                }
            }
        }


        TextLabel infoLabel = new TextLabel(info);
        infoLabel.setAlign(Graphics.HCENTER | Graphics.VCENTER);
        infoLabel.setFont(font);

        form.add(infoLabel);

        if(players != null) {
            // winBoard is 0 when the winner is players[0] and 1 otherwise, so the winner's scores
            // always fill the left column.
            int winBoard = p1.getName().equals(players[0].nickname) ? 0 : 1;

            form.add(buildScoreTable(winBoard));

            info = p1.getName() + " _winmatch!\n";

            infoLabel = new TextLabel(info);
            infoLabel.setAlign(Graphics.HCENTER | Graphics.VCENTER);
            infoLabel.setFont(font);

            form.add(infoLabel);
        }

        if(game.currentPlayer != null) {
            // Only the winner sees this line. On a money table, wins {100, 5} gives '_yourwin: 100
            // (_rake: 5) ' plus the currency, while a wins[1] of 0 drops the rake part.
            if(p1.getName().equalsIgnoreCase(game.currentPlayer.getName())) {
                info = "";

                if(tablePrice.equals("jagmoney") || tablePrice.equals("chips")) {
                    info += "_yourwin: ";

                    int wins[] = game.winnings(p1);
                    info += wins[0] + (wins[1] != 0 ? (" (_rake: " + wins[1] + ") ") : " ") + game.currency;
                }
                else if(tablePrice.equals("rating")) {
                    int[] rating = game.rating(p1);
                    // A positive change gets an explicit '+': {1600, 12} prints '1600(+12)',
                    // {1600, -5} prints '1600(-5)' and a zero change prints '1600(0)'.
                    info += "" + rating[0] + "(" + (rating[1] > 0 ? "+" : "")
                                 + rating[1] + ")";
                }

                infoLabel = new TextLabel( info );

                infoLabel.setAlign(Graphics.HCENTER | Graphics.VCENTER);
                infoLabel.setFont(font);

                form.add(infoLabel);
            }
        }

        int[] rating1 = game.rating(p1);
        int[] rating2 = game.rating(p2);

        // The two-rating block appears only when both players have rating data.
        if(rating1 != null && rating2 != null) {
            info = "";
            StringBuffer buf = new StringBuffer(info);
            buf.append("\n" + p1.getName() + ": R: ");
            buf.append( "" + rating1[0] + "(" + (rating1[1] > 0 ? "+" : "")
                             + rating1[1] + ")\n" );

            buf.append(p2.getName() + ": R: ");
            buf.append( "" + rating2[0] + "(" + (rating2[1] > 0 ? "+" : "")
                             + rating2[1] + ")");
            info = buf.toString();

            infoLabel = new TextLabel( info );

            infoLabel.setAlign(Graphics.HCENTER | Graphics.VCENTER);
            infoLabel.setFont(font);

            form.add(infoLabel);
        }

        int gap = 15;
        form.setMargins(0, 0, 0, gap);
        // Uses the same -12 that was passed to ScreenManager.setDefaultSoftKey at the start.
        setContent(form, title, 258, -12, true);

        pack();

        repaintAll();
    }

    public final void handleCommand(int command, Component source, Component sender) {
        switch(command) {
            // Commands 7 and 8 map to finish codes 10001 and 10002; other commands are ignored.
            case 7:
                finish(10001);
                break;

            case 8:
                finish(10002);
                break;
        }
    }

    protected final void onClose() {
        // Any close of this screen makes the game leave with true.
        game.leaveGame(true);
    }

    protected final void onTick(int tick) {}

    private Component buildScoreTable(int winBoard) {
        // Expects players to hold two entries whose scores arrays are at least as long as
        // players[0].scores.
        int loseBoard = 1 - winBoard;

        int[] w = new int[] {
            -50, 0
        };
        w[1] = -200;

        // One header row plus one row per game, each twice the font height.
        int[] h = new int[players[0].scores.length + 1];
        for(int i = 0; i < h.length; i++)
            h[i] = font.getHeight() << 1;

        GridLayout t = new GridLayout(w, h);
        t.setAutoSize(true);
        t.spacing = 0;
        t.setMargins(0, 15, 0, 15);

        int y = 0;

        // Header cells get the darker colour and score cells the lighter one.
        addLabel(t, players[winBoard].nickname, font, 0, y, 0x225d7e);
        addLabel(t, players[loseBoard].nickname, font, 1, y, 0x225d7e);

        for(int i = 0; i < players[0].scores.length; i++) {
            y++;

            addLabel(t, players[winBoard].scores[i] + "", font, 0, y, 0x4882a4);
            addLabel(t, players[loseBoard].scores[i] + "", font, 1, y, 0x4882a4);
        }

        return t;
    }

    private static void addLabel(GridLayout t, String s, Font f, int x, int y, int c) {
        Label l = new Label(s);
        l.setAlign(Graphics.HCENTER | Graphics.VCENTER);
        l.setFont(f);
        t.put(l, x, y);
        t.setCellColor(x, y, c);
    }
}
