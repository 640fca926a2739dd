package com.xy.dynamicload.service;

import com.xy.dynamicload.DLBasePluginService;

/**
 * 描述： 用于继承插件中的Service
 */
public class DLBaseExtendPluginService01 extends DLBasePluginService {
}
