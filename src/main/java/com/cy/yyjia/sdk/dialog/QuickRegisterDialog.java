/*
 * Shows a quick-registration form whose account field is prefilled with a username from the SDK
 * init request, and whose password is prefilled when config enables it. Registering validates the
 * input and the agreement checkbox, then calls login with type "quickreg". On success, cookies,
 * session id, uid, credentials and per-user identity flags are saved through SPModel and SdkCenter
 * is marked initialized. After 200 ms the host activity is finished and the subsidiary view is
 * shown. Two booleans hold the checkbox and password-visibility state that the image taps toggle,
 * and two links open the agreement and privacy pages from config in WebViewActivity.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.bean.BaseInfo;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.bean.SdkInitInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.HttpResultModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickRegisterDialog extends BaseFragment implements View.OnClickListener{

    /**
     * Assigned only when the init request succeeds and read only inside that success callback.
     */
    private SdkInitInfo mSdkInitInfo;
    private TextView tvAgreement;
    private TextView tvPrivacy;
    private EditText etAccount,etPassword;
    private Button btnRegister;
    private ImageView ivAgree;
    private ImageView ivPasswordShow;
    /**
     * Starts false, so registration is refused until the user taps the agreement image once.
     */
    private boolean isChecked = false;
    /**
     * Flips on each tap of the eye icon; from false, the first tap reveals the password.
     */
    private boolean isPasswordShown = false;
    @Override
    public int getLayoutResId() {
        return ResourceUtils.getIdByLayout(mContext, "yyj_sdk_dialog_quick_register");
    }

    @Override
    public void configViews() {
        etAccount = parentView.findViewById(ResourceUtils.getIdById(mActivity, "et_account"));
        etPassword = parentView.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
        btnRegister = parentView.findViewById(ResourceUtils.getIdById(mActivity, "btn_register"));
        ivAgree = parentView.findViewById(ResourceUtils.getIdById(mActivity,"iv_read_agreement"));
        tvAgreement = parentView.findViewById(ResourceUtils.getIdById(mActivity,"tv_agreement"));
        tvPrivacy = parentView.findViewById(ResourceUtils.getIdById(mActivity,"tv_privacy"));

        // The loading dialog is shown before the async init request, and both callbacks stop it.
        LoadingDialog.startDialog(mActivity);
        HttpModel.initSDK(mActivity, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                mSdkInitInfo = HttpResultModel.parseSdkInitResult(result);
                // The server-suggested quick name fills the account field, and the cursor is moved
                // to its end.
                BaseInfo baseInfo = mSdkInitInfo.getBaseInfo();
                String username = baseInfo.getQuickName();
                etAccount.setText(username);
                etAccount.setSelection(etAccount.getText().length());
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
            }
        });
        // Only the exact, case-sensitive string "yes" prefills the default password; any other
        // value, including null, leaves the field empty.
        if("yes".equals(SdkManager.getInstance().getConfigInfo().getAutoPass())){
            etPassword.setText("123456");
        }else{
            etPassword.setText("");
        }
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows its toast and stops: username
                // format, non-empty password, password format, agreement checked. An empty
                // password gets its own message before the format check.
                if (!Utils.validateUsername(etAccount.getText().toString())){
                    ToastUtils.showShortToast(mActivity
                            , ResourceUtils.getStringByString(mActivity, "yyj_sdk_common_account_input_tip"));
                } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.showShortToast(mActivity
                            , ResourceUtils.getStringByString(mActivity, "yyj_sdk_input_password"));
                } else if (!Utils.validatePass(etPassword.getText().toString())) {
                    ToastUtils.showShortToast(mActivity
                            , ResourceUtils.getStringByString(mActivity,"yyj_sdk_password_input_tip"));
                } else if (!isChecked) {
                    ToastUtils.showShortToast(mActivity
                            , ResourceUtils.getStringByString(mActivity,"yyj_sdk_please_consent_to_registration_agreement"));
                } else {
                    LoadingDialog.startDialog(mActivity);
                    // Registration goes through the login endpoint with type "quickreg" and five
                    // empty string arguments, using the field values as typed.
                    HttpModel.login(mActivity, etAccount.getText().toString(), etPassword.getText().toString(), "quickreg", "", "", "", "", "", new CodeDataResult() {
                        @Override
                        public void onSuccess(String result) {
                            LoadingDialog.stopDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // "cookies" is a JSON array string that is first saved raw and
                                // then walked. Any cookie whose name contains "auth" becomes the
                                // session id, with the last match winning. All cookies are also
                                // joined as name=value followed by ";&"; for example, a=1 and b=2
                                // give "a=1;&b=2;&".
                                String cookies = jsonObject.getString("cookies");
                                SPModel.setCookieStr(mActivity, cookies);
                                List<CookiesInfo> list = JsonUtils.jsonToList(cookies, CookiesInfo.class);
                                String cookiesStr = "";
                                for (CookiesInfo cookiesInfo : list) {
                                    if (cookiesInfo.getName().contains("auth")) {
                                        SPModel.setSessionId(mActivity, cookiesInfo.getValue());
                                    }
                                    cookiesStr += cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
                                }
                                SPModel.setCookies(mActivity, cookiesStr);
                                // "userInfo" is itself a JSON string and is parsed a second time.
                                // A missing uid throws JSONException via getString, while the
                                // other fields are read through JsonUtils.getString.
                                String userInfo = jsonObject.getString("userInfo");
                                JSONObject userInfoJsonObject = new JSONObject(userInfo);
                                String uid = userInfoJsonObject.getString("uid");
                                String realName = JsonUtils.getString(userInfoJsonObject, "realName");
                                String idCard = JsonUtils.getString(userInfoJsonObject, "idCard");
                                String age = JsonUtils.getString(userInfoJsonObject, "age");
                                String phone = JsonUtils.getString(userInfoJsonObject, "telphone");
                                // The stored username and password come from the form fields, not
                                // from the server response.
                                SPModel.setUid(mActivity, uid);
                                SPModel.setUserName(mActivity, etAccount.getText().toString());
                                SPModel.setPassword(mActivity, etPassword.getText().toString());
                                SPModel.setLoginStatus(mActivity, true);
                                SPModel.setThirdLogin(mActivity, false);
                                SPModel.setLoginUser(mActivity, etAccount.getText().toString(), etPassword.getText().toString());
                                // The phone and ID-card flags are set from whether those fields
                                // are empty, and are keyed by the username read back from SPModel
                                // after setUserName above.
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
                                // Marked initialized before the delayed finish, so anything
                                // running during the 200 ms already sees a logged-in SDK.
                                SdkCenter.getInstance().isInit = true;
                                // After 200 ms the host activity is finished and SdkCenter shows
                                // the subsidiary view.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.finish();
                                        SdkCenter.getInstance().showSubsidiaryView();
                                    }
                                }, 200);

                            } catch (JSONException e) {
                                // On a JSON failure, values saved before the failing read, such as
                                // the raw cookies, remain stored. The activity is finished and the
                                // login listener receives the exception text.
                                e.printStackTrace();
                                mActivity.finish();
                                SdkCenter.getInstance().getLoginListener().onError(e.toString());
                            }
                        }

                        @Override
                        public void onError(int code, String msg, Exception e) {
                            // Shows the server message and stops loading; the form stays open for
                            // another attempt.
                            ToastUtils.showShortToast(mActivity, msg);
                            LoadingDialog.stopDialog();
                        }
                    });
                }
            }
        });
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps the checkbox drawable and inverts isChecked, which the register
                // button checks before any request is sent.
                if (isChecked) {
                    ivAgree.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_uncheck_new"));
                    isChecked = false;
                } else {
                    ivAgree.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_check_new"));
                    isChecked = true;
                }
            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page title comes from a string resource and the URL from the agreement
                // address in config.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtils.getStringByString(mActivity,"yyj_sdk_registration_agreement"));
                intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getAgreement());
                mActivity.startActivity(intent);
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the agreement link, but uses the privacy-policy title and URL.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title",ResourceUtils.getStringByString(mActivity,"yyj_sdk_registration_privacy"));
                intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getPrivacyPolicy());
                mActivity.startActivity(intent);
            }
        });
        ivPasswordShow = parentView.findViewById(ResourceUtils.getIdById(mContext,"iv_seepassword"));
        ivPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shown, the tap masks the text with PasswordTransformationMethod and sets
                // the hidden icon. Otherwise it reveals the text with
                // HideReturnsTransformationMethod and sets the visible icon.
                if(isPasswordShown){
                    int bukejian = ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_bukejian_icon");
                    ivPasswordShow.setImageDrawable(getResources().getDrawable(bukejian));
                    isPasswordShown = false;
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    int kejian = ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_kejian_icon");
                    ivPasswordShow.setImageDrawable(getResources().getDrawable(kejian));
                    isPasswordShown = true;
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void attachView() {

    }

    @Override
    public void onClick(View v) {

    }
}
