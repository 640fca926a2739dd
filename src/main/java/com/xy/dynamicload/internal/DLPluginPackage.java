/*
 * Immutable pair of a plugin's package name and the DexClassLoader for its classes, created by
 * DLPluginManager.loadApk.
 */
package com.xy.dynamicload.internal;

import dalvik.system.DexClassLoader;

/**
 * 描述： 已加载的插件APK
 */
public class DLPluginPackage {
    public final String packageName;
    public final DexClassLoader classLoader;

    public DLPluginPackage(String packageName, DexClassLoader classLoader) {
        this.packageName = packageName;
        this.classLoader = classLoader;
    }
}
