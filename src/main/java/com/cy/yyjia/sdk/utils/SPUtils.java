/*
 * Wraps a private SharedPreferences file, either the default name or a given one. Each getInstance
 * call creates a new wrapper, but the platform returns the same preferences object for a given
 * name, so all wrappers for one name share data.
 */
package com.cy.yyjia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装
 */
public class SPUtils {

    private static final String DEFAULT_NAME = "yyj_sdk_sp";

    private final SharedPreferences mSp;

    private SPUtils(Context context, String name) {
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context, DEFAULT_NAME);
    }

    public static SPUtils getInstance(Context context, String name) {
        return new SPUtils(context, name);
    }

    public void put(String key, String value) {
        // apply makes the value visible in memory at once and writes it to disk later, without
        // reporting a failure to the caller.
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "", not null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }

    /**
     * Removes every key in this named file, not just one.
     */
    public void clear() {
        mSp.edit().clear().apply();
    }
}
