/*
 * Login and register type names plus two registration flags that start false. Every field is
 * public static and non-final, so any code can change it at runtime.
 */
package com.cy.yyjia.sdk.constants;

/**
 * 登录注册方式, 由 init 返回的登录方式列表改写
 */
public class Constants {

    public static String REGISTER_WEIXIN = "weixin";

    public static String REGISTER_ACCOUNT = "account";

    public static String REGISTER_PHONE = "phone";

    public static String REGISTER_TRY = "try";

    public static String REGISTER_QQ = "qq";

    public static boolean isCanPhoneRegister = false;

    public static boolean isCanAccountRegister = false;
}
