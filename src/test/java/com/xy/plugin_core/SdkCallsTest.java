/*
 * Robolectric tests of XySdkApi's static entry points and of the ISdkProtocol proxy that initSdk
 * registers. They check two things: that calls reach the plugin side, shown by messages logged
 * under tags such as UnionSdkInner, and that callbacks hear the right answers. Callbacks made by
 * recorder append to the shared answers list in arrival order, and tests compare the whole list.
 * resetStubs restores the static PayTask result, IpaynowPlugin response, exit choice, logout
 * callback and user-center dialog after each test. Two tests read or clear the static
 * mDexClassLoader by reflection to model calls made before the plugin is loaded.
 */
package com.xy.plugin_core;

import static com.xy.plugin_core.TestSupport.await;
import static com.xy.plugin_core.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.xy.core.UnionSdkInner;
import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.core.interfaces.ExitCallBack;
import com.xy.core.interfaces.UnionCallBack;
import com.xy.plugin_common_classes.protocol.ISdkProtocol;
import com.xy.plugin_core.user_center.UserCenterChromeClient;
import com.xy.plugin_core.user_center.UserCenterDialogManger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    /**
     * Request code used for the file chooser result. 0x301 appears in the log in decimal, as 769.
     */
    private static final int FILE_CHOOSER = 0x301;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by every recorder in a test, so the order of its entries is the order in which the
     * answers arrived.
     */
    private final List<Object> answers = new ArrayList<>();

    @After
    public void resetStubs() {
        PayTask.setResult(PayTask.UNPAID);
        IpaynowPlugin.setResponse("02", "");
        UnionSdkInner.setExitChoice(null);
        UnionSdkInner.setLogoutCallBack(null);
        UserCenterDialogManger.setDialog(null);
    }

    /** A callback that records "ok:" + result or "fail:" + message in answers. */
    private UnionCallBack<Object> recorder() {
        return new UnionCallBack<Object>() {
            // A UnionUserInfo is stored as is so the login test can get the user object back. Any
            // other result becomes "ok:" followed by its string form, which is "ok:null" for a
            // null result.
            @Override public void onSuccess(Object t) { answers.add(t instanceof UnionUserInfo ? t : "ok:" + t); }
            @Override public void onFailure(String msg) { answers.add("fail:" + msg); }
        };
    }

    /**
     * XySdkApi keeps its plugin class loader in this private static field; a null value makes
     * XySdkApi act as if the plugin were not loaded.
     */
    private static Field loaderField() throws Exception {
        Field f = XySdkApi.class.getDeclaredField("mDexClassLoader");
        f.setAccessible(true);
        return f;
    }

    @Test
    public void initSdkRegistersProxyBeforePluginInitAndPassesChannel() {
        XySdkApi.initSdk(app, recorder());
        List<String> log = TestSupport.logs("UnionSdkInner");
        // indexOf returns -1 when a message is missing. Checking reg >= 0 and that the init
        // message comes later proves both that the proxy was registered and that this happened
        // before plugin init.
        int reg = log.indexOf("registerSdkProtocol com.xy.plugin_core.proxy.ProxyImpl");
        assertTrue(reg >= 0 && log.indexOf("init channel=xy_official protocol=ProxyImpl") > reg);
        assertEquals(Arrays.asList("ok:init success"), answers);
    }

    @Test
    public void accountCallsReachPluginAndCallbacksHearAnswers() throws Exception {
        XySdkApi.setLogoutCallBack(recorder());
        XySdkApi.login(activity, recorder());
        // login answers before returning, so the first entry is already the user.
        UnionUserInfo user = (UnionUserInfo) answers.get(0);
        assertNotNull(user.getUnion_user_id());

        XySdkApi.onLoginRsp(activity, user);
        assertSame(user, UnionSdkInner.getLoginUser());
        // onLoginRsp also passes the user's uid to the feedback manager, which logs it.
        assertTrue(logged("PgyerFeedbackManager", "用户uid=" + user.getUnion_user_id()));

        XySdkApi.uploadUserData(activity, new JSONObject().put("roleId", "r1"));
        assertTrue(logged("UnionSdkInner", "uploadUserData {\"roleId\":\"r1\"}"));
        XySdkApi.setPackageName("com.game.demo");
        assertTrue(logged("UnionSdkInner", "setPackageName com.game.demo"));

        // logout answers its own callback and the one set with setLogoutCallBack
        XySdkApi.logout(activity, recorder());
        // Three answers in order: the login user, logout's own callback, then the callback given
        // to setLogoutCallBack.
        assertEquals(Arrays.asList(user, "ok:logout success", "ok:logout success"), answers);
    }

    @Test
    public void lifecycleAndResultsReachPluginAndChromeClient() throws Exception {
        XySdkApi.onCreate(activity, null);
        // onCreate stores the activity in the static mContext field.
        Field context = XySdkApi.class.getDeclaredField("mContext");
        context.setAccessible(true);
        assertSame(activity, context.get(null));
        XySdkApi.onStart(activity);
        XySdkApi.onResume(activity);
        XySdkApi.onPause(activity);
        XySdkApi.onStop(activity);
        XySdkApi.onRestart(activity);
        XySdkApi.onDestroy(activity);
        XySdkApi.onRequestPermissionsResult(activity, 7, new String[]{"p"}, new int[]{0});
        for (String call : new String[]{"onCreate Activity", "onStart", "onResume", "onPause", "onStop",
                "onRestart", "onDestroy", "onRequestPermissionsResult 7 [p] [0]"}) {
            assertTrue(call, logged("UnionSdkInner", call));
        }

        // no dialog open: the file chooser's answer comes through UserCenterChromeClient
        UserCenterDialogManger.setDialog(null);
        // One-element holder so the chooser's lambda can hand back the picked Uri array.
        Uri[][] picked = new Uri[1][];
        openFileChooser(new WebView(activity), picked);
        Uri file = Uri.parse("content://pick/1");
        // With no user-center dialog open, XySdkApi routes this result to UserCenterChromeClient's
        // pending chooser and also passes it on to the plugin.
        XySdkApi.onActivityResult(FILE_CHOOSER, Activity.RESULT_OK, new Intent().setData(file));
        assertTrue(logged("UnionSdkInner", "onActivityResult " + FILE_CHOOSER + " -1"));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void callBeforeInitIsDroppedButOpenDialogStillGetsResult() throws Exception {
        XySdkApi.initSdk(app, recorder());
        // Opens the user-center dialog so that the chooser belongs to the dialog's own WebView
        // rather than to the shared chrome client.
        UnionSdkInner.getSdkProtocol().showUsercenter(activity, new UnionUserInfo(), "", "");
        WebView dialogWeb = UserCenterDialogManger.getDialog().findViewById(
                app.getResources().getIdentifier("uc_webview", "id", app.getPackageName()));
        Uri[][] picked = new Uri[1][];
        openFileChooser(dialogWeb, picked);
        // The loader is saved and then set to null to model a call made before the plugin loads.
        // The finally block restores it so that later tests still see a loaded plugin.
        Object loader = loaderField().get(null);
        loaderField().set(null, null);
        try {
            XySdkApi.onResume(activity);
            Uri file = Uri.parse("content://pick/2");
            XySdkApi.onActivityResult(FILE_CHOOSER, Activity.RESULT_OK, new Intent().setData(file));
            // With no loader, lifecycle and result calls are not passed to the plugin, yet the
            // open dialog still receives the picked file.
            assertFalse(logged("UnionSdkInner", "onResume"));
            assertFalse(logged("UnionSdkInner", "onActivityResult"));
            assertEquals(file, picked[0][0]);
        } finally {
            loaderField().set(null, loader);
        }
    }

    /** Has the page in web open a file chooser, whose answer is stored in picked[0]. */
    private void openFileChooser(WebView web, Uri[][] picked) {
        // The params ask for one file of any type; the callback stores the chosen Uris in
        // picked[0].
        UserCenterChromeClient.getInstance(activity).onShowFileChooser(web, value -> picked[0] = value,
                new WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                });
    }

    @Test
    public void alipayThroughPluginAnswersUnpaidAsFailure() throws Exception {
        XySdkApi.initSdk(app, recorder());
        answers.clear();
        PayInfo order = new PayInfo();
        order.setOut_trade_no("T1");
        // A total_charge of 600 goes into the Alipay order string unchanged as total_fee=600.
        order.setTotal_charge(600);
        XySdkApi.pay(activity, order, recorder());
        await(() -> !answers.isEmpty());
        assertTrue(logged("PayTask", "pay out_trade_no=T1&total_fee=600"));
        // The default UNPAID result is answered as a failure with a null message.
        assertEquals(Arrays.asList("fail:null"), answers);
    }

    @Test
    public void alipayResultBranches() throws Exception {
        XySdkApi.initSdk(app, recorder());
        ISdkProtocol proxy = UnionSdkInner.getSdkProtocol();
        // Each case is {resultStatus, expected answer, expected XY_SDK log}. Only 9000 succeeds;
        // 8000, 6001 and 4000 all fail, each with its own log message.
        String[][] cases = {{"9000", "ok:null", "alipay success"}, {"8000", "fail:null", "alipay in process"},
                {"6001", "fail:null", "cancel"}, {"4000", "fail:null", "alipay fail"}};
        for (String[] c : cases) {
            // result={6001} everywhere: only resultStatus may pick the branch
            answers.clear();
            ShadowLog.clear();
            PayTask.setResult("resultStatus={" + c[0] + "};result={6001};memo={}");
            proxy.startAlipay(activity, "order", recorder());
            await(() -> !answers.isEmpty());
            // The status code is used as the assertion message so a failure names its case.
            assertEquals(c[0], Arrays.asList(c[1]), answers);
            assertTrue(c[0], TestSupport.logs("XY_SDK").contains(c[2]));
        }
    }

    @Test
    public void miniProgramAnswersTheCallbackAndAsksForWeChat() {
        XySdkApi.initSdk(app, recorder());
        answers.clear();
        // Response "01" with error code PE007 makes the proxy fail the callback and show a toast
        // asking the player to install WeChat.
        IpaynowPlugin.setResponse("01", "PE007");
        UnionSdkInner.getSdkProtocol().startMiniProgram(activity, "mini=1", recorder());
        assertTrue(logged("IpaynowPlugin", "pay mini=1"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // After answering, the proxy tells the plugin that the activity is being destroyed.
        assertTrue(logged("IpaynowPlugin", "onActivityDestroy"));
        // Response "00" is answered as success.
        IpaynowPlugin.setResponse("00", "");
        UnionSdkInner.getSdkProtocol().startMiniProgram(activity, "mini=1", recorder());
        assertEquals(Arrays.asList("fail:null", "ok:null"), answers);
    }

    @Test
    public void miniProgramEmptyOrderAndStartFailure() {
        XySdkApi.initSdk(app, recorder());
        answers.clear();
        ISdkProtocol proxy = UnionSdkInner.getSdkProtocol();
        // An empty order fails at once with a "payment failed" toast and never calls the plugin's
        // pay.
        proxy.startMiniProgram(activity, "", recorder());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("IpaynowPlugin", "pay"));

        // a throw inside the plugin's pay is shown as the same toast
        IpaynowPlugin.setResponse(null, "");
        proxy.startMiniProgram(activity, "mini=2", recorder());
        assertTrue(logged("IpaynowPlugin", "pay mini=2"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Both failures reach the callback with a null message.
        assertEquals(Arrays.asList("fail:null", "fail:null"), answers);
    }

    @Test
    public void exitReachesPluginAndCallbackHearsAnswer() {
        List<String> heard = new ArrayList<>();
        ExitCallBack callBack = new ExitCallBack() {
            @Override public void onExit() { heard.add("exit"); }
            @Override public void onContinue() { heard.add("continue"); }
            @Override public void onNoExitUi() { heard.add("no exit ui"); }
        };
        // With no exit choice preset, the plugin has no exit UI. Once the choice is true, the same
        // call reports onExit.
        XySdkApi.exit(activity, callBack);
        UnionSdkInner.setExitChoice(true);
        XySdkApi.exit(activity, callBack);
        assertEquals(Arrays.asList("no exit ui", "exit"), heard);
    }
}
