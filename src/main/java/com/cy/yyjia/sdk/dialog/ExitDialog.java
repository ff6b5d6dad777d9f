/*
 * Exit confirmation popup. Confirm dismisses it, calls SdkCenter.exitGame with the activity, then
 * runs the exit listener if one is set. Cancel only dismisses.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.utils.ResourceUtils;

/**
 * 退出游戏确认弹窗
 */
public class ExitDialog extends BaseDialog {

    private Button btnConfirm;
    private Button btnCancel;

    public void show(Activity activity) {
        showDialog(activity);
    }

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_exit";
    }

    @Override
    protected void initView(View view) {
        btnConfirm = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_exit_confirm"));
        btnCancel = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_exit_cancel"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read before dismissing, so exitGame gets the one held when the
                // button was pressed.
                Activity activity = mActivity;
                dismissDialog();
                SdkCenter.getInstance().exitGame(activity);
                ExitGameListener exitGameListener = SdkCenter.getInstance().getExitGameListener();
                // The listener is optional. Without one, only exitGame runs.
                if (exitGameListener != null) {
                    exitGameListener.onExit();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }
}
