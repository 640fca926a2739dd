/*
 * Shows the user center as a full-screen dialog that wraps a web view. The layout and every view
 * are looked up by resource name when show is called, not in onCreate. show inflates the layout,
 * then wires the views, the listeners and the user info from the runtime-loaded callback, in that
 * order. Progress and page-finished callbacks from the web view update the loading indicator, back
 * icon and title. Back presses and the back icon walk the web history before closing, and keyboard
 * and touch events hide or show the back icon.
 */
package com.xy.plugin_core.user_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xy.core.common.bean.UnionUserInfo;
import com.xy.plugin_core.common.analysis.UmengProxyImpl;
import com.xy.plugin_core.utils.LogUtil;
import com.xy.plugin_core.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDialog extends AlertDialog implements View.OnClickListener, View.OnTouchListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    private final String USER_CENTER_URL = "https://m.usercenter.example/sdk/ucenter";
    private final String NEED_USERCENTER_FIRST_GUIDANCE_KEY = "usercenter_first_guidance";
    private final String VIEW_SDK_MENU = "view_sdk_menu";
    /**
     * The Activity supplies resources, the package name for getIdentifier lookups, and the context
     * for preferences and statistics.
     */
    private final Activity context;

    private UserCenterWebView uc_webview;
    private ProgressBar webview_pb;
    private ImageView xy_img_native_close,iv_back;
    private TextView tv_loading,tv_load_error;
    private UnionUserInfo unionUserInfo;
    private View root_view;
    private ImageView iv_title;
    private LinearLayout ll_xy_usercenter_root;
    private TextView tv_title_tv;
    private ImageView tv_title_iv;
    private String access_token;/*登录获取token*/
    private String union_app_id;/*登录获取app_id*/
    /**
     * Filled by initUnionUserInfo; optString leaves an empty string for any key missing from the
     * JSON.
     */
    private String account, userId;

    public UserCenterDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public UserCenterDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN is applied only on KitKat (API 19) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stretches the dialog window to match its parent in both directions each time the dialog
        // starts.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
    /*获取联合登录SDK的access_token(登录验证),union_app_id(游戏appid)*/
    private void initUnionUserInfo() {
        // Reads a JSON string from the runtime-loaded callback; a parse error leaves all four
        // fields unchanged.
        String unionUserInfoJson = UserCenterCallback.getUnionUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(unionUserInfoJson);
            access_token = jsonObject.optString("accessToken");
            union_app_id = jsonObject.optString("appId");
            account = jsonObject.optString("userAccount");
            userId = jsonObject.optString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        // root_view must already be inflated by show; ids are resolved by name at runtime instead
        // of through generated constants.
        ll_xy_usercenter_root = root_view.findViewById(context.getResources().getIdentifier("ll_xy_usercenter_root","id", context.getPackageName()));
        uc_webview = root_view.findViewById(context.getResources().getIdentifier("uc_webview","id", context.getPackageName()));
        // Whatever was passed to setUnionUserInfo before show is handed over here, and the page
        // load starts right after.
        uc_webview.setUserInfo(unionUserInfo);
        uc_webview.loadUrl(USER_CENTER_URL);

        webview_pb = root_view.findViewById(context.getResources().getIdentifier("wb_progressbar", "id", context.getPackageName()));
        tv_loading = root_view.findViewById(context.getResources().getIdentifier("tv_loading", "id", context.getPackageName()));
        tv_load_error = root_view.findViewById(context.getResources().getIdentifier("tv_load_error", "id", context.getPackageName()));
        iv_title = root_view.findViewById(context.getResources().getIdentifier("iv_title", "id",context.getPackageName()));
        iv_back = root_view.findViewById(context.getResources().getIdentifier("iv_back", "id", context.getPackageName()));
        tv_title_tv = root_view.findViewById(context.getResources().getIdentifier("tv_title_tv", "id",context.getPackageName()));
        tv_title_iv = root_view.findViewById(context.getResources().getIdentifier("tv_title_iv","id", context.getPackageName()));

        xy_img_native_close = root_view.findViewById(context.getResources().getIdentifier("xy_img_native_close", "id", context.getPackageName()));
    }

    private void initListener() {
        uc_webview.setProgressCallback(new IWebViewProgressCallback() {
            @Override
            public void onProgressFinish() {
                // The visibility check makes the hide run once; progress callbacks that arrive
                // after the bar is gone do nothing.
                if (webview_pb.getVisibility() == View.VISIBLE) {
                    tv_loading.setVisibility(View.GONE);
                    webview_pb.setVisibility(View.GONE);
                    webview_pb.setProgress(100);
                }
            }
            @Override
            public void onPageFinished(String title) {
                tv_title_tv.setText(title);
                    // When there is history to go back to, the text title and back icon show; on
                    // the first page the image title shows instead.
                    if (uc_webview != null && uc_webview.canGoBack()) {
                        iv_back.setVisibility(View.VISIBLE);
                        tv_title_tv.setVisibility(View.VISIBLE);
                        tv_title_iv.setVisibility(View.GONE);
                    } else {
                        iv_back.setVisibility(View.GONE);
                        tv_title_tv.setVisibility(View.GONE);
                        tv_title_iv.setVisibility(View.VISIBLE);
                    }
            }
        });

        uc_webview.setTextView(tv_load_error);
        iv_back.setOnClickListener(this);
        xy_img_native_close.setOnClickListener(this);
        ll_xy_usercenter_root.setOnClickListener(this);

        // Registers this dialog for keyboard show and hide events on the activity, which toggle
        // the back icon.
        SoftKeyBoardListener.setListener(context,this);
        uc_webview.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iv_back.getId()) /*左上角返回键，如果网页有上一页，直接返回上一页*/{
            if (uc_webview != null && uc_webview.canGoBack()) uc_webview.goBack();
        } else if (v.getId() == xy_img_native_close.getId()) {//结束此页面
            dismiss();
        }
    }

    public void setContentViewVisible(int visibility) {
    }
    @Override
    public void onBackPressed() {
        LogUtil.d("返回");
        // Web history is used up first, so the dialog closes only from the first page.
        if (uc_webview != null && uc_webview.canGoBack()) {
            uc_webview.goBack();
        }else {
            dismiss();
        }
    }

    /*获取access_token*/
    public String getAccess_token() {
        LogUtil.i("UserCenterJsInterface JS 调起 getAccess_token");
        // Fetches fresh JSON on every call instead of reading the access_token field; a parse
        // error returns the empty string.
        String unionUserInfoJson = UserCenterCallback.getUnionUserInfo();
        String result = "";
        try {
            result = new JSONObject(unionUserInfoJson).optString("accessToken");
            LogUtil.i("getAccess_token done");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void keyBoardShow(int height) {
        iv_back.setVisibility(View.GONE);
    }

    @Override
    public void keyBoardHide(int height) {
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//  清除该FLAG 后 键盘才能正常跳出来
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); /*弹出窗口时显示软键盘，并平移窗口*/
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated on every show, so showing again rebuilds the views and registers
        // the listeners on the new ones.
        root_view = inflater.inflate(context.getResources()
                .getIdentifier("activity_usercenter","layout",context.getPackageName()),null);
        setContentView(root_view);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stored on every dismiss, whether it comes from the close icon, a back press or
                // another caller.
                PreferenceUtil.putBoolean(context,NEED_USERCENTER_FIRST_GUIDANCE_KEY,false);
            }
        });
        // Order matters: initView needs root_view, and initListener needs the views that initView
        // finds.
        initView();
        initListener();
        initUnionUserInfo();

        /*跳转个人中心统计*/
        UmengProxyImpl.newInstance().onEvent(context,VIEW_SDK_MENU,null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the web view; before the first show the web view is null and the
        // result is dropped.
        if (uc_webview != null) uc_webview.onActivityResult(requestCode,resultCode,data);
    }

    public void setUnionUserInfo(UnionUserInfo unionUserInfo) {
        this.unionUserInfo = unionUserInfo;
    }

    /**
     * Touch positions kept between events of one gesture: ACTION_DOWN records oldY, and each
     * ACTION_MOVE compares newY against it.
     */
    private int oldX,oldY,newX,newY;
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Tracking runs only while the page has history, so touches never toggle the back icon on
        // the first page.
        if (uc_webview != null && uc_webview.canGoBack()){
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    oldY = (int) motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    newY = (int) motionEvent.getY();
                    LogUtil.e("oldY = " + oldY + " newY = " + newY);
                    // Example: a touch down at 500 and a move to 420 gives -80, a finger moving
                    // up, so the icon hides; a move to 560 gives +60, so it shows.
                    if (newY - oldY < 0){
                        iv_back.setVisibility(View.GONE);
                    }else {
                        iv_back.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the web view still scrolls and handles
        // taps.
        return false;
    }
}
