/*
 * Reads the host package's versionCode from PackageManager and returns 0 when the package lookup
 * fails; ChannelInterface.getGameVersion turns the result into a string.
 */
package com.xy.plugin_core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {

    /**
     * 宿主应用的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
