// Stand-in for the Shengpay payment SDK (billing): performPay answers the callback at once, unpaid
// ({"transStatus":"02"}) unless a test sets SMCPaymentClient.paid, then paid ({"transStatus":"01"}).
// Nothing is sent.
package com.shengpay.smc.sdk.pay;

import android.app.Activity;

import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.common.enums.Stage;

import org.json.JSONObject;

public class SMCPaymentClient {
    /** Tests only: makes performPay answer paid. */
    public static boolean paid = false;

    public static void performPay(Activity activity, AbstractPaymentCallback callback, JSONObject order, Stage stage) {
        callback.finish(paid ? "{\"transStatus\":\"01\"}" : "{\"transStatus\":\"02\"}");
    }
}
