/*
 * Returns the CHANNEL entry of the JSON config in assets, read through ConfigUtils.
 */
package com.xy.plugin_core.utils;

import android.content.Context;

import org.json.JSONObject;

public class ChannelUtils {

    /**
     * 应用的渠道标识，取自 SDK 配置的 CHANNEL，没有时为 ""
     */
    public static String getChannal(Context context) {
        JSONObject json = ConfigUtils.getConfigJson(context);
        // optString also gives an empty string when the key is absent.
        return json == null ? "" : json.optString("CHANNEL");
    }
}
