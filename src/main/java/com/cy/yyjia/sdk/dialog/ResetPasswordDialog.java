/*
 * Resets a password in two steps. The send-code button requests a verification code for the phone
 * or email typed in the contact field. Confirm then checks the contact, code and new password
 * locally and submits them. A successful reset and the back button both go through close, which
 * shows the login screen again.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.http.result.CodeMsgResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;

/**
 * 找回密码: 手机号或邮箱收验证码, 设置新密码
 */
public class ResetPasswordDialog extends BaseDialog {

    private EditText etContact;
    private EditText etCode;
    private EditText etNewPassword;
    private TextView btnSendCode;

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_reset_password";
    }

    @Override
    protected void initView(View view) {
        etContact = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_contact"));
        etCode = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_identifying_code"));
        etNewPassword = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_new_password"));
        btnSendCode = (TextView) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_send_code"));
        Button btnConfirm = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_confirm"));
        view.findViewById(ResourceUtils.getIdById(mActivity, "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared sendCode call gets the button, the trimmed contact, the request type
                // "reset", and the string key used when the contact is empty.
                sendCode(btnSendCode, etContact.getText().toString().trim(), "reset", "yyj_sdk_contact_is_empty");
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        String contact = etContact.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etNewPassword.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_contact_is_empty"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_identifying_code_is_empty"));
            return;
        }
        // An empty password is not checked separately; it reaches validatePass like any other
        // value. Checks run in the order contact, code, password, so only the first failure is
        // shown.
        if (!Utils.validatePass(password)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_password_input_tip"));
            return;
        }
        // The spinner is stopped in both callbacks; on error the dialog stays open with its input
        // kept.
        LoadingDialog.startDialog(mActivity);
        HttpModel.resetPassword(mActivity, "86", contact, password, code, new CodeMsgResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_reset_password_success"));
                close();
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mActivity, msg);
            }
        });
    }

    /**
     * 关闭后回到登录界面
     */
    private void close() {
        dismissDialog();
        // When the host is already a LoginActivity, no new one is started, so a second login
        // screen is not stacked on the first. From any other host, the login screen is launched.
        if (!(mActivity instanceof LoginActivity)) {
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }
}
