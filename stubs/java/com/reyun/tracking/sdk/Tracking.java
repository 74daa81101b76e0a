// Stand-in for the Reyun tracking (analytics) SDK: records each call as a line in `events`
// (tests may read it) and sends nothing.
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracking {
    public static final List<String> events = new ArrayList<String>();

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        events.add("init " + appKey + " " + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        events.add("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        events.add("login " + accountId);
    }

    public static void setOrder(String orderId, String currencyType, float amount) {
        events.add("order " + orderId + " " + currencyType + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currencyType, float amount) {
        events.add("payment " + orderId + " " + payType + " " + currencyType + " " + amount);
    }

    public static String getDeviceId() {
        events.add("deviceid");
        return "";
    }
}
