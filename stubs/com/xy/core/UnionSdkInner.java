// Stand-in for the SDK plugin xy_sdk.apk (sign-in and billing: plain, not rebuilt): the static calls
// XySdkApi makes by reflection. Each call is logged with its arguments; it keeps the registered
// ISdkProtocol and reaches the host through it, as the plugin does.
package com.xy.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.core.interfaces.ExitCallBack;
import com.xy.core.interfaces.UnionCallBack;
import com.xy.plugin_common_classes.protocol.ISdkProtocol;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

public class UnionSdkInner {
    private static final String TAG = "UnionSdkInner";

    private static ISdkProtocol sdkProtocol;
    private static UnionCallBack logoutCallBack;
    private static UnionUserInfo loginUser;
    private static Context context;
    /**
     * What the player chose on the exit screen: null shows none, true quits, false goes on.
     */
    private static Boolean exitChoice;
    private static int userCount;

    public static ISdkProtocol getSdkProtocol() {
        return sdkProtocol;
    }

    public static void setExitChoice(Boolean quit) {
        exitChoice = quit;
    }

    public static UnionUserInfo getLoginUser() {
        return loginUser;
    }

    public static Context getContext() {
        return context;
    }

    public static void notifyLogout(String msg) {
        if (logoutCallBack != null) {
            logoutCallBack.onSuccess(msg);
        }
    }

    public static void registerSdkProtocol(ISdkProtocol protocol) {
        Log.d(TAG, "registerSdkProtocol " + protocol.getClass().getName());
        sdkProtocol = protocol;
    }

    public static void setLogoutCallBack(UnionCallBack callBack) {
        Log.d(TAG, "setLogoutCallBack");
        logoutCallBack = callBack;
    }

    public static void setPackageName(String packageName) {
        Log.d(TAG, "setPackageName " + packageName);
    }

    /**
     * Init needs the app's channel: without one it fails.
     */
    public static void init(Context ctx, String channel, UnionCallBack callBack) {
        Log.d(TAG, "init channel=" + channel + " protocol=" + (sdkProtocol == null ? null : sdkProtocol.getClass().getSimpleName()));
        if (channel == null || channel.isEmpty()) {
            callBack.onFailure("no channel");
            return;
        }
        context = ctx;
        callBack.onSuccess("init success");
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate " + activity.getClass().getSimpleName());
        context = activity;
    }

    public static void login(Context ctx, UnionCallBack callBack) {
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id(String.valueOf(10000 + ++userCount));
        user.setUnion_user_account("player" + user.getUnion_user_id());
        user.setAccess_token(UUID.randomUUID().toString());
        Log.d(TAG, "login " + user.getUnion_user_id());
        callBack.onSuccess(user);
    }

    public static void onLoginRsp(Context ctx, UnionUserInfo userInfo) {
        Log.d(TAG, "onLoginRsp uid=" + userInfo.getUnion_user_id() + " token=" + userInfo.getAccess_token());
        loginUser = userInfo;
    }

    public static void logout(Context ctx, UnionCallBack callBack) {
        Log.d(TAG, "logout");
        loginUser = null;
        callBack.onSuccess("logout success");
        notifyLogout("logout success");
    }

    /**
     * The plugin's cashier pays through Alipay, which the host reaches for it.
     */
    public static void pay(Context ctx, PayInfo payInfo, UnionCallBack callBack) {
        String order = "out_trade_no=" + payInfo.getOut_trade_no() + "&total_fee=" + payInfo.getTotal_charge()
                + "&subject=" + payInfo.getProduct_name() + "&body=" + payInfo.getProduct_desc()
                + "&notify_url=" + payInfo.getNotify_url();
        Log.d(TAG, "pay " + order);
        sdkProtocol.startAlipay((Activity) ctx, order, callBack);
    }

    public static void uploadUserData(Activity activity, JSONObject userData) {
        Log.d(TAG, "uploadUserData " + userData);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void exit(Context ctx, ExitCallBack callBack) {
        Log.d(TAG, "exit " + exitChoice);
        if (exitChoice == null) {
            callBack.onNoExitUi();
        } else if (exitChoice) {
            callBack.onExit();
        } else {
            callBack.onContinue();
        }
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
