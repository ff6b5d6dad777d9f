/*
 * Launches the app the way a device would, so that its first screen can be inspected by hand. It
 * starts a local server for the SDK and the speed library, registers the float service's binder,
 * starts the launcher activity and follows each activity it starts for a set number of virtual
 * seconds. It then prints the visible view tree of the last activity and of each showing dialog,
 * and writes a PNG screenshot. Nothing is asserted; the printed output is the result.
 */
package com.zenvivel.hgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.floatball.FloatViewService;
import com.cy.yyjia.stub.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: mvn -q test -Dtest=StartApp (optional -Dstart.seconds=5). Not part of the normal run.
 * Starts the server stand-in, does the host's part (the float service's binder), launches the
 * manifest's launcher activity, runs the main looper, prints the log and the view tree and saves
 * target/screenshots/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the console, next to the server's own lines.
        ShadowLog.stream = System.out;
        // Port 0 lets the system pick a free port; getBaseUrl reads the port that was actually
        // bound.
        PlatformServer server = new PlatformServer(0);
        server.start();
        HttpConstants.setBaseUrl(server.getBaseUrl());
        System.setProperty("speed.config.url", server.getBaseUrl() + "speed/config");
        System.out.println("== server stand-in at " + server.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FloatViewService.class);
        FloatViewService floatService = Robolectric.buildService(FloatViewService.class, service).create().get();
        // A bindService for FloatViewService then receives the binder of this created service, as
        // TestHost.bindFloatService also arranges.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), floatService.onBind(service));

        // The launcher activity is looked up from the manifest instead of being named, so the
        // start follows whichever activity the manifest marks.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== starting " + launch.getComponent().flattenToShortString());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Activity activity = splash;
        long seconds = Long.getLong("start.seconds", 3);
        // Each step advances the looper's virtual clock by 100 ms and sleeps 50 ms of real time so
        // that background threads such as HTTP calls can progress; the default of 3 s gives 30
        // steps.
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the newest activity is asked for its next start, so a chain such as splash to
            // main is followed one hop at a time.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("== starting " + next.getComponent().flattenToShortString());
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
        }
        System.out.println("== activity window " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "  ");
        // The speed icon and any other dialogs have windows of their own, so each showing dialog
        // is dumped separately from the activity window.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("== dialog window " + d);
                dump(d.getWindow().getDecorView(), "  ");
            }
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File f = new File(dir, "start-screen.png");
        // The screenshot has real pixels because the class runs in NATIVE graphics mode.
        Bitmap bmp = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread())
                .getInstrumentation().getUiAutomation().takeScreenshot();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + f.getCanonicalPath());
        server.stop();
    }

    private static void dump(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Each line reads like: TextView #name "text" [120x40], indented two more spaces per
        // level.
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
