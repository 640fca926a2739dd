// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): adds the host's ids to a request.
package com.pelmevan.msdk.api;

import android.content.Context;

import com.pelmevan.afinal.http.AjaxParams;

public class MRequestManager {
    private final Context context;

    public MRequestManager(Context context) {
        this.context = context;
    }

    public void addCommonParams(AjaxParams params) {
        params.put("gid", MultiSDKUtils.getGID(context));
        params.put("pid", MultiSDKUtils.getPID(context));
    }
}
