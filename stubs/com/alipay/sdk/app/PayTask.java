// Stand-in for the Alipay SDK (billing, not served here): every payment answers unpaid, unless a
// test's own call to setResult gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";
    public static final String UNPAID = "resultStatus={4000};result={};memo={stand-in: not paid}";

    private static String result = UNPAID;

    public PayTask(Activity activity) {
    }

    public static void setResult(String answer) {
        result = answer;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.d(TAG, "pay " + orderInfo);
        return result;
    }
}
