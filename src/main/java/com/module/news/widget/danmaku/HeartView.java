package com.module.news.widget.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * One floating heart of a HeartLayout, drawn in the given colour.
 */
public class HeartView extends ImageView {

    private static final int SIZE_DP = 30;

    public HeartView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path path = new Path();
        float w = size, h = size;
        path.moveTo(w / 2, h * 0.9f);
        path.cubicTo(-w * 0.2f, h * 0.45f, w * 0.2f, -h * 0.05f, w / 2, h * 0.25f);
        path.cubicTo(w * 0.8f, -h * 0.05f, w * 1.2f, h * 0.45f, w / 2, h * 0.9f);
        path.close();
        canvas.drawPath(path, paint);
        setImageBitmap(bitmap);
    }

    /**
     * Draws heartResId tinted with color, with borderResId drawn over it untinted.
     */
    public void setColorAndDrawables(int color, int heartResId, int borderResId) {
        Drawable heart = ContextCompat.getDrawable(getContext(), heartResId);
        Drawable border = ContextCompat.getDrawable(getContext(), borderResId);
        if (heart == null) {
            setColor(color);
            return;
        }
        int w = Math.max(1, heart.getIntrinsicWidth());
        int h = Math.max(1, heart.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        heart.setBounds(0, 0, w, h);
        heart.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        heart.draw(canvas);
        if (border != null) {
            border.setBounds(0, 0, w, h);
            border.draw(canvas);
        }
        setImageBitmap(bitmap);
    }
}
