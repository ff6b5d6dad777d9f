/*
 * Shows the SDK's account login dialog and drives password login, saved-account selection, routing
 * to registration, and login through a separate mediator app. The Activity constructor may start a
 * login straight away from stored preferences before the dialog is shown. initView reads the
 * server config to show login options and to set static registration flags in Constants, and
 * onActivityCreated fills the fields and the saved-account list from SPModel. login checks the
 * input, shows a LoginLoadingDialog and calls HttpModel.login; on success it writes cookies,
 * session id, uid, credentials and identity flags to SPModel, then finishes the host Activity.
 * thirdPartyLogin either launches the mediator app's MainActivity for a result or copies a bundled
 * APK to private storage and opens the system installer through installApk.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.yyjia.sdk.adapter.SpinnerListAdapter;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.constants.Config;
import com.cy.yyjia.sdk.constants.Constants;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.MD5Util;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own View.OnClickListener, so every tappable view wired in initView goes through the
 * single onClick dispatcher, which matches view ids looked up by resource name at runtime.
 */
public class LoginDialogBak extends BaseDialog implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivAccountList, ivShowPassword, ivAutoLogin;
    private LinearLayout llQQLogin, llWXLogin, llWeiboLogin, llTouristLogin;
    private TextView tvForgetPassword;
    private ListView lvAccountList;
    /**
     * Holds the saved usernames in SPModel's order, followed by one trailing clear-record label;
     * the item click handler treats the last position as that label, so the label must stay last.
     */
    private List<String> loginUserList;
    /** 上次按返回键的时间 */
    private long mLastPressTime = 0;
    /**
     * Kept as a field so the onError callback can dismiss the loading dialog of the current
     * attempt; each call to login replaces it.
     */
    private LoginLoadingDialog loginLoadingDialog;

    /**
     * No-argument constructor the framework can use to recreate the dialog; it does not set
     * mActivity itself.
     */
    public LoginDialogBak() {
    }

    /**
     * Suppresses the lint warning about a fragment having a constructor that takes arguments.
     */
    @SuppressLint("ValidFragment")
    public LoginDialogBak(Activity activity) {
        mActivity = activity;
        // Auto-login runs only when the stored login flag and the auto-login flag are both true
        // and the last login was not third-party; otherwise the login flag is cleared so later
        // checks see the user as logged out.
        if (SPModel.getLoginStatus(activity) && SPModel.getAutoLoginStatus(activity) && !SPModel.isThirdLogin(activity)) {
            // 自动登录
            login(SPModel.getUserName(mActivity), SPModel.getPassword(mActivity));
        } else {
            SPModel.setLoginStatus(mActivity, false);
        }
        // 先登录后执行其他
        showDialog(activity);
    }

    @Override
    protected void initView(View view) {
        // Views are found by resource name through ResourceUtils rather than by R ids, so the
        // layout named by inflateLayoutName must define every one of these names.
        ImageView ivDismiss = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_dismiss"));
        etAccount = view.findViewById(ResourceUtils.getIdById(mActivity, "et_account"));
        ivAccountList = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_account_list"));
        etPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
        ivShowPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_show_password"));
        Button btnLogin = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_login"));
        tvForgetPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_forget_password"));
        Button tvRegisterNow = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_register_now"));
        ivAutoLogin = view.findViewById(ResourceUtils.getIdById(mActivity,"iv_auto_login"));
        llTouristLogin = view.findViewById(ResourceUtils.getIdById(mActivity, "ll_tourist_login"));
        llWXLogin = view.findViewById(ResourceUtils.getIdById(mActivity, "ll_wx_login"));
        llQQLogin = view.findViewById(ResourceUtils.getIdById(mActivity, "ll_qq_login"));
        llWeiboLogin = view.findViewById(ResourceUtils.getIdById(mActivity, "ll_sina_login"));
        lvAccountList = view.findViewById(ResourceUtils.getIdById(mActivity, "lv_account_list"));
        ivDismiss.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvRegisterNow.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        llTouristLogin.setOnClickListener(this);
        llWXLogin.setOnClickListener(this);
        llQQLogin.setOnClickListener(this);
        llWeiboLogin.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivAutoLogin.setOnClickListener(this);

        // 获取登录和注册方式列表
        if (SdkManager.getInstance().getConfigInfo() != null
                && SdkManager.getInstance().getConfigInfo().getLoginTypeList() != null) {
            // Each configured login type stores the server's type string, case kept, in the
            // matching Constants field. phone and account also set the static flags that onClick
            // uses to choose a registration dialog, and weixin reveals its button. Nothing in this
            // class clears these statics.
            for (int i = 0; i < SdkManager.getInstance().getConfigInfo().getLoginTypeList().size(); i++) {
                if (SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType().equalsIgnoreCase("phone")) {
                    Constants.REGISTER_PHONE
                            = SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType();
                    Constants.isCanPhoneRegister = true;
                }
                if (SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType().equalsIgnoreCase("account")) {
                    Constants.REGISTER_ACCOUNT
                            = SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType();
                    Constants.isCanAccountRegister = true;
                }
                if (SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType().equalsIgnoreCase("try")) {
                    Constants.REGISTER_TRY
                            = SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType();
                }
                if (SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType().equalsIgnoreCase("weixin")) {
                    Constants.REGISTER_WEIXIN
                            = SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType();
                    llWXLogin.setVisibility(View.VISIBLE);
                }
                if (SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType().equalsIgnoreCase("qq")) {
                    Constants.REGISTER_QQ
                            = SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(i).getType();
                }
            }
        }

        // The tourist option is shown only when quickRes equals "yes" exactly, with case counted;
        // otherwise its visibility stays as the layout sets it.
        if (SdkManager.getInstance().getConfigInfo() != null
                && SdkManager.getInstance().getConfigInfo().getQuickRes() != null
                && SdkManager.getInstance().getConfigInfo().getQuickRes().equals("yes")) {
            llTouristLogin.setVisibility(View.VISIBLE);
        }

        // The icon follows the stored auto-login flag; onClick toggles the flag and this icon
        // together.
        boolean isAutoLogin = SPModel.getAutoLoginStatus(mActivity);
        if (!isAutoLogin) {
            ivAutoLogin.setImageResource(ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_ic_uncheck"));
        } else {
            ivAutoLogin.setImageResource(ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_ic_check"));
        }
    }

    @Override
    protected String inflateLayoutName() {
        // Name of the layout resource that BaseDialog inflates; initView looks up its views inside
        // it.
        return "yyj_sdk_dialog_login";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills in the account and password from the last stored login, unless that login was
        // third-party.
        if (!TextUtils.isEmpty(SPModel.getUserName(mActivity)) && !SPModel.isThirdLogin(mActivity)) {
            etAccount.setText(SPModel.getUserName(mActivity));
        }
        if (!TextUtils.isEmpty(SPModel.getPassword(mActivity)) && !SPModel.isThirdLogin(mActivity)) {
            etPassword.setText(SPModel.getPassword(mActivity));
        }
        // Builds the dropdown from SPModel's saved accounts. Because the LinkedHashMap keeps
        // insertion order, rows match saved order, and each map value is the password that a row
        // click passes to login. The clear-record label is added last.
        loginUserList = new ArrayList<>();
        final LinkedHashMap<String, String> map = SPModel.getLoginUserList(mActivity);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            loginUserList.add(entry.getKey());
        }
        loginUserList.add(ResourceUtils.getStringByString(mActivity, "yyj_sdk_clear_record"));
        final SpinnerListAdapter adapter = new SpinnerListAdapter(mActivity, loginUserList);
        lvAccountList.setAdapter(adapter);
        lvAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一项为清除记录
                if (position == loginUserList.size() - 1) {
                    // The last row is the clear-record label. It wipes all saved accounts and the
                    // current name and password, empties the list including the label, and hides
                    // the dropdown. Any other row logs in at once with that name and its password
                    // from map.
                    lvAccountList.setVisibility(View.GONE);
                    SPModel.removeAllUserName(mActivity);
                    SPModel.removeUserName(mActivity);
                    SPModel.removeUserPassword(mActivity);
                    etAccount.setText("");
                    etPassword.setText("");
                    loginUserList.clear();
                    adapter.notifyDataSetChanged();
                    lvAccountList.setVisibility(View.GONE);
                } else {
                    // 立刻进行登录
                    login(loginUserList.get(position), map.get(loginUserList.get(position)));
                }
            }
        });
        adapter.setDeleteListener(new SpinnerListAdapter.MyItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Removes the stored entry whose key is "username_" plus the row position. If the
                // deleted name is the one in the account field, it also clears both fields and the
                // stored current credentials.
                SPModel.removeUserByUserName(mActivity, "username_" + position);
                if (loginUserList.get(position).equals(etAccount.getText().toString())) {
                    etAccount.setText("");
                    etPassword.setText("");
                    SPModel.removeUserName(mActivity);
                    SPModel.removeUserPassword(mActivity);
                }
                // Removing the row moves later rows down by one, so positions in later clicks
                // refer to the new order.
                loginUserList.remove(position);
                adapter.notifyDataSetChanged();
                lvAccountList.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch looks up its id by name at the time of comparison, and the ids differ, so at
        // most one branch runs per click.
        int id = v.getId();
        if (id == ResourceUtils.getIdById(mActivity, "iv_dismiss")) {
            // 关闭
            dismissDialog();
            // Closing reports cancel to the registered login listener and finishes the host
            // Activity.
            SdkCenter.getInstance().getLoginListener().onCancel();
            mActivity.finish();
        } else if (id == ResourceUtils.getIdById(mActivity, "btn_login")) {
            login(etAccount.getText().toString(), etPassword.getText().toString());
        } else if (id == ResourceUtils.getIdById(mActivity, "tv_forget_password")) {
            // 忘记密码
            new ResetPasswordDialog().showDialog(mActivity);
            dismissDialog();
        } else if (id == ResourceUtils.getIdById(mActivity, "tv_register_now")) {
            // 注册
            if (Constants.isCanPhoneRegister && Constants.isCanAccountRegister) {
                // TelRegisterDialog is shown when phone and account registration are both enabled,
                // and also when neither is; CommonRegisterDialog is used only when account
                // registration is on and phone registration is off.
                new TelRegisterDialog().showDialog(mActivity);
                dismissDialog();
            } else if (Constants.isCanAccountRegister) {
                new CommonRegisterDialog().showDialog(mActivity);
                dismissDialog();
            } else {
                new TelRegisterDialog().showDialog(mActivity);
                dismissDialog();
            }
        } else if (id == ResourceUtils.getIdById(mActivity,"iv_auto_login")) {
            // 自动登录
            boolean isAutoLogin = SPModel.getAutoLoginStatus(mActivity);
            // Reads the current flag, shows the icon for the opposite state, then stores the
            // negated flag, so the icon and the stored value stay in step.
            if (isAutoLogin) {
                ivAutoLogin.setImageResource(ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_ic_uncheck"));
            } else {
                ivAutoLogin.setImageResource(ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_ic_check"));
            }
            SPModel.setAutoLoginStatus(mActivity, !isAutoLogin);
        } else if (id == ResourceUtils.getIdById(mActivity,"iv_show_password")) {
            // 显示或隐藏密码
            if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                // Only the exact text-plus-password input type switches to visible; any other
                // input type, the visible one included, switches back to hidden with the hide
                // icon.
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ivShowPassword.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_show_password"));
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ivShowPassword.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "yyj_sdk_ic_hide_password"));
            }
        } else if (id == ResourceUtils.getIdById(mActivity, "ll_tourist_login")) {
            // 游客登录
            new OneRegisterDialog().showDialog(mActivity);
            // The tourist path, like the registration paths, shows the next dialog before closing
            // this one.
            dismissDialog();
        } else if (id == ResourceUtils.getIdById(mActivity, "ll_wx_login")) {
            // 微信登录
            thirdPartyLogin(Constants.REGISTER_WEIXIN);
        } else if (id == ResourceUtils.getIdById(mActivity, "ll_qq_login")) {
            // QQ登录暂不处理

        } else if (id == ResourceUtils.getIdById(mActivity, "ll_sina_login")) {
            // 微博登录暂不处理

        } else if (id == ResourceUtils.getIdById(mActivity, "iv_account_list")) {
            // 下拉列表
            if (lvAccountList.getVisibility() == View.VISIBLE) {
                // Toggles the saved-account dropdown between shown and gone.
                lvAccountList.setVisibility(View.GONE);
            } else {
                lvAccountList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 登录
     * @param userName 账号
     * @param password 密码
     */
    private void login(final String userName, final String password) {
        // 判断输入是否合法
        if (!TextUtils.isEmpty(Utils.checkUserName(mActivity, userName))) {
            // Utils.checkUserName returns a non-empty message for a rejected name, but a fixed
            // empty-name toast is shown instead of that message. The password must pass
            // validatePass. Either failure returns before any dialog is shown or any network call
            // is made.
            ToastUtils.showShortToast(mActivity,
                    ResourceUtils.getStringByString(mActivity, "yyj_sdk_user_name_is_empty"));
            return;
        } else if (!Utils.validatePass(password)) {
            ToastUtils.showShortToast(mActivity,
                    ResourceUtils.getStringByString(mActivity, "yyj_sdk_password_input_tip"));
            return;
        }
        // Creates a new loading dialog for each attempt. Its switch-account action closes this
        // dialog and the host Activity, then logs the SDK out.
        loginLoadingDialog = new LoginLoadingDialog(userName);
        loginLoadingDialog.setSwitchAccountListener(new LoginLoadingDialog.SwitchAccountListener() {
            @Override
            public void switchAccount() {
                dismissDialog();
                mActivity.finish();

                SdkManager.getInstance().logout();
            }
        });
        loginLoadingDialog.showDialog(mActivity);
        // Sends login type "account" with the remaining string arguments empty; the callback below
        // handles success or failure.
        HttpModel.login(mActivity, userName, password, "account", "", "", "", "",
                "", new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // The cookies key is required. If it is missing, a JSONException takes the
                    // catch path, which reports the error to the login listener.
                    String cookies = jsonObject.getString("cookies");
                    SPModel.setCookieStr(mActivity, cookies);
                    String cookiesStr = "";
                    List<CookiesInfo> list =
                            JsonUtils.jsonToList(cookies, CookiesInfo.class);
                    // Each cookie is appended as name=value;& so two cookies a=1 and b=2 give
                    // "a=1;&b=2;&". Any cookie whose name contains auth is stored as the session
                    // id, and the last match wins.
                    for (CookiesInfo cookiesInfo : list) {
                        // 存储sessionid
                        if (cookiesInfo.getName().contains("auth")) {
                            SPModel.setSessionId(mActivity, cookiesInfo.getValue());
                        }
                        cookiesStr += cookiesInfo.getName()
                                + "=" + cookiesInfo.getValue() + ";&";
                    }
                    SPModel.setCookies(mActivity, cookiesStr);
                    // userInfo and its uid are read with getString and are therefore required; the
                    // profile fields are read through JsonUtils.getString.
                    String userInfo = jsonObject.getString("userInfo");
                    JSONObject userInfoJsonObject = new JSONObject(userInfo);
                    String uid = userInfoJsonObject.getString("uid");
                    String realName = JsonUtils.getString(userInfoJsonObject, "realName");
                    String idCard = JsonUtils.getString(userInfoJsonObject, "idCard");
                    String age = JsonUtils.getString(userInfoJsonObject, "age");
                    String phone = JsonUtils.getString(userInfoJsonObject, "telphone");
                    // 存储uid
                    SPModel.setUid(mActivity, uid);
                    // Credentials are stored only after a successful response, and setLoginUser
                    // adds the account to the saved list that onActivityCreated reads.
                    SPModel.setUserName(mActivity, userName);
                    SPModel.setPassword(mActivity, password);
                    SPModel.setLoginStatus(mActivity, true);
                    SPModel.setThirdLogin(mActivity, false);
                    SPModel.setLoginUser(mActivity, userName, password);
                    // 存储绑定手机信息
                    if (TextUtils.isEmpty(phone)) {
                        // Phone binding, real-name status and profile fields are keyed by the
                        // stored user name written just above, so setUserName must run before
                        // these calls.
                        SPModel.setBindingPhone(mActivity, false, SPModel.getUserName(mActivity));
                    } else {
                        SPModel.setBindingPhone(mActivity, true, SPModel.getUserName(mActivity));
                    }
                    // 存储实名认证信息
                    if (TextUtils.isEmpty(idCard)) {
                        SPModel.setAuthentication(mActivity, false, SPModel.getUserName(mActivity));
                    } else {
                        SPModel.setAuthentication(mActivity, true, SPModel.getUserName(mActivity));
                    }
                    SPModel.setRealName(mActivity, realName, SPModel.getUserName(mActivity));
                    SPModel.setIDCard(mActivity, idCard, SPModel.getUserName(mActivity));
                    SPModel.setAge(mActivity, age, SPModel.getUserName(mActivity));
                    // Marks the SDK as initialised. After a 2000 ms delay on a Handler created on
                    // the callback's thread, it finishes the host Activity and shows the
                    // subsidiary view.
                    SdkCenter.getInstance().isInit = true;
                    dismissDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            mActivity.finish();
                            SdkCenter.getInstance().showSubsidiaryView();
                        }
                    }, 2000);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response closes the dialog and the Activity and passes the
                    // exception text to the login listener; any values already written to SPModel
                    // before the failure remain.
                    dismissDialog();
                    mActivity.finish();
                    SdkCenter.getInstance().getLoginListener().onError(e.toString());
                }

            }

            @Override
            public void onError(int code, String msg, Exception e) {
                // On failure, notifies the listener and shows the server message, then clears
                // login state: cookies, the login flag, the float view, the session id and the
                // init flag.
                SdkCenter.getInstance().getLoginListener().onError(msg);
                ToastUtils.showShortToast(mActivity, msg);
                loginLoadingDialog.dismissDialog();
                Utils.removeAllCookie(mActivity);
                SPModel.setLoginStatus(mActivity, false);
                SdkManager.getInstance().hideFloatView(mActivity);
                SPModel.setCookies(mActivity, "");
                // 将sessionid设置为空
                SPModel.setSessionId(mActivity, "");
                SdkCenter.getInstance().isInit = false;
            }
        });
    }

    /**
     * 第三方登录
     */
    private void thirdPartyLogin(String loginWay) {
        // Stops any running LoadingDialog before choosing between the installed app path and the
        // install path.
        LoadingDialog.stopDialog();
        // If the mediator package is installed, its MainActivity is launched explicitly with a
        // sign extra (the MD5 of a fixed string) and the login type in way. Request code 1000
        // sends the result to the host Activity's onActivityResult, not to this dialog.
        if (Utils.isInstallApp(mActivity, Config.MEDIATOR_SDK_PACKAGE_NAME)) {
            String activity =
                    Config.MEDIATOR_SDK_PACKAGE_NAME
                            + ".MainActivity";
            // 包名 包名+类名
            ComponentName component = new ComponentName(Config.MEDIATOR_SDK_PACKAGE_NAME,activity);
            Intent loginIntent = new Intent();
            loginIntent.setComponent(component);
            loginIntent.putExtra("sign", MD5Util.toMD5("yyjiasdk"));
            loginIntent.putExtra("way", loginWay);
            LoadingDialog.startDialog(mActivity);
            mActivity.startActivityForResult(loginIntent, 1000);
            dismissDialog();
        } else {
            // Otherwise, the APK bundled under /assets on the class path is streamed in 1024-byte
            // chunks to the app's files directory. Any exception, including the one from a null
            // stream when the resource is absent, returns without trying to install.
            try {
                // 通过流的方式加载 APK
                InputStream is = mActivity.getClass()
                        .getResourceAsStream("/assets/MediatorSDK.apk");
                FileOutputStream fos;
                // From API 24 the file is written private because it is later shared through
                // FileProvider; below that, world-readable mode lets the installer open it through
                // a file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fos = mActivity.openFileOutput("MediatorSDK.apk", Context.MODE_PRIVATE);
                } else {
                    fos = mActivity.openFileOutput("MediatorSDK.apk", Context.MODE_WORLD_READABLE);
                }

                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // 复制到应用文件目录下的apk
            File apkFile = new File(
                    mActivity.getFilesDir().getPath() + "/MediatorSDK.apk");
            // This path matches the openFileOutput target, and the package name forms the
            // FileProvider authority in installApk.
            String pkName = mActivity.getPackageName();//获取当前的包名
            installApk(apkFile, pkName);
        }
    }

    /**
     * Opens the package installer for file. On API 24 and above, the Uri comes from the authority
     * pkname plus ".fileprovider", which the manifest must declare with a path covering the files
     * directory, and read and write access is granted to each activity that resolves the intent.
     * Older versions use a plain file Uri. Any exception, such as a missing provider, is only
     * printed.
     */
    private void installApk(File file, String pkname) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0以上
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致  参数3 共享的文件
                apkUri = FileProvider.getUriForFile(mActivity,pkname+".fileprovider", file);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                List<ResolveInfo> resInfoList = mActivity.getPackageManager()
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mActivity.grantUriPermission(packageName, apkUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                apkUri = Uri.fromFile(file);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyDown() {
        super.onKeyDown();
        // 记录返回键按下的时间
        if ((System.currentTimeMillis() - mLastPressTime) > 100) {
            mLastPressTime = System.currentTimeMillis();
        }
    }
}
