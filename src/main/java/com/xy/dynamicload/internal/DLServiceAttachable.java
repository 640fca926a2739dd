/*
 * Declares a callback through which an implementer receives a DLServicePlugin and its
 * DLPluginManager.
 */
package com.xy.dynamicload.internal;

import com.xy.dynamicload.DLServicePlugin;

/**
 * 描述： Service装配接口
 */
public interface DLServiceAttachable {
    void attach(DLServicePlugin service, DLPluginManager pluginManager);
}
