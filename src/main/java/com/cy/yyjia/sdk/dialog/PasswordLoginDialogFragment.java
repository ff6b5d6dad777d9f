/*
 * Runs the account-and-password login inside a LoginDialog. configViews finds the form views,
 * fills in saved credentials, and logs in at once when the saved state allows auto-login. login
 * checks the input, shows a LoginLoadingDialog while the parent dialog is hidden, and calls
 * HttpModel.login. On success it stores cookies, the session id, user details and login flags in
 * SPModel, sets SdkCenter.isInit, and finishes the activity after a delay. On error it clears that
 * state and shows the parent dialog again, and the eye icon switches the password field between
 * masked and plain text.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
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
 * Needed because the only constructor takes the owning LoginDialog.
 */
@SuppressLint("ValidFragment")
public class PasswordLoginDialogFragment extends BaseFragment {

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvForgetPassword;
    private Button btnLogin;
    private ImageView ivPasswordShow;

    /**
     * Owning dialog: login hides its Dialog while the loading dialog is up, and the error path
     * shows it again.
     */
    private LoginDialog loginDialog;

    /**
     * Starts false, so the first tap on the eye icon switches the field to plain text.
     */
    private boolean isPasswordShown = false;

    /**
     * A new one is created for each login attempt, and the error callback dismisses the latest
     * one.
     */
    private LoginLoadingDialog loginLoadingDialog;


    @SuppressLint("ValidFragment")
    public PasswordLoginDialogFragment(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void attachView() {

    }

    @Override
    public int getLayoutResId() {
        return ResourceUtils.getIdByLayout(mContext, "yyj_sdk_dialog_password_login");
    }

    @Override
    public void configViews() {
        // Auto-login needs three things: a saved login, auto-login turned on, and a last login
        // that was not third-party. It runs before the views below are looked up, which works
        // because its arguments come from SPModel and not from the fields.
        if (SPModel.getLoginStatus(mActivity) && SPModel.getAutoLoginStatus(mActivity) && !SPModel.isThirdLogin(mActivity)) {
            login(SPModel.getUserName(mActivity), SPModel.getPassword(mActivity));
        }
        etAccount = parentView.findViewById(ResourceUtils.getIdById(mContext, "et_account"));
        etPassword = parentView.findViewById(ResourceUtils.getIdById(mContext, "et_password"));
        tvForgetPassword = parentView.findViewById(ResourceUtils.getIdById(mContext, "tv_forgetpassword"));
        btnLogin = parentView.findViewById(ResourceUtils.getIdById(mContext, "btn_login"));
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ResetPasswordDialog().showDialog(mActivity);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever is typed now, so filled-in values go out unchanged unless the
                // user edits them.
                login(etAccount.getText().toString(), etPassword.getText().toString());
            }
        });

        // Filling in is skipped after a third-party login, so those saved values stay out of the
        // account form.
        if (!TextUtils.isEmpty(SPModel.getUserName(mActivity)) && !SPModel.isThirdLogin(mActivity)) {
            etAccount.setText(SPModel.getUserName(mActivity));
        }

        if (!TextUtils.isEmpty(SPModel.getPassword(mActivity)) && !SPModel.isThirdLogin(mActivity)) {
            etPassword.setText(SPModel.getPassword(mActivity));
        }

        ivPasswordShow = parentView.findViewById(ResourceUtils.getIdById(mContext, "iv_seepassword"));

        ivPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the text is shown, a tap masks it with PasswordTransformationMethod. When
                // it is hidden, HideReturnsTransformationMethod shows it as plain text. Each
                // branch also sets the matching icon and flips the flag.
                if (isPasswordShown) {
                    int iconId = ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_bukejian_icon");
                    ivPasswordShow.setImageDrawable(getResources().getDrawable(iconId));
                    isPasswordShown = false;
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    int iconId = ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_kejian_icon");
                    ivPasswordShow.setImageDrawable(getResources().getDrawable(iconId));
                    isPasswordShown = true;
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

    }

    @Override
    public void initDatas() {

    }

    /**
     * Utils.checkUserName returns a non-empty string when the name is rejected, and that stops the
     * login with a toast. A password that fails validatePass stops it the same way.
     */
    private void login(String userName, String password) {
        if (!TextUtils.isEmpty(Utils.checkUserName(mActivity, userName))) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_user_name_is_empty"));
            return;
        }
        if (!Utils.validatePass(password)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_password_input_tip"));
            return;
        }
        // The switch-account action finishes the activity, then logs out through SdkManager.
        loginLoadingDialog = new LoginLoadingDialog(userName);
        loginLoadingDialog.setSwitchAccountListener(new LoginLoadingDialog.SwitchAccountListener() {
            @Override
            public void switchAccount() {
                mActivity.finish();
                SdkManager.getInstance().logout();
            }
        });
        loginLoadingDialog.showDialog(mActivity);
        // Hidden rather than dismissed, so the error path can show the same dialog again.
        loginDialog.getDialog().hide();

        // Login type "account" is sent, and every remaining string argument is empty.
        HttpModel.login(mActivity, userName, password, "account", "", "", "", "",
                "", new CodeDataResult() {
                    @Override
                    public void onSuccess(String result) {
                        LoadingDialog.stopDialog();
                        try {
                            // Nothing is parsed or stored while the activity reference is null.
                            if (mActivity != null) {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws JSONException when "cookies" is missing, which
                                // jumps to the catch below. The raw JSON is saved before it is
                                // parsed into CookiesInfo items.
                                String cookies = jsonObject.getString("cookies");
                                SPModel.setCookieStr(mActivity, cookies);
                                List<CookiesInfo> list = JsonUtils.jsonToList(cookies, CookiesInfo.class);
                                String cookiesStr = "";
                                // Each cookie is added as name=value;& so cookies a=1 and b=2 give
                                // "a=1;&b=2;&". Any cookie whose name contains "auth" becomes the
                                // session id, and if several match, the last one wins.
                                for (CookiesInfo cookiesInfo : list) {
                                    if (cookiesInfo.getName().contains("auth")) {
                                        SPModel.setSessionId(mActivity, cookiesInfo.getValue());
                                    }
                                    cookiesStr += cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
                                }
                                SPModel.setCookies(mActivity, cookiesStr);

                                // userInfo and its uid are required, because JSONObject.getString
                                // throws without them. The other fields are read through
                                // JsonUtils.getString.
                                String userInfo = jsonObject.getString("userInfo");
                                JSONObject userInfoJsonObject = new JSONObject(userInfo);
                                String uid = userInfoJsonObject.getString("uid");
                                String realName = JsonUtils.getString(userInfoJsonObject, "realName");
                                String idCard = JsonUtils.getString(userInfoJsonObject, "idCard");
                                String age = JsonUtils.getString(userInfoJsonObject, "age");
                                String phone = JsonUtils.getString(userInfoJsonObject, "telphone");
                                SPModel.setUid(mActivity, uid);
                                // The user name and password are saved so configViews can fill in
                                // the form and auto-login next time. The third-party flag is
                                // cleared so those steps are allowed.
                                SPModel.setUserName(mActivity, userName);
                                SPModel.setPassword(mActivity, password);
                                SPModel.setLoginStatus(mActivity, true);
                                SPModel.setThirdLogin(mActivity, false);
                                SPModel.setLoginUser(mActivity, userName, password);
                                // The phone-binding and verification flags depend only on whether
                                // telphone and idCard are empty. Each is keyed by the user name
                                // just saved.
                                if (TextUtils.isEmpty(phone)) {
                                    SPModel.setBindingPhone(mActivity, false, SPModel.getUserName(mActivity));
                                } else {
                                    SPModel.setBindingPhone(mActivity, true, SPModel.getUserName(mActivity));
                                }
                                if (TextUtils.isEmpty(idCard)) {
                                    SPModel.setAuthentication(mActivity, false, SPModel.getUserName(mActivity));
                                } else {
                                    SPModel.setAuthentication(mActivity, true, SPModel.getUserName(mActivity));
                                }
                                SPModel.setRealName(mActivity, realName, SPModel.getUserName(mActivity));
                                SPModel.setIDCard(mActivity, idCard, SPModel.getUserName(mActivity));
                                SPModel.setAge(mActivity, age, SPModel.getUserName(mActivity));

                                // Marks the SDK as logged in, and the error path below resets it
                                // to false.
                                SdkCenter.getInstance().isInit = true;
                                // After 2000 ms the activity finishes and SdkCenter shows its
                                // subsidiary view. new Handler() posts to the looper of the thread
                                // running this callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                        SdkCenter.getInstance().showSubsidiaryView();
                                    }
                                }, 2000);
                            }
                        } catch (JSONException e) {
                            // A parse failure finishes the activity and passes the exception text
                            // to the login listener.
                            e.printStackTrace();
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                            SdkCenter.getInstance().getLoginListener().onError(e.toString());
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        // The listener gets msg before the fallback below replaces it, so it can
                        // receive null, an empty string or "null".
                        SdkCenter.getInstance().getLoginListener().onError(msg);
                        // Only the toast uses the fixed fallback message, which covers an empty
                        // msg, a null msg and the literal "null".
                        if (msg == null || msg.length() <= 0 || "null".equals(msg)) {
                            msg = "账户或密码错误，请重试";
                        }
                        if (mActivity != null) {
                            ToastUtils.showShortToast(mActivity, msg);
                            LoadingDialog.stopDialog();
                            // Brings back the form: the loading dialog goes away and the parent
                            // dialog is shown again.
                            loginLoadingDialog.dismissDialog();
                            loginDialog.getDialog().show();
                            // Clears cookies, the session id and the login status, hides the float
                            // view and resets isInit, so a failed attempt leaves no logged-in
                            // state.
                            Utils.removeAllCookie(mActivity);
                            SPModel.setLoginStatus(mActivity, false);
                            SdkManager.getInstance().hideFloatView(mActivity);
                            SPModel.setCookies(mActivity, "");
                            SPModel.setSessionId(mActivity, "");
                            SdkCenter.getInstance().isInit = false;
                        }
                    }
                });
    }
}
