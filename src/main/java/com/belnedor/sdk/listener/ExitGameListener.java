package com.belnedor.sdk.listener;

public interface ExitGameListener {
    /** The player confirmed leaving the game. */
    void onExitGame();
}
