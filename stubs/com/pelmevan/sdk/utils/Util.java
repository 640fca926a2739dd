// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): keeps the user id and token.
package com.pelmevan.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    public static final String PREFERENCE_NAME = "msdk_util";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setUserid(Context context, String userid) {
        preferences(context).edit().putString("userid", userid).apply();
    }

    public static void setToken(Context context, String token) {
        preferences(context).edit().putString("token", token).apply();
    }

    public static String getToken(Context context) {
        return preferences(context).getString("token", "");
    }
}
