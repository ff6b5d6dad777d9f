package com.zenvivel.hgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.floatball.FloatViewService;
import com.cy.yyjia.stub.PlatformServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
