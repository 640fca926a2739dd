/*
 * Acts as the single entry point for host analytics, routing callbacks to at most one partner SDK
 * chosen by the ANALYSIS_SDK_TYPE XML tag. init reads that tag and must be called first; before it
 * the type is null and nothing is forwarded. Partners are built lazily on first use through
 * productPartners and kept for the life of the singleton. Umeng is initialised on every init
 * whatever type is configured.
 */
package com.xy.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_common_classes.protocol.IHostAnalysisProtocol;
import com.xy.plugin_core.utils.XmlUtils;

public class HostAnalysisProxyImpl implements IHostAnalysisProtocol {

    private static final String GDT = "gdt";
    private static final String ANALYSIS_SDK_TYPE = "ANALYSIS_SDK_TYPE";
    private static final String BAIDU = "baidu";
    private static final String UC = "uc";
    private static HostAnalysisProxyImpl mInstance;

    private String mAnalysisType;
    private IHostAnalysisPartners mGdtPartners;
    private IHostAnalysisPartners mBaiduPartners;
    private IHostAnalysisPartners mUcPartners;

    /**
     * Synchronized lazy singleton; the instance is created on the first call and returned by all
     * later ones.
     */
    public static synchronized HostAnalysisProxyImpl newInstance() {
        if (mInstance == null) {
            mInstance = new HostAnalysisProxyImpl();
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        // The three type names are distinct and compared with equals, so at most one use*Sdk check
        // holds; any other value, or a missing tag, disables them all.
        mAnalysisType = XmlUtils.getXmlTagWithKey(context, ANALYSIS_SDK_TYPE);
        try {
            if (useGdtSdk()) {
                getGdtPartners().init(context);
            }
            if (useBaiduSdk()) {
                getBaiduPartners().init(context);
            }
            if (useUcSdk()) {
                getUcPartners().init(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try, so Umeng is still initialised when a partner's init throws.
        UmengProxyImpl.newInstance().init(context);
    }

    @Override
    public void active(Context context, boolean... args) {
        // Only the GDT partner receives active and onPause; Baidu and UC are not called.
        try {
            if (useGdtSdk()) {
                getGdtPartners().active(context, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void register(String... args) {
        try {
            if (useGdtSdk()) {
                // Each partner receives the caller's args: GDT and UC read args[0].
                getGdtPartners().register(args);
            }
            if (useBaiduSdk()) {
                getBaiduPartners().register(args);
            }
            if (useUcSdk()) {
                getUcPartners().register(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void login(String... args) {

    }

    @Override
    public void onPause(Activity activity) {
        try {
            if (useGdtSdk()) {
                getGdtPartners().onPause(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume(Activity activity) {
        // onResume reaches GDT, whose handler is empty, and Baidu, which reports START_APP.
        try {
            if (useGdtSdk()) {
                getGdtPartners().onResume(activity);
            }
            if (useBaiduSdk()) {
                getBaiduPartners().onResume(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo unionUserInfo) {
        try {
            if (useGdtSdk()) {
                getGdtPartners().payComplete(payInfo, unionUserInfo);
            }
            if (useBaiduSdk()) {
                getBaiduPartners().payComplete(payInfo, unionUserInfo);
            }
            if (useUcSdk()) {
                getUcPartners().payComplete(payInfo, unionUserInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole() {
        // createRole and upgrade call only the UC partner and have no try, so a UC exception
        // reaches the caller.
        if (useUcSdk()) {
            getUcPartners().createRole();
        }
    }

    @Override
    public void upgrade(int level) {
        if (useUcSdk()) {
            getUcPartners().upgrade(level);
        }
    }

    /**
     * Public so callers can ask which SDK is active; all three read the mAnalysisType set by init.
     */
    public boolean useGdtSdk() {
        return GDT.equals(mAnalysisType);
    }

    public boolean useUcSdk() {
        return UC.equals(mAnalysisType);
    }

    public boolean useBaiduSdk() {
        return BAIDU.equals(mAnalysisType);
    }

    /**
     * Returns a new, uninitialised partner for the given type, or null for a null type; the
     * getters below cache the result in the matching field.
     */
    public static IHostAnalysisPartners productPartners(AnalysisType type) {
        return type == AnalysisType.GDT ? new GdtHostPartners() : type == AnalysisType.BAIDU ? new BaiduHostPartners() : type == AnalysisType.UC ? new UcHostPartners() : null;
    }

    public enum AnalysisType{
        GDT,
        BAIDU,
        UC,
    }

    public IHostAnalysisPartners getGdtPartners() {
        if (mGdtPartners == null) mGdtPartners = productPartners(AnalysisType.GDT);
        return mGdtPartners;
    }

    private IHostAnalysisPartners getBaiduPartners() {
        if (mBaiduPartners == null) mBaiduPartners = productPartners(AnalysisType.BAIDU);
        return mBaiduPartners;
    }

    private IHostAnalysisPartners getUcPartners() {
        if (mUcPartners == null) mUcPartners = productPartners(AnalysisType.UC);
        return mUcPartners;
    }


}
