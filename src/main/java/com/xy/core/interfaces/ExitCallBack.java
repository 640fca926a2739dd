package com.xy.core.interfaces;

/**
 * Answer of the SDK's exit call.
 */
public interface ExitCallBack {
    /**
     * 玩家在SDK的退出界面选择退出游戏
     */
    void onExit();

    /**
     * 玩家在SDK的退出界面选择继续游戏
     */
    void onContinue();

    /**
     * SDK没有退出界面，由游戏自己询问
     */
    void onNoExitUi();
}
