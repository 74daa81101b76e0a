/*
 * A callback pair for being shown and being hidden.
 */
package com.belnedor.sdk.listener;

public interface ShowListener {
    void onShow();

    void onHide();
}
