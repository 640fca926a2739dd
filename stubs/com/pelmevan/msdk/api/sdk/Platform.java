// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): the base of a channel adapter.
// It keeps platformContext and runs initPlatform when constructed; login and pay run loginPlatform
// and payPlatform; the calls an adapter may override do nothing here.
package com.pelmevan.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.YXMResultListener;

import java.util.HashMap;

public abstract class Platform {
    protected Context platformContext;

    public Platform(Context context, InitBean bean, YXMResultListener initListener) {
        platformContext = context;
        initPlatform(initListener);
    }

    protected abstract void initPlatform(YXMResultListener initListener);

    protected abstract void loginPlatform(YXMResultListener loginListener);

    protected abstract void payPlatform(Context context, DSOrderBean dsOrderBean, String notifyurl, String penyInfo,
                                        YXMResultListener payListener);

    public void login(Context context, YXMResultListener loginListener) {
        loginPlatform(loginListener);
    }

    public void pay(Context context, DSOrderBean dsOrderBean, String notifyurl, String penyInfo,
                    YXMResultListener payListener) {
        payPlatform(context, dsOrderBean, notifyurl, penyInfo, payListener);
    }

    public void changeAccount(Context context, YXMResultListener listener) {
    }

    public void reportData(int type, HashMap<String, String> params) {
    }

    public void setLogoutListener(YXMResultListener logoutListener) {
    }

    public void logout(Context context) {
    }

    public void exitGame(Context context, YXMResultListener exitListener) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}
