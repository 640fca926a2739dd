// Stand-in for UC's Gism analytics SDK (ad attribution, not served here): logs what it is given.
package com.gism.sdk;

import android.util.Log;

public class GismSDK {
    private static final String TAG = "GismSDK";

    public static void init(GismConfig config) {
        Log.d(TAG, "init " + config);
    }

    public static void onEvent(GismEventBuilder.Event event) {
        Log.d(TAG, "onEvent " + event);
    }
}
