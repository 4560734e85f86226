package com.module.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Round avatar with a skinnable outer ring; in background mode (night) a dark disc is drawn
 * behind the picture.
 */
public class CCircleImageView extends CircleImageView {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean bgMode;

    public CCircleImageView(Context context) {
        this(context, null);
    }

    public CCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setColor(Color.DKGRAY);
    }

    public void setIsBgMode(boolean bgMode) {
        this.bgMode = bgMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bgMode) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, bgPaint);
        }
        super.onDraw(canvas);
    }
}
