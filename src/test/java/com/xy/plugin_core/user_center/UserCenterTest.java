/*
 * Opens the user-center dialog through the SDK protocol and checks its web view, JavaScript
 * bridge, logout dialog, link handling and callbacks, using Robolectric shadows and tagged log
 * lines. setUp runs XySdkApi.initSdk first so that UnionSdkInner.getSdkProtocol has something
 * behind showUsercenter; open then returns the dialog that UserCenterDialogManger holds as the
 * current one. Views are found by resource name through find, because their ids come from the
 * plugin's resources. tearDown turns activity checking off again, clears the logout callback and
 * dismisses any dialog still held, so one test does not see another's state.
 */
package com.xy.plugin_core.user_center;

import static com.xy.plugin_core.TestSupport.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.core.UnionSdkInner;
import com.xy.plugin_core.TestSupport;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.core.interfaces.UnionCallBack;
import com.xy.plugin_core.XySdkApi;
import com.xy.plugin_core.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private Activity activity;
    private UnionUserInfo user;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game's init registers the ProxyImpl the plugin reaches the host through.
        XySdkApi.initSdk(activity, new UnionCallBack<Object>() {
            public void onSuccess(Object o) {
            }

            public void onFailure(String msg) {
            }
        });
        // The id, account and token set here come back in the bridge's getUserInfo JSON and
        // getAccess_token answers.
        user = new UnionUserInfo();
        user.setUnion_user_id("42");
        user.setUnion_user_account("p42");
        user.setAccess_token("tok");
    }

    @After
    public void tearDown() {
        // Undoes checkActivities(true) from the link test, under which starting an intent that no
        // activity resolves throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        XySdkApi.setLogoutCallBack(null);
        // The manager's dialog is reached through a static getter and outlives a single test, so
        // it is dismissed here.
        if (UserCenterDialogManger.getDialog() != null) {
            UserCenterDialogManger.getDialog().dismiss();
        }
    }

    private UserCenterDialog open() {
        // Goes through the protocol as the game would; the manager's getter then yields the dialog
        // this call showed.
        UnionSdkInner.getSdkProtocol().showUsercenter(activity, user, "", "");
        return UserCenterDialogManger.getDialog();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Dialog dialog, String name) {
        // Ids are looked up by name at run time, so a wrong name gives id 0 and no match, rather
        // than a compile error.
        return (T) dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void showUsercenterShowsPageWithLoadingTitleBackAndClose() throws Exception {
        // Opening twice checks that a second open dismisses the first dialog, and that the menu
        // view event is logged.
        UserCenterDialog first = open();
        UserCenterDialog dialog = open();
        assertFalse("an earlier dialog is dismissed", first.isShowing());
        assertTrue(dialog.isShowing());
        assertTrue(logged("MobclickAgent", "onEvent view_sdk_menu"));
        UserCenterWebView web = find(dialog, "uc_webview");
        assertEquals("https://m.usercenter.example/sdk/ucenter", shadowOf(web).getLastLoadedUrl());
        assertSame(user, web.getUserInfo());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        TextView loading = find(dialog, "tv_loading");
        View bar = find(dialog, "wb_progressbar");
        // At 50 the loading text still shows; by 90 both it and the progress bar are hidden, so
        // the cut-off lies between those two values.
        chrome.onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, loading.getVisibility());
        chrome.onProgressChanged(web, 90);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        ImageView back = find(dialog, "iv_back");
        TextView title = find(dialog, "tv_title_tv");
        ImageView titleImage = find(dialog, "tv_title_iv");
        // With history available, a new title shows the back icon and the text title and hides the
        // title image.
        shadowOf(web).setCanGoBack(true);
        chrome.onReceivedTitle(web, "Page");
        assertEquals("Page", title.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, titleImage.getVisibility());
        // While the keyboard is up the back icon is hidden, and keyBoardHide with the same height
        // brings it back.
        dialog.keyBoardShow(600);
        assertEquals(View.GONE, back.getVisibility());
        dialog.keyBoardHide(600);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Both the back icon and the dialog's back key call goBack while history exists, giving 2
        // calls, and the dialog stays open.
        back.performClick();
        dialog.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());

        shadowOf(web).setCanGoBack(false);
        chrome.onReceivedTitle(web, "Home");
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, titleImage.getVisibility());
        // Without history the back key dismisses the dialog; usercenter_first_guidance is then
        // expected to turn false, and await polls because the write may come later.
        dialog.onBackPressed();
        assertFalse("back with no history dismisses", dialog.isShowing());
        BooleanSupplier guidanceOff = () -> !PreferenceUtil.getBoolean(activity, "usercenter_first_guidance", true);
        TestSupport.await(guidanceOff);

        // The flag is reset to show that closing with the native close button clears it as well.
        PreferenceUtil.putBoolean(activity, "usercenter_first_guidance", true);
        dialog = open();
        find(dialog, "xy_img_native_close").performClick();
        assertFalse(dialog.isShowing());
        TestSupport.await(guidanceOff);
    }

    @Test
    public void bridgeAnswersPageScripts() throws Exception {
        // Logging in and registering feedback first sets up the state the bridge answers from.
        XySdkApi.onLoginRsp(activity, user);
        UnionSdkInner.getSdkProtocol().pgyFeedbackReigster(activity);
        UserCenterWebView web = find(open(), "uc_webview");
        // UnionSDK is the name under which the page scripts reach this bridge.
        UserCenterJsInterface js = (UserCenterJsInterface) shadowOf(web).getJavascriptInterface("UnionSDK");

        // Holds only id, account and token, in that order, all taken from the user built in setUp.
        assertEquals("{\"union_user_id\":\"42\",\"union_user_account\":\"p42\",\"access_token\":\"tok\"}", js.getUserInfo());
        assertEquals("10086", js.getUnion_app_id());
        assertEquals("tok", js.getAccess_token());
        assertEquals("{\"plugin\":\"xy_sdk stand-in\"}", js.getDebugInfo());
        js.copyText("abc");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText().toString());
        js.realNameCallback(1);
        assertTrue(logged("UserCenterCallbackInner", "realNameCallback 1"));
        js.onEvent("ev_page");
        assertTrue(logged("MobclickAgent", "onEvent ev_page"));

        // Shake state starts true and shakeSwitch(false) turns it off; once request_shake_switch
        // is false, a later shakeSwitch(true) has no effect.
        assertTrue(js.getShakeState());
        js.shakeSwitch(false);
        assertFalse(js.getShakeState());
        PreferenceUtil.putBoolean(activity, "request_shake_switch", false);
        js.shakeSwitch(true);
        assertFalse("switch ignored while request_shake_switch is off", js.getShakeState());

        // Page scripts call in on the bridge thread.
        Thread bridge = new Thread(() -> js.logout(""));
        bridge.start();
        bridge.join();
        // await is needed because the LogoutDialog appears only after the bridge thread has
        // already returned.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutDialogConfirmLogsOutAndCancelReturns() {
        // Collects what the game's logout callback receives, so the cancel path can later be shown
        // to add nothing.
        List<Object> gameLogouts = new ArrayList<>();
        XySdkApi.setLogoutCallBack(new UnionCallBack<Object>() {
            public void onSuccess(Object o) {
                gameLogouts.add(o);
            }

            public void onFailure(String msg) {
            }
        });
        UserCenterDialog dialog = open();
        UserCenterWebView web = find(dialog, "uc_webview");
        UserCenterJsInterface js = (UserCenterJsInterface) shadowOf(web).getJavascriptInterface("UnionSDK");
        js.logout("");
        Dialog logout = ShadowDialog.getLatestDialog();
        // Confirm logs its event, reports the logout message to the plugin and the game, and
        // closes both the logout dialog and the user center.
        find(logout, "tv_comfir").performClick();
        assertTrue(logged("MobclickAgent", "onEvent click_logout_confirm"));
        assertTrue(logged("UserCenterCallbackInner", "logout 注销成功"));
        assertEquals("注销成功", gameLogouts.get(0));
        assertFalse(logout.isShowing());
        assertFalse(dialog.isShowing());

        dialog = open();
        js.logout("");
        logout = ShadowDialog.getLatestDialog();
        // The activity is hidden first, so the check below can show that cancel makes it visible
        // again.
        activity.setVisible(false);
        find(logout, "tv_cancel").performClick();
        assertTrue(logged("MobclickAgent", "onEvent click_logout_cancel"));
        assertFalse(logout.isShowing());
        assertTrue(dialog.isShowing());
        // Activity.setVisible(true) was called (the decor follows it only once the system shows it).
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mVisibleFromClient"));
        // Still one entry: the cancel path never reached the game's callback.
        assertEquals(1, gameLogouts.size());
    }

    @Test
    public void linksOpenOutsideOrInPlaceAndLoadErrorReloads() {
        UserCenterDialog dialog = open();
        UserCenterWebView web = find(dialog, "uc_webview");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each of these schemes, and the .apk link, is handed to an ACTION_VIEW intent carrying
        // the same URL and reported as handled.
        for (String url : new String[] {"tel:10086", "weixin://dl/business", "https://cdn.example/game.apk"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // A plain https page URL stays in the web view, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.usercenter.example/sdk/help"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // From here an intent that no activity resolves fails to start, so the weixin link falls
        // back to a toast and tel is still reported as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue("no dialer: handled, no crash", client.shouldOverrideUrlLoading(web, "tel:10086"));

        // A failing image on the page leaves the page shown.
        client.onReceivedError(web, request("https://cdn.example/a.png", false), HOST_NOT_FOUND);
        assertEquals(View.VISIBLE, web.getVisibility());
        TextView error = find(dialog, "tv_load_error");
        // The older four-argument error, for the page URL, hides the web view and shows the error
        // text.
        client.onReceivedError(web, -2, "net", "https://m.usercenter.example/a");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());

        // These views are attached after the first errors; a main-frame error now shows them, and
        // reload loads the failed URL again and restores the page.
        ImageView noNet = new ImageView(activity);
        Button reload = new Button(activity);
        web.setNoNetIv(noNet);
        web.setReloadBtn(reload);
        client.onReceivedError(web, request("https://m.usercenter.example/b", true), HOST_NOT_FOUND);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        assertEquals("https://m.usercenter.example/b", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        assertNotEquals(View.VISIBLE, noNet.getVisibility());
        assertNotEquals(View.VISIBLE, reload.getVisibility());
    }

    /**
     * Error with code ERROR_HOST_LOOKUP, used for both the sub-resource error and the main-frame
     * error.
     */
    private static final WebResourceError HOST_NOT_FOUND = new WebResourceError() {
        @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        @Override public CharSequence getDescription() { return "net"; }
    };

    /**
     * Minimal request in which only the URL and the main-frame flag vary; the flag decides whether
     * an error hides the page.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void leftBarRowKeepsTextAndBoxTogether() {
        // Building the row inflates its text and triangle box, which are then found by resource
        // name.
        CheckableRelativeLayout row = new CheckableRelativeLayout(activity);
        CheckedTextView text = row.findViewById(activity.getResources().getIdentifier("xy_uc_item_ctv", "id", activity.getPackageName()));
        CheckBox box = row.findViewById(activity.getResources().getIdentifier("xy_uc_item_cb_triangle", "id", activity.getPackageName()));
        row.setChecked(true);
        assertTrue(text.isChecked() && box.isChecked() && row.isChecked());
        row.toggle();
        assertFalse(text.isChecked() || box.isChecked() || row.isChecked());
        row.toggle();
        assertTrue(text.isChecked() && box.isChecked());
        text.setChecked(false);
        // The row's checked state follows the text view, so changing the text alone changes what
        // the row reports.
        assertFalse("the row reads the text", row.isChecked());
    }

    @Test
    public void userCenterCallbacksReachPlugin() {
        // Each static callback is expected to reach UserCenterCallbackInner and show up there as
        // one log line.
        UserCenterCallback.backToLogin(activity, "relogin");
        UserCenterCallback.resetLoop(30);
        UserCenterCallback.jumpToBrowser(activity, "https://m.usercenter.example/x");
        UserCenterCallback.invokeRealName(activity);
        assertTrue(logged("UserCenterCallbackInner", "backToLogin relogin"));
        assertTrue(logged("UserCenterCallbackInner", "resetLoop 30"));
        assertTrue(logged("UserCenterCallbackInner", "jumpToBrowser https://m.usercenter.example/x"));
        assertTrue(logged("UserCenterCallbackInner", "invokeRealName"));
    }
}
