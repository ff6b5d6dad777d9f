/*
 * Read-only name and value of one cookie from the login response.
 */
package com.cy.yyjia.sdk.bean;

/**
 * 登录返回的 cookie
 */
public class CookiesInfo {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
