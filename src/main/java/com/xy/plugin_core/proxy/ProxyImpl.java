/*
 * Implements ISdkProtocol. It starts payments through PayTask or the IpaynowPlugin mini-program
 * flow, shows the user-center dialog, forwards analytics to TeaAgent and EventUtils, and hands out
 * the analysis proxies. Both payment starts store the caller's UnionCallBack in one shared field
 * that the result paths later call, so a result always goes to whichever callback was stored last.
 * PayTask runs on a worker thread, and its result returns through payHandler, which is bound to
 * the looper of the thread that constructed this object.
 */
package com.xy.plugin_core.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;
import com.xy.core.interfaces.UnionCallBack;
import com.xy.core.server.pay.PayResult;
import com.xy.plugin_common_classes.protocol.IHostAnalysisProtocol;
import com.xy.plugin_common_classes.protocol.ISdkProtocol;
import com.xy.plugin_common_classes.protocol.IUmengProtocol;
import com.xy.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.xy.plugin_core.common.analysis.PgyFeebackManager;
import com.xy.plugin_core.common.analysis.UmengProxyImpl;
import com.xy.plugin_core.user_center.UserCenterDialog;
import com.xy.plugin_core.user_center.UserCenterDialogManger;
import com.xy.plugin_core.utils.LogUtil;

import org.json.JSONObject;

public class ProxyImpl implements ISdkProtocol {


    /**
     * The what value that payHandler treats as a PayTask result string. invokeAlipay sends
     * messages with this value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;


    private Context mContext;
    /**
     * Every result path calls onSuccess or onFailure with null, so callers learn only the outcome,
     * not any payment details.
     */
    private UnionCallBack mUnionCallBack;


    @Override
    public void startAlipay(Activity activity, String payInfo, UnionCallBack unionCallBack) {
        mUnionCallBack = unionCallBack;

        LogUtil.e(getClass().getSimpleName() + " startAlipay, payInfo: " + payInfo);
        invokeAlipay(activity, payInfo);
    }

    @Override
    public void startMiniProgram(Activity activity, String payInfo, UnionCallBack unionCallBack) {
        mUnionCallBack = unionCallBack;
        invokeMiniProgramPay(activity, payInfo);
    }

    @Override
    public void showUsercenter(Activity activity,UnionUserInfo mUserInfo, String deviceInfo, String gameInfo) {
        // The dialog style is resolved by name from the activity's package resources. The dialog
        // is registered with UserCenterDialogManger before it is shown, which lets LogoutDialog
        // dismiss it later.
        UserCenterDialog userCenterDialog = new UserCenterDialog(activity,activity.getResources().getIdentifier("inputDialog", "style", activity.getPackageName()));
        UserCenterDialogManger.setDialog(userCenterDialog);
        userCenterDialog.setUnionUserInfo(mUserInfo);
        userCenterDialog.show();
    }

    private void invokeMiniProgramPay(final Activity activity, String payInfo) {
        // The plugin is bound to this activity here, and onActivityDestroy in the result receiver
        // releases it once a result has been handled.
        IpaynowPlugin ipaynowPlugin = IpaynowPlugin.getInstance().init(activity);
        LogUtil.d(payInfo);

        // On empty payInfo the plugin is never asked to pay: a toast is shown and the payment fails.
        if (TextUtils.isEmpty(payInfo)) {
            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            mUnionCallBack.onFailure(null);
        } else {
            try {
                // The result receiver toasts for respCode "01" with errorCode "PE007", reports
                // respCode "00" as success and any other as failure, then releases the plugin.
                ipaynowPlugin.setMiniProgramEnv(0)
                        .setCustomLoading(ipaynowPlugin.getDefaultLoading())
                        .setCallResultReceiver(new ReceivePayResult() {
                            @Override
                            public void onIpaynowTransResult(ResponseParams responseParams) {
                                String respCode = responseParams.respCode;
                                String errorCode = responseParams.errorCode;

                                // Example: respCode "01" with errorCode "PE007" gives the toast
                                // and then onFailure, while respCode "02" gives onFailure with no
                                // toast.
                                if (respCode.equals("01") && errorCode.equals("PE007")) {
                                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_LONG).show();
                                }
                                if (respCode.equals("00")) {
                                    mUnionCallBack.onSuccess(null);
                                } else {
                                    mUnionCallBack.onFailure(null);
                                }

                                ipaynowPlugin.onActivityDestroy();

                            }
                        }).pay(payInfo);

            } catch (Exception e) {
                // Any exception while configuring or starting the payment is shown as the
                // WeChat-not-installed message, and the payment fails.
                Toast.makeText(activity, "请先安装微信", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                mUnionCallBack.onFailure(null);
            }

        }
    }


    // 支付宝支付
    private void invokeAlipay(final Activity context, final String payInfo) {
        LogUtil.i(getClass().getSimpleName() + " invokeAlipay, payInfo: " + payInfo);
        LogUtil.e(getClass().getSimpleName() + " invokeAlipay, payInfo: " + payInfo);
        // PayTask.pay blocks until the user finishes, so it runs on a new thread. The raw result
        // string travels in msg.obj to payHandler, whose handleMessage runs on the looper that
        // handler was created on.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();


    }

    // 支付宝回调绑定
	@SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw PayTask string. Only its resultStatus decides which
                    // callback method runs.
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtil.d("alipay payResult: " + payResult);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        	LogUtil.d("alipay success");
                            mUnionCallBack.onSuccess(null);

					} else if (TextUtils.equals(resultStatus, "8000")) {
			// 判断resultStatus 为“8000”则代表支付结果还在等待确认
                        LogUtil.d("alipay in process");
                           mUnionCallBack.onFailure(null);
					}
					else if (TextUtils.equals(resultStatus, "6001")) {
                        LogUtil.d("cancel");
                        mUnionCallBack.onFailure(null);
                    }else {
						// 其他值判断为支付失败
                        LogUtil.d("alipay fail");
                        mUnionCallBack.onFailure(null);
					}
                    break;
                }
                case SDK_CHECK_FLAG: {
                    LogUtil.d("alipay, check result");
                    break;
                }
                default:
                    LogUtil.d("alipay fail.");
					break;
            }
        }
	};

    @Override
    public void initAnalysis(Context context, JSONObject config) {
        // optString gives an empty string and optInt gives 0 when a key is missing, so a config
        // without aid initialises TeaAgent with aid 0.
        String appName = config.optString("appName");
        String unionChannel = config.optString("unionChannel");
        int aid = config.optInt("aid");

        LogUtil.d("ProxyImpl initAnalysis:" + appName + "," + unionChannel + "," + aid);
        TeaAgent.init(TeaConfigBuilder.create(context).setAppName(appName).setChannel(unionChannel).setAid(aid).createTeaConfig());

    }

    @Override
    public void activeAnalysis(Context context) {
    }

    @Override
    public void register(String... string) {
        LogUtil.d("ProxyImpl register:" +string);
        // Only the first argument is used; with no arguments the register method is null.
        EventUtils.setRegister(string.length > 0 ? string[0] : null, true);
    }

     @Override
    public void login(String... string) {
        LogUtil.d("ProxyImpl login:" +string);
        // Same as register: only the first argument is read, if there is one.
        EventUtils.setLogin(string.length > 0 ? string[0] : null, true);
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("ProxyImpl onPause");
        // Forwarded on every call. Unlike UmengProxyImpl, there is no enabled flag guarding
        // TeaAgent.
        TeaAgent.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("ProxyImpl onResume:");
        TeaAgent.onResume(activity);
    }

    @Override
    public void payComplete(JSONObject userInfo, PayInfo payInfo) {
        LogUtil.d("ProxyImpl payComplete");
        // payType from userInfo is passed as both the first and the fifth argument. The total
        // charge is divided by 100 before reporting, so 600 is reported as 6.
        String payType = userInfo.optString("payType");
        EventUtils.setPurchase(payType,payInfo.getProduct_name(),payInfo.getProduct_id(),payInfo.getProduct_amount(),
                payType,payInfo.getCurrency_code(),true,payInfo.getTotal_charge()/100);
    }

    @Override
    public IHostAnalysisProtocol getHostAnalysisProtocol() {
        return HostAnalysisProxyImpl.newInstance();
    }

    @Override
    public IUmengProtocol getUmengAnalysisProtocol() {
        // Always the same UmengProxyImpl instance, so an init done through this getter also
        // enables the event calls that LogoutDialog makes.
        return UmengProxyImpl.newInstance();
    }


    @Override
    public void pgyFeedbackReigster(Context context) {
        PgyFeebackManager.getInstance().register(context);
    }


}
