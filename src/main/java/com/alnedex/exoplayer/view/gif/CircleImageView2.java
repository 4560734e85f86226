/*
 * Draws the image clipped to an oval that fills the view, reusing RoundImageView4's rect and path
 * fields.
 */
package com.alnedex.exoplayer.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

public class CircleImageView2 extends RoundImageView4 {

    public CircleImageView2(Context context) {
        super(context);
    }

    public CircleImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip the drawing to an oval filling the view
        mRectF.set(0, 0, getWidth(), getHeight());
        // Reset each frame, or ovals from earlier draws would accumulate.
        clipPath.reset();
        clipPath.addOval(mRectF, Path.Direction.CW);
        // Clip before super.onDraw so the parent draws inside the oval; a 100x100 view gives a
        // circle of radius 50.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
