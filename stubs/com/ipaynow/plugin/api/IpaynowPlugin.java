// Stand-in for the ipaynow payment SDK (billing, not served here): every payment answers unpaid
// (respCode "02"), unless a test's own call to setResponse gives another answer.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final String TAG = "IpaynowPlugin";
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static String respCode = "02";
    private static String errorCode = "";

    private final Object defaultLoading = new Object();
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public static void setResponse(String code, String error) {
        respCode = code;
        errorCode = error;
    }

    public IpaynowPlugin init(Context context) {
        Log.d(TAG, "init");
        return this;
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        Log.d(TAG, "setMiniProgramEnv " + env);
        return this;
    }

    public Object getDefaultLoading() {
        return defaultLoading;
    }

    public IpaynowPlugin setCustomLoading(Object loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Answers at once here: the receiver hears the set respCode and errorCode before pay returns,
     * with no payment screen shown, whereas the real SDK opens one and answers afterwards.
     */
    public void pay(String payInfo) {
        Log.d(TAG, "pay " + payInfo);
        ResponseParams params = new ResponseParams();
        params.respCode = respCode;
        params.errorCode = errorCode;
        receiver.onIpaynowTransResult(params);
    }

    public void onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy");
        receiver = null;
    }
}
