/*
 * Reads and parses the bundled JSON config file from assets on every call, with no caching.
 */
package com.xy.plugin_core.utils;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * SDK 的 JSON 配置，随包放在 assets 中
 */
public class ConfigUtils {
    private static final String CONFIG_JSON_IN_ASSETS = "xy_sdk_config.json";

    /**
     * @return 配置内容，读取或解析失败时为 null
     */
    public static JSONObject getConfigJson(Context context) {
        // The stream is closed on every path; a missing file, a read error or invalid JSON all end
        // in the catch and return null.
        try (InputStream inputStream = context.getAssets().open(CONFIG_JSON_IN_ASSETS)) {
            return new JSONObject(FileUtils.readText(inputStream));
        } catch (Exception e) {
            LogUtil.e("getConfigJson error:" + e.getMessage());
            return null;
        }
    }
}
