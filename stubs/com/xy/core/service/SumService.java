// Stand-in for a service of the SDK plugin xy_sdk.apk: runs inside the host's DLExtendProxyService
// and offers ITestServiceInterface.sum through its binder.
package com.xy.core.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.xy.dynamicload.service.DLBaseExtendPluginService;
import com.xy.dynamicload.service.ITestServiceInterface;

public class SumService extends DLBaseExtendPluginService {
    private static final String TAG = "SumService";

    public static class SumBinder extends Binder implements ITestServiceInterface {
        @Override
        public int sum(int num1, int num2) {
            return num1 + num2;
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return new SumBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
