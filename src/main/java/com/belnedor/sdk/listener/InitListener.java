/*
 * Init outcome: onSuccess gets a code, onFailure adds a message.
 */
package com.belnedor.sdk.listener;

public interface InitListener {
    void onSuccess(int code);

    void onFailure(int code, String msg);
}
