package com.alnedex.exoplayer.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnedex.exoplayer.R;

/**
 * ImageView whose drawing is clipped to a rectangle with rounded corners (radius image_radius).
 * Subclasses may set their own clip on clipPath and mRectF before calling onDraw.
 */
public class RoundImageView4 extends ImageView {

    protected final Path clipPath = new Path();
    protected final RectF mRectF = new RectF();
    private final float radius;

    public RoundImageView4(Context context) {
        this(context, null, 0);
    }

    public RoundImageView4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = getResources().getDimension(R.dimen.image_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRectF.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(mRectF, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
