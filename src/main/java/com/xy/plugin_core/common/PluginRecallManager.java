/*
 * Asks the server whether the plugin version recorded in preferences should be recalled, and
 * reports a recall through the caller's callback. The old and new versions come from the
 * preference key that PluginManager clears. They are sent along with the app id and a fixed SDK
 * type, and the JSON reply decides whether onSuccess is called.
 */
package com.xy.plugin_core.common;

import android.content.Context;
import android.text.TextUtils;

import com.xy.core.interfaces.UnionCallBack;
import com.xy.plugin_core.utils.HttpUtil;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * 插件撤回管理类
 */
public class PluginRecallManager {
    private static String recallUrl = "https://api.plugin-host.example/v1/game/replacePlanRecall";
    /**
     * Holds the old version, then '&', then the new version.
     */
    public static final String XY_SDK_PLUGIN_VERSION_OLD_AND_NEW = "xy_sdk_plugin_version_old_and_new";

    /**
     * 请求插件是否 需要撤回
     */
    public static void requestRecall(Context context, final UnionCallBack callBack) {
        String versions = PreferenceUtil.getString(context, XY_SDK_PLUGIN_VERSION_OLD_AND_NEW);
        // With no recorded pair there is nothing to check. An entry that does not split into
        // exactly two parts on '&' is logged and skipped; for example 4.1.2&4.2.0 gives old 4.1.2
        // and new 4.2.0.
        if (TextUtils.isEmpty(versions)) {
            return;
        }
        String[] versionsArray = versions.split("&");
        if (versionsArray.length != 2) {
            LogUtil.d("requestRecall:" + versionsArray.length);
            return;
        }
        String sdk_version = versionsArray[0];
        String sdk_version_new = versionsArray[1];

        String sdk_type = "1";
        String game_id = SdkUtils.getAppId(context);

        String requestUrl = recallUrl + "?sdk_version=" + sdk_version_new + "&old_sdk_version=" + sdk_version + "&game_id=" + game_id + "&sdk_type=" + sdk_type;
        // Only ret 1 with content.status true triggers callBack.onSuccess(null). Other replies,
        // parse errors, a missing content object and request failures are only logged, and
        // callBack.onFailure is never called.
        HttpUtil.getAsyn(requestUrl, new UnionCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int ret = jsonObject.optInt("ret");
                        LogUtil.d("检查插件是否需要撤回:" + result);
                        if (ret == 1) {
                            boolean status = jsonObject.optJSONObject("content").optBoolean("status");
                            if (status) {
                                callBack.onSuccess(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LogUtil.d("onSuccess:" + result);
            }


            @Override
            public void onFailure(String msg) {
                LogUtil.d("onFailure:" + msg);
            }
        });

    }

}
