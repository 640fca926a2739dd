// Stand-in for UC's Gism analytics SDK (ad attribution, not served here): builds the events it reports.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEventBuilder {
    private final String name;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private GismEventBuilder(String name) {
        this.name = name;
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("role");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("upgrade");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return put("isRegisterSuccess", success);
    }

    public GismEventBuilder registerType(String registerType) {
        return put("registerType", registerType);
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return put("isPaySuccess", success);
    }

    public GismEventBuilder payAmount(float payAmount) {
        return put("payAmount", payAmount);
    }

    public GismEventBuilder contentName(String contentName) {
        return put("contentName", contentName);
    }

    public GismEventBuilder level(int level) {
        return put("level", level);
    }

    public Event build() {
        return new Event(name + " " + params);
    }

    private GismEventBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public static class Event {
        private final String description;

        private Event(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
