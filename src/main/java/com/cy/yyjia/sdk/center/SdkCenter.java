/*
 * Acts as the process-wide SDK controller behind the SdkListener interface, holding one shared
 * instance reached through getInstance. init reads manifest metadata, publishes the game and
 * channel ids, and starts the init request whose reply fills the static ConfigInfo, sets isInit
 * and reports to the InitListener. onCreate stores the host Activity, binds FloatViewService and
 * starts the cloud message SDK, so init must come first and onCreate must precede dialogs, payment
 * and login. login either resumes a saved session through authLogin or opens LoginActivity, and
 * authLogin, logout, exit and checkLogin's server polling all read and reset the same SPModel
 * login data and the isInit flag.
 */
package com.cy.yyjia.sdk.center;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.activity.SdkPayActivity;
import com.cy.yyjia.sdk.bean.BaseInfo;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.bean.FloatBallInfo;
import com.cy.yyjia.sdk.bean.PayInfo;
import com.cy.yyjia.sdk.bean.SdkInitInfo;
import com.cy.yyjia.sdk.constants.Config;
import com.cy.yyjia.sdk.constants.ConfigInfo;
import com.cy.yyjia.sdk.constants.Globals;
import com.cy.yyjia.sdk.dialog.BindPhoneDialog;
import com.cy.yyjia.sdk.dialog.CouponTipDialog;
import com.cy.yyjia.sdk.dialog.DebugDialog;
import com.cy.yyjia.sdk.dialog.ExitDialog;
import com.cy.yyjia.sdk.dialog.LoadingDialog;
import com.cy.yyjia.sdk.dialog.LoginLoadingDialog;
import com.cy.yyjia.sdk.dialog.PermissionDialog;
import com.cy.yyjia.sdk.dialog.RealNameDialog;
import com.cy.yyjia.sdk.dialog.SubsidiaryMgrDialog;
import com.cy.yyjia.sdk.floatball.FloatViewService;
import com.cy.yyjia.sdk.http.HttpClient;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.http.result.CodeMsgResult;
import com.cy.yyjia.sdk.http.result.DataResult;
import com.cy.yyjia.sdk.interfaces.SdkListener;
import com.cy.yyjia.sdk.js.SdkJs;
import com.cy.yyjia.sdk.listener.ChangePasswordListener;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.listener.ExtraListener;
import com.cy.yyjia.sdk.listener.InitListener;
import com.cy.yyjia.sdk.listener.LoginListener;
import com.cy.yyjia.sdk.listener.LogoutListener;
import com.cy.yyjia.sdk.listener.PayListener;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.HttpResultModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.LogUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;
import com.tencent.smtt.sdk.WebView;
import com.xcloudplay.messagesdk.CallbackListener;
import com.xcloudplay.messagesdk.MessageHandler;
import com.xcloudplay.messagesdk.MessageSdkHelper;
import com.xcloudplay.messagesdk.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCenter implements SdkListener {

    /**
     * Request code passed to the system by requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private final static int PERMISSION_CODE = 10002;
    private CouponTipDialog couponTipDialog;
    /**
     * dumpUrl and yhqPopupPic are filled from the coupon response in isShowCoupon and read later
     * by showCouponDialog.
     */
    private String dumpUrl;
    private String yhqPopupPic;

    /**
     * Context given to init; used for HTTP setup, service binding and most SPModel reads, so
     * nearly every method needs init to have run.
     */
    private Context mContext;
    /**
     * Host Activity stored by onCreate; dialogs, started activities, toasts and most SPModel
     * writes use it, so those calls need onCreate first.
     */
    private Activity mActivity;

    /**
     * Read from the GAME_ID manifest metadata in init and mirrored into Globals.GAME_ID.
     */
    private int mGameId;
    private String mChannelId;
    /**
     * Comes from the MEDIATOR_SDK_PACKAGE_NAME metadata and is copied into Config in init.
     */
    private String mediatorPkgName;
    private boolean mVerticalScreen;
    /**
     * Parsed init response; stays null until the init request succeeds and when the response
     * cannot be parsed.
     */
    private SdkInitInfo mSdkInitInfo;
    /**
     * Static and created in init, then filled by the init request's success callback; checkLogin,
     * showSubsidiaryView and realNameAuthentication read it, and getConfigInfo returns it.
     */
    private static ConfigInfo configInfo;

    private InitListener mInitListener;
    private LoginListener mLoginListener;
    private LogoutListener mLogoutListener;
    private ExitGameListener mExitGameListener;
    private PayListener mPaylistener;
    private ChangePasswordListener mChangePasswordListener;
    private ExtraListener mExtraListener;

    /**
     * Service instance obtained in onServiceConnected; cleared when the service disconnects or
     * exit tears it down.
     */
    private FloatViewService mFloatViewService;

    /**
     * Set true by a successful init response or by authLogin; cleared by logout, onDestroy, exit
     * and a failed authLogin. showFloatView requires it.
     */
    public boolean isInit = false;
    /**
     * Drives the periodic login check started by checkLogin; cancelled and nulled when the server
     * answers logout or close.
     */
    private Timer mTimer;

    /**
     * Returned by getOaid.
     */
    private static String aaid;

    private static String oaid;

    private static String vaid;

    private String baseHostName;

    /**
     * Set to 1 once bindService has been called without throwing, not when the connection arrives,
     * which is why showFloatView also checks mFloatViewService; exit resets it to 0.
     */
    private int isConnectionService = 0;

    /**
     * Holder idiom: INSTANCE is built the first time SingletonHolder is touched, and the JVM's
     * class initialisation makes that creation lazy and happens once.
     */
    public static SdkCenter getInstance() {
        return SdkCenter.SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final SdkCenter INSTANCE = new SdkCenter();

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
     * so handleMessage runs there rather than in the HTTP callback that posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The only sender, isShowCoupon, sets obj to "100" when the server asks for the coupon
            // popup.
            if (msg.obj.equals("100")) {
                SdkCenter.getInstance().showCouponDialog();
            }
        }
    };

    @Override
    public void init(Context context) {
        LogUtils.D("init");
        // Stored first because HttpClient and the init request below both use it.
        mContext = context;
        HttpClient.getInstance().init(mContext);
        try {
            // GET_META_DATA is needed for ai.metaData to be filled; without that flag the metaData
            // bundle is null.
            ApplicationInfo ai = mContext.getPackageManager().
                    getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            mGameId = Utils.checkInt(ai.metaData.get("GAME_ID"));
            // A debug_logcat metadata value of 1 turns on LogUtils.showBack; any other value turns
            // it off.
            LogUtils.showBack=Utils.checkInt(ai.metaData.get("debug_logcat")) == 1;
            mediatorPkgName = ai.metaData.getString("MEDIATOR_SDK_PACKAGE_NAME");
            Config.MEDIATOR_SDK_PACKAGE_NAME = mediatorPkgName;
            // Channel id is resolved through Utils.getChannelId with the key "CHANNEL".
            mChannelId = Utils.getChannelId(mContext,"CHANNEL");

            Globals.GAME_ID = mGameId;
            Globals.CHANNEL_ID = mChannelId;
            // The network request is started before configInfo is created. This only works as long
            // as the response arrives asynchronously, after configInfo is created below, because the
            // success callback writes into configInfo.
            requestLoginKeyParam();
            configInfo = new ConfigInfo();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with the cloud message SDK using the host Activity, so it runs from onCreate after
     * mActivity is set; the init outcome is reported to messageSDKInitialized as true on onSuccess
     * and false on onError.
     */
    private void initMessageSDK() {
        MessageSdkHelper.init(mActivity, new MessageHandler() {
            @Override
            public void onReceiveMessage(MessageInfo messageInfo) {
                messageInfo.getPayload();
            }
        }, new CallbackListener() {
            @Override
            public void onError(String s) {
                messageSDKInitialized(false);
            }

            @Override
            public void onSuccess(String s) {
                messageSDKInitialized(true);
            }
        });
    }

    /**
     * Only builds and logs a status text; the parameter shadows the isInit field, which is left
     * untouched. On failure the text holds just the init result.
     */
    private void messageSDKInitialized(boolean isInit) {
        StringBuilder message = new StringBuilder();
        message.append("\n初化成功：").append(isInit);


        boolean inCloud = false;
        if (isInit) {
            inCloud = MessageSdkHelper.isRunningOnCloud();

            // isInit is already true inside this block, so this condition depends only on inCloud.
            if (isInit && inCloud) {
                // 接收初始配置信息并进行相应的处理
                MessageSdkHelper.getInitMessage();
                LogUtils.D("MessageSDK ===  接收初始配置信息并进行相应的处理]:" + inCloud);
            }
            message.append("\n云端运行：").
                    append(inCloud);

            if (MessageSdkHelper.isRunningOnCloud()) {
                message.append("\nJS传递过来的初始消息：\n").
                        append(MessageSdkHelper.getInitMessage());
                // An empty init message is marked "(空)" in the log so an empty payload is visible.
                if (TextUtils.isEmpty(MessageSdkHelper.getInitMessage())) {
                    message.append("\n(空)");
                }
            }

        }

        LogUtils.D("MessageSDK ===" + message.toString());
    }


    /**
     * Binds rather than starts the service: BIND_AUTO_CREATE creates it if needed, and the
     * instance arrives later through mServiceConnection. Nothing is done when a service is already
     * connected, and a thrown exception is only logged, leaving isConnectionService unchanged.
     */
    private void startService() {
        LogUtils.D("startService");
        LogUtils.D("mContext ===" + mContext);
        if (mFloatViewService == null) {
            try {
                Intent intent = new Intent(SdkCenter.this.mContext, FloatViewService.class);//绑定Service
                mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                isConnectionService = 1;
            } catch (Exception e) {
                LogUtils.D("startService err" + e);
            }
        }
    }

    @Override
    public void login() {
        String cookiestr = SPModel.getCookies(mContext);
        if (SPModel.getLoginStatus(mContext) && SPModel.getAutoLoginStatus(mActivity)&&!cookiestr.equals("")&&cookiestr!=null) {
            authLogin();
        } else {
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @Override
    public void logout() {
        LogUtils.D("logout");
        try {
            Utils.removeAllCookie(mActivity);
            SPModel.setLoginStatus(mActivity, false);
            SdkManager.getInstance().hideFloatView(mActivity);
            SPModel.setCookies(mActivity, "");
            SPModel.setSessionId(mActivity, "");
            mLogoutListener.onSuccess();
            // Cookies were just set to "", so login takes the LoginActivity branch instead of
            // authLogin.
            getInstance().login();
            isInit = false;
        } catch (Exception e) {
            mLogoutListener.onSuccess();
        }

    }


    @Override
    public void showFloatView(Activity activity) {
        LogUtils.D(" showFloatView ");
        // The float ball shows only when the service is bound and connected, init has succeeded,
        // the server's float-ball status is "yes", and the user is logged in. authLogin also sets
        // isInit, so mSdkInitInfo is null there when the init request failed.
        if (isConnectionService == 1 && mFloatViewService != null && isInit && mSdkInitInfo != null && mSdkInitInfo.getBaseInfo().getFloatBallInfo().getStatus().equals("yes") && SPModel.getLoginStatus(activity) && SPModel.getLoginStatus(mContext)) {
            mFloatViewService.showFloat(activity);
        }
    }

    @Override
    public void hideFloatView(Activity activity) {
        LogUtils.D(" hideFloatView ");
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat(activity);
        }
    }

    /**
     * Activity生命周期创建调用
     *
     * @param activity
     */
    @Override
    public void onCreate(Activity activity) {
        LogUtils.D(" sdkCenter onCreate");
        // Stored before startService and initMessageSDK, because the service connection and the
        // message SDK both use mActivity.
        this.mActivity = activity;
        // Uses mContext from init, so init must run before onCreate.
        startService();
        initMessageSDK();
    }

    /**
     * Activity生命周期恢复调用
     *
     * @param activity
     */
    @Override
    public void onResume(Activity activity) {
        LogUtils.D(" sdkCenter onResume");
        // Passes the Activity stored in onCreate, not the argument, through SdkManager.
        SdkManager.getInstance().showFloatView(mActivity);
    }

    /**
     * Activity生命周期暂停调用
     *
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {
        LogUtils.D(" sdkCenter onPause");
        SdkManager.getInstance().hideFloatView(mActivity);
    }

    /**
     * Activity生命周期结束调用
     *
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        LogUtils.D(" sdkCenter onDestroy");
        // Disconnect errors are caught and logged so float-ball teardown and the isInit reset
        // still run. The service binding itself is not released here; exit does that.
        try{
            // 退于游戏首页的时候，调用这个
            MessageSdkHelper.disconnect();
        }catch (Exception e){
            LogUtils.D(" sdkMessageSdkHelperCenter disconnect error:" +e.getMessage());
        }
        if (mFloatViewService != null) {
            mFloatViewService.destroyFloat(activity);
        }
        // With isInit false, showFloatView does nothing until init or authLogin sets it again.
        isInit = false;
    }

    /**
     * @return 游戏Uid
     */
    @Override
    public String getUid() {
        // Reads the account id from SPModel through mContext, so it needs init to have run.
        return SPModel.getAccountId(mContext);
    }

    /**
     * @return 游戏用户名
     */
    @Override
    public String getUserName() {
        return SPModel.getUserName(mContext);
    }

    /**
     * @return sessionId
     */
    @Override
    public String getSessionId() {
        return SPModel.getSessionId(mContext);
    }

    /**
     * @return 游戏Id
     */
    @Override
    public int getGameId() {
        return mGameId;
    }

    /**
     * Listener setters store the value without checks; the init callbacks and logout call their
     * listeners directly, so listeners must be set before init and logout run.
     */
    @Override
    public void setInitListener(InitListener initListener) {
        this.mInitListener = initListener;
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        this.mLoginListener = loginListener;
    }

    @Override
    public void setLogoutListener(LogoutListener logoutListener) {
        this.mLogoutListener = logoutListener;
    }

    @Override
    public void setExitGameListener(ExitGameListener exitGameListener) {
        this.mExitGameListener = exitGameListener;
    }

    @Override
    public void setChangePasswordListener(ChangePasswordListener changePasswordListener) {
        this.mChangePasswordListener = changePasswordListener;
    }

    @Override
    public void setPayListener(PayListener paylistener) {
        this.mPaylistener = paylistener;
    }

    @Override
    public void setExtraListener(ExtraListener extraListener) {
        this.mExtraListener = extraListener;
    }


    /**
     * 添加JS支持 需要注意addJavascriptInterface能够允许JS调用Java方法，存在安全隐患 Android JELLY_BEAN_MR1之后严格要求@JavascriptInterface
     *
     * @param webView
     */
    @Override
    public void addJavaScript(WebView webView) {
        // Each call builds a new SdkJs bound to the current mActivity and exposes it to page
        // scripts under the name "SDK".
        SdkJs jsSdk = new SdkJs(mActivity);
        webView.addJavascriptInterface(jsSdk, "SDK");
    }

    public LoginListener getLoginListener() {
        return mLoginListener;
    }

    public LogoutListener getLogoutListener() {
        return mLogoutListener;
    }

    public ExitGameListener getExitGameListener() {
        return mExitGameListener;
    }

    public PayListener getPayListener() {
        return mPaylistener;
    }

    public ChangePasswordListener getChangePasswordListener() {
        return mChangePasswordListener;
    }


    /**
     * Called by authLogin after a successful login; does nothing for a user who is not logged in.
     */
    public void showSubsidiaryView() {
        if (SPModel.getLoginStatus(mActivity)) {
            new SubsidiaryMgrDialog().showDialog(mActivity);
            // Both the real-name prompt and the subsidiary dialog open, unless the server config
            // disables real-name binding with "no" or has not given it, as in realNameAuthentication.
            if (!SPModel.isAuthentication(mActivity, SPModel.getUserName(mActivity)) && getInstance().getConfigInfo().getBindAuthentication() != null && !getInstance().getConfigInfo().getBindAuthentication().equals("no")) {
                showRealNameDialog();
            }
        }
    }

    private RealNameDialog realNameDialog;

    /**
     * Dismisses any earlier real-name dialog first, so repeated calls such as successive "idcord"
     * polls leave at most one open from this class; a new one opens only while logged in.
     */
    private void showRealNameDialog() {
        if (realNameDialog != null) {
            realNameDialog.dismissDialog();
            realNameDialog = null;
        }
        if (SPModel.getLoginStatus(mActivity)) {
            realNameDialog = new RealNameDialog();
            realNameDialog.showDialog(mActivity);
        }

    }

    /**
     * Runtime permissions exist from API 23 (M); older versions grant at install time. mContext is
     * cast to Activity here, so this only works when init was given an Activity. checkLogin calls
     * it first.
     */
    public void requestBasePermission() {
        // 6.0 及以上检查存储和电话权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSION = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
            };
            if (!checkPermission(PERMISSION)) {
                new PermissionDialog().showDialog((Activity) mContext);
            }
        }

    }

    /**
     * Same check as requestBasePermission, but shows the dialog on the given Activity, so no cast
     * of mContext is needed.
     */
    public void loginRequestBasePermission(Activity activity) {
        // 6.0 及以上检查存储和电话权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSION = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
            };
            if (!checkPermission(PERMISSION)) {
                new PermissionDialog().showDialog(activity);
            }
        }
    }

    /**
     * Asks the system directly instead of showing PermissionDialog; the answer comes back through
     * onRequestPermissionsResult with PERMISSION_CODE. Activity.requestPermissions exists only
     * from API 23, hence the version guard.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
            if (!checkPermission(PERMISSIONS)) {
                ((Activity) mContext).requestPermissions(PERMISSIONS,
                        PERMISSION_CODE);
            }
        }
    }

    /**
     * Returns true only if every listed permission is granted, stopping at the first one that is
     * not; an empty array returns true. Checks against mContext.
     */
    public boolean checkPermission(String[] permission) {
        for (String per : permission) {
            if (ActivityCompat.checkSelfPermission(mContext, per) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * permissions and grantResults are parallel arrays walked by index. Results for any other
     * request code are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        List<String> permsGranted = new ArrayList<>();
        List<String> permsDenied = new ArrayList<>();
        switch (requestCode) {
            case PERMISSION_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permsGranted.add(permissions[i]);
                    } else {
                        permsDenied.add(permissions[i]);
                    }
                }
                // The process is killed when a requested permission was denied. An empty result,
                // as when the request is cancelled, does not exit.
                if (permsDenied.size() != 0) {
                    System.exit(0);
                }
                break;
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes FloatViewService's onBind returns a FloatViewServiceBinder; the
            // float view is then set up with the host Activity.
            SdkCenter.this.mFloatViewService = ((FloatViewService.FloatViewServiceBinder) iBinder).getService();
            LogUtils.D("onServiceConnected");
            SdkCenter.this.mFloatViewService.init(mActivity);

        }

        // Android calls this when the service's process is lost, not after unbindService, so exit
        // clears the field itself.
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.D("onServiceDisconnected");
            SdkCenter.this.mFloatViewService = null;
        }
    };

    /**
     * sdk初始化获取公共参数
     */
    private void requestLoginKeyParam() {
        LogUtils.D("---requestLoginKeyParam----");
        HttpModel.initSDK(mContext, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                // A null parse result is reported to the init listener as a server data error, and
                // isInit stays false.
                mSdkInitInfo = HttpResultModel.parseSdkInitResult(result);
                if (mSdkInitInfo == null) {
                    mInitListener.onError(ResourceUtils.getStringByString(mActivity, "yyj_sdk_return_data_error_from_server"));
                } else {
                    // isInit becomes true here, and the server values are copied into configInfo
                    // before the listener is told, so the game's onSuccess handler already sees
                    // the full config.
                    isInit = true;
                    BaseInfo baseInfo = mSdkInitInfo.getBaseInfo();
                    FloatBallInfo floatBallInfo = baseInfo.getFloatBallInfo();
                    configInfo.setMobileAreaList(mSdkInitInfo.getMobileAreas());
                    configInfo.setFloatBall(floatBallInfo);
                    configInfo.setLoginTypeList(mSdkInitInfo.getLoginTypes());
                    configInfo.setShareTypeList(mSdkInitInfo.getShareTypes());
                    configInfo.setPayTypeList(mSdkInitInfo.getPayTypes());
                    configInfo.setQuickRes(baseInfo.getQuickReg());
                    configInfo.setAutoPass(baseInfo.getAutoPass());
                    configInfo.setNotice(baseInfo.getNotice());
                    configInfo.setBindPhone(baseInfo.getBindPhone());
                    configInfo.setBindAuthentication(baseInfo.getBindAuthentication());
                    configInfo.setAgreement(mSdkInitInfo.getAgreement());
                    configInfo.setPrivacyPolicy(mSdkInitInfo.getPrivacyPolicy());
                    configInfo.setNoticeUrl(baseInfo.getNoticeUrl());
                    configInfo.setCheckloginTime(baseInfo.getCheckloginTime());
                    mInitListener.onSuccess();
                    // Turned on after every successful init, which lets login take the authLogin
                    // branch when a session is saved.
                    SPModel.setAutoLoginStatus(mActivity, true);
                }
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                ToastUtils.showShortToast(mActivity, msg);
                mInitListener.onError(msg);
            }
        });
    }

    @Override
    public void uploadRole(String roleId, String roleName, String roleLevel, String server) {
        // Sends the role with the saved uid. A success reply is ignored, and errors only show the
        // server message as a toast.
        HttpModel.uploadRole(mActivity, SPModel.getUid(mActivity), "1", roleId, roleName, roleLevel, server, new CodeMsgResult() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(int code, String msg, Exception e) {
                ToastUtils.showShortToast(mActivity, msg);
            }
        });
    }

    @Override
    public void pay(String server, String role, String goodsId, String goodsName, String money, String cpOrderId, String ext) {
        // Packs the order into a PayInfo and hands it to SdkPayActivity under the extra
        // "PAY_INFO"; putExtra accepts it only as a Serializable or Parcelable. Money stays a
        // string and is passed on unchanged.
        PayInfo payInfo = new PayInfo();
        payInfo.setServer(server);
        payInfo.setRole(role);
        payInfo.setGoodsId(goodsId);
        payInfo.setGoodsName(goodsName);
        payInfo.setMoney(money);
        payInfo.setCpOrderId(cpOrderId);
        payInfo.setExt(ext);
        Intent intent = new Intent(mActivity, SdkPayActivity.class);
        intent.putExtra("PAY_INFO", payInfo);
        mActivity.startActivity(intent);
    }

    @Override
    public void realNameAuthentication() {
        // A logged-in user gets the dialog only when bindAuthentication is set and not "no"; when
        // it is disabled nothing happens and no toast is shown.
        if (SPModel.getLoginStatus(mActivity)) {
            if (getInstance().getConfigInfo().getBindAuthentication() != null && !getInstance().getConfigInfo().getBindAuthentication().equals("no")) {
                showRealNameDialog();
            }
        } else {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_login_first"));
        }
    }

    @Override
    public void exitGame(Activity activity) {
        LogUtils.D("exitGame");
        exit(activity);
    }


    @Override
    public void exitDialog() {
        LogUtils.D("exitDialog");
        new ExitDialog().show(mActivity);
    }

    /**
     * Both branches unbind and reset the connection flag; only the first also destroys the float
     * view and stops the service. unbindService throws IllegalArgumentException for a connection
     * that is not bound, and the catch only logs, so the resets after it, including isInit, do not
     * run in that case.
     */
    private void exit(Activity activity) {
        LogUtils.D("exit");
        try {
            if (mFloatViewService != null) {
                LogUtils.D("exit222");
                mFloatViewService.destroyFloat(activity);
                mFloatViewService.stopSelf();
                mFloatViewService = null;
                mContext.unbindService(mServiceConnection);
                isConnectionService = 0;
            } else {
                LogUtils.D("exit3333");
                mFloatViewService = null;
                mContext.unbindService(mServiceConnection);
                isConnectionService = 0;
            }
            isInit = false;
        } catch (Exception e) {
            LogUtils.D("exit:" + e.toString());
        }
    }

    @Override
    public void requestPermission(int requestCode, String[] permissions, int[] grantResults) {
        // Delegates to SdkManager without using any state held here.
        SdkManager.getInstance().requestPermission(requestCode, permissions, grantResults);
    }


    /**
     * 配置文件获取
     */
    @Override
    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    @Override
    public void test() {
        // Opens DebugDialog for logged-in users; others get the login-first toast.
        if (SPModel.getLoginStatus(mActivity)) {
            new DebugDialog().showDialog(mActivity);
        } else {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, "yyj_sdk_login_first"));
        }
    }


    public void isShowCoupon() {
        // Queries coupon state for the saved uid and stores the jump URL and picture for
        // showCouponDialog. If any of the three keys is missing, getString throws, the JSON error
        // is printed, and no popup is scheduled. Only the string "true" posts the message.
        HttpModel.checkYhq(mActivity, SPModel.getUid(mContext), new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String showpopup = jsonObject.getString("showpopup");
                    dumpUrl = jsonObject.getString("dumpUrl");
                    yhqPopupPic = jsonObject.getString("yhqPopupPic");
                    if (showpopup.equals("true")) {
                        Message msg = Message.obtain();
                        msg.obj = "100";
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg, Exception e) {
            }
        });
    }

    /**
     * Builds CouponTipDialog from the last stored dumpUrl and yhqPopupPic, so it must follow a
     * coupon response.
     */
    public void showCouponDialog() {
        couponTipDialog = new CouponTipDialog(mActivity, dumpUrl, yhqPopupPic);
    }

    /**
     * 设置调试
     */
    @Override
    public void setDebug(boolean debug) {
        LogUtils.sDebug = debug;
    }

    /**
     * These lookups are keyed by the saved user name, so they return the current account's values
     * after authLogin has stored them.
     */
    public boolean getAuthentication() {
        return SPModel.isAuthentication(mActivity, SPModel.getUserName(mContext));
    }

    public String getRealName() {
        return SPModel.getRealName(mActivity, SPModel.getUserName(mContext));
    }

    public String getIDCard() {
        return SPModel.getIDCard(mActivity, SPModel.getUserName(mContext));
    }

    public String getAge() {
        return SPModel.getAge(mActivity, SPModel.getUserName(mContext));
    }

    /**
     * Polls the server, first at once (delay 0), then every checkloginTime minutes; for "5" the
     * period is 5 × 60 × 1000 = 300000 ms. Timer(true) uses a daemon thread. A non-numeric value
     * makes Integer.valueOf throw, and a period of 0 or less makes schedule throw
     * IllegalArgumentException.
     */
    public void checkLogin() {
        requestBasePermission();
        mTimer = new Timer(true);
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                HttpModel.checkLogin(mContext, new DataResult() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonObject;
                        try {
                            // An unparsable reply ends this poll silently; the timer keeps
                            // running.
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                            return;
                        }
                        JSONObject dataJsonObject;
                        try {
                            // Code "1184" logs out and stops polling. Code "0" acts on
                            // data.status: logout and close end the session and cancel the timer,
                            // while idcord, phone and tips show a prompt and keep polling. Any
                            // other code or status is ignored, and a missing key throws into the
                            // empty catch.
                            if (jsonObject.getString("code").equals("1184")) {
                                logout();
                                ToastUtils.showShortToast(mContext, jsonObject.getString("message"));
                                mTimer.cancel();
                                mTimer = null;
                            } else if (jsonObject.getString("code").equals("0")) {
                                dataJsonObject = new JSONObject(jsonObject.getString("data"));
                                if (dataJsonObject.getString("status").equals("logout")) {
                                    logout();
                                    ToastUtils.showShortToast(mContext, dataJsonObject.getString("tips"));
                                    mTimer.cancel();
                                    mTimer = null;
                                } else if (dataJsonObject.getString("status").equals("close")) {
                                    // close ends the session through exit, which unbinds the float
                                    // service, rather than through logout.
                                    exit(mActivity);
                                    ToastUtils.showShortToast(mContext, dataJsonObject.getString("tips"));
                                    mTimer.cancel();
                                    mTimer = null;
                                } else if (dataJsonObject.getString("status").equals("idcord")) {
                                    showRealNameDialog();
                                    ToastUtils.showShortToast(mContext, dataJsonObject.getString("tips"));
                                } else if (dataJsonObject.getString("status").equals("phone")) {
                                    new BindPhoneDialog().showDialog(mActivity);
                                    ToastUtils.showShortToast(mContext, dataJsonObject.getString("tips"));
                                } else if (dataJsonObject.getString("status").equals("tips")) {
                                    ToastUtils.showShortToast(mContext, dataJsonObject.getString("tips"));
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        LogUtils.E("===============" + code);
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, 0, Integer.valueOf(configInfo.getCheckloginTime()) * 60 * 1000);
    }

    private LoginLoadingDialog loginLoadingDialog;

    public void authLogin() {
        // The loading dialog shows the saved user name, and its switch-account action logs out
        // through SdkManager.
        String userName = SPModel.getUserName(mContext);

        loginLoadingDialog = new LoginLoadingDialog(userName);
        loginLoadingDialog.setSwitchAccountListener(new LoginLoadingDialog.SwitchAccountListener() {
            @Override
            public void switchAccount() {
                SdkManager.getInstance().logout();
            }
        });
        loginLoadingDialog.showDialog(mActivity);
        HttpModel.authLogin(mContext, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LogUtils.D("authLogin----");
                JSONObject jsonObject;
                loginLoadingDialog.dismissDialog();
                try {
                    jsonObject = new JSONObject(result);
                    // The raw cookie JSON is stored as is, then rebuilt as name=value pairs, each
                    // followed by ";&". For example [{auth_x:a},{uid:7}] gives "auth_x=a;&uid=7;&"
                    // and session id "a". If several names contain "auth", the last one sets the
                    // session id.
                    String cookies = jsonObject.getString("cookies");
                    SPModel.setCookieStr(mActivity, cookies);
                    List<CookiesInfo> list = JsonUtils.jsonToList(cookies, CookiesInfo.class);
                    String cookiesStr = "";
                    for (CookiesInfo cookiesInfo : list) {
                        if (cookiesInfo.getName().contains("auth")) {
                            SPModel.setSessionId(mActivity, cookiesInfo.getValue());
                        }
                        cookiesStr = cookiesStr + cookiesInfo.getName() + "=" + cookiesInfo.getValue() + ";&";
                    }
                    SPModel.setCookies(mActivity, cookiesStr);

                    String userInfo = jsonObject.getString("userInfo");
                    JSONObject userInfoJsonObject = new JSONObject(userInfo);
                    // uid and userName are required, because getString throws and jumps to the
                    // cleanup below; the other fields go through JsonUtils.getString.
                    String uid = userInfoJsonObject.getString("uid");
                    String realName = JsonUtils.getString(userInfoJsonObject, "realName");
                    String idCard = JsonUtils.getString(userInfoJsonObject, "idCard");
                    String phone = JsonUtils.getString(userInfoJsonObject, "telphone");
                    String userName = userInfoJsonObject.getString("userName");
                    SPModel.setUid(mActivity, uid);
                    SPModel.setUserName(mActivity, userName);
                    SPModel.setLoginStatus(mActivity, true);
                    SPModel.setThirdLogin(mActivity, false);
                    SPModel.setLoginUser(mActivity, userName, "");
                    // The phone-bound and authenticated flags depend on whether telphone and
                    // idCard are empty. They are keyed by the user name saved just above, so they
                    // apply to the new account.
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

                    // Shows the float ball, then the subsidiary and real-name dialogs, only after
                    // all session data has been saved.
                    getInstance().isInit = true;
                    SdkManager.getInstance().showFloatView(mActivity);
                    getInstance().showSubsidiaryView();
                } catch (JSONException e) {
                    // On malformed data the session is cleared as in logout, without the listener
                    // call; with the cookies now "", login opens LoginActivity instead of calling
                    // authLogin again.
                    Utils.removeAllCookie(mActivity);
                    SPModel.setLoginStatus(mActivity, false);
                    SdkManager.getInstance().hideFloatView(mActivity);
                    SPModel.setCookies(mActivity, "");
                    SPModel.setSessionId(mActivity, "");
                    getInstance().isInit = false;
                    login();

                }
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                // A request error clears the session the same way and falls back to the login
                // screen.
                loginLoadingDialog.dismissDialog();
                Utils.removeAllCookie(mActivity);
                SPModel.setLoginStatus(mActivity, false);
                SdkManager.getInstance().hideFloatView(mActivity);
                SPModel.setCookies(mActivity, "");
                SPModel.setSessionId(mActivity, "");
                getInstance().isInit = false;
                login();
                LogUtils.E("===============" + code);
            }
        });
    }

    public static String getOaid() {
        return oaid;
    }

}
