/*
 * Wraps Glide behind a singleton plus static helpers that load a URL into an ImageView or hand the
 * result to a callback. Each load first checks that the context is still alive and that the saved
 * no-image setting allows loading. That setting is an int stored through SPUtils and read by
 * canLoadImg on every load; when it blocks loading, most methods show a placeholder resource
 * instead. Placeholder ids come from small resource arrays indexed modulo their length. init must
 * run once to read the corner radius and build the two shared rounded-corner transforms. The cache
 * helpers measure Glide's disk cache and wipe it past a size or free-space limit.
 */
package com.alnedex.core.imagedownload;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.libcore.R;

import java.io.File;
import java.security.MessageDigest;

public class GlideImageLoader {
    /**
     * Built lazily by getInstance and dropped by relase; the loader has no instance fields, so a
     * fresh instance behaves exactly like the old one.
     */
    private static GlideImageLoader instance;
    /**
     * Each placeholder array is read through index arithmetic modulo its length, so entries can be
     * added without changing callers; with a single entry every index maps to 0.
     */
    private static int[] defaultImgIds = {R.drawable.common_img_default0};//图片加载默认图
    private static int[] defaultBigImgIds = {R.drawable.common_img_big_default0};//图片加载默认图
    private static int[] defaultImgColor = {R.color.background_color0};
    private static int[] defaultRoundBg = {R.drawable.place_color_0};
    public static final int LOAD_LOC_IMG_ID = -1;

    /**
     * Shared rounded-corner transforms, null until init runs; this one crops to the target size
     * before rounding, while the NO_CROP one rounds the image as decoded.
     */
    private static DefaultRoundBitmapTransformation D_R_B_T;
    private static DefaultRoundBitmapTransformation D_R_B_T_NO_CROP;
    /**
     * Corner radius in pixels, read by every rounded transform at draw time; it stays 0 until init
     * sets it.
     */
    private static float DEFAULT_RADIUS;

    /**
     * Creates the instance on the first call and returns that same one until relase clears it.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader();
        }
        return instance;
    }

    public static void relase() {
        instance = null;
    }

    private GlideImageLoader() {
    }

    /**
     * Sentinels for the placeholder arguments: NONE means no placeholder or error image, while
     * NORMAL and BIG are swapped for getNormalPlaceholder or getBigPlaceholder before the request
     * is built.
     */
    public interface Placeholder {
        int NONE = 0;
        int NORMAL = -1;
        int BIG = -2;
    }

    /**
     * Receives the decoded bitmap and its size, or null when the load failed or the result was not
     * a BitmapDrawable.
     */
    public interface IGlideLoadListener {
        void onLoadFinish(GlideImg img);
    }

    public void loadImageNoRound(Context mContext, ImageView imageView, String url,
                                 int defaultImg, IGlideLoadListener loadListener) {
        // Same settings as the rounded loadImage below, but with rounding off: no error image,
        // center crop, animation on, and the no-image setting respected.
        loadImage(mContext, imageView, url, defaultImg, Placeholder.NONE, true, false, true, false, null, loadListener);
    }


    public void loadImage(Context mContext, ImageView imageView, String url, int defaultImg,
                          IGlideLoadListener loadListener) {
        // Rounded center-crop load with no error image that honours the no-image setting.
        loadImage(mContext, imageView, url, defaultImg, Placeholder.NONE, true, false, true, true, null, loadListener);
    }

    /**
     * @param defaultImg   默认图片id，Placeholder.NORMAL - 表示无图模式时默认的占位图, Placeholder.BIG - 表示无图模式时默认大图
     */
    public void loadImageNoLimit(Context mContext, ImageView imageView, String url, int defaultImg,
                                 IGlideLoadListener loadListener) {
        // Differs from the rounded loadImage only in passing loadAnyway as true, so the no-image
        // and Wi-Fi-only settings are bypassed.
        loadImage(mContext, imageView, url, defaultImg, Placeholder.NONE, true, true, true, true, null, loadListener);
    }

    /**
     * @param loadAnyway 是否一直自动加载，不用根据是否开启了省流模式等
     */
    public void loadImage(Context mContext, ImageView imageView, String url, int defaultImg, int errorImg, boolean centerCrop,
                          boolean loadAnyway, boolean isAnimate, IGlideLoadListener loadListener) {
        // Forwards with rounding on and no custom transformation.
        loadImage(mContext, imageView, url, defaultImg, errorImg, centerCrop, loadAnyway, isAnimate, true, null, loadListener);
    }


    /**
     * @param loadAnyway 是否一直自动加载，不用根据是否开启了省流模式等
     */
    public void loadImage(Context mContext, ImageView imageView, String url, int defaultImg, int errorImg, boolean centerCrop,
                          boolean loadAnyway, boolean isAnimate, boolean isRound, Transformation<Bitmap> transformation, IGlideLoadListener loadListener) {

        if (mContext == null || imageView == null) {
            return;
        }
        // Glide.with rejects a destroyed Activity, so a finishing or destroyed one ends the call
        // before any request is made.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Resolves the placeholder sentinels to drawable ids, e.g. NORMAL (-1) becomes
        // defaultImgIds[0]; any other value, including NONE (0), is used as given.
        int dImg = defaultImg;
        if (Placeholder.NORMAL == defaultImg) {
            dImg = getNormalPlaceholder();
        } else if (Placeholder.BIG == defaultImg) {
            dImg = getBigPlaceholder();
        }
        // When images are blocked, the resolved placeholder is shown as a static resource and no
        // request starts, so loadListener is never called in this case.
        if (!loadAnyway && !canLoadImg(mContext)) {
            if (dImg != Placeholder.NONE) {
                imageView.setImageResource(dImg);
            }
            return;
        }
        RequestOptions options = new RequestOptions();
        if (centerCrop) {
            options.centerCrop();
        } else {
            options.fitCenter();
        }
        if (dImg != Placeholder.NONE) {
            options.placeholder(dImg);
        }
        if (errorImg != Placeholder.NONE) {
            options.error(errorImg);
        }

        if (!isAnimate) { //不需要动画
            options.dontAnimate();
        }

        // One shared static instance exists per crop mode, so the crop flag is never changed
        // after init.
        if (isRound && D_R_B_T != null) {// 设置默认圆角
            // The rounding transform takes the place of the crop transform set above, which is why
            // D_R_B_T repeats the center crop itself; the NO_CROP variant rounds the decoded image
            // as it is.
            options.transform(centerCrop ? D_R_B_T : D_R_B_T_NO_CROP);
        }

        //自定义变换
        if (transformation != null) {
            // A custom transformation takes the place of the rounding one, since both are
            // registered for Bitmap.
            options.transform(transformation);
        }
        // DATA caches the fetched source bytes rather than the transformed result, so the same URL
        // reused with other sizes or crops, or fetched earlier by preload, is served from disk.
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(mContext).load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide go on to show the error drawable on the view; the
                    // listener only receives null.
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onLoadFinish(null);
                        }

                        return false;
                    }

                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only bitmap-backed results are reported; any other drawable type gives
                        // the listener null even though the load succeeded.
                        GlideImg glideImg = null;
                        if (drawable instanceof BitmapDrawable) {
                            glideImg = new GlideImg();
                            glideImg.bitmap = ((BitmapDrawable) drawable).getBitmap();
                            glideImg.width = drawable.getIntrinsicWidth();
                            glideImg.height = drawable.getIntrinsicHeight();
                        }
                        if (loadListener != null) {
                            loadListener.onLoadFinish(glideImg);
                        }
                        // Returning false keeps Glide's normal step of setting the drawable into
                        // imageView.
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Fetches the URL into Glide's caches without a target. The application context keeps the
     * request from being tied to the caller's lifecycle, and DATA matches loadImage so a later
     * load can reuse the cached bytes. The no-image setting is not checked here.
     */
    public static void preload(Context ctx, String url, Priority priority) {
        if (ctx == null || TextUtils.isEmpty(url)) {
            return;
        }

        RequestOptions options = new RequestOptions().priority(priority).diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(ctx.getApplicationContext()).load(url).apply(options).preload();
    }


    public static void loadOriginImage(Context mContext, final ImageView imageView, String url, int defaultImg, int errorImg, boolean loadAnyway,
                                       final RequestListener<Drawable> requestListener) {
        // Forwards with animation on.
        loadOriginImage(mContext, imageView, url, defaultImg, errorImg, loadAnyway, requestListener, true);
    }

    public static void loadOriginImage(Context mContext, final ImageView imageView, String url, int defaultImg, int errorImg, boolean loadAnyway,
                                       final RequestListener<Drawable> requestListener, boolean isAnimate) {

        if (mContext == null || imageView == null) {
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
        }
        // When blocked, the view gets FIT_XY and the placeholder, the error image then replaces
        // the placeholder if both are given, and the caller's listener is told of a failure with a
        // null target.
        if (!canLoadImg(mContext) && !loadAnyway) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (defaultImg > 0) {
                imageView.setImageResource(defaultImg);
            }
            if (errorImg > 0) {
                imageView.setImageResource(errorImg);
            }
            if (requestListener != null) {
                requestListener.onLoadFailed(new GlideException("Is text only mode"), url, null, true);
            }
            return;
        }
        // Only positive ids are applied, so 0 or a negative value means none here; Placeholder
        // sentinels are not resolved in this method.
        RequestOptions options = new RequestOptions();
        if (defaultImg > 0) {
            options.placeholder(defaultImg);
        }
        if (errorImg > 0) {
            options.error(errorImg);
        }
        Glide.with(mContext).load(url).apply(options).listener((new RequestListener<Drawable>() {
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Forces FIT_XY before the caller is told, so the error drawable fills the view.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (requestListener != null) {
                    requestListener.onLoadFailed(e, model, target, isFirstResource);
                }
                return false;
            }

            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (requestListener != null) {
                    // The caller's return value decides whether Glide still sets the drawable:
                    // true means the caller has handled it.
                    return requestListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                } else {
                    return false;
                }
            }
        })).into(imageView);
    }

    public static void loadOriginImageSpecial2(Context mContext, final ImageView imageView, String url, int defaultImg, int errorImg,
                                               boolean loadAnyway, final RequestListener<Drawable> requestListener) {
        // Uses FIT_XY for the loaded image as well.
        loadOriginImageSpecial2(mContext, imageView, url, defaultImg, errorImg, loadAnyway, ImageView.ScaleType.FIT_XY, requestListener);
    }

    public static void loadOriginImageSpecial2(Context mContext, final ImageView imageView, String url, int defaultImg, int errorImg,
                                               boolean loadAnyway, final ImageView.ScaleType success_scaleType, final RequestListener<Drawable> requestListener) {

        if (mContext == null || imageView == null) {
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
        }
        if (!canLoadImg(mContext) && !loadAnyway) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (defaultImg > 0) {
                imageView.setImageResource(defaultImg);
            }
            if (errorImg > 0) {
                imageView.setImageResource(errorImg);
            }
            if (requestListener != null) {
                requestListener.onLoadFailed(new GlideException("Is text only mode"), url, null, true);
            }
            return;
        }

        // The custom target replaces the view target, so this code sets the drawable and scale
        // type itself. No RequestOptions are applied, so defaultImg is shown both while loading
        // and after a failure, and errorImg is shown only in the blocked branch above.
        Glide.with(mContext).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                imageView.setScaleType(success_scaleType);
                imageView.setImageDrawable(resource);
                if (requestListener != null) {
                    // The caller gets the drawable with null model, target and data source, and
                    // its return value is ignored.
                    requestListener.onResourceReady(resource, null, null, null, false);
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(defaultImg);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(defaultImg);
                if (requestListener != null) {
                    // The caller gets a failure with every argument null.
                    requestListener.onLoadFailed(null, null, null, false);
                }
            }
        });
    }

    public static void loadOriginImageSpecial(Context mContext, final ImageView imageView, String url, int defaultImg, int errorImg,
                                              boolean loadAnyway, final RequestListener<Drawable> requestListener) {

        if (mContext == null || imageView == null) {
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
        }
        if (!canLoadImg(mContext) && !loadAnyway) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (defaultImg > 0) {
                imageView.setImageResource(defaultImg);
            }
            if (errorImg > 0) {
                imageView.setImageResource(errorImg);
            }
            if (requestListener != null) {
                requestListener.onLoadFailed(new GlideException("Is text only mode"), url, null, true);
            }
            return;
        }

        // Shows the loaded drawable with MATRIX scaling, so the view's image matrix controls
        // placement; while loading and on failure the default image is shown FIT_XY. The listener
        // argument is used only in the blocked branch.
        Glide.with(mContext).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition transition) {
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(defaultImg);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(defaultImg);
            }
        });
    }

    public void loadAdImage(Context mContext, String url, final IGlideLoadListener glideLoadListener) {
        if (mContext == null) {
            LogFactory.createLog().i("context is null !!!");
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                LogFactory.createLog().i("context isFinishing !!!");
                return;
            }
        }

        // When images are blocked this returns silently and the listener is never called; the
        // target below also has no failure callback.
        if (!canLoadImg(mContext)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        // asBitmap makes Glide decode straight to a Bitmap, so the result is reported with its
        // pixel width and height.
        Glide.with(mContext).asBitmap().load(url).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                GlideImg glideImg = null;
                if (bitmap != null) {
                    glideImg = new GlideImg();
                    glideImg.width = bitmap.getWidth();
                    glideImg.height = bitmap.getHeight();
                    glideImg.bitmap = bitmap;
                }

                if (glideLoadListener != null) {
                    glideLoadListener.onLoadFinish(glideImg);
                }
            }
        });
    }

    public void loadDetailImage(Context mContext, String url, final IGlideLoadListener glideLoadListener, final RequestListener<Drawable> requestListener) {
        if (mContext == null) {
            LogFactory.createLog().i("context is null !!!");
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                LogFactory.createLog().i("context isFinishing !!!");
                return;
            }
        }

        if (!canLoadImg(mContext)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA);

        // requestListener sees success and failure first; if it returns true from onResourceReady,
        // Glide skips this target's onResourceReady and glideLoadListener is not called.
        Glide.with(mContext).load(url).apply(options).listener(requestListener).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition glideAnimation) {
                GlideImg glideImg = null;
                if (resource instanceof BitmapDrawable) {
                    glideImg = new GlideImg();
                    glideImg.bitmap = ((BitmapDrawable) resource).getBitmap();
                    glideImg.width = resource.getIntrinsicWidth();
                    glideImg.height = resource.getIntrinsicHeight();
                }
                if (glideLoadListener != null) {
                    glideLoadListener.onLoadFinish(glideImg);
                }
            }
        });
    }

    public static int getNormalPlaceholder() {
        return getNormalPlaceholder(null);
    }

    /**
     * The url is ignored; every call returns the first id.
     */
    public static int getNormalPlaceholder(String url) {
        return defaultImgIds[0];
    }

    public static int getNormalPlaceholder(int id) {
        // Adding the length before abs keeps small negative ids in range: with 3 entries, id -1
        // gives abs(2) % 3 = 2 and id 4 gives 7 % 3 = 1.
        int index = Math.abs(id + defaultImgIds.length) % defaultImgIds.length;
        return defaultImgIds[index];
    }

    public static int getBigPlaceholder() {
        return getBigPlaceholder(null);
    }

    public static int getBigPlaceholder(String url) {
        return defaultBigImgIds[0];
    }

    public static int getBigPlaceholder(int id) {
        int index = Math.abs(id + defaultBigImgIds.length) % defaultBigImgIds.length;
        return defaultBigImgIds[index];
    }

    public static int getPlaceholderColor() {
        return getPlaceholderColor(0);
    }

    public static int getPlaceholderColor(int id) {
        int index = Math.abs(id + defaultImgColor.length) % defaultImgColor.length;
        return defaultImgColor[index];
    }

    public static int getPlaceholderColorBg() {
        return getPlaceholderColorBg(0);
    }

    public static int getPlaceholderColorBg(int id) {
        int index = Math.abs(id + defaultRoundBg.length) % defaultRoundBg.length;
        return defaultRoundBg[index];
    }

    public static boolean canLoadImg(Context context) {
        boolean can_load = true;
        // Any setting other than WIFI or NO, including AUTO and unknown values, allows loading;
        // WIFI allows it only while Wi-Fi is connected.
        switch (getLoadImgSetting(context)) {
            case SETTING_IMG_LOAD_NO:
                can_load = false;
                break;
            case SETTING_IMG_LOAD_WIFI:
                can_load = NetworkUtil.isWifiConnected(context);
                break;
            default:
                break;
        }
        return can_load;
    }

    /**
     * 209,715,200 bytes.
     */
    private static final int MAX_AUTO_CACHE = 200 * 1024 * 1024;// 200M

    /**
     * 根据cache计算占用的存储空间
     */
    public static long getImgCacheSize(Context context) {
        // Sums Glide's internal photo cache dir and its external cache folder under the default
        // disk cache name. An exception keeps whatever was summed before it, which is 0 if the
        // first read fails.
        long size = 0L;
        try {
            // Glide
            size = FileUtil.getFileSize(Glide.getPhotoCacheDir(context));
            File external_cache = context.getExternalCacheDir();
            if (external_cache != null) {
                File glide_external_cache = new File(external_cache, "image_manager_disk_cache");
                size += FileUtil.getFileSize(glide_external_cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * 自动清理缓存图片，移除超过设置的上限部分
     */
    public static void autoClearImgCache(Context context) {
        long size = getImgCacheSize(context);
        long sdcard_rem = SDCardUtils.getSdcardUsableSpace();
        // Clears when the cache passes 200 MB, or when free space is known (above 0) and under 50
        // MB; e.g. a 180 MB cache with 40 MB free is cleared, but with 0 reported free it is not.
        if (size > MAX_AUTO_CACHE || (sdcard_rem > 0 && sdcard_rem < 50 * 1024 * 1024)) {
            try {
                // Glide throws IllegalArgumentException when clearDiskCache runs on the main
                // thread; this catch logs that case, and asyncAutoClearImgCache avoids it.
                Glide.get(context).clearDiskCache();
            } catch (IllegalArgumentException e) {
                LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
            }
        }
    }

    /**
     * Starts a new thread on each call, so the disk scan and clear stay off the caller's thread.
     */
    public static void asyncAutoClearImgCache(final Context context) {
        new Thread() {
            public void run() {
                autoClearImgCache(context);
            }
        }.start();
    }

    public static void deleteImgCache(final Context context) {
        // Glide requires a background thread for this call; no exception is caught here.
        Glide.get(context).clearDiskCache();
    }

    public static void clearMemory(Context context) {
        // Glide requires the main thread for clearing memory.
        Glide.get(context).clearMemory();
    }

    private static final String KEY_LOAD_IMG = "key_load_img";

    public static final int SETTING_IMG_LOAD_AUTO = 0;
    public static final int SETTING_IMG_LOAD_WIFI = 1;
    public static final int SETTING_IMG_LOAD_NO = 2;

    /**
     * 设置图片无图还是wifi无图
     *
     * @param sel     0- 正常加载， 1- wifi模式无图， 2- 无图
     */
    public static void setLoadImgSetting(Context context, int sel) {

        // Stored as an int, which getLoadImgSetting casts back; canLoadImg reads it on every load.
        SPUtils.put(context, KEY_LOAD_IMG, sel);

    }

    /**
     * 获取无图模式
     */
    public static int getLoadImgSetting(Context context) {

        // Returns AUTO when nothing has been saved.
        return (int) SPUtils.get(context, KEY_LOAD_IMG, SETTING_IMG_LOAD_AUTO);
    }

    //设置默认圆角属性
    public static void init(Context context) {
        // Must run before the first rounded load: it reads the radius and builds both transforms,
        // replacing any earlier ones; until it runs, loadImage skips rounding.
        Resources mResources = context.getResources();
        DEFAULT_RADIUS = mResources.getDimension(R.dimen.image_radius);
        D_R_B_T_NO_CROP = new DefaultRoundBitmapTransformation();
        D_R_B_T_NO_CROP.setCenterCrop(false);
        D_R_B_T = new DefaultRoundBitmapTransformation();
    }

    /**
     * Result holder filled by the listeners: the bitmap plus the drawable's intrinsic size, or the
     * pixel size for asBitmap loads.
     */
    public class GlideImg {
        public Bitmap bitmap;
        public int width;
        public int height;
    }

    /**
     * Draws the optionally center-cropped bitmap into a same-sized ARGB_8888 bitmap as a rounded
     * rectangle of DEFAULT_RADIUS, so pixels outside the rounded corners are never painted.
     */
    private static class DefaultRoundBitmapTransformation extends BitmapTransformation {

        /**
         * Set once by init for each shared instance.
         */
        private boolean isCenterCrop = true;

        public DefaultRoundBitmapTransformation() {
            super();
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
            // E.g. a 600x600 source for a 300x200 target is scaled and trimmed to 300x200 first;
            // without crop, the rounded output keeps the source size.
            if (isCenterCrop) {
                source = TransformationUtils.centerCrop(pool, source, outWidth, outHeight);
            }
            int width = source.getWidth();
            int height = source.getHeight();
            // Reusing a pool bitmap avoids a fresh allocation; createBitmap covers a null result.
            Bitmap inBitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);//复用Pool中的Bitmap
            if (inBitmap == null) {
                inBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas mCanvas = new Canvas(inBitmap);
            Paint mPaint = new Paint();
            // The shader fills the rounded rectangle with source pixels; the rectangle matches the
            // source size, so the CLAMP edge mode is never reached.
            mPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            mPaint.setAntiAlias(true);
            mCanvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), DEFAULT_RADIUS, DEFAULT_RADIUS, mPaint);
            return inBitmap;
        }

        public void setCenterCrop(boolean centerCrop) {
            isCenterCrop = centerCrop;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        }
    }
}
