/*
 * Detects the soft keyboard opening and closing by measuring the visible display height of an
 * Activity's decor view on every global layout. The first layout only records a baseline. Later
 * layouts compare against it, call keyBoardShow or keyBoardHide with the change in pixels, and
 * then move the baseline.
 */
package com.xy.plugin_core.user_center;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：Activity 可见区域的高度变小或变大超过一个键盘的高度
 */
public class SoftKeyBoardListener {
    /**
     * Pixel change that must be exceeded before a resize counts; smaller shifts are ignored and
     * the baseline is kept.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // Zero means no baseline yet, so the first layout never reports.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // Example: with a baseline of 1920 and the keyboard opening to 1100, diff is 820 >
                // 200, so keyBoardShow(820) runs and the baseline becomes 1100; closing then gives
                // diff -820 and keyBoardHide(820).
                int diff = rootViewVisibleHeight - visibleHeight;
                if (diff > KEYBOARD_MIN_HEIGHT) {
                    onSoftKeyBoardChangeListener.keyBoardShow(diff);
                    rootViewVisibleHeight = visibleHeight;
                } else if (-diff > KEYBOARD_MIN_HEIGHT) {
                    onSoftKeyBoardChangeListener.keyBoardHide(-diff);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * The layout listener is added to the decor view and never removed, so it lives as long as
     * that view.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        new SoftKeyBoardListener(activity).onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }
}
