// Stand-in for Pgyer's crash reporter (not served here): logs the registration it is given.
package com.pgyersdk.crash;

import android.util.Log;

public class PgyCrashManager {
    private static final String TAG = "PgyCrashManager";

    public static void register() {
        Log.d(TAG, "register");
    }
}
