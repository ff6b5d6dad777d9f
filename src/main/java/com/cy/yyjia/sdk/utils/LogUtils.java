/*
 * Logs to logcat under one tag; setting either public flag turns on both levels, and with both
 * false nothing is logged.
 */
package com.cy.yyjia.sdk.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "yyj_sdk";

    /** setDebug 设置 */
    public static boolean sDebug = false;

    /** meta-data debug_logcat 为 1 时打开 */
    public static boolean showBack = false;

    public static void D(String msg) {
        if (sDebug || showBack) {
            // String.valueOf turns a null message into "null", so Log is never given null.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void E(String msg) {
        if (sDebug || showBack) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
