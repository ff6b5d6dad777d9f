/*
 * Success or cancel, with no arguments; SdkJs calls onSuccess for paySuccess and onCancel for
 * closePay.
 */
package com.cy.yyjia.sdk.listener;

public interface PayListener {

    void onSuccess();

    void onCancel();
}
