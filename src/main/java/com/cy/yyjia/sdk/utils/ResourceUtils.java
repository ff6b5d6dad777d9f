/*
 * Resolves resource ids at runtime by name and type in the package of the given Context, instead
 * of through compile-time R references. A lookup that finds nothing logs a warning and yields 0.
 */
package com.cy.yyjia.sdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * 按名字查找应用包内的资源
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // Searches the context's own package; getIdentifier returns 0 when nothing matches.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // Logged through android.util.Log directly, so misses appear even when the LogUtils
            // flags are off.
            Log.w("yyj_sdk", "resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getIdById(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getIdByLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getIdByDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getIdByColor(Context context, String name) {
        return getId(context, name, "color");
    }

    public static String getStringByString(Context context, String name) {
        int id = getId(context, name, "string");
        // Returns "" instead of calling getString(0), which would throw
        // Resources.NotFoundException.
        return id == 0 ? "" : context.getResources().getString(id);
    }
}
