// Stand-in for the Shengpay payment SDK (billing): the order settings object (holds the sign flag only).
package com.shengpay.smc.sdk.vo;

public class OrderInfo {
    private boolean signFromClient;

    public void setSignFromClient(boolean signFromClient) {
        this.signFromClient = signFromClient;
    }
}
