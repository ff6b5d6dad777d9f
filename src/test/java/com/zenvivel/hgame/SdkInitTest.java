/*
 * Tests SDK start-up and the HTTP result classes. Init against PlatformServer fills ConfigInfo,
 * turns auto-login on and lets MainActivity open the login screen. Init against a stopped server,
 * or against the test's own loopback HttpServer, reports each failure as an HGame log line and a
 * toast. fake() points the base URL at that loopback server, which replies with answer and keeps
 * the last request body in seen so a test can decode it. Other tests cover resuming a saved
 * session after a failed init, role upload and the getters, and which callback each result class
 * calls.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.constants.Config;
import com.cy.yyjia.sdk.constants.ConfigInfo;
import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.dialog.RealNameDialog;
import com.cy.yyjia.sdk.dialog.SubsidiaryMgrDialog;
import com.cy.yyjia.sdk.http.HttpClient;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.http.result.CodeMsgResult;
import com.cy.yyjia.sdk.http.result.DataResult;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.AuthcodeUtils;
import com.cy.yyjia.stub.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private final SdkCenter sdk = SdkCenter.getInstance();
    private PlatformServer server;
    private MainActivity main;
    private HttpServer fake;
    /**
     * Read by the handler on every request, so fake() can change the reply without restarting the
     * server.
     */
    private String answer;
    /**
     * Raw form body of the latest request to the fake server.
     */
    private String seen;
    private static final String ERR = "sdk init error: ";

    @After
    public void tearDown() {
        if (fake != null) {
            fake.stop(0);
        }
        TestHost.finish(server, main);
    }

    @Test
    public void initFillsConfigCallsListenerAndTurnsAutoLoginOn() throws Exception {
        server = TestHost.startServer();
        // With login types "phone,account", entry 1 of the parsed list has type account.
        server.setConfig("login", "phone,account");
        server.setConfig("checkloginTime", "7");
        // Auto-login is switched off first, so the later assertion shows that init turned it on.
        SPModel.setAutoLoginStatus(RuntimeEnvironment.getApplication(), false);
        main = TestHost.startMain().get();
        ConfigInfo c = sdk.getConfigInfo();
        assertEquals("account", c.getLoginTypeList().get(1).getType());
        assertEquals("7", c.getCheckloginTime());
        assertEquals(server.getBaseUrl() + "page/privacy", c.getPrivacyPolicy());
        assertTrue(SPModel.getAutoLoginStatus(main));
        // MainActivity's onSuccess opens the login screen
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initErrorsReachOnErrorAndTheBodyDecodesToTheJsonBuilt() throws Exception {
        server = TestHost.startServer();
        // The server is stopped so the first init cannot connect; MainActivity is then built
        // directly after binding the float service.
        server.stop();
        TestHost.bindFloatService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ERR lines are counted across the test: the connection failure is 1, the 1009 answer 2
        // and the bad data 3.
        assertEquals("Connection refused", log("HGame", ERR, 1));
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());

        // A non-zero code surfaces its message, here "game under maintenance".
        fake("{\"code\":1009,\"message\":\"游戏维护中\",\"data\":\"\"}");
        sdk.init(main);
        assertEquals("游戏维护中", log("HGame", ERR, 2));
        assertEquals("游戏维护中", ShadowToast.getTextOfLatestToast());

        // Code 0 with data lacking the config yields the generic server-data error string.
        fake("{\"code\":0,\"message\":\"ok\",\"data\":{\"isUpdate\":\"no\"}}");
        sdk.init(main);
        assertEquals(main.getString(R.string.yyj_sdk_return_data_error_from_server), log("HGame", ERR, 3));
        // Undoes the request encoding: drop the params= field name, URL-decode, then
        // authcode-decode with SIGN_KEY. The result must equal the third logged request JSON.
        String json = PlatformServer.authcodeDecode(URLDecoder.decode(seen.replaceFirst("^params=", ""), "UTF-8"), Config.SIGN_KEY);
        assertEquals(log("yyj_sdk", "--->login requesr=", 3), json);
    }

    @Test
    public void savedSessionLogsInAfterAFailedInit() throws Exception {
        server = TestHost.startServer();
        server.addUser("back01", "secret1", null);
        main = TestHost.startMain().get();
        TestHost.loginWithPassword(main, "back01", "secret1");
        fake("{\"code\":0,\"message\":\"ok\",\"data\":{\"isUpdate\":\"no\"}}"); // no config this time
        TestHost.bindFloatService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the failed init before pointing the base URL back at the real server.
        log("HGame", ERR, 1);
        HttpConstants.setBaseUrl(server.getBaseUrl());
        sdk.login(); // the game logs in anyway: the saved session resumes, no float ball, no real-name prompt
        TestHost.waitUntil("sub-accounts", () -> main.getFragmentManager().findFragmentByTag(SubsidiaryMgrDialog.class.getName()) != null);
        assertNull(main.getFragmentManager().findFragmentByTag(RealNameDialog.class.getName()));
    }

    @Test
    public void uploadRoleKeepsTheRoleAndGettersReturnWhatWasStored() throws Exception {
        server = TestHost.startServer();
        server.addUser("roleman", "secret1", null);
        main = TestHost.startMain().get();
        TestHost.loginWithPassword(main, "roleman", "secret1");
        sdk.uploadRole("r9", "勇者", "12", "s1");
        // The role is stored in the user's roles list with accountId 1.
        TestHost.waitUntil("role kept", () -> server.getUserJson("roleman")
                .contains("\"roles\":[{\"accountId\":\"1\",\"roleId\":\"r9\",\"roleName\":\"勇者\",\"roleLevel\":\"12\",\"server\":\"s1\"}]"));
        // An empty role id is refused with a toast saying the role ID cannot be empty.
        sdk.uploadRole("", "x", "1", "s1");
        TestHost.waitUntil("error toast", () -> "角色ID不能为空".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("roleman", sdk.getUserName());
        // The session id is 32 characters long and the game id is 1001.
        assertEquals(32, sdk.getSessionId().length());
        assertEquals(1001, sdk.getGameId());
    }

    @Test
    public void resultsGoToOnSuccessOnlyForCodeZeroExceptDataResult() throws Exception {
        server = TestHost.startServer();
        Map<String, String> got = new HashMap<>();
        // Four URLs times three result classes gives the 12 answers awaited below.
        for (String url : new String[]{"sdk/init", "sdk/role", "page/agreement", "none"}) {
            post(got, url, server.getBaseUrl() + url);
        }
        TestHost.waitUntil("answers", () -> got.size() == 12);
        // For sdk/init (code 0), DataResult gets the whole body, CodeDataResult the data object
        // and CodeMsgResult the message.
        assertTrue(got.get("sdk/initD").startsWith("ok {\"code\":0,\"message\":\"初始化成功\",\"data\":{"));
        assertTrue(got.get("sdk/initC").startsWith("ok {\"isUpdate\":\"no\""));
        assertEquals("ok 初始化成功", got.get("sdk/initM"));
        // For sdk/role (code 1001, asking to log in first), DataResult still gets the whole body,
        // while the other two get onError with code and message and no exception.
        assertTrue(got.get("sdk/roleD").startsWith("ok {\"code\":1001,"));
        assertEquals("1001 请先登录 false", got.get("sdk/roleC"));
        assertEquals("1001 请先登录 false", got.get("sdk/roleM"));
        for (String k : new String[]{"page/agreement", "none"}) { // not JSON; HTTP 404
            for (String t : "DCM".split("")) {
                // Each class reports these as code -1 with a message and an exception.
                assertTrue(k + t, got.get(k + t).matches("-1 .+ true"));
            }
        }
    }

    // each result type's answer under k + D/C/M: "ok value" or "code msg hasException"
    private void post(Map<String, String> got, String k, String url) {
        // A single params field carrying "{}" authcode-encoded with SIGN_KEY.
        Map<String, String> form = Collections.singletonMap("params", AuthcodeUtils.authcodeEncode("{}", Config.SIGN_KEY));
        HttpClient h = HttpClient.getInstance();
        h.post(url, form, new DataResult() {
            public void onSuccess(String r) { got.put(k + "D", "ok " + r); }
            public void onError(int c, String m, Exception e) { got.put(k + "D", c + " " + m + " " + (e != null)); }
        });
        h.post(url, form, new CodeDataResult() {
            public void onSuccess(String r) { got.put(k + "C", "ok " + r); }
            public void onError(int c, String m, Exception e) { got.put(k + "C", c + " " + m + " " + (e != null)); }
        });
        h.post(url, form, new CodeMsgResult() {
            public void onSuccess(String r) { got.put(k + "M", "ok " + r); }
            public void onError(int c, String m, Exception e) { got.put(k + "M", c + " " + m + " " + (e != null)); }
        });
    }

    /**
     * Waits until at least n matching lines exist, then returns the nth (counting from 1) with the
     * prefix removed.
     */
    private static String log(String tag, String prefix, int n) throws Exception {
        Callable<List<String>> found = () -> ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix))
                .map(l -> l.msg.substring(prefix.length())).collect(Collectors.toList());
        TestHost.waitUntil(prefix + n, () -> found.call().size() >= n);
        return found.call().get(n - 1);
    }

    // a server of the test's own: answers with the body, keeps the request
    private void fake(String body) throws Exception {
        answer = body;
        if (fake == null) {
            // Created only on the first call, on a free loopback port; later calls just replace
            // answer.
            fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            fake.createContext("/", ex -> {
                seen = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
                byte[] b = answer.getBytes("UTF-8");
                // Status 200 with the exact byte length of the UTF-8 reply.
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            fake.start();
            // HttpConstants' base URL now points here; savedSessionLogsInAfterAFailedInit later
            // sets it back to the real server's.
            HttpConstants.setBaseUrl("http://127.0.0.1:" + fake.getAddress().getPort());
        }
    }
}
