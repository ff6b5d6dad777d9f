/*
 * Runs a phone-number and SMS-code login page shown inside a LoginDialog. configViews looks up
 * every view by resource name and wires the listeners. The policy links open WebViewActivity, the
 * check image toggles isChecked, and the send-code button starts a 60-second countdown and
 * requests a code. The login button validates the input, hides the host dialog behind a
 * LoginLoadingDialog and calls HttpModel.phoneLogin; success stores cookies and user info in
 * SPModel and finishes the activity, and failure restores the host dialog. The countdown timer is
 * shared between the send-code click and onDestroy, which cancels it.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.http.result.CodeMsgResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登录Dialog
 */
@SuppressLint("ValidFragment")
public class TelLoginDialogFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host dialog, passed in through the constructor. It is hidden while a login request runs and
     * shown again if that request fails.
     */
    private LoginDialog loginDialog;
    private EditText etTel, etIdentifyingCode;
    private TextView btnSendCode;
    private Button btnLogin;
    private ImageView ivAgree;
    private TextView tvPrivacy, tvAgreement;
    private int pos = 0;
    /**
     * Starts false, so login is refused until the agreement image has been tapped once. Only the
     * ivAgree listener changes it and only the login click reads it.
     */
    private boolean isChecked;//同意注册协议勾选状态
    /**
     * Replaced on every login attempt, so onError dismisses the loading dialog of the current
     * attempt.
     */
    private LoginLoadingDialog loginLoadingDialog;

    /**
     * Takes the host dialog as a constructor argument instead of offering a no-argument
     * constructor; the annotation silences the lint check about that.
     */
    @SuppressLint("ValidFragment")
    public TelLoginDialogFragment(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void attachView() {
    }

    @Override
    public int getLayoutResId() {
        // The layout is resolved by name at runtime through ResourceUtils, like every view,
        // drawable and string used here.
        return ResourceUtils.getIdByLayout(mContext, "yyj_sdk_dialog_tel_login");
    }

    @Override
    public void configViews() {
        // View ids are resolved against mActivity and looked up in parentView, so configViews
        // needs the inflated layout.
        etTel = parentView.findViewById(ResourceUtils.getIdById(mActivity, "et_tel"));
        etIdentifyingCode = parentView.findViewById(ResourceUtils.getIdById(mActivity, "et_identifying_code"));
        btnSendCode = parentView.findViewById(ResourceUtils.getIdById(mActivity, "btn_send_code"));
        btnLogin = parentView.findViewById(ResourceUtils.getIdById(mActivity, "btn_login"));
        ivAgree = parentView.findViewById(ResourceUtils.getIdById(mActivity, "iv_read_agreement"));
        tvAgreement = parentView.findViewById(ResourceUtils.getIdById(mActivity, "tv_agreement"));
        tvPrivacy = parentView.findViewById(ResourceUtils.getIdById(mActivity, "tv_privacy"));
        //隐私政策
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://www.platform.example/help/privacyPolicy.htm");
                mActivity.startActivity(intent);
            }
        });
        //用户协议
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://www.platform.example/help/agreement.htm");
                mActivity.startActivity(intent);
            }
        });
        //勾选同意注册协议
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image and the flag are switched together, so the drawn state always matches
                // what the login check reads.
                if (isChecked) {
                    ivAgree.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_uncheck_new"));
                    isChecked = false;
                } else {
                    ivAgree.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_check_new"));
                    isChecked = true;
                }
            }
        });

        //获取验证码
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the country code "86" and the literal "reg" are
                // fixed in the request below.
                if (TextUtils.isEmpty(etTel.getText().toString())) {
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_phone_is_empty"));
                    return;
                }

                // The countdown starts before the request returns and whatever its result, so the
                // button stays disabled for the full 60 s even when sending fails.
                LoadingDialog.startDialog(mActivity);
                countDownTimer.start();

                HttpModel.sendPhoneCode(mActivity, "86", etTel.getText().toString(), "reg",
                        new CodeMsgResult() {
                            @Override
                            public void onSuccess(String result) {
                                ToastUtils.showShortToast(mActivity, result);
                                LoadingDialog.stopDialog();
                            }

                            @Override
                            public void onError(int code, String msg, Exception e) {
                                ToastUtils.showShortToast(mActivity, msg);
                                LoadingDialog.stopDialog();
                            }
                        });
            }
        });
        //登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order phone, code, agreement. The first failure shows a toast
                // and returns before any dialog opens or any request is sent.
                if (TextUtils.isEmpty(etTel.getText().toString())) {
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_phone_is_empty"));
                    return;
                }
                if (TextUtils.isEmpty(etIdentifyingCode.getText().toString())) {
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_identifying_code_is_empty"));
                    return;
                }
                if (!isChecked) {
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_please_consent_to_registration_agreement"));
                    return;
                }

                LoadingDialog.startDialog(mActivity);
                // Shows the typed phone number. Its switch-account callback finishes the activity
                // and then logs out through SdkManager.
                loginLoadingDialog = new LoginLoadingDialog(etTel.getText().toString());
                loginLoadingDialog.setSwitchAccountListener(new LoginLoadingDialog.SwitchAccountListener() {
                    @Override
                    public void switchAccount() {
                        mActivity.finish();
                        //退出登录
                        SdkManager.getInstance().logout();
                    }
                });
                loginLoadingDialog.showDialog(mActivity);
                // The host dialog is hidden rather than dismissed, so onError can show it again.
                loginDialog.getDialog().hide();
                HttpModel.phoneLogin(mActivity, etTel.getText().toString(), etIdentifyingCode.getText().toString(), new CodeDataResult() {
                    @Override
                    public void onSuccess(String result) {
                        LoadingDialog.stopDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            //保存cookies
                            String cookies = jsonObject.getString("cookies");
                            SPModel.setCookieStr(mActivity, cookies);
                            //cookies 拼接为 name=value;& 形式的字符串
                            List<CookiesInfo> list = JsonUtils.jsonToList(cookies, CookiesInfo.class);
                            String cookiesStr = "";
                            for (CookiesInfo cookiesInfo : list) {
                                if (cookiesInfo.getName().contains("auth")) {
                                    SPModel.setSessionId(mActivity, cookiesInfo.getValue());
                                }
                                cookiesStr = cookiesStr + cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
                            }
                            SPModel.setCookies(mActivity, cookiesStr);
                            //保存用户信息
                            String userInfo = jsonObject.getString("userInfo");
                            JSONObject userInfoJsonObject = new JSONObject(userInfo);
                            // The uid is required, so a missing key throws; the other fields go
                            // through JsonUtils.getString instead.
                            String uid = userInfoJsonObject.getString("uid");//用户ID
                            String realName = JsonUtils.getString(userInfoJsonObject, "realName");//真实姓名
                            String idCard = JsonUtils.getString(userInfoJsonObject, "idCard");//身份证号码
                            String age = JsonUtils.getString(userInfoJsonObject, "age");//年龄
                            String phone = JsonUtils.getString(userInfoJsonObject, "telphone");//手机号
                            SPModel.setUid(mActivity, uid);
                            // The user name is set to the typed phone number before the per-user
                            // setters below, because each of them is keyed by SPModel.getUserName.
                            SPModel.setUserName(mActivity, etTel.getText().toString());
                            SPModel.setPassword(mActivity, "");
                            SPModel.setLoginStatus(mActivity, true);
                            SPModel.setThirdLogin(mActivity, false);
                            //存储登录账号密码
                            SPModel.setLoginUser(mActivity, etTel.getText().toString(), "");
                            //绑定手机号
                            if (TextUtils.isEmpty(phone)) {
                                SPModel.setBindingPhone(mActivity, false, SPModel.getUserName(mActivity));
                            } else {
                                SPModel.setBindingPhone(mActivity, true, SPModel.getUserName(mActivity));
                            }
                            //实名认证
                            if (TextUtils.isEmpty(idCard)) {
                                SPModel.setAuthentication(mActivity, false, SPModel.getUserName(mActivity));
                            } else {
                                SPModel.setAuthentication(mActivity, true, SPModel.getUserName(mActivity));
                            }
                            //真实姓名
                            SPModel.setRealName(mActivity, realName, SPModel.getUserName(mActivity));
                            //身份证号码
                            SPModel.setIDCard(mActivity, idCard, SPModel.getUserName(mActivity));
                            //年龄
                            SPModel.setAge(mActivity, age, SPModel.getUserName(mActivity));
                            SdkCenter.getInstance().isInit = true;
                            // After 2000 ms the activity is finished and the floating ball is
                            // shown. The toast and loading dialog stay visible until then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.finish();
                                    //展示浮游球
                                    SdkCenter.getInstance().showSubsidiaryView();
                                }
                            }, 2000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response closes the activity and reports the exception
                            // text to the SDK's login listener; LoadingDialog was already stopped
                            // above.
                            mActivity.finish();
                            SdkCenter.getInstance().getLoginListener().onError(e.toString());
                        }

                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        // For example, a msg of null, "" or the literal text "null" is replaced by
                        // the fixed retry message before it is shown.
                        if (msg == null || msg.length() <= 0 || "null".equals(msg)) {
                            msg = "账户或验证码错误，请重试";
                        }
                        ToastUtils.showShortToast(mActivity, msg);
                        // The UI is restored by dismissing the loading dialog, showing the host
                        // dialog again and stopping the spinner.
                        loginLoadingDialog.dismissDialog();
                        loginDialog.getDialog().show();
                        LoadingDialog.stopDialog();
                    }
                });

            }
        });


        //回车键切换软键盘
        etTel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Reacting only to ACTION_UP gives one toggle per Enter press. Returning true
                // consumes the key; every other key returns false and keeps its default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput hides the keyboard if it is showing and shows it otherwise.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms; for example, 59000 ms left shows "59s". It is
     * created once per fragment, and a new send-code click calls start again, which restarts it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on every tick, so it stays disabled until onFinish.
            btnSendCode.setText((int) (millisUntilFinished / 1000) + "s");
            btnSendCode.setEnabled(false);

        }

        @Override
        public void onFinish() {
            // onFinish skips the reset when mActivity is null.
            if (mActivity != null) {
                btnSendCode.setEnabled(true);
                btnSendCode.setText(ResourceUtils.getStringByString(mActivity, "yyj_sdk_get_code"));
            }

        }
    };

    /**
     * Cancelling the timer before super.onDestroy stops ticks from touching btnSendCode after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        // 关闭登录框后不再倒计时
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void initDatas() {
    }

    /**
     * Left empty; every clickable view in configViews has its own anonymous listener.
     */
    @Override
    public void onClick(View view) {
    }

}
