package com.xy.union.dl_base.adapter;

/**
 * 账号事件监听，按需覆写
 */
public abstract class ActionListenerAdapter {

    /**
     * 用户在SDK内注销了账号
     */
    public abstract void onAccountLogout();
}
