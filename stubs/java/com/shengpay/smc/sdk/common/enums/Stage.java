// Stand-in for the Shengpay payment SDK (billing): the server environment performPay is pointed at.
package com.shengpay.smc.sdk.common.enums;

public enum Stage {
    PROD
}
