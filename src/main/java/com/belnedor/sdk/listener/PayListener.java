/*
 * Pay outcome: HeePayActivity passes "1" or "-1" with the order id.
 */
package com.belnedor.sdk.listener;

public interface PayListener {
    void paySuccessed(String code, String cporderid);

    void payGoBack();
}
