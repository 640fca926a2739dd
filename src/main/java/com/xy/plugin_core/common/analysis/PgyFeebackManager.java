/*
 * Manages Pgyer crash reporting and the shake-to-open feedback screen through one shared instance.
 * register stores the context and registers crash reporting. It then sets up feedback only if the
 * stored shake switch, true by default, is on. The three-argument feebackByActivity builds the
 * feedback configuration with app details and an optional user id, registers it and saves the
 * switch. feebackSwitch repeats that with the saved context and uid, so register must be called
 * before it.
 */
package com.xy.plugin_core.common.analysis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyerFeedbackManager;
import com.xy.plugin_core.common.SdkUtils;
import com.xy.plugin_core.utils.ChannelUtils;
import com.xy.plugin_core.utils.PreferenceUtil;
import com.xy.plugin_core.utils.XmlUtils;

public class PgyFeebackManager {

    /**
     * 摇一摇存储开关
     */
    public final static String SHAKE_SWITCH_KEY="shake_switch";
    PgyerFeedbackManager manager;
    Context mContext;
    /**
     * Rebuilt on every call to the three-argument feebackByActivity.
     */
    PgyerFeedbackManager.PgyerFeedbackBuilder builder;
    /**
     * Last uid passed to the three-argument feebackByActivity; feebackSwitch reuses it, and
     * register resets it to empty when the switch is on.
     */
    String uid = "";

    private PgyFeebackManager(){

    }

    /**
     * The holder class creates the instance on the first getInstance, with class initialisation
     * making that thread-safe.
     */
    private static class SingletonClassInstance{
        private static final PgyFeebackManager instance = new PgyFeebackManager();
    }

    public static PgyFeebackManager getInstance() {
        return SingletonClassInstance.instance;
    }


    public void register(Context context) {
        mContext = context;
        //注册蒲公英崩溃信息
        PgyCrashManager.register();

        feebackByActivity(context, ""); // 根据存储判断 注册打开摇一摇界面
    }

    public void feebackByDialog(){
        new PgyerFeedbackManager.PgyerFeedbackBuilder()
                .builder()
                .register();
    }

    public void feebackByActivity(Context context, String uid) {
        // With the switch stored as false nothing is built and the stored value is left as it is.
        boolean isOpen = PreferenceUtil.getBoolean(context, SHAKE_SWITCH_KEY, true);
        if (isOpen){
            feebackByActivity(context, isOpen, uid);
        }
    }

    /**
     * 打开摇一摇反馈界面 存储开关
     * @param context
     */
    public void feebackByActivity(Context context,boolean isOpen, String uid) {
        this.uid = uid;
        String now_sdk_version = XmlUtils.getXmlTagWithKey(context, "sdk_version");
        // 配置bar 沉浸模式开关
            builder = new PgyerFeedbackManager.PgyerFeedbackBuilder()
                    .setShakeInvoke(true) // 是否开启摇一摇
                    .setBarImmersive(true) // 是否开启沉浸模式
                    .setDisplayType(PgyerFeedbackManager.TYPE.ACTIVITY_TYPE) // 设置调用类型
                    .setMoreParam("sdk版本号", now_sdk_version)
                    .setMoreParam("游戏名称", getAppName(context))
                    .setMoreParam("游戏包名", getPackageName(context))
                    .setMoreParam("游戏版本号", getVersionCode(context) + "")
                    .setMoreParam("网盟标识", ChannelUtils.getChannal(context))
                    .setMoreParam("映射app_id", SdkUtils.getAppId(context));
        // An empty uid adds no user id entry.
        if (!TextUtils.isEmpty(uid)) builder.setMoreParam("用户uid", uid); // 设置用户id

            // The switch selects a threshold of 1000 when on and 95000 when off; shake invoke
            // stays enabled either way.
            if (isOpen) {
                builder.setShakingThreshold(1000);
            } else {
                builder.setShakingThreshold(95000);
            }
            builder.builder().register();
        // Saved after registering, so the next register or two-argument call sees this choice.
        PreferenceUtil.putBoolean(context, SHAKE_SWITCH_KEY, isOpen);
    }

    public void feebackSwitch(boolean isOpen) {
        feebackByActivity(mContext, isOpen, uid);
    }


    private synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // A label set as plain text leaves labelRes at 0; getString then throws, which is
            // caught, and null is returned.
            int stringId = appInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(stringId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    private synchronized int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = appInfo.versionCode;
        }catch(Exception e){
            e.printStackTrace();
        }

        return versionCode;
    }

    private synchronized String getPackageName(Context context) {
        String packageName = null;
        try{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = appInfo.packageName;
        }catch(Exception e){
            e.printStackTrace();
        }
        return packageName;
    }

}
