/*
 * Shows toasts through the application context and does nothing when the context or the message is
 * null.
 */
package com.cy.yyjia.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (context == null || msg == null) {
            return;
        }
        // The application context keeps the toast from holding on to an Activity; the call must
        // run on a thread with a Looper, usually the main thread.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
