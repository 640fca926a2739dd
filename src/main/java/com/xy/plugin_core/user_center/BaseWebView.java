/*
 * A WebView for user-center pages. On construction it exposes a UserCenterJsInterface to page
 * scripts, enables JavaScript, DOM storage and cookies, and installs a chrome client and a
 * WebViewClient. The client hands tel:, weixin: and .apk links to other apps through VIEW intents
 * instead of loading them. When a main-frame load fails, the view hides itself, shows the
 * no-network image and reload button supplied by the host, and the button reloads the remembered
 * failing URL. The host also forwards activity results through onActivityResult to the chrome
 * client.
 */
package com.xy.plugin_core.user_center;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_core.utils.LogUtil;

public class BaseWebView extends WebView {
    private ImageView noNetIv;
    private Button reloadBtn;
    /**
     * Written by the error callbacks and read by the reload click. It is null until the first
     * error.
     */
    private String failingUrl;//错误网页
    private UnionUserInfo userInfo;//玩家用户信息
    private UserCenterChromeClient userCenterChromeClient;//处理网页回调

    public Button getReloadBtn() {
        return reloadBtn;
    }

    public void setReloadBtn(Button reloadBtn) {
        this.reloadBtn = reloadBtn;
    }

    public ImageView getNoNetIv() {
        return noNetIv;
    }

    public void setNoNetIv(ImageView noNetIv) {
        this.noNetIv = noNetIv;
    }

    /**
     * Reads and writes the same noNetIv field as getNoNetIv and setNoNetIv.
     */
    public ImageView getImageView() {
        return noNetIv;
    }

    public void setImageView(ImageView noNetIv) {
        this.noNetIv = noNetIv;
    }

    /**
     * Every constructor calls initWebview after super, so each creation path gets the same
     * settings and clients.
     */
    public BaseWebView(Context context) {
        super(context);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    private void initWebview() {
        UserCenterJsInterface jsInterface = new UserCenterJsInterface();
        jsInterface.setWebView(this);
        // Page scripts reach the interface as window.UnionSDK. It is given this view before
        // registration.
        addJavascriptInterface(jsInterface, "UnionSDK");
        WebSettings webSettings = getSettings();
        webSettings.setAppCacheEnabled(true);
        //让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        //可用JS自动打开窗口？
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DOM
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //允许访问文件，不允许file URL 中的 JavaScript 访问其他文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 可调试的应用开启 WebView 调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_DEBUGGABLE is set only for debuggable builds, so release builds keep remote
            // debugging off. The setting is static and applies to every WebView in the process.
            if ((this.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        //全局接收cookie
        CookieManager.getInstance().setAcceptCookie(true);
        // Kept in a field so that onActivityResult can forward to the same client.
        userCenterChromeClient = UserCenterChromeClient.getInstance(this.getContext());
        //设置webview的WebChromeClient对象
        setWebChromeClient(userCenterChromeClient);

        //添加Client
        setWebViewClient(new WebViewClient() {
            // 在webview加载新的页面时 会调用
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("shouldOverrideUrlLoading = " + url);
                // Returning true stops the WebView from loading the URL itself, while false lets
                // it load normally.
                boolean bHandle = false;
                if (url.startsWith("tel:")) {// 跳到拨号界面
                    // With no dialer, such as on a tablet, the link is still handled and nothing opens.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    bHandle = true;
                } else if (url.startsWith("weixin:")) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    bHandle = true;

                } else if(url.endsWith(".apk")){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    getContext().startActivity(intent);
                    bHandle = true;
                }
                return bHandle;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    LogUtil.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                    String url = request.getUrl().toString();
                    boolean bHandle = false;
                    if (url.startsWith("tel:")) {// 跳到拨号界面
                           try {
                               Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                               view.getContext().startActivity(intent);
                           } catch (ActivityNotFoundException e) {
                               e.printStackTrace();
                           }
                           bHandle = true;
                       } else if (url.startsWith("weixin:")) {
                           try{
                               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                               getContext().startActivity(intent);
                           } catch (Exception e) {
                               Toast.makeText(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                               e.printStackTrace();
                           }
                           bHandle = true;

                       } else if(url.endsWith(".apk")){
                           Intent intent = new Intent();
                           intent.setAction("android.intent.action.VIEW");
                           Uri content_url = Uri.parse(url);
                           intent.setData(content_url);
                           getContext().startActivity(intent);
                           bHandle = true;
                       }
                       return bHandle;
                   }
                   return false;
            }

           // 加载错误 替换页面的方法
           @Override
           public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
               // WebResourceRequest exists only from API 21. Below that, failingUrl keeps its
               // previous value. This overload reports every failing resource; a failing
               // sub-resource leaves the page as it is.
               if (Build.VERSION.SDK_INT >= 21) {
                   LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                   if (!request.isForMainFrame()) {
                       return;
                   }
                   failingUrl = request.getUrl().toString();
               }
               setVisibility(GONE);

               // Only the image view is null-checked, so a host that sets the image view must also
               // set the reload button, or the next line throws.
               if (getImageView() != null) {
                   getImageView().setVisibility(VISIBLE);
                   getReloadBtn().setVisibility(VISIBLE);
                   // Reinstalls the reload click listener on each failure, and the newest listener
                   // replaces the previous one.
                   initListener();
               }
               super.onReceivedError(view, request, error);
           }

           //低版本网络错误
           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               LogUtil.d("failingUrl++++++++++++++++++++" + failingUrl);
               // BaseWebView.this is needed because the parameter of the same name shadows the
               // field.
               BaseWebView.this.failingUrl = failingUrl;
               setVisibility(GONE);
               if (getImageView() != null) {
                   getImageView().setVisibility(VISIBLE);
                   getReloadBtn().setVisibility(VISIBLE);
                   initListener();
               }
               super.onReceivedError(view, errorCode, description, failingUrl);
           }
        });
    }

    private void initListener() {
        getReloadBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries failingUrl, shows the WebView again and makes the placeholders
                // INVISIBLE, which keeps their layout space. A repeated failure runs the error
                // callback and swaps them back.
                loadUrl(failingUrl);
                setVisibility(VISIBLE);
                getImageView().setVisibility(INVISIBLE);
                getReloadBtn().setVisibility(INVISIBLE);
            }
        });
    }

    //h5  回调返回值
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must call this from its own onActivityResult so that results reach the
        // chrome client.
        userCenterChromeClient.onActivityResult(requestCode, resultCode, data);
    }

}
