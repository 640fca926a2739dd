/*
 * Reports activation, registration and purchase events to the GDT action SDK, steered by two
 * boolean meta-data switches read in init. init must run first because it stores the context used
 * by the preference helpers and sets both switches. When the special switch is on, register saves
 * each registered account under a preference together with the current day. payComplete then logs
 * ADD_TO_CART once for a paying account found in that day's set and removes it. A stored set from
 * an earlier day is discarded the next time it is read.
 */
package com.xy.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.qq.gdt.action.GDTAction;
import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.PreferenceUtil;
import com.xy.plugin_core.utils.XmlUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 广点通
 */
public class GdtHostPartners implements IHostAnalysisPartners {

    private static final String PAY_REPORT_FLAG = "pay_report_flag"; // 支付上报 存储标记
    private static final String USER_ACTION_SET_ID = "USER_ACTION_SET_ID";
    private static final String APP_SECRET_KEY = "APP_SECRET_KEY";
    private static final String GDT_SWITCH = "GDT_SWITCH"; // GDT分析开关
    private static final String GDT_SPECIAL_SWITCH = "GDT_SPECIAL_SWITCH"; // GDT归因开关
    /**
     * Preference key holding the saved accounts, stored as account=account=...=day, where the last
     * segment is the day from nowDay.
     */
    private static final String REGISTER_DATE = "RIGISTER_DATE";
    private static final String TAG = GdtHostPartners.class.getName();

    /**
     * Set by init and used for every preference read and write in this class.
     */
    private Context mContext;
    private boolean gdtSwitch = false;
    private boolean gdtSpecialSwitch = false;

    @Override
    public void init(Context context) {
        mContext = context;
        String appSecretKey = XmlUtils.getXmlTagWithKey(context, APP_SECRET_KEY);
        String appUserActionId = XmlUtils.getXmlTagWithKey(context, USER_ACTION_SET_ID);
        gdtSwitch = XmlUtils.getBooleanMetaData(context, GDT_SWITCH);
        gdtSpecialSwitch = XmlUtils.getBooleanMetaData(context, GDT_SPECIAL_SWITCH);
        GDTAction.init(context, appUserActionId, appSecretKey);
        LogUtil.d(TAG + " gdt init ," + "gdtSwitch = " + gdtSwitch + " special = " + gdtSpecialSwitch);
        LogUtil.d(TAG + " gdt Proxy init");
    }

    @Override
    public void active(Context context, boolean... args) {
        // Logs START_APP only when args[0] matches gdtSwitch: true with the switch on, or false
        // with the switch off. args must hold at least one value, otherwise indexing throws.
        if (args[0] && gdtSwitch || !args[0] && !gdtSwitch) {
            try {
                JSONObject actionParam = new JSONObject();
                actionParam.put("length_of_stay", 1);
                GDTAction.logAction("START_APP", actionParam);
                LogUtil.d(TAG + " gdt Proxy active 次留");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void register(String... args) {
        LogUtil.d(TAG + " gdt Proxy register");
        GDTAction.logAction("REGISTER");
        // With the special switch on, args[0] is the registered account, saved for today's
        // ADD_TO_CART.
        if (gdtSpecialSwitch && args.length > 0) {
            Set<String> registerSet = getLastRegisterAccounts(mContext);
            registerSet.add(args[0]);
            saveRegisterAccount(mContext, registerSet);
        }
    }

    @Override
    public void login(String... args) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo unionUserInfo) {
        if (payInfo != null) {
            try {
                // action_param 为 JSONObject对象
                JSONObject actionParam = new JSONObject();
                actionParam.put("value", payInfo.getTotal_charge());
                actionParam.put("name", payInfo.getProduct_name());
                // outer_action_id is added only with the special switch off and a known user; with
                // the switch on no such id is sent.
                if (unionUserInfo != null && !gdtSpecialSwitch) {
                    actionParam.put("outer_action_id", unionUserInfo.getUnion_user_id());
                    LogUtil.d("gdt pay 去重");
                }
                GDTAction.logAction("PURCHASE", actionParam);
                LogUtil.d("gdt proxy payComplete");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after PURCHASE is logged and outside the try, so an exception thrown here goes
            // to the caller.
            if (gdtSpecialSwitch) {
                addToCart(unionUserInfo);
            }
        }
    }

    @Override
    public void createRole() {

    }

    @Override
    public void upgrade(int level) {

    }

    /**
     * An empty set only logs the count. An account absent from a non-empty set also sends nothing,
     * so ADD_TO_CART goes out at most once per saved account.
     */
    private void addToCart(UnionUserInfo unionUserInfo) {
        Set<String> registerSet = getLastRegisterAccounts(mContext);
        if (registerSet.size() == 0) {
            LogUtil.d("gdt上报购物数量 = " + registerSet.size());
        } else {
            String union_user_account = unionUserInfo.getUnion_user_account(); // 获取游戏账号
            if (registerSet.contains(union_user_account)) {
                GDTAction.logAction("ADD_TO_CART"); // 上报添加购物车
                LogUtil.d("gdt上报购物车");
                registerSet.remove(union_user_account); // 成功上报之后去除
                saveRegisterAccount(mContext, registerSet); // 重新保存上一次注册账号
            }
        }
    }

    private void saveRegisterAccount(Context context, Set<String> accounts) { // 存储本次注册账号
        if (context != null) {
            // An empty set clears the key rather than saving just the day.
            if (accounts.size() == 0) {
                PreferenceUtil.putString(context, REGISTER_DATE, "");
            } else {
                // For accounts a and b this builds a=b= followed by today's day, e.g.
                // a=b=YYYY-MM-DD; the set's iteration order decides the account order.
                StringBuilder currentLoginSb = new StringBuilder();
                for (String account : accounts) {
                    currentLoginSb.append(account + "=");
                }
                currentLoginSb.append(nowDay());

                LogUtil.d("gdt上报购物车本次保存 = " + currentLoginSb.toString());

                PreferenceUtil.putString(context, REGISTER_DATE, currentLoginSb.toString());
            }
        }
    }

    private Set<String> getLastRegisterAccounts(Context context) {
        String oldRegisterStr = PreferenceUtil.getString(context, REGISTER_DATE);
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(oldRegisterStr)) {

            String lastTimeStr = "";
            if (!TextUtils.isEmpty(oldRegisterStr)) {
                lastTimeStr = oldRegisterStr.substring(oldRegisterStr.lastIndexOf("=") + 1);
            }
            LogUtil.d("gdt注册旧串 = " + oldRegisterStr + "上次保存的时间 = " + lastTimeStr);

            // A day that differs from today clears the key and returns an empty set, so saved
            // accounts expire at the day change in the Asia/Shanghai zone.
            if (TextUtils.isEmpty(oldRegisterStr) || !nowDay().equals(lastTimeStr)) {
                PreferenceUtil.putString(context, REGISTER_DATE, "");
            } else {
                // Every segment except the last, which is the day, is an account; an account that
                // itself contains = is split into several entries.
                String[] split = oldRegisterStr.split("=");
                for (int i = 0; i < split.length - 1; i++) {
                    set.add(split[i]);
                }
            }
        }
        return set;
    }

    private String nowDay() {
        // "GMT+8" is no zone id to Time, which then falls back to GMT; Asia/Shanghai is GMT+8.
        Time localTime = new Time("Asia/Shanghai");
        localTime.setToNow();
        // The pattern gives a zero-padded year-month-day string, compared as plain text with the
        // stored day.
        return localTime.format("%Y-%m-%d");
    }

}
