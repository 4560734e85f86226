/*
 * Relative layout that can force its height from its width. When a width-to-height ratio is set,
 * the height becomes the width divided by the ratio plus a fixed extra height, measured exactly.
 * The ratio -1 turns this off and measures normally. resetDefaultRatio and restoreRatio switch
 * between -1 and the saved ratio, and setRation replaces both.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.module.base.R;

public class IYouTubuRelativeLayout extends RelativeLayout {
    private float wh_ratio = 1;
    /**
     * 图片原始的比例
     */
    private final float WH_RATION_ORIGINAL = -1;
    /**
     * Saved ratio that restoreRatio brings back; resetDefaultRatio overwrites it with the current
     * value, so two resets in a row leave -1 saved.
     */
    private float last_wh_ratio = WH_RATION_ORIGINAL;
    private int fix_height;


    public IYouTubuRelativeLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.IYouTubuRelativeLayout);
        wh_ratio = ta.getFloat(R.styleable.IYouTubuRelativeLayout_wh_ratio,
                WH_RATION_ORIGINAL); //默认为原始比例
        last_wh_ratio = wh_ratio;
        fix_height = (int) ta.getDimension(R.styleable.IYouTubuRelativeLayout_fix_height,0);
        ta.recycle();

    }
    public IYouTubuRelativeLayout(Context context) {
        this(context, null);
    }

    public IYouTubuRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(wh_ratio == WH_RATION_ORIGINAL){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            return;
        }
        // For example, a 1080 px wide spec with ratio 1.5 and fix_height 40 gives an exact height
        // of 720 + 40 = 760; the int cast drops any fraction of the quotient.
        int newHeightSpec = View.MeasureSpec.makeMeasureSpec(
                (int) (View.MeasureSpec.getSize(widthMeasureSpec) / wh_ratio)+fix_height,View.MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }

    public int getFixHeight() {
        return fix_height;
    }

    /**
     * 暂时不使用比例
     */
    public void resetDefaultRatio(){
        last_wh_ratio = wh_ratio;
        // No layout is requested here, so the change only shows at the next measure pass.
        wh_ratio = WH_RATION_ORIGINAL;
    }

    /**
     * 恢复比例
     */
    public void restoreRatio(){
        wh_ratio = last_wh_ratio;
        requestLayout();
    }

    public void setRation(float ration){
        wh_ratio = ration;
        last_wh_ratio = wh_ratio;
        requestLayout();
    }
}
