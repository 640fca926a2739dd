/*
 * Host-side analytics contract: initialization and activation with a context, variable-length
 * lists of register and login types, Activity resume and pause hooks, level upgrade, role
 * creation, and payment completion reporting.
 */
package com.xy.plugin_common_classes.protocol;

import android.app.Activity;
import android.content.Context;

import com.xy.core.common.bean.PayInfo;
import com.xy.core.common.bean.UnionUserInfo;

public interface IHostAnalysisProtocol {
    void init(Context context);
    void active(Context context,boolean... isPgyFeeback);
    void register(String ... registerTypes);
    void  login(String ... loginTypes);
    void  onResume(Activity activity);
    void onPause(Activity activity);
    void upgrade(int level);
    void createRole();
    void payComplete(PayInfo payInfo, UnionUserInfo userInfo);
}
