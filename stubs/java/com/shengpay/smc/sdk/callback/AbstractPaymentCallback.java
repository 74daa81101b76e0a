// Stand-in for the Shengpay payment SDK (billing): the callback performPay answers with a JSON message
// ({"transStatus":"01"} = paid). finish() lets SMCPaymentClient reach the protected method.
package com.shengpay.smc.sdk.callback;

public abstract class AbstractPaymentCallback {
    protected abstract void onPaymentFinished(String msg);

    public void finish(String msg) {
        onPaymentFinished(msg);
    }
}
