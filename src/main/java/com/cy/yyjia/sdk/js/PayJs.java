/*
 * A JavaScript bridge for a payment page shown in a dialog: closing dismisses the dialog instead
 * of finishing the Activity, which keeps running.
 */
package com.cy.yyjia.sdk.js;

import android.app.Activity;

import com.cy.yyjia.sdk.dialog.BaseDialog;

/**
 * 支付弹窗页面中以 "SDK" 调用的对象：支付结束后通知 PayListener 并关闭弹窗
 */
public class PayJs extends SdkJs {

    private BaseDialog mDialog;

    public PayJs(Activity activity, BaseDialog dialog) {
        super(activity);
        this.mDialog = dialog;
    }

    @Override
    protected void close() {
        mDialog.dismissDialog();
    }
}
