/*
 * Shows a "logging in" notice for a given user name, with a button to switch accounts. The button
 * closes the dialog first and then notifies the listener set through setSwitchAccountListener, if
 * one is set.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cy.yyjia.sdk.utils.ResourceUtils;

/**
 * 登录中提示框, 可切换账号
 */
public class LoginLoadingDialog extends BaseDialog {

    private String userName;
    private SwitchAccountListener switchAccountListener;

    /**
     * The no-argument constructor leaves userName null; the other constructor supplies the name
     * shown in the text.
     */
    public LoginLoadingDialog() {
    }

    @SuppressLint("ValidFragment")
    public LoginLoadingDialog(String userName) {
        this.userName = userName;
    }

    public void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_login_loading";
    }

    @Override
    protected void initView(View view) {
        TextView tvLoginUser = (TextView) view.findViewById(ResourceUtils.getIdById(mActivity, "tv_login_user"));
        Button btnSwitchAccount = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_switch_account"));
        // The localized string is used as a format pattern with userName as its single argument.
        // For example, a pattern with one %s and the name "abc" shows the text with "abc" in its
        // place.
        tvLoginUser.setText(String.format(ResourceUtils.getStringByString(mActivity, "yyj_sdk_logging_in"), userName));
        btnSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (switchAccountListener != null) {
                    switchAccountListener.switchAccount();
                }
            }
        });
    }

    public interface SwitchAccountListener {
        void switchAccount();
    }
}
