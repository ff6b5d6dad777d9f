/*
 * Declares the SDK contract a game calls: forwarding Activity lifecycle calls, account and session
 * queries, one setter per listener type, role reporting, payment and exit handling. Each listener
 * setter takes a distinct interface from the listener package, so the listeners are registered
 * independently.
 */
package com.cy.yyjia.sdk.interfaces;

import android.app.Activity;
import android.content.Context;

import com.cy.yyjia.sdk.constants.ConfigInfo;
import com.cy.yyjia.sdk.listener.ChangePasswordListener;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.listener.ExtraListener;
import com.cy.yyjia.sdk.listener.InitListener;
import com.cy.yyjia.sdk.listener.LoginListener;
import com.cy.yyjia.sdk.listener.LogoutListener;
import com.cy.yyjia.sdk.listener.PayListener;
import com.tencent.smtt.sdk.WebView;

/**
 * SDK 对外接口
 */
public interface SdkListener {

    void init(Context context);

    void login();

    void logout();

    void showFloatView(Activity activity);

    void hideFloatView(Activity activity);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    String getUid();

    String getUserName();

    String getSessionId();

    int getGameId();

    void setInitListener(InitListener initListener);

    void setLoginListener(LoginListener loginListener);

    void setLogoutListener(LogoutListener logoutListener);

    void setExitGameListener(ExitGameListener exitGameListener);

    void setChangePasswordListener(ChangePasswordListener changePasswordListener);

    void setPayListener(PayListener paylistener);

    void setExtraListener(ExtraListener extraListener);

    /**
     * Takes com.tencent.smtt.sdk.WebView, not android.webkit.WebView, so the page must be hosted
     * in that engine.
     */
    void addJavaScript(WebView webView);

    void uploadRole(String roleId, String roleName, String roleLevel, String server);

    /**
     * Every value, including money and the game's own order id, is passed as a string, so the
     * implementation decides how each is parsed.
     */
    void pay(String server, String role, String goodsId, String goodsName, String money, String cpOrderId, String ext);

    void realNameAuthentication();

    void exitGame(Activity activity);

    void exitDialog();

    /**
     * The parameters match an Activity's onRequestPermissionsResult, so the host can forward that
     * callback unchanged.
     */
    void requestPermission(int requestCode, String[] permissions, int[] grantResults);

    ConfigInfo getConfigInfo();

    void test();

    void setDebug(boolean debug);
}
