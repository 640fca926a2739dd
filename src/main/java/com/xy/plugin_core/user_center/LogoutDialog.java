/*
 * A confirmation dialog for logging out of the user center. Its views are inflated in the
 * constructor and attached in onCreate. Confirm sends an analytics event, logs out through
 * UserCenterCallback, and closes both this dialog and the user-center dialog. Cancel sends an
 * event, closes only this dialog, and makes the activity visible.
 */
package com.xy.plugin_core.user_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xy.plugin_core.common.analysis.UmengProxyImpl;

public class LogoutDialog extends AlertDialog {
    private Activity mActivity;
    private final View view;
    private TextView tv_confirm,tv_cancel;
    public final String VIEW_LOGOUT = "view_logout";
    public final String CLICK_LOGOUT_CANCEL = "click_logout_cancel";
    public final String CLICK_LOGOUT_CONFIRM = "click_logout_confirm";
    public LogoutDialog(Context context) {
        super(context,context.getResources().getIdentifier("logoutDialog", "style", context.getPackageName()));
        // The context is cast, so it must be an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(context.getResources().getIdentifier("xy_uc_dialog_logout","layout", context.getPackageName()), null);
        tv_confirm = view.findViewById(context.getResources().getIdentifier("tv_comfir", "id", context.getPackageName()));
        tv_cancel = view.findViewById(context.getResources().getIdentifier("tv_cancel", "id", context.getPackageName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // Touching outside does not close the dialog, but back still does, since onBackPressed
        // only delegates to the default behaviour.
        setCanceledOnTouchOutside(false);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is sent only if UmengProxyImpl was initialised with a non-empty app
                // key.
                UmengProxyImpl.newInstance().onEvent(mActivity,CLICK_LOGOUT_CONFIRM, null);
                UserCenterCallback.logout(mActivity, "注销成功");
                LogoutDialog.this.dismiss();
                // Expects the dialog registered by ProxyImpl.showUsercenter, so logout must happen
                // after that dialog was shown.
                UserCenterDialogManger.getDialog().dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengProxyImpl.newInstance().onEvent(mActivity,CLICK_LOGOUT_CANCEL, null);
                LogoutDialog.this.dismiss();
                mActivity.setVisible(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
