/*
 * One shared WebChromeClient for the user-center pages. Progress and title events are forwarded
 * only when the WebView is a UserCenterWebView that has a callback set. File selection takes two
 * steps: onShowFileChooser stores the WebView's ValueCallback and starts the chooser. The host
 * must then pass its onActivityResult here, so the chosen file, or null, goes back to the page and
 * the stored callback is cleared.
 */
package com.xy.plugin_core.user_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 用户中心网页共用的 WebChromeClient：把进度和标题交给 UserCenterWebView 的回调，
 * 并把网页选择的文件交回网页
 */
public class UserCenterChromeClient extends WebChromeClient {
    /**
     * Every progress report above this value fires onProgressFinish, so one load can fire it
     * several times, for instance at 81, 90 and 100.
     */
    private static final int PROGRESS_FINISH = 80;
    /**
     * Request code that ties the chooser result in onActivityResult to the request made in
     * onShowFileChooser.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 0x301;
    private static UserCenterChromeClient sInstance;

    /**
     * Pending chooser callback; the singleton holds at most one at a time.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private UserCenterChromeClient() {
    }

    public static synchronized UserCenterChromeClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserCenterChromeClient();
        }
        return sInstance;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        IWebViewProgressCallback callback = getCallback(view);
        if (callback != null && newProgress > PROGRESS_FINISH) {
            callback.onProgressFinish();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        IWebViewProgressCallback callback = getCallback(view);
        if (callback != null) {
            callback.onPageFinished(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        ((Activity) webView.getContext()).startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // Only the single data URI is used; a cancelled or empty result gives null, which the
        // WebView takes as no file chosen.
        Uri[] result = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null;
        filePathCallback.onReceiveValue(result);
        // Cleared so that a repeated result with the same request code is ignored.
        filePathCallback = null;
    }

    private IWebViewProgressCallback getCallback(WebView view) {
        return view instanceof UserCenterWebView ? ((UserCenterWebView) view).getProgressCallback() : null;
    }
}
