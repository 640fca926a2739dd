/*
 * Thin wrappers over android.util.Log at four levels, all writing under the single tag XY_SDK so
 * SDK output can be filtered together.
 */
package com.xy.plugin_core.utils;

import android.util.Log;

/**
 * SDK日志，统一TAG
 */
public class LogUtil {
    private static final String TAG = "XY_SDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
