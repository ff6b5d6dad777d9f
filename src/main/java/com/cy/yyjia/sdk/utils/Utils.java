/*
 * Unrelated static helpers: meta-data and package queries, reversible password masking for local
 * storage, account-format checks, launching intents, syncing cookies into the Tencent X5
 * CookieManager, and rendering a View into a PNG file. Most helpers that can fail answer with a
 * neutral value, 0, "" or false, instead of throwing.
 */
package com.cy.yyjia.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Utils {

    /**
     * Both directions of xor use this key; changing it makes every password already stored with it
     * unreadable.
     */
    private static final String PASSWORD_KEY = "YyJia_sdk!";

    /** meta-data 等取到的值转 int, 无法转换时为 0 */
    public static int checkInt(Object value) {
        if (value instanceof Number) {
            // Numbers are truncated, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // The value is trimmed before parsing, so " 42 " gives 42; "4.2" or a value beyond
                // int range is logged and gives 0.
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                LogUtils.E("checkInt: " + value);
            }
        }
        return 0;
    }

    /** application meta-data 的值 (数字也转成文本), 没有时为 "" */
    public static String getChannelId(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(metaKey) != null) {
                // Meta-data made only of digits is stored by the platform as a number, so
                // String.valueOf turns, for example, 1001 back into "1001".
                return String.valueOf(ai.metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("getChannelId: " + e);
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 本地保存的密码: UTF-8 字节与固定密钥异或后 Base64 */
    public static String passwordEncrypt(String password) {
        // Null and empty both give "", so an empty password cannot be told apart from none.
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        try {
            // Each UTF-8 byte is XORed with one key character and the result is Base64-encoded;
            // for example, a 3-byte password gives 3 bytes and 4 Base64 characters.
            return Base64.encodeToString(xor(password.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String passwordDecrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            // Applying the same xor again restores the bytes, since x ^ k ^ k = x; malformed
            // Base64 makes decode throw IllegalArgumentException, which is answered with "".
            return new String(xor(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (IllegalArgumentException e) {
            LogUtils.E("passwordDecrypt: " + e);
            return "";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: data byte i uses key character i mod key length.
            out[i] = (byte) (data[i] ^ PASSWORD_KEY.charAt(i % PASSWORD_KEY.length()));
        }
        return out;
    }

    /** 注册账号: 6-20位字母或数字, 以字母开头 */
    public static boolean validateUsername(String userName) {
        // Must match the whole string: one letter, then 5 to 19 letters or digits, so 6 to 20
        // characters in all; "a12345" passes and "1abcde" fails.
        return userName != null && userName.matches("[A-Za-z][A-Za-z0-9]{5,19}");
    }

    /** 密码: 6-20位字母或数字 */
    public static boolean validatePass(String password) {
        // Only ASCII letters and digits are allowed, so a 21-character input or "abc 123" fails.
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }

    /** 登录账号检查, 通过时返回 "", 否则返回原因 */
    public static String checkUserName(Context context, String userName) {
        // A name made only of whitespace counts as empty; no format rule is checked here.
        if (userName == null || userName.trim().length() == 0) {
            return "账号不能为空";
        }
        return "";
    }

    public static boolean isInstallApp(Context context, String packageName) {
        // A null or empty package name is treated as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 用 ACTION_VIEW 打开 uri (微信/支付宝支付链接等) */
    public static void startThirdPartyApp(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets a non-Activity context start the activity; without it, such a context
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app handles the URI, the failure is only logged and the caller gets no
            // signal.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.E("startThirdPartyApp: " + e);
        }
    }

    public static void removeAllCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie in the X5 store; flush then writes the change to disk.
        cookieManager.removeAllCookie();
        cookieManager.flush();
    }

    /** cookies 形如 "name=value;&name2=value2;&" */
    public static void synCookies(Context context, String url, String cookies) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookies)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Splits on the two-character sequence ";&" and skips empty or whitespace pieces;
        // "a=1;&b=2;&" sets "a=1" and "b=2" on url.
        for (String cookie : cookies.split(";&")) {
            if (cookie.trim().length() > 0) {
                cookieManager.setCookie(url, cookie.trim());
            }
        }
        cookieManager.flush();
    }

    public static Bitmap loadBitmapFromView(View view) {
        // A view that was never laid out has zero size, so it is measured with UNSPECIFIED (its
        // wanted size) and laid out at the origin before drawing.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // At least 1×1, because createBitmap rejects zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 存为应用图片目录下的 PNG, 成功返回 true */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // The app's external pictures directory; when it is null because storage is unavailable,
        // internal files are used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The millisecond timestamp in the name keeps later saves from overwriting earlier ones.
        File file = new File(dir, "yyj_account_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // compress returns false when encoding fails; the quality value 100 has no effect
            // because PNG is lossless.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            LogUtils.D("saveImageToGallery " + file + " " + saved);
            return saved;
        } catch (IOException e) {
            LogUtils.E("saveImageToGallery: " + e);
            return false;
        } finally {
            // Closed whether compress succeeded or threw; an error on close is logged but does not
            // change the returned result.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.E("saveImageToGallery: " + e);
                }
            }
        }
    }
}
