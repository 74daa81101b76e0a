// Stand-in for the Alipay payment SDK (billing): pay() answers unpaid (resultStatus 6001, cancelled)
// unless a test sets PayTask.paid, then it answers 9000 (paid). Nothing is sent.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Tests only: makes pay() answer paid. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
