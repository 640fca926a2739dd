/*
 * Prepares the SDK plugin APK kept under the app cache directory, then loads it and hands its
 * class loader to the SDK entry points. loadPluginApk drives one pass through syncPluginApk. That
 * pass resets the cache when the host app or the configured plugin version changes. It then
 * installs either a verified update APK or the bundled assets copy, starts the recall check and
 * finally calls initPlugin. The static path fields are shared by every helper but filled only by
 * syncPluginApk, so clearCachePlugin, deletePlugin and initPlugin rely on an earlier load call in
 * the same process.
 */
package com.xy.plugin_core.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.xy.core.interfaces.UnionCallBack;
import com.xy.dynamicload.internal.DLPluginManager;
import com.xy.dynamicload.internal.DLPluginPackage;
import com.xy.plugin_core.XySdkApi;
import com.xy.plugin_core.user_center.UserCenterCallback;
import com.xy.plugin_core.utils.ApkUtils;
import com.xy.plugin_core.utils.ConfigUtils;
import com.xy.plugin_core.utils.FileUtils;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.PreferenceUtil;
import com.xy.utils.DLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {

    private static final String SDK_PLUGIN_IN_ASSETS = "xy_sdk.apk";
    /**
     * Preference keys for the last seen host version code, the last seen plugin version string,
     * and the server update config JSON whose fileMd5 validates the update APK.
     */
    private static final String XY_APP_CACHE_VERSION_CODE = "xy_app_cache_version_code";
    private static final String XY_SDK_CACHE_VERSION_CODE = "xy_sdk_cache_version_code";
    private static final String XY_SDK_PLUGIN_UPDATE_CONFIG = "xy_sdk_plugin_update_config";
    private static final String updatePluginName = "xy_update_plugin.apk";

    /**
     * Empty until syncPluginApk fills them in.
     */
    private static String sPluginApkDir = "";
    private static String sCacheApkName = "xy_app_plugin.apk";
    private static String sPluginApk = "";
    private static String sUpdatePluginApk = "";

    /**
     * Returns true only when the plugin file was prepared without an IOException and initPlugin
     * loaded it.
     */
    public static boolean loadPluginApk(Context context) {
        return syncPluginApk(context);
    }


    private static boolean syncPluginApk(Context context) {
        try {
            // Paths are computed first on every call because the clear and load helpers below read
            // these static fields.
            sPluginApkDir = context.getCacheDir().getAbsolutePath() + File.separator + "xy";
            sPluginApk = sPluginApkDir + File.separator + sCacheApkName;
            sUpdatePluginApk = sPluginApkDir + File.separator + updatePluginName;
            File fileDir = new File(sPluginApkDir);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }

            File pluginApkFile = new File(sPluginApk);
            File pluginUpdateFile = new File(sUpdatePluginApk);
            //版本变化 用包内默认的插件
            int nowVersionCode = ApkUtils.getVersionCode(context);
            int cacheVersionCode = PreferenceUtil.getInt(context, XY_APP_CACHE_VERSION_CODE);

            String cache_sdk_version = PreferenceUtil.getString(context, XY_SDK_CACHE_VERSION_CODE);
            String now_sdk_version = getPluginVersion(context);

            // A changed host version code, or a newer plugin version as judged by isUseNewPlugin,
            // discards both cached APKs and the stored update state. The file check below then
            // finds no plugin and copies the bundled one from assets. The new versions are
            // recorded so that the reset happens once per change.
            if (nowVersionCode != cacheVersionCode || isUseNewPlugin(now_sdk_version, cache_sdk_version)) {
                //版本不一致 删除插件
                //版本变化 删除缓存
                LogUtil.d("版本更新 删除插件，用包里默认的插件");
                clearCachePlugin(context);
                PreferenceUtil.putInt(context, XY_APP_CACHE_VERSION_CODE, nowVersionCode);
                PreferenceUtil.putString(context, XY_SDK_CACHE_VERSION_CODE, now_sdk_version);
            }

            /**
             *  插件更新计划：
             *  1、插件不存在，默认copy assets
             *  2、插件已存在，更新插件也存在时，
             *  判断update插件的md5和服务器记录的md5是否一致，
             *  a)如果一致，对比更新插件和原插件的md5，不同则copy更新插件
             *  b)如果不一致，删除 update插件。
             */
            if (pluginApkFile.exists()) {
                LogUtil.d("宿主.......插件已存在");
                String pluginUpdateConfig = PreferenceUtil.getString(context, XY_SDK_PLUGIN_UPDATE_CONFIG);
                String serverPluginMd5 = "";
                try {
                    if (!TextUtils.isEmpty(pluginUpdateConfig)) {
                        serverPluginMd5 = new JSONObject(pluginUpdateConfig).optString("fileMd5");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An update APK is trusted only when its MD5 equals the fileMd5 of the stored
                // update config; otherwise it is deleted and the current plugin stays.
                if (pluginUpdateFile.exists()) {
                    LogUtil.d("宿主.......更新插件也存在");
                    String localPluginMd5 = FileUtils.getMd5ByFile(pluginUpdateFile);
                    LogUtil.d("更新 md5 匹配：" + "localPluginMd5=" + localPluginMd5 + ",serverPluginMd5=" + serverPluginMd5);
                    if (serverPluginMd5.equals(localPluginMd5)) {
                        LogUtil.d("本地md5 与服务器md5 匹配，插件合法");
                        //更新插件与sdk插件对比，选择合适的方式更新插件
                        if (!FileUtils.compareMd5(pluginApkFile, pluginUpdateFile)) {
                            LogUtil.d("宿主.......开始同步更新插件");
                            FileUtils.copyFile(pluginUpdateFile, pluginApkFile);
                        } else {
                            LogUtil.d("宿主.......更新插件已经同步过了");
                            //插件已经同步过了
                        }
                    } else {
                        pluginUpdateFile.delete();
                        LogUtil.d("插件不合法，本地插件与服务器的md5不匹配");
                    }
                }
            } else {
                //插件不存在, copy assets 插件
                InputStream inputStream = context.getAssets().open(SDK_PLUGIN_IN_ASSETS);
                FileUtils.copyFile(inputStream, sPluginApk);
            }

        } catch (IOException e) {
            // An IOException from opening assets or copying aborts before the recall check and
            // loading, and reports failure.
            e.printStackTrace();
            return false;
        }

        //插件撤回
        requestRecall(context);

        //初始化插件
        return initPlugin(context);
    }

    /**
     * 1.1.2 4.1.2 5.1.2
     *
     * @param nowSdkversion   当前配置版本
     * @param cacheSdkversion 缓存
     */
    private static boolean isUseNewPlugin(String nowSdkversion, String cacheSdkversion) {
        boolean useNew = false;
        try {
            String[] nowSdkversionSplit = nowSdkversion.split("\\.");
            String[] cacheSdkversionSplit = cacheSdkversion.split("\\.");

            int hotVersion = Integer.parseInt(nowSdkversionSplit[0]);
            int pluginVersion = Integer.parseInt(nowSdkversionSplit[1]);

            int cacheHotVersion = Integer.parseInt(cacheSdkversionSplit[0]);
            int cachePluginVersion = Integer.parseInt(cacheSdkversionSplit[1]);

            LogUtil.d("插件判断 pluginVersion =" + pluginVersion + " cachePluginVersion = " + cachePluginVersion);
            if (hotVersion != cacheHotVersion || (hotVersion == cacheHotVersion && pluginVersion > cachePluginVersion)) {
                LogUtil.d("使用新插件 nowSdkversion =" + nowSdkversion + " cacheSdkversion = " + cacheSdkversion);
                useNew = true;
            }
        } catch (Exception e) {
            // A null, non-numeric or single-part version throws, and the result then leans toward
            // resetting to the bundled plugin.
            LogUtil.d("版本号错误使用新插件 nowSdkversion =" + nowSdkversion + " cacheSdkversion = " + cacheSdkversion);
            useNew = true;
        }
        return useNew;
    }

    /**
     * 插件撤回清空需求
     */
    private static void requestRecall(final Context context) {
        // When the server reports a recall, the callback removes the cached APKs and the stored
        // update state, so a later load falls back to the assets copy; a failed request is
        // ignored.
        PluginRecallManager.requestRecall(context, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.d("撤回插件");
                clearCachePlugin(context);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Holder for the plugin's metadata; initPlugin fills the path and packageInfo, and the
     * launcher names are not set here.
     */
    public static class PluginItem {
        public PackageInfo packageInfo;
        public String pluginPath;
        public String launcherActivityName;
        public String launcherServiceName;
    }

    /**
     * Loads the APK at sPluginApk through DLPluginManager. A null package means the file could not
     * be loaded, so the cache is cleared to force an assets copy next time and false is returned.
     */
    private static boolean initPlugin(Context context) {
        File plugin = new File(sPluginApk);
        PluginItem item = new PluginItem();

        item.pluginPath = plugin.getAbsolutePath();
        item.packageInfo = DLUtils.getPackageInfo(context, item.pluginPath);

        DLPluginPackage pluginPackage = DLPluginManager.getInstance(context).loadApk(item.pluginPath);
        if (pluginPackage == null) {
            LogUtil.d("加载的插件不合法, 清除插件");
            clearCachePlugin(context);
            return false;
        }

        // On success the plugin class loader goes to XySdkApi and UserCenterCallback, together
        // with the package name parsed from the APK.
        XySdkApi.setDexClassLoader(pluginPackage.classLoader);
        XySdkApi.setPackageName(item.packageInfo.packageName);
        UserCenterCallback.setDexClassLoader(pluginPackage.classLoader);

        LogUtil.d("plugin init end time:" + System.currentTimeMillis());
        return true;
    }

    /**
     * 清除 全部插件
     */
    private static void clearCachePlugin(Context context) {
        // Besides both APK files, it blanks the stored update config and the old-and-new version
        // pair, so neither the MD5 check nor the recall request acts on stale data.
        LogUtil.d("clearCachePlugin");
        FileUtils.deleteFile(sPluginApk);
        FileUtils.deleteFile(sUpdatePluginApk);
        PreferenceUtil.putString(context, XY_SDK_PLUGIN_UPDATE_CONFIG, "");
        PreferenceUtil.putString(context, PluginRecallManager.XY_SDK_PLUGIN_VERSION_OLD_AND_NEW, "");
    }

    /**
     * Removes only the two APK files and leaves the stored update and recall state untouched,
     * unlike clearCachePlugin; the paths must already be set by a load.
     */
    public static void deletePlugin() {
        FileUtils.deleteFile(sUpdatePluginApk);
        FileUtils.deleteFile(sPluginApk);
    }

    /**
     * 获取  plugin version
     *
     * @return 插件版本号
     */
    private static String getPluginVersion(Context context) {
        // Reads SDK_VERSION from the config JSON, and stays an empty string when there is no
        // config JSON.
        String pluginVersion = "";
        JSONObject json = ConfigUtils.getConfigJson(context);
        if (json != null) {
            pluginVersion = json.optString("SDK_VERSION");
        }
        return pluginVersion;
    }

}
