/*
 * Holds each API endpoint as a public static string built from one base. The static block fills
 * them from the system property when the class loads, and setBaseUrl rebuilds all of them
 * together.
 */
package com.cy.yyjia.sdk.constants;

/**
 * 接口地址: 由一个基础地址拼出, 基础地址来自系统属性 yyj.sdk.base_url 或 setBaseUrl
 */
public class HttpConstants {

    public static String URL_VERSION;
    public static String URL_LOGIN;
    public static String URL_GET_CODE;
    public static String URL_REGISTER;
    public static String URL_RESET_PASSWORD;
    public static String URL_GET_ACCOUNT_INFO;
    public static String URL_GET_ROLE;
    public static String URL_ID_CARD;
    public static String URL_BINDING_PHONE;
    public static String URL_CHECKYHQ;
    public static String URL_CHECKLOGIN;
    public static String URL_AUTH;
    public static String URL_QUICKREG;
    public static String URL_PAY;

    static {
        // The property is read only once, at class load. Any later change must go through
        // setBaseUrl.
        setBaseUrl(System.getProperty("yyj.sdk.base_url", ""));
    }

    /**
     * Null is treated as empty, and a trailing slash is added when missing. Base "api" becomes
     * "api/", so URL_LOGIN becomes "api/sdk/login"; base "api/" is kept as is.
     */
    public static void setBaseUrl(String base) {
        if (base == null) {
            base = "";
        }
        if (base.length() > 0 && !base.endsWith("/")) {
            base = base + "/";
        }
        URL_VERSION = base + "sdk/init";
        URL_LOGIN = base + "sdk/login";
        URL_GET_CODE = base + "sdk/code";
        URL_REGISTER = base + "sdk/register";
        URL_RESET_PASSWORD = base + "sdk/password";
        URL_GET_ACCOUNT_INFO = base + "sdk/subaccount";
        URL_GET_ROLE = base + "sdk/role";
        URL_ID_CARD = base + "sdk/realname";
        URL_BINDING_PHONE = base + "sdk/bind";
        URL_CHECKYHQ = base + "sdk/coupon";
        URL_CHECKLOGIN = base + "sdk/checklogin";
        URL_AUTH = base + "sdk/auth";
        URL_QUICKREG = base + "sdk/quickreg";
        URL_PAY = base + "sdk/pay";
    }
}
