/*
 * Callback for a settings result code and for a logout event.
 */
package com.belnedor.sdk.listener;

public interface OnAccountManagerListener {
    void OnSettingComplete(int code);

    void OnLogout();
}
