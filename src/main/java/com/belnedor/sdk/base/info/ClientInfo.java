package com.belnedor.sdk.base.info;

public class ClientInfo {
    /** The login popups offer QQ/Weibo web login for "1151"; other ids only toast a name. */
    public static String DefaultProductId = "1151";
}
