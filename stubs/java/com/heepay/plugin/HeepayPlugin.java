// Stand-in for the Heepay payment plugin (billing) that HeePayActivity calls. The plugin's real API is not
// available, so this plain one is defined here: pay() returns "1" (paid) or "-1" (unpaid). It answers
// unpaid unless a test sets HeepayPlugin.paid. Nothing is sent.
package com.heepay.plugin;

import android.app.Activity;

public class HeepayPlugin {
    /** Tests only: makes pay() answer paid. */
    public static boolean paid = false;

    public static String pay(Activity activity, String tokenId, String agentId, String billNo, String payType) {
        return paid ? "1" : "-1";
    }
}
