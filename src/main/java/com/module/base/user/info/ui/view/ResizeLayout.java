/*
 * A RelativeLayout that tells one registered listener whether the soft keyboard is shown or
 * hidden, by comparing its last measured height with the height offered in each new measure pass.
 */
package com.module.base.user.info.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * <pre>
 * function:判断软键盘出现和消失的监听
 * </pre>
 */
public class ResizeLayout extends RelativeLayout{
    private OnSoftKeyboardListener onSoftKeyboardListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onSoftKeyboardListener != null) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // getMeasuredHeight still holds the previous pass's result because super.onMeasure
            // runs after this check; for example, 1800 before and 1000 now means the space shrank,
            // which counts as shown. Equal or larger heights report hidden, on every pass.
            if (getMeasuredHeight() > height) {
                onSoftKeyboardListener.onKeyboardShown();
            } else {
                onSoftKeyboardListener.onKeyboardHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
        this.onSoftKeyboardListener = onSoftKeyboardListener;
    }

    public interface OnSoftKeyboardListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }
}
