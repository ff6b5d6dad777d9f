/*
 * Hosts the game in a WebView set as the content view and wires it to the SdkCenter singleton and
 * the AiShouYou speed library. onCreate registers the SdkCenter listeners before calling sdk.init,
 * so the callbacks are in place when init reports back. A successful init starts login, and the
 * exit callback finishes the activity. The WebView is then passed to sdk.addJavaScript, and
 * AiShouYou is initialised with a callback that supplies its config URL and the package name. The
 * later lifecycle and permission-result methods forward each event to SdkCenter, and onResume also
 * asks AiShouYou for its floating view.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.listener.InitListener;
import com.cy.yyjia.sdk.listener.LoginListener;
import com.cy.yyjia.sdk.listener.LogoutListener;
import com.cy.yyjia.sdk.listener.PayListener;
import com.obrevex.speedlib.AiShouYou;
import com.obrevex.speedlib.InitConfigCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's activity: joins the platform SDK and the speed-up library as a game does.
 * The speed config URL is the setting "speed.config.url".
 */
public class MainActivity extends Activity {
    private static final String TAG = "HGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        final SdkCenter sdk = SdkCenter.getInstance();
        sdk.setInitListener(new InitListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "sdk init success");
                // In this class, login is started only from here, chained to a successful SDK
                // init.
                sdk.login();
            }

            @Override
            public void onError(String msg) {
                Log.e(TAG, "sdk init error: " + msg);
            }
        });
        sdk.setLoginListener(new LoginListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "login success, uid " + sdk.getUid());
            }

            @Override
            public void onError(String msg) {
                Log.e(TAG, "login error: " + msg);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "login cancelled");
            }
        });
        sdk.setLogoutListener(new LogoutListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "logout");
            }
        });
        sdk.setPayListener(new PayListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "pay success");
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "pay cancelled");
            }
        });
        sdk.setExitGameListener(new ExitGameListener() {
            @Override
            public void onExit() {
                finish();
            }
        });
        sdk.init(this);
        sdk.onCreate(this);
        sdk.addJavaScript(webView);

        AiShouYou.init(this, new InitConfigCallback() {
            @Override
            public String getConfigUrl() {
                // Read from a JVM system property; when the property is unset, the callback
                // returns an empty string rather than null.
                return System.getProperty("speed.config.url", "");
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only request parameter is the app's package name, under the key "package".
                params.put("package", getPackageName());
                return params;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkCenter.getInstance().onResume(this);
        // Requested on every resume rather than once in onCreate, after AiShouYou.init has already
        // run for this activity.
        AiShouYou.showFloatingView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkCenter.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // SdkCenter is told before super.onDestroy, while the activity is not yet destroyed.
        SdkCenter.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result reaches SdkCenter after the platform's own handling; AccountTest.exits drives
        // this path to see whether the SDK calls System.exit.
        SdkCenter.getInstance().requestPermission(requestCode, permissions, grantResults);
    }
}
