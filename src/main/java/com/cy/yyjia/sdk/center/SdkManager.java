/*
 * Lazy singleton that forwards each call unchanged to SdkCenter.getInstance(), giving SDK screens
 * a single entry point with no state of its own.
 */
package com.cy.yyjia.sdk.center;

import android.app.Activity;

import com.cy.yyjia.sdk.constants.ConfigInfo;

/**
 * SDK 内部界面调用的入口, 转给 SdkCenter
 */
public class SdkManager {

    public static SdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static final class SingletonHolder {
        private static final SdkManager INSTANCE = new SdkManager();
    }

    private SdkManager() {
    }

    public ConfigInfo getConfigInfo() {
        return SdkCenter.getInstance().getConfigInfo();
    }

    public void showFloatView(Activity activity) {
        SdkCenter.getInstance().showFloatView(activity);
    }

    public void hideFloatView(Activity activity) {
        SdkCenter.getInstance().hideFloatView(activity);
    }

    public void logout() {
        SdkCenter.getInstance().logout();
    }

    /**
     * Despite its name, this only forwards a permission result to SdkCenter and does not request
     * any permission.
     */
    public void requestPermission(int requestCode, String[] permissions, int[] grantResults) {
        SdkCenter.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
