/*
 * Callback contract through which a dispatcher reports a result code and JSON content.
 */
package com.xy.union.dl_base.interfaces;

import org.json.JSONObject;

/**
 * ChannelInterface 的回调：结果码与内容
 */
public interface IDispatcherCb {
    void onFinished(int code, JSONObject content);
}
