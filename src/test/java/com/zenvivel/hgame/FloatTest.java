/*
 * Robolectric tests for the SDK's float ball, its exit dialog, the message SDK's log lines and the
 * SDK's debug dialog, all hosted by MainActivity through an ActivityController. start() sets the
 * server's floatBall switch, adds "ball01" and optionally logs in. The tests then move the
 * controller through pause, resume and destroy, and find the ball in the activity's view tree by
 * id. Private SdkCenter state is touched directly: isInit is assigned, and mFloatViewService is
 * read by reflection.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.dialog.DebugDialog;
import com.cy.yyjia.sdk.dialog.ExitDialog;
import com.cy.yyjia.sdk.floatball.FloatViewService;
import com.cy.yyjia.stub.PlatformServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatTest {
    private PlatformServer server;
    private ActivityController<MainActivity> game;
    private MainActivity main;

    @After
    public void tearDown() {
        TestHost.finish(server, main);
    }

    private void start(String floatBall, boolean login) throws Exception {
        server = TestHost.startServer();
        server.setConfig("floatBall", floatBall);
        server.addUser("ball01", "secret1", null);
        game = TestHost.startMain();
        main = game.get();
        if (login) {
            TestHost.loginWithPassword(main, "ball01", "secret1");
            game.pause().resume(); // back from the login screen
        }
    }

    private View ball() {
        // Null once the ball has left the activity's views, as after destroy or a confirmed exit.
        return main.findViewById(R.id.iv_float_ball);
    }

    private boolean ballShown() {
        return ball() != null && ball().getVisibility() == View.VISIBLE;
    }

    private <T extends Fragment> T dialog(Class<T> cls) {
        // Idles the main looper first so that pending fragment transactions are committed before
        // the tag lookup.
        ShadowLooper.idleMainLooper();
        return cls.cast(main.getFragmentManager().findFragmentByTag(cls.getName()));
    }

    private static FloatViewService service() throws Exception {
        Field f = SdkCenter.class.getDeclaredField("mFloatViewService");
        f.setAccessible(true);
        return (FloatViewService) f.get(SdkCenter.getInstance());
    }

    @Test
    public void ballFollowsTheGame() throws Exception {
        start("yes", true);
        assertTrue(ballShown());
        assertNotNull(((ImageView) ball()).getDrawable());
        game.pause();
        assertFalse(ballShown());
        game.resume();
        assertTrue(ballShown());
        // Logging out hides the ball and starts LoginActivity.
        SdkCenter.getInstance().logout();
        assertFalse(ballShown());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        game.pause().stop().destroy();
        assertNull(ball());
    }

    @Test
    public void noBallWhenTheConfigSaysNo() throws Exception {
        start("no", true);
        assertFalse(ballShown());
    }

    @Test
    public void noBallUnlessLoggedInInitAndConnected() throws Exception {
        start("yes", false);
        // A resume without a login must not show the ball.
        game.pause().resume();
        assertFalse(ballShown());
        TestHost.loginWithPassword(main, "ball01", "secret1");
        // isInit is public and is set directly, to show that a logged-in player gets no ball while
        // the SDK is not initialised.
        SdkCenter.getInstance().isInit = false;
        game.pause().resume();
        assertFalse(ballShown());
        SdkCenter.getInstance().isInit = true;
        game.pause().resume();
        assertTrue(ballShown());
        game.pause();
        // Simulates the bound service dropping its connection while the game is paused; after the
        // next resume the ball stays hidden.
        shadowOf(main.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        game.resume();
        assertFalse(ballShown());
    }

    @Test
    public void messageSdkStartsAndStopsWithTheGame() throws Exception {
        start("yes", false);
        // Log entries 0 and 1 under the tag MessageSdk give the order: init on start, then
        // disconnect after destroy.
        assertEquals("init", ShadowLog.getLogsForTag("MessageSdk").get(0).msg);
        game.pause().stop().destroy();
        assertEquals("disconnect", ShadowLog.getLogsForTag("MessageSdk").get(1).msg);
    }

    @Test
    public void exitDialogEndsTheGameOnConfirmOnly() throws Exception {
        start("yes", true);
        SdkCenter.getInstance().exitDialog();
        dialog(ExitDialog.class).getView().findViewById(R.id.btn_exit_cancel).performClick();
        assertNull(dialog(ExitDialog.class));
        assertFalse(main.isFinishing());
        // Captured before confirming, while the game still runs, so that the stop of this instance
        // can be checked afterwards.
        FloatViewService service = service();
        SdkCenter.getInstance().exitDialog();
        dialog(ExitDialog.class).getView().findViewById(R.id.btn_exit_confirm).performClick();
        assertTrue(main.isFinishing());
        assertNull(ball());
        // Confirming makes the float service stop itself, removes the ball and unbinds exactly one
        // service connection.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, shadowOf(main.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void debugDialogNeedsALogin() throws Exception {
        start("yes", false);
        // test() opens the SDK's own DebugDialog, a different class from the speed library's; when
        // logged out it only shows the login-first toast.
        SdkCenter.getInstance().test();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(DebugDialog.class));
        TestHost.loginWithPassword(main, "ball01", "secret1");
        SdkCenter.getInstance().test();
        TextView name = dialog(DebugDialog.class).getView().findViewById(R.id.tv_debug_user_name);
        assertTrue(name.getText().toString().endsWith("ball01"));
    }
}
