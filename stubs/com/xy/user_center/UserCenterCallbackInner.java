// Stand-in for the SDK plugin xy_sdk.apk (sign-in and billing: plain, not rebuilt): the calls
// UserCenterCallback makes by reflection. Each call is logged with its arguments.
package com.xy.user_center;

import android.content.Context;
import android.util.Log;

import com.xy.core.UnionSdkInner;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_core.common.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterCallbackInner {
    private static final String TAG = "UserCenterCallbackInner";

    public static void logout(Context context, String msg) {
        Log.d(TAG, "logout " + msg);
        UnionSdkInner.notifyLogout(msg);
    }

    public static void backToLogin(Context context, String message) {
        Log.d(TAG, "backToLogin " + message);
    }

    public static void resetLoop(int interval) {
        Log.d(TAG, "resetLoop " + interval);
    }

    public static void jumpToBrowser(Context context, String url) {
        Log.d(TAG, "jumpToBrowser " + url);
    }

    public static void invokeRealName(Context context) {
        Log.d(TAG, "invokeRealName");
    }

    public static void realNameCallback(Context context, int status) {
        Log.d(TAG, "realNameCallback " + status);
    }

    public static String getUnionUserInfo() throws JSONException {
        UnionUserInfo user = UnionSdkInner.getLoginUser();
        JSONObject info = new JSONObject();
        if (user != null) {
            info.put("accessToken", user.getAccess_token())
                    .put("appId", SdkUtils.getAppId(UnionSdkInner.getContext()))
                    .put("userAccount", user.getUnion_user_account())
                    .put("userId", user.getUnion_user_id());
        }
        Log.d(TAG, "getUnionUserInfo " + info);
        return info.toString();
    }

    public static String getDebugInfo() throws JSONException {
        String debugInfo = new JSONObject().put("plugin", "xy_sdk stand-in").toString();
        Log.d(TAG, "getDebugInfo " + debugInfo);
        return debugInfo;
    }
}
