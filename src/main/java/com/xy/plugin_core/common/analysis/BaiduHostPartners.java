/*
 * Forwards analytics events to the Baidu action SDK: init configures it from two XML tags,
 * register and payComplete log REGISTER and PURCHASE, and each onResume goes through
 * reportAppStart to report START_APP. On Android 6.0 and later, START_APP is logged only when
 * READ_PHONE_STATE is already granted. Otherwise that resume requests the permission instead, so
 * the event is first sent on a later resume. The remaining callbacks are empty.
 */
package com.xy.plugin_core.common.analysis;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 百度
 */
public class BaiduHostPartners implements IHostAnalysisPartners {

    /**
     * Keys of the XML tags read by init; the values are looked up through XmlUtils, not stored
     * here.
     */
    private final String BAIDU_USER_ACTION_SET_ID = "baidu_user_action_set_id";
    private final String BAIDU_APP_SECRET_KEY = "baidu_app_secret_key";

    @Override
    public void init(Context context) {
        String user_action_set_idStr = XmlUtils.getXmlTagWithKey(context, BAIDU_USER_ACTION_SET_ID);
        // An empty or missing tag leaves the id at 0; a non-numeric value makes Long.parseLong
        // throw NumberFormatException out of init.
        long user_action_set_id = 0;
        if(!TextUtils.isEmpty(user_action_set_idStr)) {
            user_action_set_id = Long.parseLong(user_action_set_idStr);
        }
        String app_secret_key = XmlUtils.getXmlTagWithKey(context, BAIDU_APP_SECRET_KEY);
        BaiduAction.init(context, user_action_set_id, app_secret_key);
        LogUtil.d("百度 Proxy 初始化init");
    }

    @Override
    public void active(Context context, boolean... args) {

    }

    @Override
    public void register(String... args) {
        LogUtil.d("百度 Proxy register");
        BaiduAction.logAction("REGISTER");
    }

    @Override
    public void login(String... args) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("百度 Proxy onResume");
        reportAppStart(activity);
    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo unionUserInfo) {
        // payInfo must be non-null here; a JSONException from put is printed and the PURCHASE
        // event is then not logged.
        JSONObject payJsonObject = new JSONObject();
        try {
            payJsonObject.put("out_trade_no", payInfo.getOut_trade_no());
            payJsonObject.put("total_charge", payInfo.getTotal_charge());
            payJsonObject.put("product_id", payInfo.getProduct_id());
            payJsonObject.put("product_name", payInfo.getProduct_name());
            payJsonObject.put("role_id", payInfo.getRole_id());
            payJsonObject.put("role_name", payInfo.getRole_name());
            BaiduAction.logAction("PURCHASE",payJsonObject);
            LogUtil.d("百度 Proxy payComplete");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void createRole() {

    }

    @Override
    public void upgrade(int level) {

    }
    /**
     * Called on every onResume, so START_APP can be logged once per resume rather than once per
     * launch.
     */
    private void reportAppStart(Activity activity) {
        // API 23 is the first level with runtime permissions, which is why checkSelfPermission is
        // only reached there.
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermission(activity);
        } else {
            BaiduAction.logAction("START_APP");
            LogUtil.d("百度 Proxy START_APP norequestpermission");
        }
    }

    @TargetApi(23)
    private void checkAndRequestPermission(Activity activity) {
        List<String> lackedPermission = new ArrayList<String>();
        if (! (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (lackedPermission.size() == 0) {
            BaiduAction.logAction("START_APP");
            LogUtil.d("百度 Proxy START_APP");
        } else {
            // The permission is requested with request code 0x400 and START_APP is skipped in this
            // call; the request result is not handled in this class.
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            activity.requestPermissions(requestPermissions, 0x400);
        }
    }

}
