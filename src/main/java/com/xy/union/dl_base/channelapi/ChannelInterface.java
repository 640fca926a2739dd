/*
 * Static bridge from a channel adapter layer to XySdkApi. Each public call forwards to the
 * matching XySdkApi method. Where there is a result, it becomes an integer code plus a JSON
 * content object passed to IDispatcherCb.onFinished: answer builds the common success/fail
 * callback, and content builds one-key payloads. init must run first, because it stores the
 * Activity that onLoginRsp and the game-info getters read; the lifecycle methods pass straight
 * through.
 */
package com.xy.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.core.interfaces.ExitCallBack;
import com.xy.core.interfaces.UnionCallBack;
import com.xy.plugin_core.XySdkApi;
import com.xy.plugin_core.common.SdkUtils;
import com.xy.plugin_core.utils.ApkUtils;
import com.xy.plugin_core.utils.ChannelUtils;
import com.xy.plugin_core.utils.ConfigUtils;
import com.xy.union.dl_base.adapter.ActionListenerAdapter;
import com.xy.union.dl_base.interfaces.IDispatcherCb;
import com.xy.union.dl_common.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道适配层到 XySdkApi 的桥：每个调用转给 XySdkApi，结果以结果码回调 IDispatcherCb
 */
public class ChannelInterface {
    /**
     * Codes passed to IDispatcherCb: the success and fail pair serves init, login and buy, and the
     * logout pair serves logout.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_LOGOUT_SUCCESS = 22;
    public static final int CODE_LOGOUT_FAIL = 23;
    /**
     * 渠道有退出界面，content 为 EXIT_CONTINUE（继续游戏）或 EXIT_QUIT（退出游戏）
     */
    public static final int CODE_EXIT_UI = 25;
    /**
     * 渠道无退出界面
     */
    public static final int CODE_NO_EXIT_UI = 26;
    public static final int EXIT_CONTINUE = 33;
    public static final int EXIT_QUIT = 34;

    /**
     * Activity from the latest init, read by onLoginRsp and the getters; it is null before init.
     */
    private static Activity sActivity;

    public static void init(Activity activity, boolean isLandscape, final IDispatcherCb cb) {
        sActivity = activity;
        // onCreate runs with a null Bundle before initSdk is started.
        XySdkApi.onCreate(activity, null);
        XySdkApi.initSdk(activity, answer(cb, CODE_SUCCESS, CODE_FAIL));
    }

    public static void login(Activity activity, final IDispatcherCb cb, final ActionListenerAdapter listener) {
        // Registered before login starts, so a logout from inside the SDK reaches the listener; a
        // failure report is only logged.
        XySdkApi.setLogoutCallBack(new UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                listener.onAccountLogout();
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("account logout fail:" + msg);
            }
        });
        XySdkApi.login(activity, new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo userInfo) {
                // Success content is {"uid": user id, "session_id": access token}; put throws only
                // for a null key or a non-finite number, so the catch should not run here.
                JSONObject result = new JSONObject();
                try {
                    result.put("uid", userInfo.getUnion_user_id());
                    result.put("session_id", userInfo.getAccess_token());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFinished(CODE_SUCCESS, result);
            }

            @Override
            public void onFailure(String msg) {
                // Failure content carries the SDK's message under "msg".
                cb.onFinished(CODE_FAIL, content("msg", msg));
            }
        });
    }

    /**
     * @param loginRsp {"code":0,"loginInfo":{"uid":"","token":""}}
     */
    public static void onLoginRsp(String loginRsp) {
        try {
            // Example: {"code":0,"loginInfo":{"uid":"u1","token":"t1"}} forwards user id u1 and
            // token t1, and code is not checked. A reply that is not JSON or has no loginInfo
            // object is only logged and nothing is forwarded; a missing uid or token becomes an
            // empty string.
            JSONObject loginInfo = new JSONObject(loginRsp).getJSONObject("loginInfo");
            UnionUserInfo userInfo = new UnionUserInfo();
            userInfo.setUnion_user_id(loginInfo.optString("uid"));
            userInfo.setAccess_token(loginInfo.optString("token"));
            XySdkApi.onLoginRsp(sActivity, userInfo);
        } catch (JSONException e) {
            LogUtil.e("onLoginRsp error:" + e.getMessage());
        }
    }

    public static void logout(Activity activity, final IDispatcherCb cb) {
        // Logout answers with the LOGOUT pair of codes, not the general success and fail codes.
        XySdkApi.logout(activity, answer(cb, CODE_LOGOUT_SUCCESS, CODE_LOGOUT_FAIL));
    }

    /**
     * Builds a PayInfo from the flat arguments. realPayMoney goes into total_charge unchanged, so
     * it must already be in the smallest unit (6 yuan as 600); the currency is fixed to CNY.
     */
    public static void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                           String serverId, String serverName, String productName, String productId,
                           String productDesc, int count, int realPayMoney, String notifyUrl, String extra,
                           final IDispatcherCb cb) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no(orderId);
        payInfo.setRole_id(roleId);
        payInfo.setRole_name(roleName);
        payInfo.setProduct_name(productName);
        payInfo.setProduct_id(productId);
        payInfo.setProduct_desc(productDesc);
        payInfo.setProduct_amount(count);
        payInfo.setTotal_charge(realPayMoney);
        payInfo.setCurrency_code("CNY");
        payInfo.setNotify_url(notifyUrl);
        XySdkApi.pay(activity, payInfo, answer(cb, CODE_SUCCESS, CODE_FAIL));
    }

    public static void exit(Activity activity, final IDispatcherCb cb) {
        // Each exit outcome maps to a code: quit gives CODE_EXIT_UI with {"content":34}, continue
        // gives CODE_EXIT_UI with {"content":33}, and no exit UI gives CODE_NO_EXIT_UI with an
        // empty object.
        XySdkApi.exit(activity, new ExitCallBack() {
            @Override
            public void onExit() {
                cb.onFinished(CODE_EXIT_UI, content("content", EXIT_QUIT));
            }

            @Override
            public void onContinue() {
                cb.onFinished(CODE_EXIT_UI, content("content", EXIT_CONTINUE));
            }

            @Override
            public void onNoExitUi() {
                cb.onFinished(CODE_NO_EXIT_UI, new JSONObject());
            }
        });
    }

    public static void uploadUserData(Activity activity, Map<String, Object> userData) {
        // The map's entries are put into a new JSONObject before being passed on.
        XySdkApi.uploadUserData(activity, new JSONObject(userData));
    }

    public static void onStart(Activity activity) {
        XySdkApi.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        XySdkApi.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        XySdkApi.onResume(activity);
    }

    public static void onPause(Activity activity) {
        XySdkApi.onPause(activity);
    }

    public static void onStop(Activity activity) {
        XySdkApi.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        XySdkApi.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code, result code and data are forwarded; the Activity argument is
        // dropped.
        XySdkApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SDK 没有对应的接口，只记录
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d("onNewIntent:" + intent);
    }

    public static String getGameId() {
        // This and the following getters read the Activity stored by init.
        return SdkUtils.getAppId(sActivity);
    }

    public static String getChannelID() {
        return ChannelUtils.getChannal(sActivity);
    }

    public static String getGameName() {
        return getConfig("GAME_NAME");
    }

    public static String getGameVersion() {
        // The versionCode as a decimal string, or "0" when it cannot be read.
        return String.valueOf(ApkUtils.getVersionCode(sActivity));
    }

    public static String getGameChannelId() {
        return getConfig("GAME_CHANNEL_ID");
    }

    /**
     * Empty string when the config cannot be read or does not contain the key.
     */
    private static String getConfig(String key) {
        JSONObject json = ConfigUtils.getConfigJson(sActivity);
        return json == null ? "" : json.optString(key);
    }

    /**
     * 成功时以 successCode 回调，失败时以 failCode 回调并带上 msg
     */
    private static UnionCallBack<Object> answer(final IDispatcherCb cb, final int successCode, final int failCode) {
        return new UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                cb.onFinished(successCode, new JSONObject());
            }

            @Override
            public void onFailure(String msg) {
                cb.onFinished(failCode, content("msg", msg));
            }
        };
    }

    /**
     * Returns the object even when put fails, in which case it is empty.
     */
    private static JSONObject content(String key, Object value) {
        JSONObject content = new JSONObject();
        try {
            content.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }
}
