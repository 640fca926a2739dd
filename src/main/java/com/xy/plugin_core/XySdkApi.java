/*
 * Static facade that forwards a host app's SDK calls and Activity lifecycle events into code
 * loaded from a plugin. init loads the plugin APK through PluginManager, and setDexClassLoader
 * stores the loader that every reflective call uses to find com.xy.core.UnionSdkInner. Each
 * forwarding method looks up a public static method there by its exact parameter types and invokes
 * it with a null receiver. Any failure is caught and printed, so callers get no error signal.
 * onCreate also records the Activity that onActivityResult later uses.
 */
package com.xy.plugin_core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.core.interfaces.ExitCallBack;
import com.xy.core.interfaces.UnionCallBack;
import com.xy.plugin_common_classes.protocol.ISdkProtocol;
import com.xy.plugin_core.common.PluginManager;
import com.xy.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.xy.plugin_core.common.analysis.PgyFeebackManager;
import com.xy.plugin_core.proxy.ProxyImpl;
import com.xy.plugin_core.user_center.UserCenterChromeClient;
import com.xy.plugin_core.user_center.UserCenterDialogManger;
import com.xy.plugin_core.utils.ChannelUtils;
import com.xy.plugin_core.utils.LogUtil;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class XySdkApi {
    /**
     * Shared by every reflective lookup below. While it is null, Class.forName falls back to the
     * bootstrap class loader.
     */
    private static DexClassLoader mDexClassLoader;
    /**
     * Set only by onCreate and read only by onActivityResult, so it stays null until onCreate has
     * run.
     */
    private static Context mContext;

    /**
     * 初始化插件
     */
    public static boolean init(Context context) {
        LogUtil.d("plugin init start time:" + System.currentTimeMillis());
        // Returns PluginManager's result directly. This method does not set mDexClassLoader; only
        // setDexClassLoader does that.
        return PluginManager.loadPluginApk(context);
    }
    /**
     * Call this before any forwarding method, since each of them resolves UnionSdkInner through
     * this loader.
     */
    public static void setDexClassLoader(DexClassLoader dexClassLoader){
        mDexClassLoader = dexClassLoader;

    }

    /**
     * Hands the protocol to UnionSdkInner.registerSdkProtocol. getMethod matches on the declared
     * ISdkProtocol type, not on the argument's runtime class.
     */
    public static void registerSdkProtocol(ISdkProtocol iSdkProtocol){
        try {
            // Passing true runs UnionSdkInner's static initializers the first time it is loaded
            // through this loader.
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("registerSdkProtocol", ISdkProtocol.class);
            // A null receiver is accepted only for a static target. Exceptions thrown inside it
            // arrive wrapped in InvocationTargetException and are swallowed by the catch below.
            method.invoke(null,iSdkProtocol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The callback is passed straight into the plugin and is not stored in this class.
     */
    public static void setLogoutCallBack(UnionCallBack unionCallBack){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("setLogoutCallBack", UnionCallBack.class);
            method.invoke(null,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initSdk(Context context, UnionCallBack initCallBack) {
        try {
            String channel = ChannelUtils.getChannal(context);
            // registerSdkProtocol has its own try/catch, so a registration failure is only printed
            // and the init call below still runs.
            registerSdkProtocol(new ProxyImpl());

            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("init", Context.class,String.class,UnionCallBack.class);
            // The channel read from the context becomes init's String argument, between the
            // context and the callback.
            method.invoke(null,context, channel, initCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCreate(Activity mainActivity,Bundle savedInstanceState){
        try {
            // Stored before the reflective call, so it is kept even when the lookup or the
            // invocation fails.
            mContext = mainActivity;
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onCreate", Activity.class,Bundle.class);

            method.invoke(null,mainActivity,savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void login(Context activity,UnionCallBack unionCallBack){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("login", Context.class,UnionCallBack.class);
            method.invoke(null,activity,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setPackageName(String packageName){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("setPackageName", String.class);
            method.invoke(null,packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void logout(Context activity,UnionCallBack unionCallBack){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("logout", Context.class,UnionCallBack.class);
            method.invoke(null,activity,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getMethod compares Class objects, so this PayInfo must be the same class UnionSdkInner
     * declares. Otherwise the NoSuchMethodException is only printed and the payment request goes
     * nowhere.
     */
    public static void pay(Context activity, PayInfo payInfo, UnionCallBack unionCallBack){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("pay", Context.class,PayInfo.class,UnionCallBack.class);
            method.invoke(null,activity,payInfo,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other entry points, this calls HostAnalysisProxyImpl directly, without reflection
     * or a try/catch, so its exceptions propagate to the caller.
     */
    public static void hostAnalysisInit(Context context) {
        HostAnalysisProxyImpl.newInstance().init(context);
    }
    public static void onLoginRsp(Context activity, UnionUserInfo loginRsp){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onLoginRsp", Context.class,UnionUserInfo.class);
            method.invoke(null,activity,loginRsp);
            // Runs only after the reflective call returns normally. A null loginRsp makes this
            // line throw NullPointerException, which the catch swallows after the plugin has
            // already been notified.
            PgyFeebackManager.getInstance().feebackByActivity(activity, loginRsp.getUnion_user_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The lookup uses Activity, not Context, as the first parameter type, unlike login, logout and
     * pay.
     */
    public static void uploadUserData(Activity activity, JSONObject jsonObject){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("uploadUserData", Activity.class,JSONObject.class);
            method.invoke(null,activity,jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onActivityResult", int.class,int.class,Intent.class);
            // The int arguments are autoboxed for invoke and unboxed again to match the primitive
            // int parameters looked up above.
            method.invoke(null,requestCode,resultCode,data);
            // Inside the try, so the user-center web client is skipped whenever the plugin lookup
            // or call throws. It also receives whatever mContext holds, which is null before
            // onCreate.
            UserCenterChromeClient.getInstance(mContext).onActivityResult(requestCode,resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the dialog still receives the result when the reflective forwarding
        // failed. Nothing happens when no dialog exists.
        if (UserCenterDialogManger.getDialog() != null){
            UserCenterDialogManger.getDialog().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void exit(Context activity, ExitCallBack unionCallBack){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            // The lookup uses ExitCallBack as the declared callback type, not UnionCallBack as the
            // other entry points do.
            Method method = c.getMethod("exit", Context.class,ExitCallBack.class);
            method.invoke(null,activity,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lifecycle forwarder from here to onRestart passes only the Activity to the
     * UnionSdkInner method of the same name, with identical failure handling.
     */
    public static void onResume(Activity activity){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onResume" , Activity.class);
            method.invoke(null,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(Activity activity){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onStart" , Activity.class);
            method.invoke(null,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onStop(Activity activity){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onStop" , Activity.class);
            method.invoke(null,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity activity){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onPause" , Activity.class);
            method.invoke(null,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDestroy(Activity activity){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onDestroy" , Activity.class);
            method.invoke(null,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(Activity activity){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            Method method = c.getMethod("onRestart" , Activity.class);
            method.invoke(null,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults){
        try {
            Class c =  Class.forName("com.xy.core.UnionSdkInner", true, mDexClassLoader);
            // The array types String[] and int[] are part of the signature being matched.
            Method method = c.getMethod("onRequestPermissionsResult" , Activity.class,int.class,String[].class,int[].class);
            // The four arguments are passed separately, so invoke does not spread the arrays as
            // its varargs.
            method.invoke(null,activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
