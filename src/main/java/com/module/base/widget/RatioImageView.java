/*
 * ImageView that derives one side from the other using a fixed ratio of width over height, read
 * from XML or set through setRatio.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.module.base.R;

/**
 * ImageView with scale.
 */

public class RatioImageView extends AppCompatImageView {

    /**
     * The width can be changed. defined in the xml.
     */
    private static final int FIXED_SIZE_WIDTH = 1;

    /**
     * The height can be changed. defined in the xml.
     */
    private static final int FIXED_SIZE_HEIGHT = 2;

    /**
     * Width divided by height; a value of 0 or less turns the ratio off and leaves measuring
     * unchanged.
     */
    private float ratio = 0;

    /**
     * Picks the side that is derived: the default FIXED_SIZE_HEIGHT computes height from width,
     * FIXED_SIZE_WIDTH computes width from height, and any other value changes nothing.
     */
    private int changeedAspect = FIXED_SIZE_HEIGHT;

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = a.getFloat(R.styleable.RatioImageView_image_ratio, 0);
        changeedAspect = a.getInt(R.styleable.RatioImageView_iamge_changed_aspect, FIXED_SIZE_HEIGHT);
        a.recycle();
    }

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(ratio > 0) {
            // Sizes inside the padding are taken from the specs, and the padding is added back
            // after scaling.
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

            switch (changeedAspect) {
                case FIXED_SIZE_HEIGHT:
                    // Rounded to the nearest pixel: a width of 300 px with ratio 1.5 and no
                    // padding gives an exact height of 200.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)((width / ratio) +0.5f) + getPaddingTop() + getPaddingBottom(),
                            MeasureSpec.EXACTLY);
                    break;
                // A height of 200 px with ratio 1.5 gives an exact width of 300.
                case FIXED_SIZE_WIDTH:
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(height * ratio + 0.5f) + getPaddingLeft() + getPaddingRight(),
                            MeasureSpec.EXACTLY);
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
