/*
 * Shows the app label on a dark blue screen; onDestroy cancels the pending callback, so
 * onSplashStop is not called after destruction.
 */
package com.sum.wsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the splash SDK: shows a plain splash screen, then calls onSplashStop() after a
 * short delay. Subclasses override onSplashStop() to open the game.
 */
public class WanSplashActivity extends Activity {
    private static final long SPLASH_MILLIS = 1500;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStop = new Runnable() {
        @Override
        public void run() {
            onSplashStop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView splash = new TextView(this);
        splash.setText(getApplicationInfo().loadLabel(getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(32);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(0x1e, 0x3a, 0x5f));
        setContentView(splash);
        mHandler.postDelayed(mStop, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mStop);
        super.onDestroy();
    }

    public void onSplashStop() {
        finish();
    }
}
