/*
 * Drives the SDK end to end under Robolectric. It starts a local token-verify server and builds a
 * bare Activity, then calls init, login, reportData, pay, changeAccount, logout and exitGame on
 * the Platform in that order; the finally block stops the server even when a step throws. Each
 * call that answers through a YXMResultListener is followed by awaitAnswer, which pumps the main
 * looper until a listener has written the shared answer field and then clears it. So the calls
 * must stay sequential, and each must produce its answer before the next begins. Results are only
 * printed, never asserted.
 */
package com.xy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.pelmevan.msdk.HTGame;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.YXAppConfig;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.api.sdk.Platform;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import tokenverify.TokenVerifyServer;

/**
 * The start: Robolectric boots the app from the manifest (HTApplication loads the plugin), then the
 * game is played as the msdk host plays it, through DL_SDK.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the token-verify stand-in's TLS runs on the JDK's provider
public class GameExample {
    /**
     * Upper bound in milliseconds for one awaitAnswer; with a 50 ms sleep per pump, that allows at
     * most about 200 looper idles.
     */
    private static final long WAIT_MILLIS = 10000;

    /**
     * Last callback result, written by the listeners and read and reset to null by awaitAnswer.
     */
    private String answer;

    @Test
    public void play() throws Exception {
        TokenVerifyServer tokenServer = new TokenVerifyServer();
        // start() returns the port printed here; the finally block must stop the server so its
        // socket does not outlive the run.
        System.out.println("token-verify stand-in on 127.0.0.1:" + tokenServer.start());
        try {
            // setup() takes the Activity through create, start and resume, so it is usable as a
            // host for the SDK calls.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            Platform platform = HTGame.getInstance().init(activity, new InitBean(new YXAppConfig("1001", "2001")), listener("init"));
            awaitAnswer("init");
            // logout(activity) below takes no listener, so its answer is expected from this
            // listener, registered up front.
            platform.setLogoutListener(listener("logout listener"));

            platform.login(activity, listener("login"));
            awaitAnswer("login");

            HashMap<String, String> role = new HashMap<>();
            role.put("serverId", "s1");
            role.put("serverName", "Server 1");
            role.put("roleId", "r1");
            role.put("roleName", "Hero");
            role.put("roleLevel", "10");
            role.put("vipLevel", "1");
            role.put("roleCTime", "1700000000");
            role.put("roleLevelMTime", "1700000100");
            // reportData gets no listener and is not awaited; the step line only records that it
            // was called.
            platform.reportData(11, role);
            step("reportData", "handed to the SDK's uploadUserData");

            DSOrderBean order = new DSOrderBean("order-1", 6.0,
                    new DSOrderBean.RoleInfo("r1", "Hero", "s1", "Server 1"));
            String penyInfo = "{\"productname\":\"60 gems\",\"productdescription\":\"a bag of gems\","
                    + "\"notifyurl\":\"https://game.example/notify\"}";
            // The third argument is null; penyInfo carries the product name, description and
            // notify URL as JSON text.
            platform.pay(activity, order, null, penyInfo, listener("pay"));
            awaitAnswer("pay");

            platform.changeAccount(activity, listener("changeAccount"));
            awaitAnswer("changeAccount");

            platform.logout(activity);
            awaitAnswer("logout");

            platform.exitGame(activity, listener("exitGame"));
            // exitGame shows a dialog rather than answering at once, so the latest dialog is read
            // and its positive button pressed before waiting for the exit listener.
            AlertDialog exitDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            step("exitGame", "DL_SDK's own exit dialog shows: " + shadowOf(exitDialog).getMessage());
            exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitAnswer("exitGame");
        } finally {
            tokenServer.stop();
        }
    }

    /**
     * Builds a listener that stores either outcome in answer, prefixed by the callback kind, and
     * prints it under the given step name.
     */
    private YXMResultListener listener(final String name) {
        return new YXMResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                answer = "onSuccess " + bundle;
                step(name, answer);
            }

            @Override
            public void onFailture(int code, String msg) {
                answer = "onFailture " + code + " " + msg;
                step(name, answer);
            }
        };
    }

    /**
     * Polls until a listener has answered or WAIT_MILLIS have passed. A missing answer is printed,
     * not thrown, and answer is reset either way so the next step starts from null.
     */
    private void awaitAnswer(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (answer == null && System.currentTimeMillis() < end) {
            waitForMainLooper(50);
        }
        if (answer == null) {
            step(name, "no answer");
        }
        answer = null;
    }

    /**
     * Sleeps to let background work progress, then runs every task queued on Robolectric's main
     * looper, so callbacks posted to the main thread get delivered.
     */
    private static void waitForMainLooper(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step(String name, String result) {
        System.out.println("==> " + name + ": " + result);
    }
}
