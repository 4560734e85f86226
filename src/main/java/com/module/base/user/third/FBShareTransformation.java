/*
 * A Glide bitmap transformation that copies the source image into a pooled bitmap of the same
 * size, then draws the given text centred near the bottom in a fixed colour at 63 px.
 */
package com.module.base.user.third;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class FBShareTransformation extends BitmapTransformation {

    private Context context;

    private String text;

    private Paint paint;


    public FBShareTransformation(Context context, String text) {
        this.context = context;
        this.text = text;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(63f);
        paint.setColor(Color.parseColor("#FFFAEF60"));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        int width = bitmap.getWidth(); //获取位图的宽
        int height = bitmap.getHeight();//获取位图的高

        // The requested outWidth and outHeight are not used; the output matches the source size.
        Bitmap result = pool.get(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.save();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Centre alignment makes x the text's midpoint. y is the baseline, 30 px above the bottom
        // edge, so a 1000 px high image draws at 970.
        canvas.drawText(text, width/2, height - 30, paint);
        canvas.restore();

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
