/*
 * Exposes methods to JavaScript running in a web view; only methods marked @JavascriptInterface
 * can be called from the page. setWebView has to be called before any bridge method, since each
 * one reads its context or user info from that web view. User data comes from the runtime-loaded
 * callback and is either parsed with org.json or serialized with Gson. Bridge calls arrive on a
 * background thread, so UI work such as the logout dialog is posted to the activity's UI thread.
 */
package com.xy.plugin_core.user_center;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_core.common.analysis.PgyFeebackManager;
import com.xy.plugin_core.common.analysis.UmengProxyImpl;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterJsInterface {
    public static final String INTERFACE_NAME = "UnionSDK";
    private BaseWebView mWebView;
    private IRealNameCallback realNameCallback;
    public interface IRealNameCallback{
        void callback(int state);
    }

    void setWebView(BaseWebView userCenterWebView){
        mWebView = userCenterWebView;
    }

    void setRealNameCallback(IRealNameCallback iRealNameCallback){
        this.realNameCallback = iRealNameCallback;
    }

    /*返回用户信息（部分）*/
    @JavascriptInterface
    public String getUserInfo(){
        LogUtil.i("UserCenterJsInterface JS 调起 getUserInfo");
        // Gson serializes whatever user info the web view holds, and the page receives it as a
        // JSON string.
        UnionUserInfo userInfo = mWebView.getUserInfo();
        //Json的解析类对象
        Gson gson = new Gson();
        String json = gson.toJson(userInfo);
        LogUtil.i("getUserInfo =  "+json);
        return json;

    }

    @JavascriptInterface
    public void uploadData(String info){
    }

    /*注销，弹出注销窗*/
    @JavascriptInterface
    public void logout(String info){
        LogUtil.i("UserCenterJsInterface JS 调起  logout");
        // The cast requires the web view to have been created with an Activity context.
        final Activity activity = (Activity) mWebView.getContext();
        // Bridge calls run off the main thread, so the dialog is built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogoutDialog logoutDialog = new LogoutDialog(activity);
                logoutDialog.show();
            }
        });
    }

    /*复制*/
    @JavascriptInterface
    public void copyText(String text){
        LogUtil.i("UserCenterJsInterface JS 调起 copyText");
        ClipboardManager cm = (ClipboardManager)mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(clipData);
    }

    @JavascriptInterface
    public void jumpToBrowser(String title){
        LogUtil.i("UserCenterJsInterface JS 调起 jumpToBrowser");
    }

    @JavascriptInterface
    public void realNameCallback(int state) {
        // The runtime-loaded callback is notified first, then the optional local listener receives
        // the same state.
        UserCenterCallback.realNameCallback(mWebView.getContext(), state);
        if (realNameCallback != null) {
            realNameCallback.callback(state);
        }
    }

    @JavascriptInterface
    public String getAddicaionInfo() {
        UserCenterCallback.getUnionUserInfo();
        return null;
    }


    @JavascriptInterface
    public String getUnion_app_id(){
        LogUtil.i("UserCenterJsInterface JS 调起 getUnion_app_id");
        String unionUserInfoJson = UserCenterCallback.getUnionUserInfo();
        String result = "";
        try {
            // Same pattern as getAccess_token: fresh JSON on every call, an empty string if
            // parsing fails, and an empty string for a missing key.
            result = new JSONObject(unionUserInfoJson).optString("appId");
            LogUtil.i("getUnion_app_id =  "+result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @JavascriptInterface
    public String getAccess_token(){
        LogUtil.i("UserCenterJsInterface JS 调起 getAccess_token");
        String unionUserInfoJson = UserCenterCallback.getUnionUserInfo();
        String result = "";
        try {
            result = new JSONObject(unionUserInfoJson).optString("accessToken");
            LogUtil.i("getAccess_token done");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @JavascriptInterface
    public String getDebugInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getDebugInfo");
        String debugJson = UserCenterCallback.getDebugInfo();
        LogUtil.i("UserCenterJsInterface JS 调起 debugJson = "+debugJson);
        return debugJson;
    }

    /*统计*/
    @JavascriptInterface
    public void onEvent(String eventId){
        LogUtil.i("UserCenterJsInterface JS 调起 onEvent");
        // The event id comes straight from the page, with no extra parameters.
        UmengProxyImpl.newInstance().onEvent(mWebView.getContext(),eventId,null);
    }

    @JavascriptInterface
    public void shakeSwitch(boolean isOpen){
        LogUtil.i("UserCenterJsInterface JS 调起 shakeSwitch");
        // The request_shake_switch preference defaults to true, so the feedback switch is applied
        // unless that flag was stored as false.
        boolean request_shake_switch = PreferenceUtil.getBoolean(mWebView.getContext(),
                "request_shake_switch",true);
        if (request_shake_switch){
            PgyFeebackManager.getInstance().feebackSwitch(isOpen);
        }
    }

    @JavascriptInterface
    public boolean getShakeState(){
        LogUtil.i("UserCenterJsInterface JS 调起 getShakeState");
        // Reads the stored shake state from preferences, defaulting to true when nothing is
        // stored.
        return PreferenceUtil.getBoolean(mWebView.getContext(),
                PgyFeebackManager.SHAKE_SWITCH_KEY,true);
    }
}
