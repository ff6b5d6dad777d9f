/*
 * Dialog that binds a phone number to the saved account. The send button calls BaseDialog.sendCode
 * with type "bind". The bind button checks both inputs, sends uid, phone and code through
 * HttpModel.bindingPhone, and on success records the binding in SPModel and closes. A loading
 * dialog covers the request. On error the server message is shown and the dialog stays open.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.yyjia.sdk.http.result.CodeMsgResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

/**
 * 绑定手机
 */
public class BindPhoneDialog extends BaseDialog {

    private EditText etPhone;
    private EditText etCode;
    private TextView btnSendCode;
    private Button btnBind;

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_bind_phone";
    }

    @Override
    protected void initView(View view) {
        etPhone = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_phone"));
        etCode = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_identifying_code"));
        btnSendCode = (TextView) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_send_code"));
        btnBind = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_bind"));
        view.findViewById(ResourceUtils.getIdById(mActivity, "tv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed before sending. An empty value shows the phone-empty tip
                // instead of sending.
                sendCode(btnSendCode, etPhone.getText().toString().trim(), "bind", "yyj_sdk_phone_is_empty");
            }
        });
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        // Held in a final local so the anonymous callback below can use it.
        final Activity activity = mActivity;
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // The phone is checked before the code, so when both are empty only the phone tip appears.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(activity, ResourceUtils.getStringByString(activity, "yyj_sdk_phone_is_empty"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast(activity, ResourceUtils.getStringByString(activity, "yyj_sdk_identifying_code_is_empty"));
            return;
        }
        LoadingDialog.startDialog(activity);
        // The fixed "86" is the same value sendCode passes for the code request.
        HttpModel.bindingPhone(activity, SPModel.getUid(activity), phone, "86", code, "0", new CodeMsgResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                // Marks the phone as bound under the saved user name, then shows the success toast
                // before dismissing.
                SPModel.setBindingPhone(activity, true, SPModel.getUserName(activity));
                ToastUtils.showShortToast(activity, ResourceUtils.getStringByString(activity, "yyj_sdk_bind_phone_success"));
                dismissDialog();
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                // The dialog stays open with its inputs, so the user can retry.
                ToastUtils.showShortToast(activity, msg);
            }
        });
    }
}
