package com.cy.yyjia.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.dialog.BaseDialog;
import com.cy.yyjia.sdk.listener.PayListener;

/**
 * 支付弹窗页面中以 "SDK" 调用的对象：支付结束后通知 PayListener 并关闭弹窗
 */
public class PayJs {

    private Activity mActivity;
    private BaseDialog mDialog;

    public PayJs(Activity activity, BaseDialog dialog) {
        this.mActivity = activity;
        this.mDialog = dialog;
    }

    @JavascriptInterface
    public void paySuccess() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayListener payListener = SdkCenter.getInstance().getPayListener();
                if (payListener != null) {
                    payListener.onSuccess();
                }
                mDialog.dismissDialog();
            }
        });
    }

    @JavascriptInterface
    public void closePay() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayListener payListener = SdkCenter.getInstance().getPayListener();
                if (payListener != null) {
                    payListener.onCancel();
                }
                mDialog.dismissDialog();
            }
        });
    }
}
