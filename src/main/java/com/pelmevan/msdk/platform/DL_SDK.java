/*
 * Adapts the game's Platform contract to the channel's ChannelInterface, turning each request
 * (init, login, pay, logout, exit, role reporting) into a ChannelInterface call and translating
 * its callback codes into onSuccess or onFailture on the YXMResultListener stored for that
 * operation. initPlatform must run first: it sets mContext, which every later call casts to
 * Activity. Login finishes only after a second HTTP check of the channel session, whose tokens are
 * stored through MultiSDKUtils and Util before the listener hears of it. Activity lifecycle events
 * are passed to the parent first, then to ChannelInterface.
 */
package com.pelmevan.msdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmevan.afinal.FinalHttp;
import com.pelmevan.afinal.http.AjaxCallBack;
import com.pelmevan.afinal.http.AjaxParams;
import com.pelmevan.msdk.BaseYXMCore;
import com.pelmevan.msdk.HTGame;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MRequestManager;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.api.YXAppConfig;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.api.sdk.Platform;
import com.pelmevan.sdk.utils.Util;
import com.xy.union.dl_base.adapter.ActionListenerAdapter;
import com.xy.union.dl_base.channelapi.ChannelInterface;
import com.xy.union.dl_base.interfaces.IDispatcherCb;
import com.xy.union.dl_common.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DL_SDK extends Platform {

    private static final String TAG = "HT_SDK";

    /**
     * Copied from platformContext in initPlatform; until then it is null, so any ChannelInterface
     * call made earlier gets a null Activity.
     */
    private Context mContext;
    /**
     * Each listener is replaced on every new request of its kind, so only the latest caller of an
     * operation is notified; the shared anonymous callbacks below read these fields when the
     * channel answers.
     */
    private YXMResultListener pInitCallback;
    private YXMResultListener pExitCallback;
    private YXMResultListener pLoginCallback;
    private YXMResultListener pLogoutCallback;
    private YXMResultListener pPayCallback;

    public DL_SDK(Context context, InitBean bean, YXMResultListener initListener) {
        super(context, bean, initListener);
    }

    /**
     * 初始化SDK
     * @param initListener
     */
    @Override
    protected void initPlatform(final YXMResultListener initListener) {
        // Kept here because the exit, pay and lifecycle paths have no Activity of their own to
        // hand to ChannelInterface; the cast requires platformContext to be an Activity.
        mContext = platformContext;
        pInitCallback = initListener;
        ChannelInterface.init((Activity)mContext, true, new IDispatcherCb() {
            public void onFinished(int code, JSONObject content) {
                // Success also sets the static BaseYXMCore.isInitSuccess flag before the listener
                // runs, so code reacting to onSuccess already sees it set.
                if (code == ChannelInterface.CODE_SUCCESS) {
                    BaseYXMCore.isInitSuccess = true;
                    Log.d(TAG, "SDK init success");
                    if (pInitCallback != null) {
                        pInitCallback.onSuccess(new Bundle());
                    }
                } else {
                    Log.d(TAG, "SDK init fail");
                    if (pInitCallback != null) {
                        pInitCallback.onFailture(code, "SDK init fail");
                    }
                }
            }
        });
    }

    /**
     * 登录
     * @param loginlistener
     */
    @Override
    protected void loginPlatform(final YXMResultListener loginlistener) {
        // Stored for logonCallback, which reports success only after the token check below, not
        // when the channel login itself returns.
        pLoginCallback = loginlistener;
        dlLogin();
    }

    private void dlLogin(){
        // The extra listener catches logouts started inside the channel's own UI and sends them to
        // the same pLogoutCallback used by logout().
        ChannelInterface.login((Activity) mContext, logonCallback, new ActionListenerAdapter() {

            @Override
            public void onAccountLogout() {
                Log.d(TAG, "SDK logout success");
                if (pLogoutCallback != null) {
                    pLogoutCallback.onSuccess(new Bundle());
                }
            }
        });
    }

    /**
     * 切换账号
     * @param context
     * @param l
     */
    @Override
    public void changeAccount(Context context, final YXMResultListener l) {
        // The context argument is ignored in favour of mContext, and retCode is never checked, so
        // l gets onSuccess whatever the channel returns.
        ChannelInterface.logout((Activity)mContext,new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject retContent) {
                if(l!=null){
                    YXAppConfig mConfig = HTGame.getInstance().getAppConfig();
                    Bundle b = new Bundle();
                    b.putString("gid", mConfig.getGameid());
                    b.putString("pid", mConfig.getPtid());
                    // The bundle carries the game and platform ids from the app config plus the
                    // token saved by the last successful login, so the caller can log in again
                    // without a fresh channel login.
                    b.putString("token", Util.getToken(mContext));
                    l.onSuccess(b);
                }
            }
        });
    }

    /**
     * 上报数据
     * @param type
     * @param params
     */
    @Override
    public void reportData(int type, HashMap<String, String> params) {
        // params must be non-null because its values are read directly; the game's camelCase keys
        // are renamed to the channel's field names, and missing keys become null entries.
        super.reportData(type, params);
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // Default action 1 covers types 11 and any unrecognised type; for example type 10 becomes
        // action 2 and type 12 becomes action 3.
        paramMap.put("action", 1);
        paramMap.put("serverID", params.get("serverId"));
        paramMap.put("serverName", params.get("serverName"));
        paramMap.put("roleID", params.get("roleId"));
        paramMap.put("roleName", params.get("roleName"));
        paramMap.put("roleLevel", params.get("roleLevel"));
        paramMap.put("vipLevel", params.get("vipLevel"));
        paramMap.put("role_create_time", params.get("roleCTime"));
        paramMap.put("role_update_time", params.get("roleLevelMTime"));
        if (type == 10) {
            paramMap.put("action", 2);
        } else if (type == 11) {
            paramMap.put("action", 1);
        } else if (type == 12) {
            paramMap.put("action", 3);
        }

        Log.d(TAG, "uploadUserInfo params: " + paramMap);
        // Sent without waiting for a result, so there is no listener to notify.
        ChannelInterface.uploadUserData((Activity) mContext, paramMap);
    }

    /**
     * 支付
     * @param context
     * @param dsOrderBean
     * @param notifyurl
     * @param penyInfo
     * @param payListener
     */
    @Override
    protected void payPlatform(Context context, DSOrderBean dsOrderBean, String notifyurl, String penyInfo, YXMResultListener payListener) {
        // Only the listener is stored here; context is passed on but dlPay sends the purchase
        // through mContext.
        pPayCallback = payListener;
        dlPay(context, dsOrderBean, notifyurl, penyInfo);
    }

    /**
     * Role level, product id and count are fixed at "1", "1" and 1; only the order id and
     * role/server fields come from dsOrderBean.
     */
    private void dlPay(Context context, DSOrderBean dsOrderBean, String notifyurl, String penyInfo){
        Log.d(TAG, "SDK start buy");
        String orderId = dsOrderBean.getCpOrderID();//订单id
        String name = dsOrderBean.getRoleInfo().getRoleName();//角色名字
        String level = "1";//角色等级
        String serverId = dsOrderBean.getRoleInfo().getServerId();//服务器id
        String serverName = dsOrderBean.getRoleInfo().getServerName();//服务器名字
        String roleId = dsOrderBean.getRoleInfo().getRoleId();
        String productId = "1";//商品id
        int count = 1;//购买道具的数量

        // penyInfo is a JSON string that must hold productdescription, productname and notifyurl;
        // without it the listener fails with code 1 and no purchase starts.
        if (penyInfo != null) {
            JSONObject jsonObject = null;
            int realPayMoney = 0;
            String productdescription = "";
            String productname = "";

            try {
                jsonObject = new JSONObject(penyInfo);
                // 金额以分为单位
                realPayMoney = (int) Math.round(dsOrderBean.getPrice() * 100);
                productdescription = jsonObject.getString("productdescription");
                productname = jsonObject.getString("productname");
                // The notifyurl in penyInfo replaces the one passed in, so the argument only
                // matters when this line is not reached.
                notifyurl = jsonObject.getString("notifyurl");
            } catch (JSONException e) {
                e.printStackTrace();
                if (pPayCallback!=null){
                    pPayCallback.onFailture(1, "支付参数解析失败！");
                }
                return;
            }
            // The result arrives later through payCallBack, which reads pPayCallback at that
            // moment.
            ChannelInterface.buy((Activity) mContext, orderId, roleId, name, level, serverId, serverName,
                    productname, productId, productdescription, count, realPayMoney, notifyurl, null, payCallBack);
        } else {
            if (pPayCallback!=null){
                pPayCallback.onFailture(1, "渠道支付参数获取失败！");
            }
        }

    }

    /**
     * 退出监听
     * @param logoutListener
     */
    @Override
    public void setLogoutListener(YXMResultListener logoutListener) {
        // Shared by logout(), changeAccount's login listener in dlLogin and channel-started
        // logouts, so whoever set it last hears about all of them.
        pLogoutCallback = logoutListener;
    }

    /**
     * 退出登录
     * @param context
     */
    @Override
    public void logout(Context context) {
        logout();
    }

    /**
     * Unlike the other result checks, this one compares against CODE_LOGOUT_SUCCESS, not
     * CODE_SUCCESS.
     */
    private void logout(){
        ChannelInterface.logout((Activity) mContext, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject retContent) {
                if (ChannelInterface.CODE_LOGOUT_SUCCESS == retCode) {
                    Log.d(TAG, "SDK logout success");
                    if (pLogoutCallback != null) {
                        pLogoutCallback.onSuccess(new Bundle());
                    }
                } else {
                    Log.d(TAG, "SDK logout fail");
                    if (pLogoutCallback != null) {
                        pLogoutCallback.onFailture(retCode, "SDK logout fail");
                    }
                }
            }
        });
    }

    /**
     * 退出游戏
     * @param context
     * @param exitListener
     */
    @Override
    public void exitGame(Context context, YXMResultListener exitListener) {
        // The parent handles its part first; the listener is stored before ChannelInterface.exit
        // so exitCallBack can reach it even if the channel answers at once.
        super.exitGame(context, exitListener);
        pExitCallback = exitListener;
        Log.d(TAG, "SDK start exit");
        ChannelInterface.exit((Activity)mContext,exitCallBack);
    }

    /**
     * Each lifecycle hook forwards the Activity it was given, after the parent's handling.
     */
    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        ChannelInterface.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        ChannelInterface.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        ChannelInterface.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        ChannelInterface.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        ChannelInterface.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        ChannelInterface.onDestroy(activity);
    }

    /**
     * These two hooks get no Activity argument, so they forward mContext instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult((Activity)mContext,requestCode,resultCode,data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent((Activity)mContext,intent);
    }

    /**
     * Handles the channel login result; on success it checks the channel session with a server
     * before the game is told the login succeeded.
     */
    private IDispatcherCb logonCallback = new IDispatcherCb() {// 登录回调
        @Override
        public void onFinished(int code, JSONObject result) {
            if (code == ChannelInterface.CODE_SUCCESS) {
                final String SDK_TOKEN_URL = "https://verify.sdk-provider.example/client/token/";
                JSONObject json = new JSONObject();
                try {
                    json.put("game_id",
                            ChannelInterface.getGameId());
                    json.put("channel_id",
                            ChannelInterface.getChannelID());
                    json.put("game_name",
                            ChannelInterface.getGameName());
                    json.put("game_ver",
                            ChannelInterface.getGameVersion());
                    json.put("game_channel_id",
                            ChannelInterface.getGameChannelId());
                    // session_id is read with optString, so a missing field sends an empty string
                    // rather than failing here.
                    json.put("session_id", result.optString("session_id"));
                } catch (JSONException e) { // 这里基本不会出现异常
                    e.printStackTrace();
                }

                // The request combines the common parameters from MRequestManager with the JSON
                // above as pdata, the channel uid and the session id again as ptoken.
                AjaxParams params = new AjaxParams();
                FinalHttp fh = new FinalHttp();
                MRequestManager requestManager = new MRequestManager(mContext);
                requestManager.addCommonParams(params);
                params.put("pdata", json.toString());
                params.put("uid", result.optString("uid"));
                params.put("ptoken", result.optString("session_id"));
                Log.e(TAG, "req sent");
                // Runs asynchronously; either onSuccess or onFailure below ends the login, and
                // pLoginCallback gets no result before then.
                fh.post(SDK_TOKEN_URL, params,
                        new AjaxCallBack<String>() {

                            @Override
                            public void onSuccess(String t) {
                                LogUtil.d("onSuccess 二次校验成功");
                                JSONObject respObj = null;
                                try {
                                    respObj = new JSONObject(t);
                                    int ret = respObj
                                            .optInt("state");
                                    String msg = respObj
                                            .optString("msg");
                                    // state 1 means the check passed; any other value is passed to
                                    // the listener as the failure code along with msg.
                                    if (ret == 1) {
                                        JSONObject data = respObj
                                                .getJSONObject("data");
                                        String token = data.optString("token");
                                        String access_token = data.optString("access_token");
                                        String uid = data.optString("puid");
                                        // The channel is sent code 0 and loginInfo holding puid
                                        // and access_token, while the game's own store and
                                        // listener below receive token, so the two sides get
                                        // different tokens.
                                        JSONObject dlJsObj = new JSONObject();
                                        JSONObject js = new JSONObject();

                                        LogUtil.d("onSuccess 悬浮球token");
                                        js.put("uid", uid);
                                        js.put("token", access_token);
                                        dlJsObj.put("code", 0);
                                        dlJsObj.put("loginInfo", js);
                                        ChannelInterface.onLoginRsp(dlJsObj.toString());
                                        BaseYXMCore.isLoginSuccess = true;

                                        // uid and token are saved twice, through MultiSDKUtils and
                                        // Util; changeAccount later reads the token back through
                                        // Util.getToken.
                                        MultiSDKUtils
                                                .setYXUserid(
                                                        platformContext,
                                                        uid);
                                        MultiSDKUtils.setYXToken(
                                                platformContext,
                                                token);
                                        Util.setUserid(
                                                platformContext,
                                                uid);
                                        Util.setToken(
                                                platformContext,
                                                token);
                                        // access_token is kept separately as the platform token.
                                        MultiSDKUtils.setPlatToken(mContext,access_token);
                                        // Login state and stored tokens are already updated before
                                        // this check, so they are set even when no listener is
                                        // registered.
                                        if (pLoginCallback != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", token);
                                            bundle.putString(
                                                    "pid",
                                                    MultiSDKUtils
                                                            .getPID(platformContext));
                                            bundle.putString(
                                                    "gid",
                                                    MultiSDKUtils
                                                            .getGID(platformContext));
                                            LogUtil.d("onSuccess 二次校验成功");
                                            pLoginCallback.onSuccess(bundle);
                                        }
                                    } else {
                                        if (pLoginCallback != null) {
                                            pLoginCallback
                                                    .onFailture(
                                                            ret,
                                                            msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A non-JSON body or a missing data object ends up here and is
                                    // reported as code 1 with the exception message.
                                    e.printStackTrace();
                                    if (pLoginCallback != null) {
                                        pLoginCallback.onFailture(1, e.getMessage());
                                    }
                                }
                            }

                            // Network or HTTP errors pass the library's error number and message
                            // straight to the listener.
                            @Override
                            public void onFailure(
                                    Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (pLoginCallback != null) {
                                    pLoginCallback.onFailture(
                                            errorNo, strMsg);
                                }
                            }

                        });
            } else {
                Log.d(TAG, "SDK login fail");
                if (pLoginCallback != null) {
                    pLoginCallback.onFailture(code, "SDK login fail");
                }
            }
        }
    };

    /**
     * Buy result: only CODE_SUCCESS counts as paid; every other code is reported as a failure
     * carrying that code.
     */
    private IDispatcherCb payCallBack = new IDispatcherCb() {
        public void onFinished(int retCode, JSONObject content) {
            if (retCode == ChannelInterface.CODE_SUCCESS) { // 支付成功
                Log.d(TAG, "SDK buy success");
                if (pPayCallback != null) {
                    pPayCallback.onSuccess(new Bundle());
                }
            } else {
                Log.d(TAG, "SDK buy fail");
                if (pPayCallback != null) {
                    pPayCallback.onFailture(retCode, "SDK buy fail");
                }
            }
        }
    };

    /**
     * Exit result: the channel either showed its own exit UI and reports the choice, or asks the
     * game to show one; listeners always hear before the process ends.
     */
    private IDispatcherCb exitCallBack = new IDispatcherCb() {
        @Override
        public void onFinished(int retCode, JSONObject content) {
            switch (retCode) {
                case ChannelInterface.CODE_EXIT_UI: // 渠道有退出界面
                    Log.d(TAG, "channel has exit ui");
                    // A missing content value defaults to EXIT_CONTINUE, so an unclear answer
                    // keeps the game running instead of quitting.
                    int retInt = content.optInt("content", ChannelInterface.EXIT_CONTINUE);
                    // Continuing is reported as failure code 1, which tells the caller the exit
                    // did not happen.
                    if (retInt==ChannelInterface.EXIT_CONTINUE){
                        Log.d(TAG, "continue game");
                        if (pExitCallback!=null){
                            pExitCallback.onFailture(1, "continue game");
                        }
                    }else {
                        // onSuccess runs before finish and System.exit(0), since nothing after the
                        // exit call would run.
                        if (pExitCallback!=null){
                            pExitCallback.onSuccess(new Bundle());
                        }
                        Log.d(TAG, "quit game");
                        ((Activity) mContext).finish();
                        System.exit(0);
                    }
                    break;
                // With no channel exit UI, a local dialog asks the user; cancel and confirm mirror
                // the two results above.
                case ChannelInterface.CODE_NO_EXIT_UI: // 渠道无退出界面
                    Log.d(TAG, "channel has not exit ui");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            mContext);
                    // Positive button keeps playing and reports failure code 1; the negative
                    // button quits.
                    alertDialog.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (pExitCallback!=null){
                                pExitCallback.onFailture(1, "user cancel.");
                            }
                        }
                    })
                            .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {

                                // Same order as the channel-UI path: notify, close the Activity,
                                // then end the process.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (pExitCallback!=null){
                                        pExitCallback.onSuccess(new Bundle());
                                    }

                                    ((Activity) mContext).finish();
                                    System.exit(0);
                                }
                            }).setMessage("这是Demo测试的退出UI，游戏需要自行实现。确定要退出游戏吗?")
                            .create().show();
                    break;
                // Other codes are ignored, so pExitCallback is not called in that case.
                default:
                    break;
            }
        }
    };
}
