/*
 * Analytics contract covering page start and end tracking, custom events keyed by a string with a
 * map of string values, per-context resume and pause reporting, initialization, and a session
 * continuation interval given in milliseconds.
 */
package com.xy.plugin_common_classes.protocol;

import android.content.Context;

import java.util.Map;

public interface IUmengProtocol {
    /**
     * 统计页面跳转
     */
    void onPageStart(String page);

    /**
     * 统计页面跳转
     */
    void onPageEnd(String page);

    /**
     * 统计自定义事件
     */
    void onEvent(Context context, String key, Map<String, String> account);

    void setSessionContinueMillis(long millis);

    /**
     * 用户统计数据上报（页面的开始）
     */
    void onResume(Context context);

    /**
     * 用户统计数据上报 (页面的结束）
     */
    void onPause(Context context);

    /**
     * 初始化
     */
    void init(Context context);
}
