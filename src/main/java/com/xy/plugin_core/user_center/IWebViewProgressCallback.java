/*
 * Callbacks for a page load that passes a progress threshold and finishes.
 */
package com.xy.plugin_core.user_center;

public interface IWebViewProgressCallback {
    void onProgressFinish();//进度大于某个数值，回调
    void onPageFinished(String url);//页面加载完成
}
