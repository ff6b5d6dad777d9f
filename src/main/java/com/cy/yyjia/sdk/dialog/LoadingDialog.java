/*
 * Keeps at most one blocking progress dialog for the whole process in a static field. startDialog
 * tears down any earlier one before showing a new one on the given Activity, and stopDialog closes
 * it and forgets it. Each request in these dialogs pairs one start with one stop, in both its
 * success and its error callback.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.cy.yyjia.sdk.utils.ResourceUtils;

/**
 * 请求中的加载框, 全局只有一个
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog sLoadingDialog;

    private LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResourceUtils.getIdByLayout(activity, "yyj_sdk_dialog_loading"));
        setCancelable(false);
        setOwnerActivity(activity);
    }

    public static void startDialog(Activity activity) {
        stopDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sLoadingDialog = new LoadingDialog(activity);
        sLoadingDialog.show();
    }

    public static void stopDialog() {
        if (sLoadingDialog != null) {
            Activity owner = sLoadingDialog.getOwnerActivity();
            // Dismissing is skipped when the owner is already destroyed, but the reference is
            // still cleared below, so a later start never sees a stale dialog.
            if (sLoadingDialog.isShowing() && owner != null && !owner.isDestroyed()) {
                sLoadingDialog.dismiss();
            }
            sLoadingDialog = null;
        }
    }
}
