/*
 * Image view that turns a width-to-height ratio, from image_ratio or setRatio, into an exact size
 * for whichever side isn't fixed. After each layout it scales the drawable to the content width
 * with no offset, so the image's top-left corner stays at the content's top-left.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.module.base.R;

public class LeftTopCropImageView extends RatioImageView {

    private float ratio = 0.0f;

    public LeftTopCropImageView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_image_ratio, 0.0f);
        ta.recycle();
    }

    public LeftTopCropImageView(Context context) {
        this(context, null);
    }

    public LeftTopCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Sizes exclude padding so the ratio applies to the content area; padding is added back
        // into the new spec.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // A side is derived only when the other side is exact and the ratio is non-zero; otherwise
        // the specs pass up unchanged. For example, exact width 1000 with 20 px padding on each
        // side and ratio 1.6 gives (int)(960 / 1.6 + 0.5) = 600, plus the vertical padding.
        if (measuredWidthMode == MeasureSpec.EXACTLY
                && measuredHeightMode != MeasureSpec.EXACTLY && ratio != 0.0f) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (widthSize / ratio + 0.5f) + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        } else if (measuredWidthMode != MeasureSpec.EXACTLY
                && measuredHeightMode == MeasureSpec.EXACTLY && ratio != 0.0f) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (heightSize * ratio + 0.5f) + getPaddingLeft() + getPaddingRight(),
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //加入缩放，使图片左上角位置无论如何都和view的左上角对齐
        scaleImageSize();
    }

    private void scaleImageSize() {
        Drawable d = getDrawable();
        if (d == null) return;

        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();
        if (dWidth <= 0 || dHeight <= 0) return;

        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (viewWidth <= 0 || viewHeight <= 0) return;

        final float scale;

        // Set image scale to fit the width of view.
        scale = (float) viewWidth / dWidth;

        // ImageView applies this matrix only when its scale type is MATRIX. A 1080 px wide
        // drawable in a 540 px content width gets a scale of 0.5 on both axes.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        setImageMatrix(matrix);
    }
}
