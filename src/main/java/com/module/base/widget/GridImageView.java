/*
 * Draws up to maxCount images (4 by default) inside a circle: one fills it, two sit side by side,
 * three put one on the left and two stacked on the right, and four form a 2x2 grid, with
 * borderWidth between cells. setAvatarUrlList keeps the first URLs, starts a Glide load for each
 * and redraws as bitmaps arrive. onDraw draws a white circle into an offscreen bitmap, draws each
 * image, or a shared placeholder, into its cell with SRC_IN so only the circle shows, then copies
 * the result onto the view canvas.
 */
package com.module.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.core.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GridImageView extends View {

    /**
     * Offscreen ARGB_4444 bitmap the size of the view, recreated only when the view size changes.
     */
    private Bitmap roundBitmap;
    private Paint paint = null;
    private PorterDuffXfermode xfermode = null;
    /**
     * Loaded bitmaps keyed by URL; entries are added only for loads whose URL is still in
     * avatarUrls.
     */
    public HashMap<String, Bitmap> loadedBitmaps = new HashMap<String, Bitmap>(); // 加载到头像列表
    /**
     * Cell bounds keyed by image index as a string, "0" to "3", computed once per list in onDraw.
     */
    public HashMap<String, Rect> avatarRects = new HashMap<String, Rect>(); // 头像在头像组件中的位置
    /**
     * Cell layouts exist for counts one to four.
     */
    public int maxCount = 4; // 最多显示几个头像
    /**
     * Gap in pixels between cells, from DensityUtils.dp2px(context, 1).
     */
    public int borderWidth; // 边框距离
    public ArrayList<String> avatarUrls; // 加载到头像列表

    /**
     * Placeholder bitmap shared by all instances through a static weak reference; when collected
     * it is rebuilt at the size of whichever view draws next.
     */
    private static WeakReference<Bitmap> cachedBitmap; // 背景

    /**
     * One Canvas reused for the placeholder and for roundBitmap by switching its target with
     * setBitmap.
     */
    private Canvas bitmapCanvas; //画布

    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderWidth = DensityUtils.dp2px(context, 1);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        // SRC_IN keeps source pixels only where the destination already has alpha, which clips
        // each image to the circle drawn first.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        bitmapCanvas = new Canvas();

    }

    // 设置头像url数组
    public void setAvatarUrlList(ArrayList<String> urlList) {
        //没有传入头像，返回默认头像
        this.avatarUrls = null;
        // Clearing the bitmaps and cell bounds drops images from the previous list and makes
        // onDraw recompute cells for the new count.
        this.loadedBitmaps.clear();
        this.avatarRects.clear();

        // A null or empty list leaves avatarUrls null, so onDraw draws nothing of its own.
        int count = urlList != null ? urlList.size() : 0;
        if (count == 0) {
            invalidate();
            return;
        } else {
            // Only the first maxCount URLs are kept; six URLs with maxCount 4 load the first four.
            count = Math.min(urlList.size(), maxCount);

            if (count > 0) {
                //引用头像集合
                avatarUrls = new ArrayList<String>();
                //遍历加载头像
                int size = DensityUtils.dp2px(getContext(),30);
                // Both override sides come from the same dp2px(…, 30) call, so each image is
                // requested as a square.
                int size2 = DensityUtils.dp2px(getContext(),30);
                for (int i = 0; i < count; i++) {
                    final String url = urlList.get(i);
                    avatarUrls.add(url);
                    final RequestOptions options = new RequestOptions();
                    options.override(size, size2);
                    Glide.with(getContext())
                            .asBitmap()
                            .load(url)
                            .apply(options)
                            .into(new SimpleTarget() {
                                @Override
                                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                    // asBitmap makes the resource a Bitmap, which the raw
                                    // SimpleTarget types as Object.
                                    onBitmapLoaded((Bitmap) resource, transition);
                                }

                                public void onBitmapLoaded(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    // The URL check drops results for a list that has since been
                                    // replaced, unless the same URL is also in the new list.
                                    if (bitmap != null && avatarUrls != null && avatarUrls.contains(url)) {
                                        loadedBitmaps.put(url, bitmap);
                                        invalidate();
                                    }
                                }
                            });

                }
            }
        }
        // Redraws at once so placeholders show while the loads run.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = this.avatarUrls != null ? this.avatarUrls.size() : 0;
        count = Math.min(count, maxCount);
        // Nothing of its own is drawn before layout gives a width or while no URLs are set.
        if (count == 0 || getWidth() == 0) {
            super.onDraw(canvas);
            return;
        }
        // padding下的建议绘制的离屏bitmap
        if (roundBitmap == null || (roundBitmap.getWidth() != getWidth() || roundBitmap.getHeight() != getHeight())) {
            roundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        }
        Bitmap bmp = null;
        // The placeholder is drawn from the nine-patch resource only when the shared reference is
        // empty; otherwise the cached one is reused, even if another view made it at a different
        // size.
        if (cachedBitmap == null || cachedBitmap.get() == null) {
            bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            cachedBitmap = new WeakReference<Bitmap>(bmp);
            bitmapCanvas.setBitmap(bmp);
            bitmapCanvas.drawColor(Color.TRANSPARENT);
            int resId = com.alnedex.libcore.R.drawable.common_img_default0;
            NinePatchDrawable bubble = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), resId);
            if (bubble != null) {
                bubble.setBounds(0, 0, getWidth(), getHeight());
                bubble.draw(bitmapCanvas);
            }
        } else {
            bmp = cachedBitmap.get();
        }
        bitmapCanvas.setBitmap(roundBitmap);
        bitmapCanvas.drawColor(Color.TRANSPARENT);
        // The circle is drawn before the xfermode is set, so it becomes the opaque mask that the
        // later SRC_IN draws are limited to; its radius is half the width.
        bitmapCanvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, getWidth() / 2.0F, paint);
        int size = Math.min(getWidth(), getHeight());
        //如果集合为空
        if (avatarRects.size() == 0) {
            //1
            if (count == 1) {
                int paddingLeft = (getWidth() - size) / 2;
                int paddingTop = (getHeight() - size) / 2;
                avatarRects.put(String.valueOf(0), new Rect(paddingLeft, paddingTop, paddingLeft + size, paddingTop + size));
            }
            //2
            else if (count == 2) {
                // For a 60x60 view with borderWidth 2: size 58, first cell (-29,1,29,59), second
                // (31,1,89,59); each cell is a full-height square and the circle cuts away the
                // outer halves.
                size = size - borderWidth;
                int paddingLeft = (getWidth() - borderWidth) / 2 - size;
                int paddingTop = (getHeight() - size) / 2;
                int right = paddingLeft + size;
                int bottom = paddingTop + size;
                avatarRects.put(String.valueOf(0), new Rect(paddingLeft, paddingTop, right, bottom));
                paddingLeft = right + borderWidth;
                right = paddingLeft + size;
                avatarRects.put(String.valueOf(1), new Rect(paddingLeft, paddingTop, right, bottom));
            }
            //3
            else if (count == 3) {
                // Same 60x60 case: the left cell is (-29,1,29,59) as for two; the right column
                // uses size 29, giving (31,0,60,29) and (31,31,60,60) with a 2-pixel gap.
                size = size - borderWidth;
                int paddingLeft = (getWidth() - borderWidth) / 2 - size;
                int paddingTop = (getHeight() - size) / 2;
                int right = paddingLeft + size;
                int bottom = paddingTop + size;
                avatarRects.put(String.valueOf(0), new Rect(paddingLeft, paddingTop, right, bottom));
                paddingLeft = right + borderWidth;
                size = (size) / 2;
                paddingTop = (getHeight() - size * 2 - borderWidth) / 2;
                right = paddingLeft + size;
                bottom = paddingTop + size;
                avatarRects.put(String.valueOf(1), new Rect(paddingLeft, paddingTop, right, bottom));
                paddingTop = bottom + borderWidth;
                bottom = paddingTop + size;
                avatarRects.put(String.valueOf(2), new Rect(paddingLeft, paddingTop, right, bottom));

            }
            //4
            else if (count == 4) {
                // For 60x60: size 29 and origin 0, giving cells (0,0,29,29), (31,0,60,29),
                // (0,31,29,60) and (31,31,60,60).
                size = (size - borderWidth) / 2;
                int paddingLeft = (getWidth() - size * 2 - borderWidth) / 2;
                int paddingTop = (getHeight() - size * 2 - borderWidth) / 2;
                int right = paddingLeft + size;
                int bottom = paddingTop + size;
                avatarRects.put(String.valueOf(0), new Rect(paddingLeft, paddingTop, right, bottom));
                paddingLeft = right + borderWidth;
                right = paddingLeft + size;
                avatarRects.put(String.valueOf(1), new Rect(paddingLeft, paddingTop, right, bottom));
                // The second row starts again at the left edge of the grid.
                paddingLeft = (getWidth() - size * 2 - borderWidth) / 2;
                paddingTop = bottom + borderWidth;
                right = paddingLeft + size;
                bottom = paddingTop + size;
                avatarRects.put(String.valueOf(2), new Rect(paddingLeft, paddingTop, right, bottom));
                paddingLeft = right + borderWidth;
                right = paddingLeft + size;
                avatarRects.put(String.valueOf(3), new Rect(paddingLeft, paddingTop, right, bottom));
            }
        }
        paint.setXfermode(xfermode);
        // Images still loading get the placeholder; the null source rect scales the whole bitmap
        // into the cell.
        for (int i = 0; i < count; i++) {
            String key = this.avatarUrls.get(i);
            Rect rect = avatarRects.get(String.valueOf(i));
            Bitmap drawBmp = loadedBitmaps.get(key);
            if (rect != null) {
                bitmapCanvas.drawBitmap(drawBmp == null ? bmp : drawBmp, null, rect, paint);
            }
        }
        // Clearing the xfermode makes the final copy to the view canvas a normal draw.
        paint.setXfermode(null);
        canvas.drawBitmap(roundBitmap, 0, 0, paint);
        super.onDraw(canvas);
    }
}
