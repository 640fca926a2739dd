/*
 * Typed get and put helpers over one private SharedPreferences file, which each call looks up by
 * name.
 */
package com.xy.plugin_core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储，全部保存在同一个 SharedPreferences 文件中
 */
public class PreferenceUtil {
    private static final String PREFERENCE_NAME = "xy_sdk_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing int key reads as 0 and a missing string as an empty string; booleans take the
        // caller's default.
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * All keys share one namespace across types, so reading a key stored with another type throws
     * ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
