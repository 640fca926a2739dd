/*
 * Application subclass whose onCreate, after the framework's own, calls XySdkApi.init and then
 * hostAnalysisInit.
 */
package com.xy.dl_assembly;

import android.app.Application;

import com.xy.plugin_core.XySdkApi;

/**
 * 接入SDK的应用：启动时加载SDK插件并初始化宿主统计
 */
public class XyUnionApplication extends Application {
    public XyUnionApplication() {
    }

    /**
     * The int argument is ignored; this only delegates to the no-argument constructor.
     */
    public XyUnionApplication(int i) {
        this();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XySdkApi.init(this);
        XySdkApi.hostAnalysisInit(this);
    }
}
