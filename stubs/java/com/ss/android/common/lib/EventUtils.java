// Stand-in for the ByteDance AppLog (analytics) SDK: records each event as a line in `events`
// (tests may read it) and sends nothing.
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.List;

public class EventUtils {
    public static final List<String> events = new ArrayList<String>();

    public static void setRegister(String method, boolean success) {
        events.add("register " + method + " " + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean success, int amount) {
        events.add("purchase " + contentName + " " + contentId + " " + contentNumber + " " + paymentChannel
                + " " + currency + " " + success + " " + amount);
    }
}
