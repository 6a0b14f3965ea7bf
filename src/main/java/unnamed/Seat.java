/*
 * Keeps the client-side state of one table seat: its timers, sit-out, time-out and ready flags,
 * status text, cards, and the nickname shown through its own TextItem. Each timer starter records
 * which timer runs in timerType, its close time in a matching field, and the start moment in
 * timerStart; resetTimers clears them. Changing the nickname updates the text item's visibility
 * and text, touching the shared text cache under the global lock.
 */
package unnamed;

//-----------------------------------------------------------------------------
public final class Seat {

	//-------------------------------------------------------------------------
	public long timerStart;
	public long turnTimeout;
	public long moveTimeout;
	public long timeBank;
	public long reserveTimeout;
	public int timerType;
	private int spectatorStatus;
	/**
	 * Holds -1 until setPlayerType is called.
	 */
	public int playerType = -1;
	public boolean timedOut;
	public boolean sittingOut;
	public boolean ready;
	public String statusText;
	public String nickname;
	public CardSet cards;
	public int seatIndex;
	private TextItem textBox;

	//-------------------------------------------------------------------------
	public Seat(int seat) { 
		this.seatIndex = seat;
		// Create a text item
		this.textBox = new TextItem("", 32);
		textBox.setPadding(0);
		this.setNickname("");

		statusText = null;
	}

	public final void showReadyStatus() { 
        setStatus(Localizer.get("_ready")); 
    }
	public final void setStatus(String text) {
        statusText = text;
        long now = System.currentTimeMillis();
    }
	public final void clearStatus() { statusText = null; }
	
	//-------------------------------------------------------------------------
	public final int getSpectatorStatus() { return spectatorStatus; }
	public final void setSpectatorStatus(int status) { 
		GameApp.log(">>>>>> Spectator status changed: (" + spectatorStatus + ", " + status + ") at palce " + seatIndex);
		spectatorStatus = status; 
	}
    //-------------------------------------------------------------------------
    public final void setReady() { this.ready = true; }
    public final void clearReady() { this.ready = false; }

	/**
	 * Timer codes set by the starters: 1 move, 2 turn, 4 time bank, 5 reserve. Each starter also
	 * restamps timerStart with the current time.
	 */
	public final void startReserveTimer(long closeTime) { 
		 timerType = 5;
		 reserveTimeout = closeTime;
		 timerStart = System.currentTimeMillis();
	}
	public final void startTurnTimer(long closeTime) { 
		 timerType = 2;
		 turnTimeout = closeTime;
		 timerStart = System.currentTimeMillis();
	}
	public final void startMoveTimer(long closeTime) { 
		 timerType = 1;
		 moveTimeout = closeTime;
		 timerStart = System.currentTimeMillis();
	}
	public final void startTimeBank(long closeTime) { 
		 timerType = 4;
		 timeBank = closeTime;
		 timerStart = System.currentTimeMillis();
	}
	public final boolean isTimedOut() {
		return timedOut;
	}
	public final void setTimedOut(boolean b) { this.timedOut = b; }
	//
	public final boolean isSittingOut() {
		return sittingOut;
	}
	public final void setSittingOut(boolean b) { this.sittingOut = b; }

	//-------------------------------------------------------------------------
	public final void resetTimers() {
		// timerStart is left unchanged; timerType -1 matches none of the starters' codes.
		turnTimeout = 0;
		reserveTimeout = 0;
		moveTimeout = 0;
		timeBank = 0;
		timerType = -1;
	}

	//-------------------------------------------------------------------------
	public final void setPlayerType(int type) { this.playerType = type; }

	//-------------------------------------------------------------------------
	public final CardSet getCards() { return this.cards; }
	public final void clearCards() { this.cards = null; }

    //-------------------------------------------------------------------------
    public final String getNickname() { return this.nickname; }
    public final void setNickname(String nickname) {
    	this.nickname = nickname;
    	// nickname must not be null, since isEmpty reads its length. An empty name hides the text
    	// item and leaves its old text in place.
    	boolean empty = isEmpty();
        this.textBox.setVisible(!empty);
        if (!empty) {
            applyText(textBox, nickname);
        }
    }
    public final boolean isEmpty() {
    	if (this.nickname.length() <= 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    // Replaces the text shown by the text box if it differs
    private void applyText(TextItem tb, String newText) {
        // Nothing happens when the text is unchanged. Otherwise, under the shared lock, a cached
        // text is first released from TextCache and the cached flag cleared, then the new text is
        // set and the item invalidated.
        boolean changed = !StringUtil.areEqual(tb.text, newText);
        if (changed) {
            synchronized (LockProvider.getLock()) {
                if (tb.cached) {
                    TextCache.release(tb.text, tb);
                    tb.setCached(false);
                }
                tb.text = newText;
                tb.invalidate();
            }
        }
    }
    
    //-------------------------------------------------------------------------
    public void onSelectionChanged(Component item) { } 
	public void onItemClicked(Component item, ItemEvent event) { }
	public void onItemStateChanged(Component item, 
			ItemEvent event, boolean oldSelectedState) { }
	public void onItemAction(Component item, ItemEvent event) { }

} // End of Seat class
