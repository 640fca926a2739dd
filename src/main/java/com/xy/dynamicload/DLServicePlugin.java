/*
 * Lifecycle callbacks of a plugin service, called by DLProxyService with the same arguments and
 * return values as a Service's own.
 */
package com.xy.dynamicload;

import android.content.Intent;
import android.os.IBinder;

/**
 * 描述： 插件中的Service，宿主的代理Service把自己的生命周期转交给它
 */
public interface DLServicePlugin {
    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onDestroy();
}
