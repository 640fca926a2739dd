package com.xy.union.dl_common.utils;

/**
 * 渠道层使用的日志，与 com.xy.plugin_core.utils.LogUtil 为同一个
 */
public class LogUtil extends com.xy.plugin_core.utils.LogUtil {
}
