/*
 * Reads an APK file's package information through the package manager, without installing the
 * file.
 */
package com.xy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DLUtils {

    /**
     * 读取 APK 文件的包信息，不是合法 APK 时为 null
     */
    public static PackageInfo getPackageInfo(Context context, String apkFilepath) {
        return context.getPackageManager().getPackageArchiveInfo(apkFilepath, 0);
    }
}
