/*
 * Callback with one method, changeBar, taking an int type.
 */
package com.belnedor.sdk.listener;

public interface ActionBarlistener {
    void changeBar(int type);
}
