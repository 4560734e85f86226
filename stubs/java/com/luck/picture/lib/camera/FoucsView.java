// Stand-in for com.luck.picture.lib.camera.FoucsView (picture picker camera, not served): the square focus frame.
package com.luck.picture.lib.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class FoucsView extends View {

    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FoucsView(Context context, int size) {
        super(context);
        this.size = size;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 20f + 1);
        paint.setColor(Color.GREEN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
