package com.cy.yyjia.sdk.constants;

/**
 * 游戏参数, 由 SdkCenter.init 从 meta-data 填入
 */
public class Globals {

    /**
     * GAME_ID stays 0 and the strings stay empty until init fills them.
     */
    public static int GAME_ID = 0;

    public static String CHANNEL_ID = "";

    public static String GAME_VERSION = "";
}
