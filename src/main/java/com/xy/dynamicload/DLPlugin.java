package com.xy.dynamicload;

/**
 * 描述： 插件中的Activity，由 DLAttachable 装配
 */
public interface DLPlugin {
}
