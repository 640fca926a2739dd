// Stand-in for Pgyer's shake feedback (not served here): logs the settings it is registered with.
package com.pgyersdk.feedback;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class PgyerFeedbackManager {
    private static final String TAG = "PgyerFeedbackManager";

    public enum TYPE {
        ACTIVITY_TYPE
    }

    private final String settings;

    private PgyerFeedbackManager(String settings) {
        this.settings = settings;
    }

    public void register() {
        Log.d(TAG, "register " + settings);
    }

    public static class PgyerFeedbackBuilder {
        private final Map<String, Object> settings = new LinkedHashMap<>();
        private final Map<String, String> moreParams = new LinkedHashMap<>();

        public PgyerFeedbackBuilder setShakeInvoke(boolean shakeInvoke) {
            settings.put("shakeInvoke", shakeInvoke);
            return this;
        }

        public PgyerFeedbackBuilder setBarImmersive(boolean barImmersive) {
            settings.put("barImmersive", barImmersive);
            return this;
        }

        public PgyerFeedbackBuilder setDisplayType(TYPE type) {
            settings.put("displayType", type);
            return this;
        }

        public PgyerFeedbackBuilder setShakingThreshold(int threshold) {
            settings.put("shakingThreshold", threshold);
            return this;
        }

        public PgyerFeedbackBuilder setMoreParam(String key, String value) {
            moreParams.put(key, value);
            return this;
        }

        public PgyerFeedbackManager builder() {
            return new PgyerFeedbackManager(settings + " " + moreParams);
        }
    }
}
