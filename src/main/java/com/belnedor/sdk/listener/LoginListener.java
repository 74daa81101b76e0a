package com.belnedor.sdk.listener;

/** Login results for the game: "1" ok, "-1" failed. */
public interface LoginListener {
    void loginSuccessed(String code);

    void logcancelSuccessed(String code);

    void logoutSuccessed(String code);
}
