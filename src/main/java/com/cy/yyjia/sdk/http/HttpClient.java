/*
 * Sends URL-encoded form POSTs on a background pool and hands each outcome back on the main
 * thread. post queues the work on a cached pool of daemon threads. The worker runs doPost, which
 * encodes the map, writes it and returns the UTF-8 body only for HTTP 200; any other status or I/O
 * problem becomes an exception. The result or the exception is then posted through a main-looper
 * Handler, so listener callbacks never run on the worker thread. One shared instance is created
 * lazily by a holder class.
 */
package com.cy.yyjia.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cy.yyjia.sdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 表单 POST: 在后台线程请求, 结果回到主线程
 */
public class HttpClient {

    /**
     * Milliseconds, applied separately to connecting and to each read, so one request can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * A cached pool makes a new thread when none is idle, so concurrent posts run side by side
     * instead of queueing, and idle threads are reused.
     */
    private final Executor mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "yyj_sdk_http");
            // Daemon threads do not keep the JVM alive while a request is still in flight.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe without locking.
     */
    private static final class SingletonHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    private HttpClient() {
    }

    public void init(Context context) {
        // 请求不读 Context, 无需保存
    }

    /**
     * Returns at once. listener must be non-null, because onFailure or onResponse is called on it
     * without a check.
     */
    public void post(final String url, final Map<String, String> params, final HttpResultListener listener) {
        // Created on the calling thread but bound to the main looper, so the callback reaches the
        // main thread whatever thread calls post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    // Any Exception thrown here, checked or runtime (for example a null params
                    // map), becomes the failure result instead of ending the worker.
                    body = doPost(url, params);
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals so the inner Runnable can capture them; exactly one of result
                // and exception is non-null.
                final String result = body;
                final Exception exception = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exception != null) {
                            LogUtils.E("post " + url + " failed: " + exception);
                            listener.onFailure(exception);
                        } else {
                            listener.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking. Example: the entries {a=1, b=x y} become a=1&b=x+y, which is 9 bytes sent with
     * that fixed length; field order follows the map's iteration order.
     */
    private String doPost(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every entry except the first, so there is no leading or
            // trailing '&'; an empty map sends an empty body.
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field, giving key=.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        byte[] data = form.toString().getBytes("UTF-8");
        LogUtils.D("post " + url);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Must equal the number of bytes written below. It sets Content-Length and lets the
            // body stream without being buffered.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data);
            } finally {
                os.close();
            }
            // Reading the status completes the request. Only exactly 200 passes, so other 2xx
            // codes such as 204 also fail.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
            }
            // Opened only after the 200 check, so error bodies are never read.
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // Decoded once after all bytes are collected, so a multi-byte character split
                // across two 4096-byte reads is still decoded correctly.
                return new String(bos.toByteArray(), "UTF-8");
            } finally {
                is.close();
            }
        } finally {
            // Runs even after an exception and releases the connection; the inner finally blocks
            // close the streams first.
            conn.disconnect();
        }
    }
}
