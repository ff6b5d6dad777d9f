/*
 * Tests payment. pay() starts a PlatformServer and MainActivity, logs a player in, picks the first
 * sub-account, optionally calls SdkCenter.pay, and returns the activity intent that followed.
 * Tests build SdkPayActivity from that intent or show PayWayDialog, then drive the web view client
 * and the JavaScript object registered as SDK. Outcomes are checked through started intents and
 * through log lines under the MessageSdk and HGame tags. Tests that skip pay() start the server
 * and activity themselves, and tearDown releases both.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.ListView;

import com.cy.yyjia.sdk.activity.SdkPayActivity;
import com.cy.yyjia.sdk.bean.PayInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.constants.Globals;
import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.dialog.PayWayDialog;
import com.cy.yyjia.sdk.dialog.SubsidiaryMgrDialog;
import com.cy.yyjia.sdk.js.PayJs;
import com.cy.yyjia.sdk.js.SdkJs;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.stub.PlatformServer;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private PlatformServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        TestHost.finish(server, main);
    }

    /** A player logs in and picks the first sub-account; the game then calls pay. */
    private Intent pay(boolean call) throws Exception {
        server = TestHost.startServer();
        server.addUser("payer01", "secret1", null);
        main = TestHost.startMain().get();
        TestHost.loginWithPassword(main, "payer01", "secret1");
        // Polls until the sub-account list exists and has a row; subs() returns null before that.
        TestHost.waitUntil("sub-accounts", () -> subs() != null && subs().getCount() > 0);
        // Builds row 0's view from the adapter and clicks its go button to pick that sub-account.
        subs().getAdapter().getView(0, null, subs()).findViewById(R.id.tv_go).performClick();
        if (call) {
            SdkCenter.getInstance().pay("s1", "hero", "g1", "Gems", "6", "cp-1", "x");
        }
        // Null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private ListView subs() {
        Fragment d = main.getFragmentManager().findFragmentByTag(SubsidiaryMgrDialog.class.getName());
        return d == null || d.getView() == null ? null : (ListView) d.getView().findViewById(R.id.lv_account);
    }

    /**
     * Keeps messages under the tag that start with prefix and cuts the prefix off; "pay cancelled"
     * under HGame with prefix "pay " becomes "cancelled".
     */
    private static List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(i -> i.msg.startsWith(prefix))
                .map(i -> i.msg.substring(prefix.length())).collect(Collectors.toList());
    }

    /**
     * The web view's inner view is cast to the platform WebView so the Robolectric shadow can hand
     * back the object added under the name SDK.
     */
    private static Object sdkObject(WebView web) {
        return shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("SDK");
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    @Test
    public void payPostsTheOrderOfThePickedSubAccount() throws Exception {
        Intent intent = pay(true);
        assertEquals(SdkPayActivity.class.getName(), intent.getComponent().getClassName());
        SdkPayActivity screen = Robolectric.buildActivity(SdkPayActivity.class, intent).setup().get();
        // The pay screen put the player's session id into the cookie for the pay URL.
        assertTrue(CookieManager.getInstance().getCookie(HttpConstants.URL_PAY).contains(SPModel.getSessionId(main)));
        // the body the screen posts, fetched from the stand-in's pay page
        PayInfo p = (PayInfo) intent.getSerializableExtra("PAY_INFO");
        // Rebuilds the form body with the same helper and the order from PAY_INFO, with the
        // timestamp in seconds, then posts it to the pay URL by hand.
        String body = HttpModel.getPayParams(screen, Globals.GAME_ID + "", SPModel.getAccountId(screen),
                System.currentTimeMillis() / 1000 + "", p.getServer(), p.getRole(), p.getGoodsId(),
                p.getGoodsName(), p.getMoney(), p.getCpOrderId(), p.getExt());
        URLConnection c = new URL(HttpConstants.URL_PAY).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // The returned page names the order and the goods and offers both pay ways; the order is
        // then recorded as unpaid.
        assertTrue(page, page.contains("cp-1") && page.contains("Gems") && page.contains("pay_weixin")
                && page.contains("pay_alipay"));
        assertEquals("unpaid", server.getOrderStatus("cp-1"));
        assertTrue(sdkObject((WebView) screen.findViewById(R.id.web_view)) instanceof SdkJs);
    }

    @Test
    public void walletLinksGoToTheWalletOnlyWhenInstalled() throws Exception {
        SdkPayActivity screen = Robolectric.buildActivity(SdkPayActivity.class, pay(true)).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        WebViewClient client = web.getWebViewClient();
        String wx = "weixin://wap/pay?prepayid=P1", ali = "alipays://platformapi/startapp?saId=1";
        String link = HttpConstants.URL_PAY + "?order=P1";
        // Before any wallet is installed, a weixin link is claimed yet starts nothing, while
        // alipays and ordinary pay links are left to the page.
        assertTrue(client.shouldOverrideUrlLoading(web, wx));
        assertFalse(client.shouldOverrideUrlLoading(web, ali));
        assertFalse(client.shouldOverrideUrlLoading(web, link));
        assertNull(shadowOf(screen).getNextStartedActivity());
        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");
        // Once both packages are installed, each wallet link is claimed and starts an activity
        // with the link as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, wx));
        assertEquals(wx, shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, ali));
        assertEquals(ali, shadowOf(screen).getNextStartedActivity().getDataString());
        // One log line is written per call, and inPage=true marks links left to the page; alipays
        // flips from true to false once its app is installed.
        assertEquals(Arrays.asList(wx + " inPage=false", ali + " inPage=true", link + " inPage=true",
                wx + " inPage=false", ali + " inPage=false"), logs("MessageSdk", "paymentInterception "));
    }

    @Test
    public void payScreenEndsWithBackOrThePage() throws Exception {
        Intent intent = pay(true);
        SdkPayActivity screen = Robolectric.buildActivity(SdkPayActivity.class, intent).setup().get();
        // The back icon, the back key and the page's paySuccess each finish the screen; the first
        // two log as cancelled and the last as success.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(SdkPayActivity.class, intent).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(SdkPayActivity.class, intent).setup().get();
        ((SdkJs) sdkObject((WebView) screen.findViewById(R.id.web_view))).paySuccess();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("cancelled", "cancelled", "success"), logs("HGame", "pay "));
    }

    @Test
    public void payWayDialogPaysInADialog() throws Exception {
        // Leaves a logged-in player with a picked sub-account but no pay screen.
        pay(false);
        PayWayDialog dialog = new PayWayDialog(main, "s1", "hero", "g1", "Gems", "6", "cp-2", "x");
        dialog.showDialog(main);
        ShadowLooper.idleMainLooper();
        WebView web = dialog.getView().findViewById(R.id.web_view);
        // Inside the dialog, the weixin link is claimed and starts an activity from main, while
        // alipays is left to the page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=P2"));
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        ((PayJs) sdkObject(web)).closePay();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        assertEquals(Arrays.asList("cancelled"), logs("HGame", "pay "));
        // the screen under the dialog is recreated (rotation): the dialog comes back and posts again
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        new PayWayDialog(main, "s1", "hero", "g1", "Gems", "6", "cp-3", "x").showDialog(host.get());
        ShadowLooper.idleMainLooper();
        host.recreate();
        ShadowLooper.idleMainLooper();
        // The fragment is looked up by its class-name tag on the recreated activity's manager.
        assertNotNull(host.get().getFragmentManager().findFragmentByTag(PayWayDialog.class.getName()).getView());
    }

    @Test
    public void addJavaScriptPutsSdkIntoTheGamePage() throws Exception {
        server = TestHost.startServer();
        main = TestHost.startMain().get();
        // The game page is the first child of MainActivity's content view. Its SDK object's
        // closePay finishes MainActivity and logs a cancellation.
        WebView page = (WebView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ((SdkJs) sdkObject(page)).closePay();
        assertTrue(main.isFinishing());
        assertEquals(Arrays.asList("cancelled"), logs("HGame", "pay "));
    }
}
