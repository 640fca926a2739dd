/*
 * Declares a callback through which an implementer receives a DLPlugin and its DLPluginManager.
 */
package com.xy.dynamicload.internal;

import com.xy.dynamicload.DLPlugin;

/**
 * 描述： Activity装配接口
 */
public interface DLAttachable {

    void attach(DLPlugin pluginActivity, DLPluginManager pluginManager);
}
