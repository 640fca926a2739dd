/*
 * Drives the host analytics protocol from ProxyImpl against a Robolectric app and judges each
 * outcome only by the tagged log lines the partner classes write, read back through
 * TestSupport.logs and logged. setUp builds a fresh host protocol and fills one PayInfo and one
 * UnionUserInfo that every purchase call reuses. reinit rewrites xy_sdk_config.xml in the assets
 * and reruns XySdkApi.hostAnalysisInit, so the partner type and keys can change partway through a
 * test. Meta-data switches are changed by editing the shadow package info and then rerunning
 * hostAnalysisInit, and the preference store carries per-account registration dates from one call
 * to the next.
 */
package com.xy.plugin_core.common.analysis;

import static com.xy.plugin_core.TestSupport.logged;
import static com.xy.plugin_core.TestSupport.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_common_classes.protocol.IHostAnalysisProtocol;
import com.xy.plugin_common_classes.protocol.IUmengProtocol;
import com.xy.plugin_core.TestSupport;
import com.xy.plugin_core.XySdkApi;
import com.xy.plugin_core.proxy.ProxyImpl;
import com.xy.plugin_core.utils.PreferenceUtil;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J11-J17: host analytics partners, Toutiao, Umeng and Pgyer, read from what the stand-ins log. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Carries key tags for every partner at once, so a reinit with any ANALYSIS_SDK_TYPE finds its
     * keys; the set id 12345 and secret bk come back in the expected baidu init line.
     */
    private static final String KEYS = "<baidu_user_action_set_id>12345</baidu_user_action_set_id>"
            + "<baidu_app_secret_key>bk</baidu_app_secret_key><uc_appid>uc_app</uc_appid><umeng_appkey>uk</umeng_appkey>";
    /**
     * Expected start event with length_of_stay 1, shared by both switch layouts in the gdt test.
     */
    private static final String START_APP = "logAction START_APP {\"length_of_stay\":1}";

    private Application app;
    private Activity activity;
    private IHostAnalysisProtocol host;
    /**
     * Built once per test instance; setUp fills them so each purchase line can be checked against
     * fixed values.
     */
    private final PayInfo pay = new PayInfo();
    private final UnionUserInfo user = new UnionUserInfo();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new ProxyImpl().getHostAnalysisProtocol();
        // 600 is the figure each partner line is checked against: the GDTAction purchase logs
        // value 600, while the uc pay event expects payAmount=6.0 and the TeaAgent purchase ends
        // in 6, that is 600 / 100.
        pay.setTotal_charge(600);
        pay.setProduct_name("Gems");
        pay.setProduct_id("gem01");
        pay.setProduct_amount(2);
        pay.setCurrency_code("CNY");
        pay.setOut_trade_no("o1");
        pay.setRole_id("r1");
        pay.setRole_name("Hero");
        user.setUnion_user_id("u1");
        user.setUnion_user_account("acc");
    }

    /** Lays a config naming the partner type over the assets, then runs hostAnalysisInit again. */
    private void reinit(Context context, String type, String tags) throws Exception {
        // The log is cleared after the asset is written but before init, so the caller sees only
        // the lines from this init run.
        TestSupport.putAsset(app, "xy_sdk_config.xml",
                "<config><ANALYSIS_SDK_TYPE>" + type + "</ANALYSIS_SDK_TYPE>" + tags + "</config>");
        ShadowLog.clear();
        XySdkApi.hostAnalysisInit(context);
    }

    /**
     * Joins the three partner tags in a fixed order; an empty result shows that no partner logged
     * anything, whatever type was configured.
     */
    private static List<String> partnerLogs() {
        List<String> all = new ArrayList<>(logs("GDTAction"));
        all.addAll(logs("BaiduAction"));
        all.addAll(logs("GismSDK"));
        return all;
    }

    @Test
    public void hostAnalysisInitStartsTheConfiguredPartnerAloneAndUmengAlways() throws Exception {
        // App start, with the shipped config (gdt)
        assertEquals(List.of("init userActionSetId=1110001 appSecretKey=gdt_secret"), partnerLogs());
        // The UMConfigure line comes from the shipped config, before any reinit; channel and
        // deviceType stay the same in every later run.
        assertEquals(List.of("init appkey=umeng_key channel=xy_official deviceType=1"), logs("UMConfigure"));

        // The KEYS values replace the shipped ones, so the baidu init shows 12345 and bk instead
        // of the gdt key pair.
        reinit(app, "baidu", KEYS);
        assertEquals(List.of("init userActionSetId=12345 appSecretKey=bk"), partnerLogs());
        reinit(app, "uc", KEYS);
        // Exactly one line means only the uc partner logged on this run and the baidu one from the
        // run before did not.
        assertEquals(1, partnerLogs().size());
        assertTrue(logged("GismSDK", "init appID=uc_app") && logged("GismSDK", "appChannel=xy_official"));

        // No partner for another value, nor when the partner throws; Umeng starts all the same
        reinit(app, "other", KEYS);
        assertEquals(Collections.emptyList(), partnerLogs());
        assertEquals(1, logs("UMConfigure").size());
        // The wrapped context is the only change from the uc run that succeeded above, so it is
        // what leaves the partner list empty while UMConfigure still logs once.
        reinit(new ContextWrapper(app), "uc", KEYS);
        assertEquals(Collections.emptyList(), partnerLogs());
        assertEquals(1, logs("UMConfigure").size());
        // A non-numeric set id, abc, is expected to stop the baidu init, while the umeng_appkey uk
        // from the same tags still reaches UMConfigure.
        reinit(app, "baidu", "<baidu_user_action_set_id>abc</baidu_user_action_set_id><umeng_appkey>uk</umeng_appkey>");
        assertEquals(Collections.emptyList(), partnerLogs());
        assertEquals(List.of("init appkey=uk channel=xy_official deviceType=1"), logs("UMConfigure"));

        // With no partner selected, nothing is routed anywhere
        reinit(app, "other", KEYS);
        // Every host entry point is called once, so the empty list covers all of them and not just
        // init.
        host.active(app, true);
        host.register("phone");
        host.onPause(activity);
        host.onResume(activity);
        host.payComplete(pay, user);
        host.createRole();
        host.upgrade(3);
        assertEquals(Collections.emptyList(), partnerLogs());
    }

    @Test
    public void gdtActiveAndPurchaseFollowTheSwitches() throws Exception {
        // Shipped manifest: GDT_SWITCH on, GDT_SPECIAL_SWITCH off
        ShadowLog.clear();
        // Under the shipped switches, active with false, the one-argument active and onResume log
        // nothing; only active(app, true) logs START_APP.
        host.active(app, false);
        host.active(app);
        host.onResume(activity);
        assertEquals(Collections.emptyList(), logs("GDTAction"));
        host.active(app, true);
        host.register("phone");
        host.payComplete(pay, user);
        // Only under the shipped switches does the purchase carry outer_action_id u1, taken from
        // the user; the run after the switches flip drops it.
        assertEquals(List.of(START_APP, "logAction REGISTER",
                "logAction PURCHASE {\"value\":600,\"name\":\"Gems\",\"outer_action_id\":\"u1\"}"), logs("GDTAction"));

        // Edits the package's meta-data in place; hostAnalysisInit is rerun so the new switch
        // values are read.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("GDT_SWITCH", false);
        meta.putBoolean("GDT_SPECIAL_SWITCH", true);
        XySdkApi.hostAnalysisInit(app);
        ShadowLog.clear();
        // With the switches flipped, the flag works the other way round: active(app, true) logs
        // nothing and active(app, false) logs START_APP.
        host.active(app, true);
        assertEquals(Collections.emptyList(), logs("GDTAction"));
        host.active(app, false);
        host.payComplete(pay, user);
        assertEquals(List.of(START_APP, "logAction PURCHASE {\"value\":600,\"name\":\"Gems\"}"), logs("GDTAction"));
    }

    @Test
    public void gdtAddsToCartOnceForAnAccountStoredTodayAndWipesOtherDays() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("GDT_SPECIAL_SWITCH", true);
        XySdkApi.hostAnalysisInit(app);
        // RIGISTER_DATE holds account=date; a date other than today is expected to be wiped to the
        // empty string on the next purchase, with no ADD_TO_CART.
        PreferenceUtil.putString(app, "RIGISTER_DATE", "acc=2000-01-01");
        ShadowLog.clear();
        host.payComplete(pay, user);
        assertFalse(logged("GDTAction", "ADD_TO_CART"));
        assertEquals("", PreferenceUtil.getString(app, "RIGISTER_DATE"));

        // Registered today (GMT+8): reported once, then removed. Robolectric's clock starts in 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The date is taken at GMT+8; from 16:00 UTC onward that is already the next calendar day,
        // so the default zone could give a different string.
        String today = LocalDate.now(ZoneOffset.ofHours(8)).toString();
        PreferenceUtil.putString(app, "RIGISTER_DATE", "other=" + today);
        host.register("acc");
        host.payComplete(pay, user);
        host.payComplete(pay, user);
        // register("acc") stores acc for today next to the seeded other entry; the two purchases
        // give a single ADD_TO_CART, and afterwards the acc entry is gone and only other=today is
        // left.
        assertEquals(1, logs("GDTAction").stream().filter("logAction ADD_TO_CART"::equals).count());
        assertEquals("other=" + today, PreferenceUtil.getString(app, "RIGISTER_DATE"));
    }

    @Test
    public void baiduReportsRegisterPurchaseAndStartOnceThePhoneStateIsGranted() throws Exception {
        reinit(app, "baidu", KEYS);
        ShadowLog.clear();
        host.register();
        host.payComplete(pay, user);
        host.onResume(activity);
        assertEquals(List.of("logAction REGISTER", "logAction PURCHASE {\"out_trade_no\":\"o1\",\"total_charge\":600,"
                + "\"product_id\":\"gem01\",\"product_name\":\"Gems\",\"role_id\":\"r1\",\"role_name\":\"Hero\"}"),
                logs("BaiduAction"));
        // 0x400 is the request code expected on the READ_PHONE_STATE request made on resume, when
        // the permission is missing; the START_APP line is held back until then.
        assertEquals(0x400, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granting through the application shadow lets the next onResume log START_APP with no
        // parameters.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowLog.clear();
        host.onResume(activity);
        assertEquals(List.of("logAction START_APP"), logs("BaiduAction"));
    }

    @Test
    public void ucReportsRegisterPurchaseRoleAndUpgrade() throws Exception {
        reinit(app, "uc", KEYS);
        ShadowLog.clear();
        host.register("phone");
        // A null register type is expected to appear as fast_register in the event map.
        host.register((String) null);
        host.payComplete(pay, user);
        host.createRole();
        host.upgrade(7);
        assertEquals(List.of("onEvent register {isRegisterSuccess=true, registerType=phone}",
                "onEvent register {isRegisterSuccess=true, registerType=fast_register}",
                "onEvent pay {isPaySuccess=true, payAmount=6.0, contentName=Gems}",
                "onEvent role {}", "onEvent upgrade {level=7}"), logs("GismSDK"));
    }

    @Test
    public void toutiaoGetsInitAccountLifecycleAndPurchaseThroughProxyImpl() throws Exception {
        // Calls ProxyImpl directly, not the host protocol: TeaAgent gets the init and lifecycle
        // lines, and EventUtils gets the account and purchase events.
        ProxyImpl proxy = new ProxyImpl();
        ShadowLog.clear();
        proxy.initAnalysis(app, new JSONObject().put("appName", "Demo").put("unionChannel", "ch").put("aid", 42));
        proxy.onResume(activity);
        proxy.onPause(activity);
        proxy.register("phone");
        // The no-argument register and login are expected to log their type as null.
        proxy.register();
        proxy.login("qq");
        proxy.login();
        // The purchase line takes payType alipay from the JSON, and name, id, amount 2 and
        // currency from PayInfo; it ends with 600 / 100 = 6.
        proxy.payComplete(new JSONObject().put("payType", "alipay"), pay);
        assertEquals(List.of("init appName=Demo channel=ch aid=42", "onResume Activity", "onPause Activity"),
                logs("TeaAgent"));
        assertEquals(List.of("setRegister phone true", "setRegister null true", "setLogin qq true", "setLogin null true",
                "setPurchase alipay Gems gem01 2 alipay CNY true 6"), logs("EventUtils"));
    }

    @Test
    public void umengForwardsOnlyWithAKeyAndGivesTestDeviceInfo() throws Exception {
        IUmengProtocol umeng = new ProxyImpl().getUmengAnalysisProtocol();
        // Round 0 runs with the shipped key and expects every call forwarded, then reinits with no
        // umeng_appkey, so in round 1 MobclickAgent must stay silent.
        for (int round = 0; round < 2; round++) {
            ShadowLog.clear();
            umeng.onResume(activity);
            umeng.onPause(activity);
            umeng.onEvent(activity, "buy", null);
            umeng.onPageStart("shop");
            umeng.onPageEnd("shop");
            umeng.setSessionContinueMillis(5);
            if (round == 0) {
                // setSessionContinueMillis(5) is expected to log 30000, not the 5 passed in.
                assertEquals(List.of("onResume Activity", "onPause Activity", "onEvent buy Activity",
                        "onPageStart shop", "onPageEnd shop", "setSessionContinueMillis 30000"), logs("MobclickAgent"));
                reinit(app, "other", ""); // no umeng_appkey
                assertEquals(Collections.emptyList(), logs("UMConfigure"));
            } else {
                assertEquals(Collections.emptyList(), logs("MobclickAgent"));
            }
        }

        // Device info pairs the ANDROID_ID set here with the MAC the shadow WifiManager reports,
        // so the expected array reads the MAC the same way.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        assertArrayEquals(new String[] {"dev42", mac}, UmengProxyImpl.getTestDeviceInfo(app));
    }

    @Test
    public void pgyerRegistersCrashAndShakeFeedbackByTheStoredSwitch() {
        // Fixed parameter text of the feedback register line; the uid entry is appended only when
        // a uid is given.
        String params = "{sdk版本号=5.2.0, 游戏名称=XY SDK, 游戏包名=com.xy.plugin_core, 游戏版本号=1, 网盟标识=xy_official, 映射app_id=10086";
        PgyFeebackManager pgy = PgyFeebackManager.getInstance();
        pgy.mContext = null; // as before the plugin's first pgyFeedbackReigster
        // Passing false stores shake_switch false, yet this call still registers feedback, with
        // shakingThreshold 95000 and the uid.
        pgy.feebackByActivity(app, false, "u1");
        assertEquals(List.of("register {shakeInvoke=true, barImmersive=true, displayType=ACTIVITY_TYPE, "
                + "shakingThreshold=95000} " + params + ", 用户uid=u1}"), logs("PgyerFeedbackManager"));
        assertFalse(PreferenceUtil.getBoolean(app, "shake_switch", true));

        // "closed" stored: the crash manager registers, the feedback does not
        ShadowLog.clear();
        // pgyFeedbackReigster reads the stored switch: while it is false, only the crash manager
        // registers; once it is set to true, feedback registers with threshold 1000 and no uid.
        new ProxyImpl().pgyFeedbackReigster(app);
        assertEquals(List.of("register"), logs("PgyCrashManager"));
        assertEquals(Collections.emptyList(), logs("PgyerFeedbackManager"));

        pgy.feebackByActivity(app, true, "u1");
        assertTrue(PreferenceUtil.getBoolean(app, "shake_switch", false));
        ShadowLog.clear();
        new ProxyImpl().pgyFeedbackReigster(app);
        assertEquals(List.of("register {shakeInvoke=true, barImmersive=true, displayType=ACTIVITY_TYPE, "
                + "shakingThreshold=1000} " + params + "}"), logs("PgyerFeedbackManager"));
    }
}
