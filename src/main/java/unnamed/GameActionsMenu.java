/*
 * Supplies the in-game actions menu and runs its commands. buildMenu fills one of four groups
 * (item ids 0 to 3, matching getItemCount) with Commands. onCommand later matches each command's
 * name as a string to open invite, chat and properties screens, send invites and sit-out changes,
 * or request a buy-in. The sit-out checkbox built for group 2 is kept in a field for onCommand to
 * flip, so that group must have been built before a "_sitout" command arrives.
 */
package unnamed;

import java.util.Vector;

public class GameActionsMenu extends CommandSet {

	//-------------------------------------------------------------------------
	private CheckBoxItem sitOutItem;

	//-------------------------------------------------------------------------
	public GameActionsMenu() {
		super.registerListener(getId(), this);
	}

	//-------------------------------------------------------------------------
	public void onCommand(Command cmd, Object handler) {
		// Dispatches on the command name; a name that matches no branch is ignored.
		String code = cmd.name;
		if (code.equals("_sendmsg")) {
            GameApp app = GameSession.getCurrent();
            // Sending a chat message needs an online session; when offline, only an info message
            // is shown.
            if (!app.isOnline()) {
                app.canvas.showMessage("_info",
                            "_sendingerr",
                            -1, 2000);
            } else {
                ScreenRegistry.getScreen(220);
                ScreenRegistry.showById(220, true,
                        16, false);
            }
		} else if (code.equals("_plrsingame")) {
			// Without network support this command does nothing.
			if (DeviceInfo.hasNetwork()) { 
				InviteForm form =
					InviteForm.createPlayersForm(GameSession.getCurrent());
				ScreenRegistry.setScreenListener(form, null);
				ScreenRegistry.showScreen(form, true,
						16, false);
			}
		} else if (code.equals("_invtplrs")) {
			if (DeviceInfo.hasNetwork()) { 
                // The list items, the form and the screen switch are all built and shown while
                // holding the shared lock.
                synchronized (LockProvider.getLock()) {
                    // All online players
                    PlayerListItem allOnlineUsers = new PlayerListItem();
                    allOnlineUsers.name = "_allonlineplayers";
                    allOnlineUsers.type = ListTypes.ONLINE_PLAYERS;
                    allOnlineUsers.init();
                    // Only the online-players list requests its data here; the friends list is
                    // only initialised.
                    allOnlineUsers.requestData();

                    // Friends
                    ListItem friends = new FriendsListItem();
                    friends.name = "_friends";
                    friends.type = FriendsListItem.FRIENDS;
                    friends.init();

                    // "Manual invite" caption
                    ListItem manualInviteCaption = new CaptionItem();
                    manualInviteCaption.name = "_manualinvitecaption";
                    manualInviteCaption.type =
                        CaptionTypes.MANUAL_INVITE;

                    // The form lists friends first, then all online players, then the
                    // manual-invite caption, whatever order they were created in.
                    InviteForm form = new InviteForm(
                                    new ListItem[] {
                                        friends,
                                        allOnlineUsers,
                                        manualInviteCaption
                                    },
                                    "_plrsinthegame");
                    form.toolbar.actionLabel = "_invite";
                    // Multi-selection is enabled, and an InviteListener bound to this same form is
                    // registered as its screen listener.
                    form.multiSelect = true;
                    ScreenRegistry.setScreenListener(form, new InviteListener(form));
                    ScreenRegistry.showScreen(form, true,
                            16, true);
                }
			}
        } else if (code.equals("_invtteamplrs")) {
            GameApp game;
            SeatInfo[] seats;
            String invitedName = "";

            // game is assigned inside this condition, so it is set even when the seat list is
            // null. The first seat whose place number differs from mySeat supplies the name: with
            // places 0 and 1 and mySeat 1, the player at place 0 is invited. With no such seat an
            // empty name is sent.
            if ((seats =
                ((game = GameSession.getCurrent()).tableInfo.seats)) != null) {
                GameApp current = GameSession.getCurrent();
                for (int i = 0; i < seats.length; i++) {
                    if (seats[i].placeNumber.intValue() !=
                                    current.mySeat) {
                        invitedName = seats[i].player.name;
                        break;
                    }
                }
            }
            ChatSender.sendInvite(invitedName,
                            game.tableInfo.tableId);
		} else if (code.equals("_sitout")) {
		    GameApp game = GameSession.getCurrent();
		    Seat seat;
		    if (game != null) {
		        if ((seat = game.getSeat(game.mySeat)) != null) {
	    		    // The seat flag and the checkbox are flipped together so the menu shows the
	    		    // new state, then the new value is sent with the seat index.
	    		    seat.sittingOut = !seat.sittingOut;
	    		    sitOutItem.setChecked(!sitOutItem.isChecked());
	    		    ChatSender.sendSitOut(game.tableInfo.tableId, new Integer(seat.seatIndex),
                            new Boolean(seat.sittingOut));
                    // A seat that had timed out and is now back in play gets the canvas timer
                    // restarted.
                    if (seat.timedOut && !seat.sittingOut) {
                        game.canvas.restartTimer();
                    }
		        }
		    }
		} else if (code.equals("_addjmbuyin")) {
            GameApp app;
            Seat seat;

            if ((app = GameSession.getCurrent()) != null) {
                seat = app.getSeat(app.mySeat);
                app.requestBuyIn();
            }
		} else if (code.equals("_gameprops")) {
				ScreenRegistry.showScreen(
						ScreenRegistry.getScreen(800),
						false, 16, true);
		}
	}

    /**
     * Returns the Seat for the first listed place that is not mySeat, or null when the table has
     * no seat list or every listed place is the player's own.
     */
    private static Seat findOtherSeat(GameApp game) {
        SeatInfo[] seats;

        if ((seats = game.tableInfo.seats) == null) {
            return null;
        }

        for (int i = 0; i < seats.length; i++) {
            if (seats[i].placeNumber.intValue() !=
                            game.mySeat) {
                return game.getSeat(seats[i].placeNumber.intValue());
            }
        }
        return null;
    }

	//-------------------------------------------------------------------------
	public final int getItemCount() {
		// Must match the groups handled by buildMenu's switch, ids 0 to 3.
		return 4;
	}
	//-------------------------------------------------------------------------
	public Vector buildMenu(int itemId, Object handler) {
		// Builds a fresh Vector for one group on every call; an unknown itemId yields an empty
		// Vector.
		Vector cmdVector = new Vector();
		MenuDispatcher menu = MenuDispatcher.getInstance();
		Seat seat;
        GameApp game = GameSession.getCurrent();

		switch (itemId) {
		case 0:
            cmdVector.addElement(new Command("_invtplrs", menu, (byte) 0));
            // In team games the team-invite entry is added unless another seat exists whose
            // playerType is 1.
            if (Prefs.isTeamGame(game.tableInfo.gameType)) {
                if (
                        (seat = findOtherSeat(game)) == null
                    ||  seat.playerType != 1
                    )
                {
                    cmdVector.addElement(new Command(
                                            "_invtteamplrs", menu, (byte) 0));
                }
            }
            cmdVector.addElement(new Command(
										"_plrsingame", menu, (byte) 0));
			break;
		case 1:
            // The draw offer and capitulation appear only for an online session with a running
            // game; otherwise group 1 is empty.
            if (    game != null
                &&  game.isOnline()
                &&  game.isGameRunning())
            {
    			cmdVector.addElement(
						new Command("_offerdrawn", menu, (byte) 0));
    			cmdVector.addElement(
						new Command("_capitulate", menu, (byte) 0));
            }
			break;
		case 2:
            if (game != null) {
                if (game.isOnline()) {
                    // Test whether the user has a seat
                    if ((seat = game.getSeat(game.mySeat)) != null) {
                        // A new checkbox replaces any earlier one each time this group is built
                        // and starts in the seat's current sit-out state.
                        sitOutItem = new CheckBoxItem("");
                        sitOutItem.setAlign(6);
                        sitOutItem.setChecked(seat.sittingOut);

                        Command com =
                            new Command(sitOutItem, "_sitout", menu);
                        // This is the only command built here with closesMenu cleared.
                        com.closesMenu = false;
                        cmdVector.addElement(com);
                    }
                }
            }
			break;
		case 3:
			cmdVector.addElement(
					new Command("_gameprops", menu));
			break;
		default:
			break;
		}
		return cmdVector;
	}
}
