/*
 * Keeps the current user-center dialog in one static field; setting a new dialog dismisses the
 * previous one first.
 */
package com.xy.plugin_core.user_center;

public class UserCenterDialogManger {
    private static UserCenterDialog dialog;

    public static UserCenterDialog getDialog() {
        return dialog;
    }

    public static void setDialog(UserCenterDialog dialog) {
        // 关闭之前保存的弹窗
        if (UserCenterDialogManger.dialog != null){
            UserCenterDialogManger.dialog.dismiss();
        }
        UserCenterDialogManger.dialog = dialog;
    }
}
