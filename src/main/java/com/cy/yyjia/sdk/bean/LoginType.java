/*
 * One login-method entry whose only data is its type string.
 */
package com.cy.yyjia.sdk.bean;

/**
 * init 返回的登录方式 (login[])
 */
public class LoginType {

    private String type;

    public String getType() {
        return type;
    }
}
