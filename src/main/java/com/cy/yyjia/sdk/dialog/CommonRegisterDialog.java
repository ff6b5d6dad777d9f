/*
 * Registration dialog for a plain account-name sign-up. initView looks up its views by resource
 * name and attaches handlers. The register button runs field checks in a fixed order, stops at the
 * first failure with a toast, and otherwise sends the register request behind a loading dialog. On
 * success it stores the credentials, closes itself and opens LoginActivity. Other handlers toggle
 * the agreement checkbox, open the agreement or privacy page in WebViewActivity, switch to phone
 * registration, save the panel as an image, and route the back and close icons through onClick.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.constants.Constants;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;

public class CommonRegisterDialog extends BaseDialog implements View.OnClickListener{

    private ImageView ivBack;
    private ImageView ivDismiss;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private Button btnRegister;
    private LinearLayout llPanel;
    private Button btnSaveScreen;
    private TextView tvChangeTel;
    private ImageView ivAgree;
    private TextView tvAgreement;
    private TextView tvPrivacy;
    /**
     * State of the agreement checkbox. It starts false, so registration is refused until the user
     * taps the icon once; only the ivAgree handler flips it, and that handler also swaps the
     * drawable.
     */
    private boolean isChecked;


    @Override
    protected void initView(View view) {
        ivBack = view.findViewById(ResourceUtils.getIdById(mActivity,"iv_back"));
        ivDismiss = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_dismiss"));
        etUsername = view.findViewById(ResourceUtils.getIdById(mActivity,"et_account"));
        etPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
        etConfirmPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "et_repeat_password"));
        btnRegister = view.findViewById(ResourceUtils.getIdById(mActivity,"btn_enter_game"));
        btnSaveScreen = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_save_screen"));
        llPanel = view.findViewById(ResourceUtils.getIdById(mActivity,"ll_register_panel"));
        tvChangeTel = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_change_tel_register"));
        ivAgree = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_read_agreement"));
        tvAgreement = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_agreement"));
        tvPrivacy = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_privacy"));
        // Only the back and dismiss icons go through this class's onClick, which tells them apart
        // by id; every other view uses its own anonymous listener.
        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        tvChangeTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes before the phone registration dialog is shown, so the two are
                // not stacked.
                dismissDialog();
                new TelRegisterDialog().showDialog(mActivity);
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and the first failure wins: username format, empty
                // password, password format, empty confirmation, confirmation format, agreement
                // ticked, then equal passwords. E.g. a valid name and password with the box
                // unticked shows the consent toast even when the confirmation differs.
                if(!Utils.validateUsername(etUsername.getText().toString())){
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_common_account_input_tip"));
                    return;
                }
                // The empty check comes before the format check so an empty field gets its own
                // prompt instead of the format tip.
                if(TextUtils.isEmpty(etPassword.getText().toString())){
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_input_password"));
                    return;
                }
                if(!Utils.validatePass(etPassword.getText().toString())){
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_password_input_tip"));
                    return;
                }
                if(TextUtils.isEmpty(etConfirmPassword.getText().toString())){
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_confirm_new_password"));
                    return;
                }
                if(!Utils.validatePass(etConfirmPassword.getText().toString())){
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_password_input_tip"));
                    return;
                }
                if (!isChecked) {
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_please_consent_to_registration_agreement"));
                    return;
                }
                // Compares both strings exactly and untrimmed, so passwords that differ only by a
                // trailing space are rejected here.
                if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_password_different"));
                    return;
                }
                // The loading dialog is shown before the request, and both callbacks stop it.
                LoadingDialog.startDialog(mActivity);
                // Sends the username and password with Constants.REGISTER_ACCOUNT as the mode and
                // empty strings for the other three text arguments.
                HttpModel.register(mActivity, etUsername.getText().toString(), etPassword.getText().toString(), "", Constants.REGISTER_ACCOUNT, "", "", new CodeDataResult() {
                    @Override
                    public void onSuccess(String result) {
                        // The fields are read again when the callback fires, so the stored values
                        // are the current text, which may differ from what was sent if the user
                        // edited in between.
                        SPModel.setUserName(mActivity, etUsername.getText().toString());
                        SPModel.setPassword(mActivity, etPassword.getText().toString());
                        ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_register_success"));
                        dismissDialog();
                        LoadingDialog.stopDialog();
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        ToastUtils.showShortToast(mActivity, msg);
                        LoadingDialog.stopDialog();
                    }
                });
            }
        });
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) {
                    ivAgree.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_uncheck"));
                    isChecked = false;
                } else {
                    ivAgree.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_check"));
                    isChecked = true;
                }
            }
        });

        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtils.getStringByString(mActivity,"yyj_sdk_registration_agreement"));
                // The URL is read from the SDK config at tap time and passed to WebViewActivity
                // with a title, under the extras "title" and "url".
                intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getAgreement());
                mActivity.startActivity(intent);
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", ResourceUtils.getStringByString(mActivity,"yyj_sdk_registration_privacy"));
                intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getPrivacyPolicy());
                mActivity.startActivity(intent);
            }
        });
        btnSaveScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renders llPanel into a bitmap and saves it to the gallery; the success toast
                // follows the call directly.
                Utils.saveImageToGallery(mActivity, Utils.loadBitmapFromView(llPanel));
                ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity,"yyj_sdk_save_screen_success"));
            }
        });
    }

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_common_register";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id. Dismiss
        // only closes the dialog, while back also reopens LoginActivity.
        if(id == ResourceUtils.getIdById(mActivity,"iv_dismiss")){
            dismissDialog();
        }else if(id == ResourceUtils.getIdById(mActivity,"iv_back")){
            dismissDialog();
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }
}
