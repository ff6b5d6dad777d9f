/*
 * Uses the same web dialog with the ratios swapped, 90% of the width and 60% of the height; a
 * 1080x2340 screen gives 972 by 1404.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;

/**
 * 网页弹框（竖屏）
 */
public class WebViewPortraitDialog extends WebViewDialog {

    public WebViewPortraitDialog() {
    }

    @SuppressLint("ValidFragment")
    public WebViewPortraitDialog(Activity activity, String url) {
        super(activity, url);
    }

    @Override
    protected float widthRatio() {
        return 0.9f;
    }

    @Override
    protected float heightRatio() {
        return 0.6f;
    }
}
