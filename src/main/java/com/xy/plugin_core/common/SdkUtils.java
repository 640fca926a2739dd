/*
 * Reads the app id from the host application's manifest meta-data under the key DL_APPID.
 */
package com.xy.plugin_core.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xy.plugin_core.utils.LogUtil;

public class SdkUtils {
    public static String getAppId(Context context) {

        return getMetaData(context, "DL_APPID");

    }

    /**
     * Returns an empty string for a null context or key, but null when the package lookup fails,
     * the app has no meta-data or the key is absent. Non-string values are converted, so integer
     * meta-data 123 becomes "123".
     */
    private static String getMetaData(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }

        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be populated.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return null;
        }

        if (applicationInfo.metaData != null) {
            Object value = applicationInfo.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } else {
            LogUtil.w("sdkinfo metaData is null");
            return null;
        }
    }
}
