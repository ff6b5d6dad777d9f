/*
 * Drives the SDK's login screen end to end under Robolectric, against a PlatformServer and a
 * MainActivity that setUp starts for each test. Each test opens LoginActivity with an index, finds
 * a tab's page, fills fields, clicks, and advances the main looper so posted callbacks and
 * countdowns run. loggedIn is the shared proof of success: login status saved, the screen
 * finishing, name and session stored, and the sub-account dialog shown on MainActivity. A logout
 * listener counts its calls in logouts, and tearDown passes the server and activity to
 * TestHost.finish.
 */
package com.zenvivel.hgame;

import static com.zenvivel.hgame.TestHost.openLoginScreen;
import static com.zenvivel.hgame.TestHost.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.*;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.dialog.*;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.stub.PlatformServer;
import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Toast expected when login or register is pressed before the agreement box is ticked. It asks
     * the player to read and accept the user agreement and privacy policy first.
     */
    private static final String AGREE = "请先阅读并同意用户协议和隐私政策";
    private PlatformServer server;
    private MainActivity main;
    /**
     * Bumped by the listener set in setUp. phoneTab expects 2 after one explicit logout and one
     * switch-account click.
     */
    private int logouts;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        main = TestHost.startMain().get();
        SdkCenter.getInstance().setLogoutListener(() -> logouts++);
    }

    @After
    public void tearDown() {
        TestHost.finish(server, main);
    }

    /**
     * Root view of the fragment that TestHost.tab finds for the given class on the login screen.
     */
    private static View page(LoginActivity l, Class<? extends android.support.v4.app.Fragment> c) {
        return TestHost.tab(l, c).getView();
    }

    private static TextView text(View v, int id) {
        return v.findViewById(id);
    }

    private static void logout() {
        SdkCenter.getInstance().logout();
    }

    private static String val(View v, int id) {
        return text(v, id).getText().toString();
    }

    /**
     * idle(0) runs whatever the click posted to the main looper without moving the clock, so
     * assertions see its effects.
     */
    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Moves the paused main looper's clock forward and runs each delayed task that falls due; this
     * is how the send-code countdown is stepped.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Framework dialogs are tagged with their class's full name, so this yields null while none of
     * that class is added.
     */
    private static <T> T dialog(Activity a, Class<T> c) {
        return c.cast(a.getFragmentManager().findFragmentByTag(c.getName()));
    }

    /**
     * The login dialog sits in the support fragment manager under a fixed tag, unlike the dialogs
     * that dialog() finds.
     */
    private static LoginDialog loginDialog(LoginActivity l) {
        return (LoginDialog) l.getSupportFragmentManager().findFragmentByTag("loginDialog");
    }

    /**
     * For each of the four tabs, records the resource id its container's background was created
     * from, or 0 when it has none.
     */
    private static int[] backgrounds(SlidingTabLayout tabs) {
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            View tab = (View) tabs.getTitleView(i).getParent();
            ids[i] = tab.getBackground() == null ? 0 : shadowOf(tab.getBackground()).getCreatedFromResId();
        }
        return ids;
    }

    private static boolean loadingShown(Activity a, String user) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.tv_login_user);
            // The trailing space keeps the match exact: for "player01", text starting "player012 "
            // does not count.
            if (d.getOwnerActivity() == a && t != null && t.getText().toString().startsWith(user + " ")) {
                return true;
            }
        }
        return false;
    }

    /** Screen closed, user and session stored, showSubsidiaryView() reached. */
    private void loggedIn(Activity screen, String user) throws Exception {
        // Both conditions are polled together. phoneTab's second round shows that status can be
        // saved while the screen stays open on the loading dialog.
        waitUntil("login", () -> SPModel.getLoginStatus(screen) && screen.isFinishing());
        assertEquals(user, SPModel.getUserName(main));
        assertFalse(SPModel.getSessionId(main).isEmpty());
        // The sub-account dialog appears on MainActivity, not on the login screen.
        waitUntil("sub-accounts", () -> dialog(main, SubsidiaryMgrDialog.class) != null);
    }

    @Test
    public void tabsAndBackgrounds() {
        LoginActivity l = openLoginScreen(main, 2);
        SlidingTabLayout tabs = loginDialog(l).getView().findViewById(R.id.yyjia_sdk_loginTablayout);
        String titles = "";
        for (int i = 0; i < 4; i++) {
            titles += tabs.getTitleView(i).getText();
        }
        assertEquals("快速登录手机登录密码登录快速注册", titles);
        int left = R.drawable.yyj_sdk_dialog_tap_bg_left, right = R.drawable.yyj_sdk_dialog_tap_bg_right;
        int plain = R.color.yyj_sdk_tap_bg;
        // Opened on index 2, that tab has no background. The unselected end tabs carry the left
        // and right drawables, and the middle one the plain colour.
        assertArrayEquals(new int[]{left, plain, 0, right}, backgrounds(tabs));
        ((View) tabs.getTitleView(0).getParent()).performClick();
        // After tab 0 is clicked, its background clears and tab 2 turns plain, so the selected tab
        // reads 0.
        assertArrayEquals(new int[]{0, plain, plain, right}, backgrounds(tabs));
    }

    @Test
    public void phoneTab() throws Exception {
        // Each round sends a code and logs in. The number ending in 1 finishes the login; the
        // other switches account from the loading dialog.
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            LoginActivity l = openLoginScreen(main, 1);
            View p = page(l, TelLoginDialogFragment.class);
            TextView send = text(p, R.id.btn_send_code);
            text(p, R.id.et_tel).setText(phone);
            click(p, R.id.btn_send_code);
            waitUntil("code", () -> server.getLastCode(phone) != null);
            idle(1);
            // One second in, the button reads 59s and is disabled; after 60 more seconds it is
            // enabled again.
            assertEquals("59sfalse", send.getText() + "" + send.isEnabled());
            idle(60);
            assertTrue(send.isEnabled());
            text(p, R.id.et_identifying_code).setText(server.getLastCode(phone));
            click(p, R.id.btn_login);
            // With the agreement unticked, the login click only shows the AGREE toast; the second
            // click goes through.
            assertEquals(AGREE, toast());
            click(p, R.id.iv_read_agreement);
            click(p, R.id.btn_login);
            // The loading dialog names the phone number followed by a space.
            assertTrue(loadingShown(l, phone));
            if (phone.endsWith("1")) {
                loggedIn(l, phone);
                assertEquals("false", SdkCenter.getInstance().getAuthentication() + SdkCenter.getInstance().getIDCard());
                logout();
            } else {
                waitUntil("login", () -> SPModel.getLoginStatus(l));
                // Switch account on the loading dialog logs out, which is the second listener call
                // after round one's logout, clears the status and finishes the screen.
                click(dialog(l, LoginLoadingDialog.class).getView(), R.id.btn_switch_account);
                assertEquals(2, logouts);
                assertFalse(SPModel.getLoginStatus(l));
                assertTrue(l.isFinishing());
                // Runs tasks falling due within three seconds before a fresh screen is opened.
                idle(3);
                openLoginScreen(main, 1);
            }
        }
    }

    @Test
    public void passwordTab() throws Exception {
        // player01 has a phone number, so its password can be reset by code; player02 has none.
        server.addUser("player01", "pass001", "13900000001");
        server.addUser("player02", "pass002", null);
        TestHost.loginWithPassword(main, "player02", "pass002");
        // Logging player02 in and out leaves its credentials saved, and they prefill the password
        // page.
        logout();
        LoginActivity l = openLoginScreen(main, 2);
        View p = page(l, PasswordLoginDialogFragment.class);
        assertEquals("player02pass002", val(p, R.id.et_account) + val(p, R.id.et_password));
        // The empty-account toast is read right after the click with no wait; it says the account
        // cannot be empty.
        text(p, R.id.et_account).setText("");
        click(p, R.id.btn_login);
        assertEquals("账号不能为空", toast());
        text(p, R.id.et_account).setText("player01");
        TextView pass = text(p, R.id.et_password);
        pass.setText("wrong01");
        click(p, R.id.btn_login);
        // The wrong-password toast arrives after a wait, while the login dialog stays open.
        waitUntil("error", () -> "密码错误".equals(toast()) && loginDialog(l).getDialog().isShowing());
        // The eye icon toggles the field between plain text and password masking.
        click(p, R.id.iv_seepassword);
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(p, R.id.iv_seepassword);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Forgot password opens ResetPasswordDialog. A code sent to player01's phone plus a new
        // password resets it, the dialog closes, and the new password then logs in.
        click(p, R.id.tv_forgetpassword);
        View r = dialog(l, ResetPasswordDialog.class).getView();
        text(r, R.id.et_contact).setText("13900000001");
        click(r, R.id.btn_send_code);
        waitUntil("code", () -> server.getLastCode("13900000001") != null);
        text(r, R.id.et_identifying_code).setText(server.getLastCode("13900000001"));
        text(r, R.id.et_new_password).setText("newpass1");
        click(r, R.id.btn_confirm);
        waitUntil("reset", () -> dialog(l, ResetPasswordDialog.class) == null);
        assertEquals("密码重置成功", toast());
        pass.setText("newpass1");
        click(p, R.id.btn_login);
        loggedIn(l, "player01");
    }

    @Test
    public void quickRegisterTabAndLinks() throws Exception {
        LoginActivity l = openLoginScreen(main, 3);
        View p = page(l, QuickRegisterDialog.class);
        TextView account = text(p, R.id.et_account);
        // The generated account name arrives asynchronously, so the test waits for it; the
        // password field starts as 123456.
        waitUntil("quick name", () -> account.length() > 0);
        String name = account.getText().toString();
        assertEquals("123456", val(p, R.id.et_password));
        // Pairs of page title and path: i = 0 checks the agreement link and i = 2 the privacy
        // link, each against the base URL plus path.
        String[] links = {"用户协议", "page/agreement", "隐私政策", "page/privacy"};
        for (int i = 0; i < 4; i += 2) {
            click(p, i == 0 ? R.id.tv_agreement : R.id.tv_privacy);
            Intent web = shadowOf(l).getNextStartedActivity();
            // The captured intent is started by hand to read the title and the URL the web view
            // loaded.
            WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            assertEquals(links[i], ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(server.getBaseUrl() + links[i + 1], ((WebView) w.findViewById(R.id.web_view)).getUrl());
        }
        click(p, R.id.btn_register);
        assertEquals(AGREE, toast());
        click(p, R.id.iv_read_agreement);
        click(p, R.id.btn_register);
        loggedIn(l, name);
    }

    /**
     * Registers a package with the shadow PackageManager so lookups for it succeed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    @Test
    public void quickLoginTab() throws Exception {
        LoginActivity l = openLoginScreen(main, 0);
        View p = page(l, QuickLoginDialog.class);
        click(p, R.id.btn_app_login);
        // Without its app installed, the app button only shows a toast saying the app must be
        // installed first.
        assertEquals("请先安装APP，再尝试快捷登录", toast());
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_wechat_login).getVisibility());
        // Without the mediator package, the weixin button writes MediatorSDK.apk into the files
        // dir and starts an installer view intent on it through the file provider.
        click(p, R.id.btn_wechat_login);
        Intent install = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "application/vnd.android.package-archive"
                + "content://com.zenvivel.hgame.fileprovider/yyj_sdk_files/MediatorSDK.apk",
                install.getAction() + install.getType() + install.getData());
        assertTrue(new File(l.getFilesDir(), "MediatorSDK.apk").length() > 0);

        install("com.cy.yyjia.mediator");
        click(p, R.id.btn_wechat_login);
        // With the mediator installed, the button starts the mediator's MainActivity for a result,
        // with way set to weixin.
        Intent wx = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals("com.cy.yyjia.mediator.MainActivity", wx.getComponent().getClassName());
        assertEquals("weixin", wx.getStringExtra("way"));
        // An onCancel result leaves the login dialog showing.
        shadowOf(l).receiveResult(wx, Activity.RESULT_OK, new Intent().putExtra("action", "onCancel"));
        idle(0);
        assertTrue(loginDialog(l).isVisible());
        l.dismissDialog(); // closed before the answer came: the answer opens it again
        idle(0);
        shadowOf(l).receiveResult(wx, Activity.RESULT_OK, new Intent().putExtra("action", "onCancel"));
        idle(0);
        assertTrue(loginDialog(l).isVisible());
        // onComplete with a uid logs in as that uid with wx_ in front.
        shadowOf(l).receiveResult(wx, Activity.RESULT_OK, new Intent().putExtra("action", "onComplete").putExtra("uid", "wxid001"));
        loggedIn(l, "wx_wxid001");
        logout();

        install("com.cy.yyjia");
        l = openLoginScreen(main, 0);
        // With the app package installed, the app button starts its MainActivity carrying the
        // game's package name and finishes the login screen.
        click(page(l, QuickLoginDialog.class), R.id.btn_app_login);
        Intent app = shadowOf(l).getNextStartedActivity();
        assertEquals("com.cy.yyjia.activity.MainActivity", app.getComponent().getClassName());
        assertEquals(main.getPackageName(), app.getStringExtra("packageName"));
        assertTrue(l.isFinishing());
    }

    @Test
    public void autoLogin() throws Exception {
        server.addUser("auto01", "pass001", null);
        TestHost.loginWithPassword(main, "auto01", "pass001");
        // A restart with a saved login signs in automatically: the loading dialog shows on
        // MainActivity and no login screen is started.
        main = TestHost.startMain().get();
        waitUntil("sub-accounts", () -> dialog(main, SubsidiaryMgrDialog.class) != null);
        assertTrue(loadingShown(main, "auto01"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // After clearSessions, a restart does not resume the saved login; it starts the login
        // screen with the status cleared.
        server.clearSessions();
        TestHost.bindFloatService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(SPModel.getLoginStatus(main));
        openLoginScreen(main, 2);
    }

    @Test
    public void appLoginActivity() throws Exception {
        Intent i = new Intent(main, AppLoginActivity.class).putExtra("userName", "app01").putExtra("userId", "app019")
                .putExtra("cookie", "[{\"name\":\"auth\",\"value\":\"sapp01\"}]");
        AppLoginActivity a = Robolectric.buildActivity(AppLoginActivity.class, i).setup().get();
        assertEquals("sapp01", SPModel.getSessionId(a));
        assertEquals("app019", SPModel.getUid(a));
        loggedIn(a, "app01");
    }

    @Test
    public void logoutClearsSession() throws Exception {
        server.addUser("out01", "pass001", null);
        server.addUser("out02", "pass002", null);
        TestHost.loginWithPassword(main, "out01", "pass001");
        logout();
        assertEquals(1, logouts);
        assertFalse(SPModel.getLoginStatus(main));
        // Cookies and session id are both cleared, so their concatenation is empty; a second user
        // can then log in.
        assertEquals("", SPModel.getCookies(main) + SPModel.getSessionId(main));
        TestHost.loginWithPassword(main, "out02", "pass002");
    }
}
