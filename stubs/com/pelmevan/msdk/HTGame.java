// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): creates the channel adapter
// named by class, as the host does, and keeps the app's config.
package com.pelmevan.msdk;

import android.content.Context;

import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.YXAppConfig;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.api.sdk.Platform;

public class HTGame {
    public static final String PLATFORM_CLASS = "com.pelmevan.msdk.platform.DL_SDK";
    private static final HTGame INSTANCE = new HTGame();

    private YXAppConfig appConfig;

    public static HTGame getInstance() {
        return INSTANCE;
    }

    public Platform init(Context context, InitBean bean, YXMResultListener initListener) throws Exception {
        appConfig = bean.getAppConfig();
        return (Platform) Class.forName(PLATFORM_CLASS)
                .getConstructor(Context.class, InitBean.class, YXMResultListener.class)
                .newInstance(context, bean, initListener);
    }

    public YXAppConfig getAppConfig() {
        return appConfig;
    }
}
