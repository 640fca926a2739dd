/*
 * A RelativeLayout row that inflates its own content and implements Checkable by driving a
 * CheckedTextView and a CheckBox together. The text view holds the checked state and the checkbox
 * mirrors it, so setChecked and toggle keep both views in sync.
 */
package com.xy.plugin_core.user_center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class  CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private CheckedTextView mText;
    private CheckBox mCheckBox;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckableRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public CheckedTextView getTextView() {
        return mText;
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout and ids are resolved by name at runtime from the context's package. Because
        // attachToRoot is true, the children are added to this layout and view is this layout
        // itself.
        View view = inflater.inflate(context.getResources().getIdentifier("xy_uc_item_left_bar", "layout", context.getPackageName()), this, true);
        mText = view.findViewById(context.getResources().getIdentifier("xy_uc_item_ctv", "id", context.getPackageName()));
        mCheckBox = view.findViewById(context.getResources().getIdentifier("xy_uc_item_cb_triangle", "id", context.getPackageName()));
    }


    @Override
    public boolean isChecked() {
        // The checked state is read from the text view only. The checkbox changes only through
        // setChecked.
        return mText.isChecked();
    }

    @Override
    public void setChecked(boolean b) {
        mText.setChecked(b);
        mCheckBox.setChecked(b);

    }

    @Override
    public void toggle() {
        setChecked(!mText.isChecked());
    }

}
