/*
 * Reports registration, payment, role creation and level-up events to the Gism SDK, after init
 * configures it with the uc_appid XML tag, the app label and the channel. active, login, onPause
 * and onResume do nothing.
 */
package com.xy.plugin_core.common.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_core.utils.ChannelUtils;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.XmlUtils;

/**
 * Desc: UC统计
 */
public class UcHostPartners implements IHostAnalysisPartners{

    private final String UC_APPID = "uc_appid";

    @Override
    public void init(Context context) {

        String uc_appid = XmlUtils.getXmlTagWithKey(context, UC_APPID);
        // The context must be an Application, otherwise the cast throws ClassCastException.
        GismSDK.init(GismConfig.newBuilder((Application)context)
                .appID(uc_appid)
                .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .appChannel(ChannelUtils.getChannal(context))
                .build());
        LogUtil.d("uc Proxy 初始化init");
    }

    @Override
    public void active(Context context, boolean... args) {

    }

    @Override
    public void register(String... args) {
        // Used when args[0] is null; args must still hold at least one element, otherwise indexing
        // throws.
        String registerType = "fast_register";
        if (args[0] != null) {
            registerType = args[0];
        }
        // Registration is always reported as successful.
        GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                .isRegisterSuccess(true)
                .registerType(registerType)
                .build());
        LogUtil.d("uc Proxy register");
    }

    @Override
    public void login(String... args) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo unionUserInfo) {
        // A null payInfo sends no event.
        if (payInfo != null) {

            // The total charge is divided by 100 before it is sent as the pay amount.
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .isPaySuccess(true)
                    .payAmount(payInfo.getTotal_charge() / 100)
                    .contentName(payInfo.getProduct_name())
                    .build());
            LogUtil.d("uc Proxy payComplete");
        }

    }

    @Override
    public void createRole() {
        // Role and upgrade events are sent without any null or range checks; upgrade passes level
        // unchanged.
        GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
        LogUtil.d("uc Proxy createRole");
    }

    @Override
    public void upgrade(int level) {
        GismSDK.onEvent(GismEventBuilder.onUpgradeEvent()
                .level(level)
                .build());
        LogUtil.d("uc Proxy upgrade");
    }
}
