/*
 * Only success is reported; there is no failure or cancel callback.
 */
package com.cy.yyjia.sdk.listener;

public interface LogoutListener {

    void onSuccess();
}
