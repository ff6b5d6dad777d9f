/*
 * Registers by phone number, verification code and password, then logs straight in. One click
 * handler routes every control: back, close, switch to account registration, send code, the
 * agreement checkbox, two web pages, and register. register checks the fields in a fixed order and
 * requires the agreement to be ticked before calling the server. The static loginSuccess, also
 * used by OneRegisterDialog, turns a login response into stored session and user data. It then
 * closes the dialog and its Activity and moves on to sub-account selection.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.constants.Constants;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册, 注册成功即登录
 */
public class TelRegisterDialog extends BaseDialog implements View.OnClickListener {

    private EditText etTel;
    private EditText etCode;
    private EditText etPassword;
    private TextView btnSendCode;
    private ImageView ivAgree;
    /**
     * Starts false, so the agreement must be ticked once before register goes through; the icon is
     * swapped to match on every toggle.
     */
    private boolean isChecked;

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_tel_register";
    }

    @Override
    protected void initView(View view) {
        etTel = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_tel"));
        etCode = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_identifying_code"));
        etPassword = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
        btnSendCode = (TextView) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_send_code"));
        ivAgree = (ImageView) view.findViewById(ResourceUtils.getIdById(mActivity, "iv_read_agreement"));
        Button btnRegister = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_register"));
        // All these controls share this class as their listener, and onClick tells them apart by
        // id.
        view.findViewById(ResourceUtils.getIdById(mActivity, "iv_back")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdById(mActivity, "iv_dismiss")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdById(mActivity, "tv_change_account_register")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdById(mActivity, "tv_agreement")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getIdById(mActivity, "tv_privacy")).setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        ivAgree.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch compares against the resource id looked up by name at click time; an id that
        // matches no branch falls through with no effect.
        if (id == ResourceUtils.getIdById(mActivity, "iv_back")) {
            dismissDialog();
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        } else if (id == ResourceUtils.getIdById(mActivity, "iv_dismiss")) {
            dismissDialog();
        } else if (id == ResourceUtils.getIdById(mActivity, "tv_change_account_register")) {
            // 账号注册
            dismissDialog();
            // The current dialog is dismissed before the account-registration dialog is shown on
            // the same Activity.
            new CommonRegisterDialog().showDialog(mActivity);
        } else if (id == ResourceUtils.getIdById(mActivity, "btn_send_code")) {
            sendCode(btnSendCode, etTel.getText().toString().trim(), "reg", "yyj_sdk_phone_is_empty");
        } else if (id == ResourceUtils.getIdById(mActivity, "iv_read_agreement")) {
            isChecked = !isChecked;
            ivAgree.setImageResource(ResourceUtils.getIdByDrawable(mActivity, isChecked ? "yyj_sdk_ic_check" : "yyj_sdk_ic_uncheck"));
        } else if (id == ResourceUtils.getIdById(mActivity, "tv_agreement")) {
            // The two web pages differ only in the title key and the configured URL passed to
            // WebViewActivity.
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("title", ResourceUtils.getStringByString(mActivity, "yyj_sdk_registration_agreement"));
            intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getAgreement());
            mActivity.startActivity(intent);
        } else if (id == ResourceUtils.getIdById(mActivity, "tv_privacy")) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("title", ResourceUtils.getStringByString(mActivity, "yyj_sdk_registration_privacy"));
            intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getPrivacyPolicy());
            mActivity.startActivity(intent);
        } else if (id == ResourceUtils.getIdById(mActivity, "btn_register")) {
            register();
        }
    }

    private void register() {
        final String tel = etTel.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // Checks run in the order phone, code, empty password, password rule, agreement. The first
        // failure shows its toast and stops, so an unticked agreement is reported only when all
        // fields pass.
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_phone_is_empty"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_identifying_code_is_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_input_password"));
            return;
        }
        if (!Utils.validatePass(password)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_password_input_tip"));
            return;
        }
        if (!isChecked) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_please_consent_to_registration_agreement"));
            return;
        }
        LoadingDialog.startDialog(mActivity);
        HttpModel.register(mActivity, tel, password, code, Constants.REGISTER_PHONE, "", "", new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_register_success"));
                // The typed phone number doubles as the stored user name, together with the typed
                // password.
                loginSuccess(TelRegisterDialog.this, result, tel, password);
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mActivity, msg);
            }
        });
    }

    /**
     * 保存登录信息(与各登录界面相同的步骤), 关闭界面后进入小号选择
     */
    static void loginSuccess(BaseDialog dialog, String result, String userName, String password) {
        // The raw cookie JSON is saved first. Then every cookie whose name contains "auth" sets
        // the session id, and the last such cookie wins.
        Activity activity = dialog.mActivity;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String cookies = jsonObject.getString("cookies");
            SPModel.setCookieStr(activity, cookies);
            List<CookiesInfo> list = JsonUtils.jsonToList(cookies, CookiesInfo.class);
            String cookiesStr = "";
            for (CookiesInfo cookiesInfo : list) {
                if (cookiesInfo.getName().contains("auth")) {
                    SPModel.setSessionId(activity, cookiesInfo.getValue());
                }
                // Each cookie is appended as name=value followed by ";&". For example, cookies
                // a_auth=x and lang=en give "a_auth=x;&lang=en;&".
                cookiesStr += cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
            }
            SPModel.setCookies(activity, cookiesStr);
            JSONObject userInfoJsonObject = new JSONObject(jsonObject.getString("userInfo"));
            String uid = userInfoJsonObject.getString("uid");
            // Optional fields use JsonUtils.getString. Cookies, userInfo and uid use getString,
            // which throws when the key is absent and sends control to the catch block.
            String realName = JsonUtils.getString(userInfoJsonObject, "realName");
            String idCard = JsonUtils.getString(userInfoJsonObject, "idCard");
            String age = JsonUtils.getString(userInfoJsonObject, "age");
            String phone = JsonUtils.getString(userInfoJsonObject, "telphone");
            SPModel.setUid(activity, uid);
            SPModel.setUserName(activity, userName);
            SPModel.setPassword(activity, password);
            SPModel.setLoginStatus(activity, true);
            SPModel.setThirdLogin(activity, false);
            SPModel.setLoginUser(activity, userName, password);
            // These per-user flags are keyed by SPModel.getUserName, which is read after
            // setUserName has run. A non-empty phone counts as bound, and a non-empty ID card
            // counts as authenticated.
            SPModel.setBindingPhone(activity, !TextUtils.isEmpty(phone), SPModel.getUserName(activity));
            SPModel.setAuthentication(activity, !TextUtils.isEmpty(idCard), SPModel.getUserName(activity));
            SPModel.setRealName(activity, realName, SPModel.getUserName(activity));
            SPModel.setIDCard(activity, idCard, SPModel.getUserName(activity));
            SPModel.setAge(activity, age, SPModel.getUserName(activity));
            // isInit is set before the dialog and its Activity close, and the sub-account view is
            // shown last, after the login screen is gone.
            SdkCenter.getInstance().isInit = true;
            dialog.dismissDialog();
            activity.finish();
            SdkCenter.getInstance().showSubsidiaryView();
        } catch (JSONException e) {
            // On a parse failure the dialog and Activity still close, and the login listener gets
            // the exception text instead of moving on to sub-account selection. Values saved
            // before the failure stay stored.
            e.printStackTrace();
            dialog.dismissDialog();
            activity.finish();
            SdkCenter.getInstance().getLoginListener().onError(e.toString());
        }
    }
}
