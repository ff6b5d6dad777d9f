package com.xcloudplay.messagesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the cloud-gaming message SDK (a host program that is not part of this project).
 * This process never runs on a cloud host: init answers success, there is no initial message,
 * and payment interceptions are only logged.
 */
public class MessageSdkHelper {
    private static final String TAG = "MessageSdk";

    public static void init(Activity activity, MessageHandler handler, final CallbackListener listener) {
        Log.i(TAG, "init");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess("connected");
            }
        });
    }

    public static boolean isRunningOnCloud() {
        return false;
    }

    public static String getInitMessage() {
        return "";
    }

    public static void disconnect() {
        Log.i(TAG, "disconnect");
    }

    public static void paymentInterception(String url, boolean inPage) {
        Log.i(TAG, "paymentInterception " + url + " inPage=" + inPage);
    }
}
