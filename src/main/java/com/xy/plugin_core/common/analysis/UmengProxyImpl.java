/*
 * Forwards analytics calls to the Umeng SDK (UMConfigure, MobclickAgent) behind IUmengProtocol, as
 * one process-wide instance. init reads the app key from the XML config and the channel, and turns
 * analytics on only when the key is non-empty. Every forwarding method checks the shared umengOpen
 * flag, so calls made before init, or after an init that found no key, are silently dropped. The
 * same instance is handed out by ProxyImpl and used directly by LogoutDialog, so the state set by
 * init is seen by all callers.
 */
package com.xy.plugin_core.common.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.xy.plugin_common_classes.protocol.IUmengProtocol;
import com.xy.plugin_core.utils.ChannelUtils;
import com.xy.plugin_core.utils.ConfigUtils;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.XmlUtils;

import java.util.Map;

import org.json.JSONObject;

public class UmengProxyImpl implements IUmengProtocol {

    private Context mContext;
    /**
     * Written only by init. It stays false until init runs and remains false when no app key is
     * configured.
     */
    private boolean umengOpen;
    private String umengAppkey;
    private String umengChannel;

    private final String UMENG_APPKEY = "umeng_appkey";
    private final String SDK_VERSION = "sdk_version";


    private static UmengProxyImpl mInstance;

    private UmengProxyImpl() {
    }

    /**
     * Lazily creates the single instance. The method is synchronized, so concurrent first calls
     * from different threads still share one object.
     */
    public synchronized static UmengProxyImpl newInstance() {
        if (mInstance == null) {
            mInstance = new UmengProxyImpl();
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        umengAppkey = XmlUtils.getXmlTagWithKey(context, UMENG_APPKEY);
        umengChannel = ChannelUtils.getChannal(context);
        // A null or empty key leaves analytics off. Calling init again re-reads the key and
        // re-evaluates the flag.
        umengOpen = !TextUtils.isEmpty(umengAppkey);
        if (umengOpen) {
            UMConfigure.init(context, umengAppkey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
            LogUtil.d("youmeng proxy init");
        }
    }

    @Override
    public void onResume(Context context) {
        if (umengOpen) {
        MobclickAgent.onResume(context);
            LogUtil.d("youmeng proxy onResume");
        }
    }

    @Override
    public void onPause(Context context) {
        if (umengOpen) {
        MobclickAgent.onPause(context);
            LogUtil.d("youmeng proxy onPause");
        }

    }

    @Override
    public void onEvent(Context context, String event_id, Map<String, String> map_value) {
        if (umengOpen) {
        MobclickAgent.onEvent(context,event_id);
            LogUtil.d("youmeng proxy event_id " + event_id);
        }

    }

    @Override
    public void onPageStart(String pageName) {
        if (umengOpen) {
        MobclickAgent.onPageStart(pageName);
        }
    }

    @Override
    public void onPageEnd(String pageName) {
        if (umengOpen) {
        MobclickAgent.onPageEnd(pageName);
        }
    }

    @Override
    // 会话间隔固定为 30 秒，传入的参数不使用
    public void setSessionContinueMillis(long minPeriod) {
        if (umengOpen) {
        MobclickAgent.setSessionContinueMillis(30000L);
            LogUtil.d("youmeng proxy setSessionContinueMillis");
        }
    }


    /**
     * 测试设备DEVICE_ID 和 MAC
     */
    public static String[] getTestDeviceInfo(Context context) {
        // Index 0 holds the general device id and index 1 the MAC. With a null context both stay
        // null. If a lookup throws, the entries not yet filled stay null and no exception escapes.
        String[] devInfos = new String[2];
        if (context != null) {
            try {
                devInfos[0] = DeviceConfig.getDeviceIdForGeneral(context);
                devInfos[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {

            }
        }
        return devInfos;
    }

    private String getPluginVersion(Context context) {
        String version = "";
        JSONObject configjsonObject = ConfigUtils.getConfigJson(context);
        if (configjsonObject != null) {
            version = configjsonObject.optString("SDK_VERSION");
        }
        return version;
    }
}
