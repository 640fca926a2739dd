/*
 * Robolectric tests that drive the DL_SDK platform returned by HTGame init through init, login,
 * account change, role reporting, payment, logout, exit and lifecycle calls. Each test checks what
 * YXMResultListener heard and what was logged under the UnionSdkInner or XY_SDK tags. setUp starts
 * a TokenVerifyServer and clears BaseYXMCore's static init and login flags before calling init, so
 * each test starts from a fresh init whose answer lands in the init field. tearDown stops the
 * server and resets the static exit choice and PayTask result so that no test sees another's
 * stubs. Answers given on other threads are awaited through TestSupport.await, which also idles
 * the main looper.
 */
package com.pelmevan.msdk.platform;

import static com.xy.plugin_core.TestSupport.await;
import static com.xy.plugin_core.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.pelmevan.msdk.BaseYXMCore;
import com.pelmevan.msdk.HTGame;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.api.YXAppConfig;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.api.sdk.Platform;
import com.pelmevan.sdk.utils.Util;
import com.xy.core.UnionSdkInner;
import com.xy.plugin_core.TestSupport;
import com.xy.plugin_core.user_center.UserCenterCallback;
import com.xy.union.dl_base.interfaces.IDispatcherCb;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import tokenverify.TokenVerifyServer;

/**
 * DL_SDK as the msdk stand-in creates it, with the token-verify stand-in behind the JVM's proxy. Its
 * TLS runs on the JDK's provider, which fails with Conscrypt installed ahead of it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DlSdkTest {
    /**
     * Replaced in every setUp; getLastRequest gives the form fields of the latest token-verify
     * call, which the login test reads back.
     */
    private TokenVerifyServer server;
    private Activity activity;
    private Platform platform;
    /**
     * Listener handed to HTGame init in setUp; initAnswersTheListener checks what it heard.
     */
    private final Answers init = new Answers();

    /** What a listener heard: "ok " + bundle or "fail code msg". */
    private static class Answers implements YXMResultListener {
        /**
         * Null until an answer arrives; tests set it back to null before a call so that await
         * waits for the new answer rather than an old one.
         */
        String last;
        /**
         * Only onSuccess writes this, so after a failure it still holds the bundle from any
         * earlier success.
         */
        Bundle bundle;

        @Override
        public void onSuccess(Bundle b) {
            bundle = b;
            last = "ok";
        }

        @Override
        public void onFailture(int code, String msg) {
            last = "fail " + code + " " + msg;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new TokenVerifyServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These flags are static and outlive a test, so they are cleared here; otherwise the
        // assertion that init sets isInitSuccess could pass on a value left by an earlier test.
        BaseYXMCore.isInitSuccess = false;
        BaseYXMCore.isLoginSuccess = false;
        // Tests cast the returned Platform to DL_SDK and read its private fields, so this call
        // must yield that class.
        platform = HTGame.getInstance().init(activity, new InitBean(new YXAppConfig("1001", "2001")), init);
    }

    @After
    public void tearDown() {
        server.stop();
        // Null means no preset choice, which makes exitGame show its confirmation dialog.
        UnionSdkInner.setExitChoice(null);
        PayTask.setResult(PayTask.UNPAID);
    }

    @Test
    public void initAnswersTheListener() throws Exception {
        assertTrue(BaseYXMCore.isInitSuccess);
        assertEquals("ok", init.last);

        // With no channel configured the SDK's init fails.
        TestSupport.putAsset(activity, "xy_sdk_config.json", "{}");
        Answers again = new Answers();
        ((DL_SDK) platform).initPlatform(again);
        // An SDK init failure comes back as code 1 with a fixed message, whatever the SDK
        // reported.
        assertEquals("fail 1 SDK init fail", again.last);
    }

    @Test
    public void loginVerifiesTheTokenAndStoresIt() throws Exception {
        Answers login = new Answers();
        platform.login(activity, login);
        // The login answer arrives only after the token has been verified over the network, so the
        // test polls instead of asserting at once.
        await(() -> login.last != null);

        Map<String, String> sent = server.getLastRequest();
        String uid = sent.get("uid");
        // pdata is a JSON string inside the form; the verify request repeats the ptoken field as
        // its session_id.
        JSONObject pdata = new JSONObject(sent.get("pdata"));
        assertEquals("10086", pdata.getString("game_id"));
        assertEquals("xy_official", pdata.getString("channel_id"));
        assertEquals(sent.get("ptoken"), pdata.getString("session_id"));
        assertEquals("ok", login.last);
        assertTrue(BaseYXMCore.isLoginSuccess);
        assertEquals(Util.getToken(activity), login.bundle.getString("token"));
        assertEquals("2001", login.bundle.getString("pid"));
        assertEquals("1001", login.bundle.getString("gid"));
        // The verified uid is also kept in the msdk preferences under yx_userid.
        assertEquals(uid, activity.getSharedPreferences(MultiSDKUtils.PREFERENCE_NAME, 0).getString("yx_userid", null));
        // onLoginRsp reached the SDK with the verified uid and access token
        assertEquals(uid, UnionSdkInner.getLoginUser().getUnion_user_id());
        assertEquals(activity.getSharedPreferences(MultiSDKUtils.PREFERENCE_NAME, 0).getString("plat_token", null),
                UnionSdkInner.getLoginUser().getAccess_token());
    }

    @Test
    public void loginFailuresReachTheListener() throws Exception {
        Answers login = new Answers();
        platform.login(activity, login);
        await(() -> login.last != null);
        // The private logonCallback is read by reflection so that the test can feed SDK login
        // results directly, without going through the SDK's login UI.
        Field field = DL_SDK.class.getDeclaredField("logonCallback");
        field.setAccessible(true);
        IDispatcherCb logonCallback = (IDispatcherCb) field.get(platform);

        login.last = null;
        // An empty session_id is refused before any request is sent, with code 0.
        logonCallback.onFinished(0, new JSONObject().put("uid", "u1").put("session_id", ""));
        await(() -> login.last != null);
        assertEquals("fail 0 uid and ptoken are required", login.last);

        login.last = null;
        // With the server stopped, the verify request fails. Only the code prefix is checked
        // because the rest of the message comes from the network error.
        server.stop();
        logonCallback.onFinished(0, new JSONObject().put("uid", "u1").put("session_id", "s1"));
        await(() -> login.last != null);
        assertTrue(login.last, login.last.startsWith("fail 0 "));

        // The SDK's own login failed, e.g. the player cancelled it.
        login.last = null;
        // A non-zero SDK code is answered on the calling thread, which is why no await precedes
        // the assertion.
        logonCallback.onFinished(1, new JSONObject().put("msg", "user cancel"));
        assertEquals("fail 1 SDK login fail", login.last);
    }

    @Test
    public void changeAccountLogsOutAndAnswersWithTheIds() throws Exception {
        Answers change = new Answers();
        platform.changeAccount(activity, change);
        await(() -> change.last != null);
        // changeAccount logs the user out through UnionSdkInner before it answers with the ids and
        // token.
        assertTrue(logged("UnionSdkInner", "logout"));
        assertEquals("1001", change.bundle.getString("gid"));
        assertEquals("2001", change.bundle.getString("pid"));
        assertEquals(Util.getToken(activity), change.bundle.getString("token"));
    }

    @Test
    public void reportDataMapsTheTypeToAnActionWithRenamedKeys() {
        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", "s1");
        role.put("roleCTime", "100");
        // Each pair is {report type, expected action}: 10 maps to action 2, 11 to action 1 and 12
        // to action 3.
        int[][] typeToAction = {{10, 2}, {11, 1}, {12, 3}};
        for (int[] pair : typeToAction) {
            // The log is cleared on each pass so that an action logged by an earlier type cannot
            // satisfy a later check.
            ShadowLog.clear();
            platform.reportData(pair[0], role);
            assertTrue(logged("UnionSdkInner", "\"action\":" + pair[1]));
        }
        // Because the log was cleared in the loop, these key renames are checked on the report for
        // type 12 only.
        assertTrue(logged("UnionSdkInner", "\"serverID\":\"s1\""));
        assertTrue(logged("UnionSdkInner", "\"role_create_time\":\"100\""));
    }

    @Test
    public void payHandsTheOrderToTheSdkOrRefusesBadParameters() throws Exception {
        // The amount 6.0 must appear as total_fee=600 in the pay string, which is the amount
        // multiplied by 100.
        DSOrderBean order = new DSOrderBean("o1", 6.0, new DSOrderBean.RoleInfo("r1", "Hero", "s1", "S1"));
        Answers pay = new Answers();
        // productname, productdescription and notifyurl become subject, body and notify_url in the
        // order string handed to the SDK.
        String info = "{\"productname\":\"gems\",\"productdescription\":\"bag\",\"notifyurl\":\"https://n\"}";
        platform.pay(activity, order, null, info, pay);
        assertTrue(logged("UnionSdkInner", "pay out_trade_no=o1&total_fee=600&subject=gems&body=bag&notify_url=https://n"));
        await(() -> pay.last != null);
        // PayTask starts out UNPAID, which the platform reports as a code 1 buy failure.
        assertEquals("fail 1 SDK buy fail", pay.last);
        // resultStatus 9000 turns the same order into a success.
        PayTask.setResult("resultStatus={9000};result={};memo={}");
        pay.last = null;
        platform.pay(activity, order, null, info, pay);
        await(() -> pay.last != null);
        assertEquals("ok", pay.last);

        // Info that does not parse as JSON, and null info, are refused at once with code 1 and
        // different messages, so no await is needed.
        platform.pay(activity, order, null, "not json", pay);
        assertEquals("fail 1 支付参数解析失败！", pay.last);
        platform.pay(activity, order, null, null, pay);
        assertEquals("fail 1 渠道支付参数获取失败！", pay.last);
    }

    @Test
    public void logoutFromTheGameOrTheSdkReachesTheLogoutListener() throws Exception {
        Answers logout = new Answers();
        platform.setLogoutListener(logout);
        // A logout started by the game answers its listener synchronously.
        platform.logout(activity);
        assertEquals("ok", logout.last);

        Answers login = new Answers();
        // Logging in first is what connects the SDK's own logout path, so that the user-center
        // logout below can reach the same listener.
        platform.login(activity, login);
        await(() -> login.last != null);
        logout.last = null;
        UserCenterCallback.logout(activity, "注销成功");
        assertEquals("ok", logout.last);
    }

    @Test
    public void exitGameGoesOnWhenThePlayerChoosesTo() throws Exception {
        Answers exit = new Answers();
        // A preset choice of false means the player stays in the game, and the listener hears
        // "continue game" with no dialog shown.
        UnionSdkInner.setExitChoice(false);
        platform.exitGame(activity, exit);
        assertEquals("fail 1 continue game", exit.last);

        UnionSdkInner.setExitChoice(null);
        exit.last = null;
        platform.exitGame(activity, exit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("确定要退出游戏吗"));
        // Pressing the positive button of the confirmation dialog ends in the failure answer
        // asserted below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> exit.last != null);
        assertEquals("fail 1 user cancel.", exit.last);
    }

    @Test
    public void lifecycleGoesThroughToTheSdk() {
        platform.onStart(activity);
        platform.onRestart(activity);
        platform.onResume(activity);
        platform.onPause(activity);
        platform.onStop(activity);
        platform.onDestroy(activity);
        // RESULT_OK is -1, so the call is logged as "onActivityResult 7 -1".
        platform.onActivityResult(7, Activity.RESULT_OK, new Intent());
        for (String call : new String[]{"onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy", "onActivityResult 7 -1"}) {
            assertTrue(call, logged("UnionSdkInner", call));
        }
        platform.onNewIntent(new Intent("game.NEW"));
        // onNewIntent is logged under XY_SDK rather than being passed on to UnionSdkInner.
        assertTrue(logged("XY_SDK", "onNewIntent"));
    }
}
