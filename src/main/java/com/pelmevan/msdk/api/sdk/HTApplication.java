/*
 * Application class that extends XyUnionApplication and logs after its onCreate; the int
 * constructor always passes 0 upward.
 */
package com.pelmevan.msdk.api.sdk;

import android.util.Log;

import com.xy.dl_assembly.XyUnionApplication;

public class HTApplication extends XyUnionApplication {
    public HTApplication() {}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("HT_SDK", "HTApplication ==> onCreate");
    }

    public HTApplication(int i) {
        super(0);
    }
}
