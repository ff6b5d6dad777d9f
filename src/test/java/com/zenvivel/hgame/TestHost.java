package com.zenvivel.hgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.dialog.LoginDialog;
import com.cy.yyjia.sdk.dialog.PasswordLoginDialogFragment;
import com.cy.yyjia.sdk.floatball.FloatViewService;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.stub.PlatformServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part for tests: the server stand-in, the float service's binder, looper running. */
public final class TestHost {
    private TestHost() {
    }

    /** A fresh server stand-in; the SDK and the speed library are pointed at it. */
    public static PlatformServer startServer() throws Exception {
        PlatformServer server = new PlatformServer(0);
        server.start();
        HttpConstants.setBaseUrl(server.getBaseUrl());
        System.setProperty("speed.config.url", server.getBaseUrl() + "speed/config");
        return server;
    }

    /** After a test: the game exits (the SDK singleton lets go of the float service), server stops. */
    public static void finish(PlatformServer server, android.app.Activity activity) {
        if (activity != null) {
            SdkCenter.getInstance().exitGame(activity);
        }
        server.stop();
    }

    /** Registers FloatViewService's binder, as the host does before an activity binds it. */
    public static FloatViewService bindFloatService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FloatViewService.class);
        FloatViewService service = Robolectric.buildService(FloatViewService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper (virtual clock) while real time passes, until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of real time. Each round advances the virtual clock 10 ms and
        // sleeps 10 ms, so that background threads can finish and their posts to the main looper
        // can run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The game started as a player starts it: host's part, MainActivity, SDK init answered. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        bindFloatService();
        // Cleared here as well, so that the wait on the icon only sees one this start makes.
        com.obrevex.speedlib.AiShouYou.mCacheDialog = null; // the speed icon of an earlier test
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("sdk init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkCenter.getInstance().isInit;
            }
        });
        return main;
    }

    /** Opens the login screen that MainActivity started and shows the given tab. */
    public static LoginActivity openLoginScreen(MainActivity main, int tab) {
        // getNextStartedActivity consumes the intent, so the login screen can be opened only once
        // per start.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue("login screen started", intent != null
                && LoginActivity.class.getName().equals(intent.getComponent().getClassName()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A tab is selected by clicking the parent of its title view. Tab 2 is the password tab
        // (see loginWithPassword).
        LoginDialog dialog = (LoginDialog) login.getSupportFragmentManager().findFragmentByTag("loginDialog");
        ((View) ((com.flyco.tablayout.SlidingTabLayout) dialog.getView().findViewById(R.id.yyjia_sdk_loginTablayout))
                .getTitleView(tab).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The tab fragment of the given class on the login screen. */
    public static <T extends Fragment> T tab(LoginActivity login, Class<T> cls) {
        LoginDialog dialog = (LoginDialog) login.getSupportFragmentManager().findFragmentByTag("loginDialog");
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // Fails the test when no child fragment of the dialog is of that class.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Logs in on the password tab and waits until the login screen hands over to the game. */
    public static LoginActivity loginWithPassword(MainActivity main, String user, String password) throws Exception {
        final LoginActivity login = openLoginScreen(main, 2);
        View page = tab(login, PasswordLoginDialogFragment.class).getView();
        ((TextView) page.findViewById(R.id.et_account)).setText(user);
        ((TextView) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
        waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the saved login status and the login screen finishing are required. Either
                // alone is not yet the hand-over.
                return SPModel.getLoginStatus(login) && login.isFinishing();
            }
        });
        return login;
    }
}
