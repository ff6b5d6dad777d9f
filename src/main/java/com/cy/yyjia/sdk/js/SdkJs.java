/*
 * Bridges page JavaScript to the pay listener. Both entry points go through endPay, which moves to
 * the UI thread, reports the result and then closes the page.
 */
package com.cy.yyjia.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.listener.PayListener;

/**
 * 页面中以 "SDK" 调用的对象：支付结束后通知 PayListener 并关闭界面
 */
public class SdkJs {

    private Activity mActivity;

    public SdkJs(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * JavaScript-bridge calls arrive off the UI thread, which is why endPay posts its work to the
     * UI thread.
     */
    @JavascriptInterface
    public void paySuccess() {
        endPay(true);
    }

    @JavascriptInterface
    public void closePay() {
        endPay(false);
    }

    private void endPay(final boolean success) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read when the callback runs, so a listener set after the page opened is still
                // used; with no listener set the page still closes.
                PayListener payListener = SdkCenter.getInstance().getPayListener();
                if (payListener != null) {
                    if (success) {
                        payListener.onSuccess();
                    } else {
                        payListener.onCancel();
                    }
                }
                // Runs after the listener is notified, whether or not a listener exists;
                // subclasses override it to change what closing means.
                close();
            }
        });
    }

    protected void close() {
        mActivity.finish();
    }
}
