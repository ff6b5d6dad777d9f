/*
 * Robolectric tests that drive MainActivity against a PlatformServer. They cover the sub-account
 * screen, the real-name and phone-binding dialogs, login status polling, the coupon popup and the
 * permission prompt. Most tests go through login(), which configures the server, signs "tester1"
 * in and waits for the sub-account list to fill. The tests then click views and find SDK dialogs
 * by their fragment tag, which is the dialog's class name. Waits go through TestHost.waitUntil
 * because server replies arrive asynchronously, and tearDown passes the server and activity to
 * TestHost.finish after each test.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.adapter.SubsidiaryAdapter;
import com.cy.yyjia.sdk.bean.SubsidiaryInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.dialog.BindPhoneDialog;
import com.cy.yyjia.sdk.dialog.CouponTipDialog;
import com.cy.yyjia.sdk.dialog.PermissionDialog;
import com.cy.yyjia.sdk.dialog.RealNameDialog;
import com.cy.yyjia.sdk.dialog.SubsidiaryMgrDialog;
import com.cy.yyjia.sdk.dialog.WebViewDialog;
import com.cy.yyjia.sdk.dialog.WebViewPortraitDialog;
import com.cy.yyjia.sdk.listener.LoginListener;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.stub.PlatformServer;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final SdkCenter sdk = SdkCenter.getInstance();
    private PlatformServer server;
    private MainActivity main;
    /**
     * Counts onSuccess calls from the listener installed in login();
     * subAccountsListAddRenameAndPick expects exactly one after a sub-account is picked.
     */
    private int logins;

    @After
    public void tearDown() {
        TestHost.finish(server, main);
    }

    /** Starts the game (server config as given) and logs "tester1" in: the sub-account list shows. */
    private ListView login(String... config) throws Exception {
        server = TestHost.startServer();
        server.setConfig("checkloginTime", "60"); // polling timers outlive the test: keep them quiet
        // Extra config arrives as key/value pairs, so ("bindAuthentication", "no") sets one key;
        // an odd number of arguments would index past the end of the array.
        for (int k = 0; k < config.length; k += 2) {
            server.setConfig(config[k], config[k + 1]);
        }
        server.addUser("tester1", "secret1", null);
        main = TestHost.startMain().get();
        // Set after MainActivity.onCreate has set its own listener, so from this point login
        // successes are counted here.
        sdk.setLoginListener(new LoginListener() {
            public void onSuccess() {
                logins++;
            }

            public void onError(String msg) {
            }

            public void onCancel() {
            }
        });
        TestHost.loginWithPassword(main, "tester1", "secret1");
        // The sub-account dialog must already be attached when loginWithPassword returns; only its
        // rows are waited for.
        ListView list = (ListView) shown(SubsidiaryMgrDialog.class).getView().findViewById(R.id.lv_account);
        until(() -> list.getChildCount() > 0);
        return list;
    }

    private DialogFragment shown(Class<? extends DialogFragment> cls) {
        // Returns null when no fragment with that tag is attached, which is the condition gone()
        // waits for.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(cls.getName());
    }

    private View open(Class<? extends DialogFragment> cls) throws Exception {
        // Also waits for the view, because a fragment can be attached before its view is created.
        until(() -> shown(cls) != null && shown(cls).getView() != null);
        return shown(cls).getView();
    }

    private void gone(Class<? extends DialogFragment> cls) throws Exception {
        until(() -> shown(cls) == null);
    }

    private static void until(Callable<Boolean> c) throws Exception {
        TestHost.waitUntil("condition", c);
    }

    private static void toast(String text) throws Exception {
        // Compares only against the most recent toast, so each expected toast must still be the
        // latest one when it is checked.
        TestHost.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    private static Object field(Class<?> cls, Object o, String name) throws Exception {
        // getDeclaredField looks only at the given class, not its superclasses, which is why
        // callers pass the declaring class, such as Timer.class or TimerTask.class.
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void subAccountsListAddRenameAndPick() throws Exception {
        // Real-name prompting is switched off so that RealNameDialog does not open after login.
        ListView list = login("bindAuthentication", "no");
        assertNull(shown(RealNameDialog.class));
        View dialog = shown(SubsidiaryMgrDialog.class).getView();
        assertEquals("小号1", text(list.getChildAt(0), R.id.tv_name));
        dialog.findViewById(R.id.btn_add).performClick(); // no name given: the screen names it
        toast("添加成功");
        until(() -> list.getChildCount() == 2);
        type(dialog, R.id.et_add_name, "大号");
        dialog.findViewById(R.id.btn_add).performClick();
        until(() -> list.getChildCount() == 3);
        // The unnamed addition became "小号2", following the existing "小号1", while the named one
        // keeps the typed name in third place.
        assertEquals("小号2", text(list.getChildAt(1), R.id.tv_name));
        assertEquals("大号", text(list.getChildAt(2), R.id.tv_name));

        View row = list.getChildAt(1);
        // The modify label toggles: the first click puts the row into edit mode with a save label,
        // and the second click saves and switches the label back.
        row.findViewById(R.id.tv_modify).performClick();
        assertEquals("【保存】", text(row, R.id.tv_modify));
        type(row, R.id.et_name, "二号");
        row.findViewById(R.id.tv_modify).performClick();
        toast("保存成功！");
        assertEquals("【修改】", text(row, R.id.tv_modify));
        // The new name reached the server's record, not only the row.
        assertTrue(server.getUserJson("tester1").contains("\"name\":\"二号\""));
        // a row in edit mode recycled for a sub-account that is not usable: its name, no actions
        View edited = list.getAdapter().getView(0, null, list);
        edited.findViewById(R.id.tv_modify).performClick();
        // A new adapter over one sub-account, parsed from JSON with status "yes", receives the
        // edit-mode row as its convertView; the row must show that name with the modify label
        // restored.
        View reused = new SubsidiaryAdapter(main, JsonUtils.jsonToList("[{\"id\":\"9\",\"name\":\"停用\",\"status\":\"yes\"}]",
                SubsidiaryInfo.class), null).getView(0, edited, list);
        assertEquals("停用【修改】", text(reused, R.id.tv_name) + text(reused, R.id.tv_modify));
        // performClick returns false only when no click listener is set, so the go action has no
        // listener on this row.
        assertFalse(reused.findViewById(R.id.tv_go).performClick());

        // The next login poll will answer with a tips status, so a "polled" toast is expected
        // after a sub-account is picked.
        server.setCheckLoginStatus("tips", "polled");
        row.findViewById(R.id.tv_go).performClick();
        // The picked row is the second sub-account, whose id "2" becomes the stored account id.
        assertEquals("2", SPModel.getAccountId(main));
        assertEquals(1, logins);
        gone(SubsidiaryMgrDialog.class);
        // Picking also brings up the coupon popup before the poll's toast is checked.
        open(CouponTipDialog.class);
        toast("polled");
    }

    @Test
    public void realNameAfterLoginAndOnRequest() throws Exception {
        // Without the bindAuthentication override, RealNameDialog opens by itself after login.
        login();
        View v = open(RealNameDialog.class);
        type(v, R.id.et_real_name, "张三");
        // A submit with only a name is refused first, because the ID number is empty.
        v.findViewById(R.id.btn_submit).performClick();
        toast("身份证号码不能为空");
        // This number fails the ID check, and authentication stays false.
        type(v, R.id.et_id_card, "110105194912310021");
        v.findViewById(R.id.btn_submit).performClick();
        toast("身份证号码不正确");
        assertFalse(sdk.getAuthentication());
        // A lowercase final x is accepted; the stored value is the upper-case form the server
        // returned.
        type(v, R.id.et_id_card, "11010519500101104x");
        v.findViewById(R.id.btn_submit).performClick();
        toast("实名认证成功");
        gone(RealNameDialog.class);
        assertTrue(sdk.getAuthentication());
        assertEquals("张三", sdk.getRealName());
        assertEquals("11010519500101104X", sdk.getIDCard()); // as the server answered
        // The expected age is the current year minus the birth year 1950 contained in the ID
        // number.
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1950), sdk.getAge());

        // Asking again while logged in opens the dialog once more, even after success; after
        // logout the same call only shows the login-first toast.
        sdk.realNameAuthentication();
        open(RealNameDialog.class);
        sdk.logout();
        sdk.realNameAuthentication();
        toast("请先登录");
    }

    @Test
    public void loginPollingAnswersEachStatus() throws Exception {
        ListView list = login("bindAuthentication", "no");
        // Picks the first sub-account before the polling calls start.
        list.getChildAt(0).findViewById(R.id.tv_go).performClick();
        // Each pair is a status the server will return together with its tip text, and each
        // checkLogin call must show that tip as a toast.
        String[][] statuses = {{"tips", "t1"}, {"phone", "t2"}, {"idcord", "t3"}};
        for (String[] s : statuses) {
            server.setCheckLoginStatus(s[0], s[1]);
            sdk.checkLogin();
            toast(s[1]);
        }
        // The phone and idcord statuses also left their dialogs open.
        open(BindPhoneDialog.class);
        open(RealNameDialog.class);
        // Reads SdkCenter's private Timer, then the Timer's internal task queue; slot 1 of that
        // 1-based heap holds the task due next.
        Object queue = field(java.util.Timer.class, field(SdkCenter.class, sdk, "mTimer"), "queue");
        Object task = ((Object[]) field(queue.getClass(), queue, "queue"))[1];
        // java.util.Timer stores a negative period for fixed-delay tasks, so -3,600,000 ms means a
        // fixed-delay repeat of 60 × 60 × 1000 ms, matching the checkloginTime of "60" set in
        // login().
        assertEquals(-60 * 60 * 1000L, field(java.util.TimerTask.class, task, "period")); // every 60 minutes

        // A close status leaves the stored login flag set, but clears isInit and unbinds at least
        // one service connection.
        server.setCheckLoginStatus("close", "t4");
        sdk.checkLogin();
        toast("t4");
        assertFalse(sdk.isInit);
        assertTrue(SPModel.getLoginStatus(main));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());

        // Code 1184 clears the stored login and starts LoginActivity.
        server.setCheckLoginCode(1184, "t5");
        sdk.checkLogin();
        toast("t5");
        assertFalse(SPModel.getLoginStatus(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The code is reset to 0 so that the logout status alone decides this poll, which also
        // starts an activity.
        server.setCheckLoginCode(0, "");
        server.setCheckLoginStatus("logout", "t6");
        sdk.checkLogin();
        toast("t6");
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bindPhoneWithCode() throws Exception {
        ListView list = login("bindAuthentication", "no");
        // The poll that follows the pick returns the phone status, which opens BindPhoneDialog.
        server.setCheckLoginStatus("phone", "bind");
        list.getChildAt(0).findViewById(R.id.tv_go).performClick();
        View v = open(BindPhoneDialog.class);
        v.findViewById(R.id.btn_bind).performClick();
        toast("手机号不能为空");
        type(v, R.id.et_phone, "13800000001");
        v.findViewById(R.id.btn_send_code).performClick();
        toast("验证码已发送");
        String code = server.getLastCode("13800000001");
        // Types a code certain to differ from the real one: "111111" if the server sent "000000",
        // otherwise "000000".
        type(v, R.id.et_identifying_code, code.equals("000000") ? "111111" : "000000");
        v.findViewById(R.id.btn_bind).performClick();
        toast("验证码错误");
        // A failed bind must not mark the phone as bound for this user.
        assertFalse(SPModel.isBindingPhone(main, "tester1"));
        type(v, R.id.et_identifying_code, code);
        v.findViewById(R.id.btn_bind).performClick();
        toast("绑定成功");
        gone(BindPhoneDialog.class);
        assertTrue(SPModel.isBindingPhone(main, "tester1"));
        assertTrue(server.getUserJson("tester1").contains("\"telphone\":\"13800000001\""));
    }

    @Test
    public void couponPopupShowsImageAndOpensPageByOrientation() throws Exception {
        ListView list = login("bindAuthentication", "no");
        // The row's arrow opens the coupon popup.
        list.getChildAt(0).findViewById(R.id.iv_arrow).performClick();
        View v = open(CouponTipDialog.class);
        ImageView image = v.findViewById(R.id.iv_coupon_bg);
        // The bundled placeholder bitmap, kept so a served image can be told apart from the
        // initial one.
        Bitmap placeholder = ((BitmapDrawable) main.getDrawable(R.drawable.yyj_sdk_coupon_bg)).getBitmap();
        until(() -> image.getDrawable() instanceof BitmapDrawable // served: another bitmap of the same file
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != placeholder
                && ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(placeholder));
        v.findViewById(R.id.iv_get_coupon).performClick();
        gone(CouponTipDialog.class);
        // In the default portrait setup, the coupon page opens in WebViewPortraitDialog at the
        // server's page/coupon path.
        View page = open(WebViewPortraitDialog.class);
        assertEquals(server.getBaseUrl() + "page/coupon", ((WebView) page.findViewById(R.id.web_view)).getUrl());
        page.findViewById(R.id.tv_close).performClick();
        gone(WebViewPortraitDialog.class);

        // With landscape qualifiers, the same action opens WebViewDialog and no portrait dialog
        // appears.
        RuntimeEnvironment.setQualifiers("+land");
        // isShowCoupon shows the popup again on request while the server config allows it.
        sdk.isShowCoupon();
        open(CouponTipDialog.class).findViewById(R.id.iv_get_coupon).performClick();
        assertEquals(server.getBaseUrl() + "page/coupon", ((WebView) open(WebViewDialog.class).findViewById(R.id.web_view)).getUrl());
        assertNull(shown(WebViewPortraitDialog.class));

        sdk.isShowCoupon();
        open(CouponTipDialog.class).findViewById(R.id.iv_close).performClick();
        gone(CouponTipDialog.class);
        // With showpopup set to false the request must show nothing; because absence cannot be
        // awaited, the test lets a full wall-clock second pass before checking.
        server.setConfig("showpopup", "false");
        sdk.isShowCoupon();
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertNull(shown(CouponTipDialog.class));
    }

    @Test
    public void permissionDialogRequestsAndExitsOnlyOnDenial() throws Exception {
        server = TestHost.startServer();
        main = TestHost.startMain().get();
        // Opens the login screen through TestHost so that its PermissionDialog is shown; the
        // dialog's button makes the game activity request two permissions.
        LoginActivity login = TestHost.openLoginScreen(main, 2);
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag(PermissionDialog.class.getName());
        dialog.getView().findViewById(R.id.btn_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // PERMISSION_GRANTED is 0 and -1 equals PERMISSION_DENIED, so the third call carries one
        // denial.
        int g = PackageManager.PERMISSION_GRANTED;
        assertFalse(exits(request.requestCode, request.requestedPermissions, new int[]{g, g}));
        // Empty arrays, which Android sends when a request is interrupted, do not lead to an exit.
        assertFalse(exits(request.requestCode, new String[0], new int[0]));
        assertTrue(exits(request.requestCode, request.requestedPermissions, new int[]{g, -1}));

        // Once both permissions are granted app-wide, a fresh LoginActivity no longer adds the
        // permission dialog after the looper idles.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getFragmentManager().findFragmentByTag(PermissionDialog.class.getName()));
    }

    /** Hands the result to the game; true when the SDK tried to exit (stopped before it does). */
    @SuppressWarnings("removal")
    private boolean exits(int code, String[] permissions, int[] results) {
        // Replaces the security manager so that System.exit throws before the JVM stops; the empty
        // checkPermission lets every other check pass, including the later call that removes this
        // manager.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            main.onRequestPermissionsResult(code, permissions, results);
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Always restored, so an exit attempt in one call cannot affect the next.
            System.setSecurityManager(null);
        }
    }
}
