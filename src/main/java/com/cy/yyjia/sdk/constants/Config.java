package com.cy.yyjia.sdk.constants;

/**
 * Final string constants are inlined at compile time, so code using them must be rebuilt when they
 * change.
 */
public class Config {

    /** 请求参数 authcode 加密的密钥 */
    public static final String SIGN_KEY = "yyjia_sdk_sign_key_v1";

    /** 平台APP包名 */
    public static final String APP_PACKAGE_NAME = "com.cy.yyjia";

    /** 第三方登录中间APP包名, SdkCenter.init 从 meta-data MEDIATOR_SDK_PACKAGE_NAME 填入 */
    public static String MEDIATOR_SDK_PACKAGE_NAME = "";
}
