/*
 * Contract an SDK implementation provides: accessors for its Umeng and host analysis protocols,
 * plus analytics, lifecycle, feedback registration, payment and user-center entry points. The
 * Alipay and mini-program calls each take an Activity, a payInfo string and a UnionCallBack.
 * XySdkApi.initSdk hands a ProxyImpl of this type to UnionSdkInner.registerSdkProtocol.
 */
package com.xy.plugin_common_classes.protocol;

import android.app.Activity;
import android.content.Context;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.core.interfaces.UnionCallBack;

import org.json.JSONObject;

public interface ISdkProtocol {
    IUmengProtocol getUmengAnalysisProtocol();
    IHostAnalysisProtocol getHostAnalysisProtocol();

    void register(String ... registerTypes);
    void  login(String... loginTypes);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void pgyFeedbackReigster(Context context);
    void payComplete(JSONObject params, PayInfo payInfo);
    void activeAnalysis(Context context);
    void initAnalysis(Context context, JSONObject configJson);
    void startAlipay(Activity activity, String payInfo, UnionCallBack unionCallBack);
    void startMiniProgram(Activity activity, String payInfo, UnionCallBack unionCallBack);
    void showUsercenter(Activity activity, UnionUserInfo unionUserInfo, String notice, String serviceEmail);
}
