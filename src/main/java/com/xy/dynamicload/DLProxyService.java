/*
 * Host-side Service that forwards its lifecycle to a plugin service. The first onStartCommand or
 * onBind that carries an intent loads the class named by EXTRA_CLASS from the package named by
 * EXTRA_PACKAGE, which DLPluginManager must already hold. It instantiates that class and calls its
 * onCreate, and later calls go straight to the instance. Until a plugin is attached, each callback
 * falls back to plain Service behaviour.
 */
package com.xy.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xy.dynamicload.internal.DLPluginManager;
import com.xy.dynamicload.internal.DLPluginPackage;
import com.xy.dynamicload.internal.DLServiceAttachable;
import com.xy.plugin_core.utils.LogUtil;

/**
 * 描述： 宿主中的代理Service。Intent 的 EXTRA_PACKAGE 与 EXTRA_CLASS 指明插件及其Service类，
 * 第一次启动或绑定时从插件的 ClassLoader 创建它，此后把生命周期转交给它。
 */
public class DLProxyService extends Service implements DLServiceAttachable {
    public static final String EXTRA_PACKAGE = "extra.package";
    public static final String EXTRA_CLASS = "extra.class";

    /**
     * Plugin instance kept for the life of this service; once set, later intents naming another
     * class do not replace it.
     */
    private DLServicePlugin mRemoteService;

    @Override
    public void attach(DLServicePlugin service, DLPluginManager pluginManager) {
        // The plugin manager argument is not stored.
        mRemoteService = service;
    }

    private void initRemoteService(Intent intent) {
        // A null intent, as on a sticky restart, cannot name a plugin, so nothing is loaded.
        if (mRemoteService != null || intent == null) {
            return;
        }
        DLPluginManager pluginManager = DLPluginManager.getInstance(this);
        String className = intent.getStringExtra(EXTRA_CLASS);
        try {
            DLPluginPackage pluginPackage = pluginManager.getPackage(intent.getStringExtra(EXTRA_PACKAGE));
            Class<?> serviceClass = pluginPackage.classLoader.loadClass(className);
            // newInstance needs a public no-argument constructor, and a class that is not a
            // DLServicePlugin fails the cast.
            attach((DLServicePlugin) serviceClass.newInstance(), pluginManager);
            mRemoteService.onCreate();
        } catch (Exception e) {
            LogUtil.e("DLProxyService load " + className + " error:" + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initRemoteService(intent);
        if (mRemoteService == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        return mRemoteService.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        initRemoteService(intent);
        return mRemoteService == null ? null : mRemoteService.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind loads no plugin, so an unbind before any start or bind gets the default result.
        return mRemoteService == null ? super.onUnbind(intent) : mRemoteService.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (mRemoteService != null) {
            mRemoteService.onDestroy();
        }
        super.onDestroy();
    }
}
