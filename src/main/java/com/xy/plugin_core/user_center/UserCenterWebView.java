/*
 * WebView subclass that carries a progress callback, read by UserCenterChromeClient, and an error
 * TextView whose visibility is kept opposite to the page's own.
 */
package com.xy.plugin_core.user_center;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用户中心的 WebView：页面加载进度回调，以及加载出错时显示的提示文字
 */
public class UserCenterWebView extends BaseWebView {
    /**
     * Null until set, in which case UserCenterChromeClient forwards nothing for this view.
     */
    private IWebViewProgressCallback progressCallback;
    private TextView loadErrorTextView;

    public UserCenterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressCallback(IWebViewProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public IWebViewProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public void setTextView(TextView textView) {
        this.loadErrorTextView = textView;
    }

    /**
     * 页面因加载出错隐藏时显示出错文字，页面重新显示时隐藏它
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (loadErrorTextView != null) {
            // INVISIBLE and GONE both count as hidden, so either one shows the error text; the
            // null check covers calls made before setTextView.
            loadErrorTextView.setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
        }
    }
}
