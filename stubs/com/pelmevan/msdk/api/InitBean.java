// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): what the game starts it with.
package com.pelmevan.msdk.api;

public class InitBean {
    private final YXAppConfig appConfig;

    public InitBean(YXAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public YXAppConfig getAppConfig() {
        return appConfig;
    }
}
