/*
 * Do-nothing implementation of DLServicePlugin that plugin services can extend, overriding only
 * the callbacks they need.
 */
package com.xy.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 描述： 插件Service的基类，运行在宿主的 DLProxyService 中
 */
public class DLBasePluginService implements DLServicePlugin {

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
    }
}
