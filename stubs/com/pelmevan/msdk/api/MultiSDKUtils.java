// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): keeps the login's ids and tokens.
package com.pelmevan.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmevan.msdk.HTGame;

public class MultiSDKUtils {
    public static final String PREFERENCE_NAME = "msdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setYXUserid(Context context, String userid) {
        preferences(context).edit().putString("yx_userid", userid).apply();
    }

    public static void setYXToken(Context context, String token) {
        preferences(context).edit().putString("yx_token", token).apply();
    }

    public static void setPlatToken(Context context, String token) {
        preferences(context).edit().putString("plat_token", token).apply();
    }

    public static String getPID(Context context) {
        return HTGame.getInstance().getAppConfig().getPtid();
    }

    public static String getGID(Context context) {
        return HTGame.getInstance().getAppConfig().getGameid();
    }
}
