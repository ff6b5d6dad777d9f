/*
 * One no-argument callback; nothing about the exit is passed to it.
 */
package com.cy.yyjia.sdk.listener;

public interface ExitGameListener {

    void onExit();
}
