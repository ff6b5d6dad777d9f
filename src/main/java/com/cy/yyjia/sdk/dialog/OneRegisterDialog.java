/*
 * Runs a quick guest registration in two stages. On opening, it asks the server for SDK init data
 * to prefill a suggested account name. On submit, it validates only the non-empty fields and sends
 * them to the quick-register endpoint. On success, it hands the response to
 * TelRegisterDialog.loginSuccess, which stores the session and closes this dialog and its
 * Activity. The back button closes this dialog and opens LoginActivity.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.bean.SdkInitInfo;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.HttpResultModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客一键注册: 账号密码可留空由服务器生成, 注册即登录
 */
public class OneRegisterDialog extends BaseDialog {

    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_one_register";
    }

    @Override
    protected void initView(View view) {
        etAccount = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_account"));
        etPassword = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
        Button btnRegister = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_register"));
        view.findViewById(ResourceUtils.getIdById(mActivity, "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        // The password field is prefilled with a fixed default only when the config's autoPass
        // flag is exactly "yes"; any other value, including null, leaves it empty.
        if ("yes".equals(SdkManager.getInstance().getConfigInfo().getAutoPass())) {
            etPassword.setText("123456");
        }
        // A spinner covers the init request, and each callback stops it.
        LoadingDialog.startDialog(mActivity);
        HttpModel.initSDK(mActivity, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                SdkInitInfo sdkInitInfo = HttpResultModel.parseSdkInitResult(result);
                // Without parsed info or base info, the account field is left as it is.
                if (sdkInitInfo != null && sdkInitInfo.getBaseInfo() != null) {
                    etAccount.setText(sdkInitInfo.getBaseInfo().getQuickName());
                }
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mActivity, msg);
            }
        });
    }

    private void register() {
        final String userName = etAccount.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // 留空时由服务器生成
        if (!TextUtils.isEmpty(userName) && !Utils.validateUsername(userName)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_common_account_input_tip"));
            return;
        }
        if (!TextUtils.isEmpty(password) && !Utils.validatePass(password)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_password_input_tip"));
            return;
        }
        LoadingDialog.startDialog(mActivity);
        HttpModel.QuickReg(mActivity, userName, password, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                // Server-returned userInfo values win over the typed ones. optString falls back to
                // the typed value when a key is absent, and a JSON parse failure leaves both typed
                // values, possibly empty, for the login step.
                String name = userName;
                String pass = password;
                try {
                    JSONObject userInfo = new JSONObject(result).getJSONObject("userInfo");
                    name = userInfo.optString("userName", userName);
                    pass = userInfo.optString("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_register_success"));
                TelRegisterDialog.loginSuccess(OneRegisterDialog.this, result, name, pass);
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mActivity, msg);
            }
        });
    }
}
