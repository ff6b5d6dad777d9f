/*
 * Robolectric tests for the SDK's LoginDialogBak and the register, reset and third-party screens
 * it leads to, run against a PlatformServer holding "alice" with password "abc123". open() sets
 * the server's "login" types, starts MainActivity and shows the dialog. Constructing a
 * LoginDialogBak is enough to add it, and it is later found by its class-name fragment tag.
 * click() idles the main looper after each click so that UI work and toasts settle before
 * assertions, while server replies are awaited with TestHost.waitUntil. Stored credentials are
 * prepared through SPModel.
 */
package com.zenvivel.hgame;

import static com.zenvivel.hgame.TestHost.waitUntil;
import static android.os.Looper.getMainLooper;
import static com.zenvivel.hgame.R.id.*;
import static com.zenvivel.hgame.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.yyjia.sdk.dialog.*;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.stub.PlatformServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogBakTest {
    private PlatformServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        TestHost.finish(server, main);
    }

    private View open(String loginTypes) throws Exception {
        server = TestHost.startServer();
        server.setConfig("login", loginTypes);
        server.addUser("alice", "abc123", null);
        main = TestHost.startMain().get();
        // Discards activities started during start-up, so that getNextStartedActivity later
        // returns only what the test caused.
        shadowOf(main).clearNextStartedActivities();
        return reopen();
    }

    private View reopen() {
        // The constructor alone shows the dialog, so the instance is not kept.
        new LoginDialogBak(main);
        shadowOf(getMainLooper()).idle();
        return shown(LoginDialogBak.class).getView();
    }

    private <T extends Fragment> T shown(Class<T> c) {
        return c.cast(main.getFragmentManager().findFragmentByTag(c.getName()));
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    private void toast(int string) {
        assertEquals(main.getString(string), getTextOfLatestToast());
    }

    private static ListView list(View v) {
        return (ListView) v.findViewById(lv_account_list);
    }

    private void login(View v, String user, String password) {
        text(v, et_account).setText(user);
        text(v, et_password).setText(password);
        click(v, btn_login);
    }

    private void waitLogin(String user) throws Exception {
        waitUntil("login of " + user, () -> SPModel.getLoginStatus(main) && user.equals(SPModel.getUserName(main)));
    }

    /**
     * Each user is stored with the same password; the last one becomes the current user name,
     * saved as a non-third-party login.
     */
    private void save(String... users) {
        for (String u : users) {
            SPModel.setLoginUser(main, u, "abc123");
        }
        SPModel.setUserName(main, users[users.length - 1]);
        SPModel.setPassword(main, "abc123");
        SPModel.setThirdLogin(main, false);
    }

    @Test
    public void passwordLoginChecksThenHandsOverToSubAccounts() throws Exception {
        View v = open("phone,account");
        // A name made of one space counts as empty.
        login(v, " ", "abc123");
        toast(yyj_sdk_user_name_is_empty);
        // A three-character password gets the password tip without any wait for the server.
        login(v, "alice", "abc");
        toast(yyj_sdk_password_input_tip);
        // A well-formed but wrong password goes to the server, so its refusal toast has to be
        // awaited.
        login(v, "alice", "wrong1");
        waitUntil("refused", () -> "密码错误".equals(getTextOfLatestToast()));
        login(v, "alice", "abc123");
        waitLogin("alice");
        // Advances the looper by 2 s of scheduled time; after that the game activity is finishing
        // and the sub-account dialog lists one entry.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.isFinishing());
        ListView subs = (ListView) shown(SubsidiaryMgrDialog.class).getView().findViewById(lv_account);
        waitUntil("sub-accounts", () -> subs.getCount() == 1);
    }

    @Test
    public void storedLoginLogsInAtOnceUnlessAutoLoginIsOff() throws Exception {
        open("account");
        save("alice");
        // Emptying the saved user list means the later containsKey check can pass only through a
        // fresh automatic login.
        SPModel.removeAllUserName(main);
        SPModel.setLoginStatus(main, true);
        SPModel.setAutoLoginStatus(main, false);
        // With auto-login off, opening the dialog clears the stored logged-in flag instead of
        // logging in.
        reopen();
        assertFalse(SPModel.getLoginStatus(main));
        SPModel.setLoginStatus(main, true);
        SPModel.setAutoLoginStatus(main, true);
        // With auto-login on, the same stored login is replayed as soon as the dialog is created.
        new LoginDialogBak(main);
        waitUntil("auto login", () -> SPModel.getLoginUserList(main).containsKey("alice"));
    }

    @Test
    public void pickingASavedAccountLogsInWithIt() throws Exception {
        open("account");
        save("alice", "carol1");
        View v = reopen();
        click(v, iv_account_list);
        assertEquals(View.VISIBLE, list(v).getVisibility());
        // With "alice" saved before "carol1", alice sits at position 1 of the drop-down.
        assertEquals("alice", list(v).getItemAtPosition(1));
        list(v).performItemClick(null, 1, 1);
        waitLogin("alice");
    }

    @Test
    public void deletedAccountsStayOffTheListAndClearRecordForgetsAll() throws Exception {
        open("account");
        save("alice", "carol1", "dan123");
        View v = reopen();
        // The last saved user fills the account field.
        assertEquals("dan123", text(v, et_account).getText().toString());
        // Deleting row 0 clears the account field, so that row held the current user; three rows
        // remain after one of three users is removed, so the list carries one row beyond the saved
        // names.
        list(v).getAdapter().getView(0, null, list(v)).findViewById(iv_delete).performClick();
        assertEquals("", text(v, et_account).getText().toString());
        assertEquals(3, list(v).getCount());
        list(v).getAdapter().getView(0, null, list(v)).findViewById(iv_delete).performClick();
        // The second deletion persists: a fresh dialog lists alice plus that extra row.
        v = reopen();
        assertEquals(2, list(v).getCount());
        assertEquals("alice", list(v).getItemAtPosition(0));
        // Clicking position 1, the row after alice, erases every saved user along with the stored
        // name and password.
        list(v).performItemClick(null, 1, 1);
        assertTrue(SPModel.getLoginUserList(main).isEmpty());
        assertEquals("", SPModel.getUserName(main) + SPModel.getPassword(main));
    }

    @Test
    public void autoLoginToggleAndShowPassword() throws Exception {
        View v = open("account");
        click(v, iv_auto_login);
        assertFalse(SPModel.getAutoLoginStatus(main));
        click(v, iv_auto_login);
        assertTrue(SPModel.getAutoLoginStatus(main));
        click(v, iv_show_password); // text: visible password 0x91, password 0x81
        // 0x91 is TYPE_CLASS_TEXT 0x01 plus the visible-password variation 0x90, and 0x81 is the
        // same class plus the password variation 0x80.
        assertEquals(0x91, text(v, et_password).getInputType());
        click(v, iv_show_password);
        assertEquals(0x81, text(v, et_password).getInputType());
    }

    @Test
    public void closeTellsTheGameLoginWasCancelled() throws Exception {
        View v = open("account");
        // Clears earlier logs so that entry 0 under HGame is the cancel logged by MainActivity's
        // login listener.
        ShadowLog.clear();
        click(v, iv_dismiss);
        assertEquals("login cancelled", ShadowLog.getLogsForTag("HGame").get(0).msg);
        assertNull(shown(LoginDialogBak.class));
    }

    @Test
    public void phoneRegisterAndItsLinkToAccountRegister() throws Exception {
        click(open("phone,account"), tv_register_now);
        // Each link swaps one registration dialog for the other: phone to account here, and
        // account back to phone in the next step.
        click(shown(TelRegisterDialog.class).getView(), tv_change_account_register);
        assertNull(shown(TelRegisterDialog.class));
        click(shown(CommonRegisterDialog.class).getView(), tv_change_tel_register);
        View v = shown(TelRegisterDialog.class).getView();
        String tel = "13800138000";
        text(v, et_tel).setText(tel);
        click(v, btn_send_code);
        // The code is sent asynchronously, so the test waits until the server holds one for this
        // number.
        waitUntil("code", () -> server.getLastCode(tel) != null);
        text(v, et_identifying_code).setText(server.getLastCode(tel));
        text(v, et_password).setText("abc123");
        // The agreement box must be ticked before registering.
        click(v, iv_read_agreement);
        click(v, btn_register);
        waitLogin(tel);
        // After registering, the phone number is the logged-in user name and is stored on the
        // server's account.
        assertTrue(server.getUserJson(tel).contains("\"telphone\":\"" + tel));
    }

    /**
     * Sets one field, presses enter game and expects the given tip; the field keeps its value for
     * later steps.
     */
    private void enter(View v, int field, String value, int tip) {
        text(v, field).setText(value);
        click(v, btn_enter_game);
        toast(tip);
    }

    @Test
    public void accountRegisterSavesThePanelAndChecksInOrder() throws Exception {
        // With phone registration off, "register now" opens the account form directly.
        com.cy.yyjia.sdk.constants.Constants.isCanPhoneRegister = false;
        click(open("account"), tv_register_now);
        View v = shown(CommonRegisterDialog.class).getView();
        click(v, btn_save_screen);
        toast(yyj_sdk_save_screen_success);
        // Saving the panel writes a non-empty file into the app's external Pictures folder.
        assertTrue(main.getExternalFilesDir("Pictures").listFiles()[0].length() > 0);
        // Each step fixes the field that failed before it, so the tips reveal the order of checks:
        // account format, password present, password length, confirmation present, confirmation
        // length, agreement, then match.
        enter(v, et_account, "5dave", yyj_sdk_common_account_input_tip);
        enter(v, et_account, "dave01", yyj_sdk_input_password);
        enter(v, et_password, "ab", yyj_sdk_password_input_tip);
        enter(v, et_password, "abc123", yyj_sdk_confirm_new_password);
        enter(v, et_repeat_password, "ab", yyj_sdk_password_input_tip);
        enter(v, et_repeat_password, "abc124", yyj_sdk_please_consent_to_registration_agreement);
        click(v, iv_read_agreement);
        enter(v, et_repeat_password, "abc124", yyj_sdk_password_different);
        text(v, et_repeat_password).setText("abc123");
        click(v, btn_enter_game);
        waitUntil("registered", () -> "dave01".equals(SPModel.getUserName(main)));
        // A successful registration stores the user name and starts LoginActivity.
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(".LoginActivity"));
    }

    @Test
    public void touristButtonRegistersInOneStepAndLogsIn() throws Exception {
        View v = open("account");
        assertEquals(View.VISIBLE, v.findViewById(ll_tourist_login).getVisibility());
        click(v, ll_tourist_login);
        View f = shown(OneRegisterDialog.class).getView();
        // The one-step form fills in a generated account name asynchronously, with the password
        // preset to 123456.
        waitUntil("quick name", () -> text(f, et_account).length() > 0);
        String name = text(f, et_account).getText().toString();
        assertEquals("123456", text(f, et_password).getText().toString());
        click(f, btn_register);
        waitLogin(name);
    }

    @Test
    public void forgotPasswordOpensReset() throws Exception {
        click(open("account"), tv_forget_password);
        assertNotNull(shown(ResetPasswordDialog.class));
        assertNull(shown(LoginDialogBak.class));
    }

    @Test
    public void weChatStartsTheMediator() throws Exception {
        View v = open("account,weixin");
        // The mediator package is registered with the package manager before the click; the
        // started intent must target its MainActivity, with way set to weixin.
        shadowOf(main.getPackageManager()).addPackage("com.cy.yyjia.mediator");
        assertEquals(View.VISIBLE, v.findViewById(ll_wx_login).getVisibility());
        click(v, ll_wx_login);
        android.content.Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.cy.yyjia.mediator.MainActivity", i.getComponent().getClassName());
        assertEquals("weixin", i.getStringExtra("way"));
    }
}
