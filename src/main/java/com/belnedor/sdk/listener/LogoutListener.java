package com.belnedor.sdk.listener;

/** Only stored by GMcenter (setLogoutListener/getLogoutListener); logout results go to LoginListener. */
public interface LogoutListener {
}
