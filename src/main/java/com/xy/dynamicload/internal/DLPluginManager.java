/*
 * Loads plugin APK files through DexClassLoader and keeps each loaded package in a map keyed by
 * package name, which getPackage reads back. One process-wide instance is shared. A plugin must go
 * through loadApk before it can be looked up by name.
 */
package com.xy.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * 描述： 加载插件APK，按包名保存已加载的插件
 */
public class DLPluginManager {
    private static DLPluginManager sInstance;

    private Context mContext;
    private final Map<String, DLPluginPackage> mPackagesHolder = new HashMap<>();

    private DLPluginManager() {
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager();
        }
        // Each call stores the caller's application context, replacing the one kept from the
        // previous call.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * 以宿主的 ClassLoader 为 parent 加载插件
     *
     * @return 插件，文件不是合法APK时为 null
     */
    public DLPluginPackage loadApk(String dexPath) {
        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(dexPath, 0);
        if (packageInfo == null) {
            return null;
        }
        String dexOutputPath = mContext.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        // A null library search path means no native libraries are loaded. The host loader is the
        // parent and is asked first, so host classes win over plugin classes with the same name.
        DexClassLoader classLoader = new DexClassLoader(dexPath, dexOutputPath, null, mContext.getClassLoader());
        DLPluginPackage pluginPackage = new DLPluginPackage(packageInfo.packageName, classLoader);
        // Loading another APK with the same package name replaces the earlier entry.
        mPackagesHolder.put(packageInfo.packageName, pluginPackage);
        return pluginPackage;
    }

    /**
     * Null when no APK with that package name has been loaded.
     */
    public DLPluginPackage getPackage(String packageName) {
        return mPackagesHolder.get(packageName);
    }
}
