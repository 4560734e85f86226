/*
 * Shows one image of a news item full screen and zoomable, with buttons to save the image, share
 * the item, and mark or unmark the item as a favorite. onCreate reads the news item and the chosen
 * image from the launching intent, then binds the views, starts the image load and attaches the
 * listeners. The load callbacks set imageLoaded, and saveImage refuses to run until it is set;
 * saving runs on a worker thread and reports back to the main thread through a Handler by message
 * code. Favorite changes update the item's flag, toast and icon at once, then call the data agent,
 * and on error hand the change to ReSubmitRequestUtil.
 */
package com.module.news.detail.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.ReSubmitRequestUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.NotificationHelper;
import com.module.base.common.PermissionUtil;
import com.module.base.common.ShareUtil;
import com.module.base.models.NewsSharedDialog;
import com.module.base.skin.SkinHelper;
import com.module.base.user.third.ThirdLoginManager;
import com.module.news.R;
import com.module.news.detail.presenter.CollectionAnimater;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Registered under a route path so other modules can open it by path; it is its own click listener
 * for the three buttons and its own receiver for permission results.
 */
@Route(path = "/news/photo_large")
public class PhotoLargeActivity extends BaseActivity implements View.OnClickListener, PermissionUtil.PermissionGrantListener {

    /**
     * The image on screen, taken from the intent or, when that extra is absent, the first entry of
     * the item's image list.
     */
    private Imgs currentImage;
    private PhotoView photoView;
    private ProgressBar progressBar;
    private ImageView defaultImage;
    private ImageView downloadButton;
    private ImageView shareButton;
    private ImageView collectionButton;

    /**
     * Set only by the load-success callback, so a pending or failed load can never be saved.
     */
    private boolean imageLoaded = false; // 标记图片是否加载完毕
    /**
     * Keeps a second save thread from starting while one runs; set on the main thread and cleared
     * on the worker thread.
     */
    private boolean isSaving = false; // 是否正在保存中
    /**
     * Read by the save thread through isActivityDestroyed; onDestroy clears it so that check then
     * reports the page as gone.
     */
    private Activity activity;

    /**
     * onCreate finishes the page when this is missing or has no images, so the methods that run
     * later can expect it and its image list to be present.
     */
    private FlowNewsinfo newsInfo = null;
    private NewsDetailInfo newsDetailInfo = null;
    private CollectionAnimater collectionAnimater;
    private boolean hasInitialized = false;

    /**
     * Built while the activity is constructed, so it runs on that thread and the worker thread can
     * show toasts through it: code 100 means the save worked, 101 that it failed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_success));
                    break;
                case 101:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_fail));
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The item and the image arrive as Parcelable extras under "extra_info" and "extra_url".
        newsInfo = getIntent().getParcelableExtra("extra_info");
        // Finishing before setContentView and returning means no view is bound and nothing is
        // loaded for an item without images.
        if (null == newsInfo || newsInfo.list_images == null || newsInfo.list_images.size() == 0) {
            finish();
            return;
        }
        // For this one scenario value, extra window flags are added before the layout is inflated.
        if ((null != newsInfo) && "0x0713ff".equals(newsInfo.scenario)) {
            getWindow().addFlags(15204352);
        }
        setContentView(R.layout.photo_large_activity);
        this.currentImage = getIntent().getParcelableExtra("extra_url");
        if (this.currentImage == null) { //如果详情传人的图片是null 改为显示第一张图片
            this.currentImage = newsInfo.list_images.get(0);
        }
        LogFactory.createLog().i("showImageUrl : " + currentImage);
        collectionAnimater = new CollectionAnimater(this);
        // Order matters: loadImage and setListeners both use the views that initViews looks up.
        initViews();
        loadImage();
        setListeners();
    }

    private void initViews() {
        progressBar = findViewById(R.id.downLoadProgress);
        defaultImage = findViewById(R.id.image_default);
        photoView = findViewById(R.id.pv_large);

        downloadButton = findViewById(R.id.photos_down_iv);
        shareButton = findViewById(R.id.photos_share_iv);
        collectionButton = findViewById(R.id.photos_collection_iv);
    }

    private void loadImage() {
        // For this scenario the progress bar and placeholder are hidden at once instead of after
        // the load ends.
        if ("0x010126".equalsIgnoreCase(newsInfo.scenario)) {
            hideLoading();
        }
        // DATA keeps the downloaded source bytes in the disk cache; the error drawable replaces
        // the image when the load fails.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        options.error(R.drawable.photo_load_fail);
        // The listener is untyped, so the success callback casts the resource to Drawable and
        // hands it to onImageReady.
        Glide.with(this).load(currentImage.img_url).listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            @Override
            public boolean onLoadFailed( @Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // The error drawable is shown centered and not scaled up; returning false lets the
                // loader still set it, and imageLoaded stays false so saving is refused.
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                hideLoading();
                return false;
            }

            public boolean onImageReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets the loader put the drawable into photoView as usual.
                imageLoaded = true;
                hideLoading();
                return false;
            }
        }).apply(options).into(photoView);
        // Sets the favorite icon to match the item's flag when the page opens.
        refreshCollectionIcon();
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        defaultImage.setVisibility(View.GONE);
    }

    /**
     * @return void    返回类型
     * @Title: setListeners
     * @Description: 设置监听
     */
    private void setListeners() {
        // A tap on the image closes the page with the exit animation.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                closeWithAnimation();
            }

            public void onOutsidePhotoTap() {
            }

        });

        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
    }

    /**
     * The animation plays on every tap, even when there is no item. A collected item is removed;
     * otherwise it is added and an analytics event is sent with the content id, the content type
     * passed through intToHexString with width 8, the source "img_addtofav" and the scenario.
     */
    public void toggleCollection() {
        collectionAnimater.startCollectionAnimation(collectionButton);
        if (newsInfo == null) {
            return;
        }
        if (newsInfo.isCollected()) {
            removeFromFavorites(newsInfo);
        } else {
            addToFavorites(newsInfo);
            // 收藏从哪个页面触发的
            JSONObject extension = new JSONObject();
            try {
                extension.put("content_id", newsInfo.content_id);
                extension.put("content_type", StringUtils.intToHexString(newsInfo.content_type, 8));
                extension.put("from", "img_addtofav");
                // A null or empty scenario is reported as "0".
                if (newsInfo.scenario != null && !newsInfo.scenario.isEmpty())
                    extension.put("scenario", newsInfo.scenario);
                else {
                    extension.put("scenario", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AnalysisProxy.onEvent(this, "article_addtofav", extension);
        }
    }

    /**
     * The flag, toast, notification and icon change before the request is sent, and a successful
     * result is ignored. On error the id goes to deleteNewsCache. An item without a content id is
     * skipped with no toast.
     */
    public void removeFromFavorites(FlowNewsinfo newsinfo) {
        if (newsinfo == null) {
            return;
        }
        if (StringUtils.isEmpty(newsinfo.content_id)) {
            return;
        }
        updateCollectionState(newsinfo, false);

        // Copied to a final local so the anonymous callback can use it.
        final String contentId = newsinfo.content_id;
        XZDataAgent.unmarkContent(newsinfo.content_id, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject data) {
                return data;
            }

            @Override
            public void onResult(Result result) {

            }

            @Override
            public void onError(int errorCode, JSONObject resInfo,String errorMessage) {
                ReSubmitRequestUtil.deleteNewsCache(contentId);
            }
        });
    }


    /**
     * Mirrors removeFromFavorites: the state changes first, and on error the whole item is passed
     * to ReSubmitRequestUtil.saveNews.
     */
    public void addToFavorites(FlowNewsinfo newsinfo) {
        if (newsinfo == null) {
            return;
        }
        if (StringUtils.isEmpty(newsinfo.content_id)) {
            return;
        }
        updateCollectionState(newsinfo, true);

        XZDataAgent.markContent(newsinfo.content_id, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject data) {
                return data;
            }

            @Override
            public void onResult(Result result) {

            }

            @Override
            public void onError(int errorCode,  JSONObject resInfo,String errorMessage) {
                ReSubmitRequestUtil.saveNews(newsinfo);
            }
        });
    }

    /**
     * Shared by add and remove: sets the flag, shows the matching toast, calls
     * NotificationHelper.notifyCollect with the id and new state, and redraws the icon.
     */
    private void updateCollectionState(FlowNewsinfo newsinfo, boolean isNowCollected) {
        newsinfo.setCollected(isNowCollected);
        ToastUtils.showShort(getApplicationContext(),
                getResources().getString(isNowCollected ? R.string.collection_succeed : R.string.uncollection_succeed));
        NotificationHelper.notifyCollect(newsinfo.content_id, isNowCollected);
        refreshCollectionIcon();
    }

    private void refreshCollectionIcon() {
        // Before initViews the button is still null, so nothing is drawn.
        if (collectionButton == null)
            return;
        if (newsInfo.isCollected()) {
            collectionButton.setImageResource(R.drawable.photos_collection_selected);
        } else {
            collectionButton.setImageResource(R.drawable.photos_collection_normal);
        }
    }

    @Override
    public void onClick(View view) {
        // All three buttons route here and are told apart by view id.
        int id = view.getId();
        if (id == R.id.photos_down_iv) {
            requestSavePermission();
        } else if (id == R.id.photos_share_iv) {
            shareImage();
        } else if (id == R.id.photos_collection_iv) {
            toggleCollection();
        }
    }

    /**
     * @return void    返回类型
     * @Title: closeWithAnimation
     * @Description: 关闭页面并执行退出动画
     */
    private void closeWithAnimation() {
        // overridePendingTransition right after finish applies the close animations to this exit.
        finish();
        overridePendingTransition(R.anim.photos_activity_close_enter_anim,
                R.anim.photos_activity_close_exit_anim);
    }

    /**
     * @return void    返回类型
     * @Title: requestSavePermission
     * @Description: 请求保存图片的写入权限
     */
    private void requestSavePermission() {
        //判断是否有写入权限
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // With the permission already held the save starts now; otherwise the answer comes
            // back through onRequestPermissionsResult and onGrantResult, which starts it.
            saveImage();
        } else {
            PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * @return void    返回类型
     * @Title: saveImage
     * @Description: 保存图片
     */
    public void saveImage() {
        // Returns silently while a save runs or before the image has loaded.
        if (isSaving)
            return;
        if (!imageLoaded)
            return;

        // The file name combines the news id with the image url, so each image of the same item
        // maps to its own file.
        final String fileName;
        // For example, item id 42 with a url hash of 0x1f3 gives "42_1f3", and so "42_1f3.png" for
        // a non-gif image. A negative hash prints as eight hex digits, and a null url is hashed as
        // the text "null".
        final String imageKey = newsInfo.id + "_" + Integer.toHexString(String.valueOf(currentImage.img_url).hashCode());
        if ("gif".equalsIgnoreCase(currentImage.format)) {
            fileName = imageKey + ".gif";
        } else {
            fileName = imageKey + ".png";
        }

        // A file with that name already present means the image was saved before, so only a toast
        // is shown.
        if (ImageUtils.checkFileIsExits(this, fileName)) {
            ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_has_saved));
            return;
        }

        // Set before the thread starts so a second tap during the download returns early.
        isSaving = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. When the page is finishing or gone, no message is
                // posted.
                if (ImageUtils.saveFile(getApplicationContext(), currentImage.img_url, fileName)) {
                    if (isActivityDestroyed())
                        return;
                    handler.sendEmptyMessage(100);
                } else {
                    if (isActivityDestroyed())
                        return;
                    handler.sendEmptyMessage(101);
                }

                isSaving = false;
            }
        }).start();
    }

    /**
     * true 表示页面已被销毁
     */
    private boolean isActivityDestroyed() {
        log.e("This activity is Distory !!!");
        // True once onDestroy has cleared the reference or while the activity is finishing.
        return activity == null || activity.isFinishing();
    }

    @Override
    public void onGrantResult(String permission, boolean isGranted) {
        // Only a grant starts the save; a denial does nothing.
        if (isGranted) {
            saveImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil matches the result and calls onGrantResult on this listener.
        PermissionUtil.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to the ThirdLoginManager instance fetched for this class
        // name.
        ThirdLoginManager.getInstance(this, getClass().getName()).handleActivityResult(requestCode, resultCode, data);
    }

    private void shareImage() {
        if (newsInfo == null) {
            log.i("mFlowNewsinfo is null");
            return;
        }
        // The chosen index is lowered by one when CommonUtil.isNoticias() is true, so 2 becomes 1,
        // before the dialog closes and the share is reported and started. Any exception is caught
        // and printed.
        new NewsSharedDialog.Builder(this, new NewsSharedDialog.OnWhichOneChoose() {
            @Override
            public void onChoose(Dialog dialog, int which) {
                try {
                    if (CommonUtil.isNoticias()) {
                        which = which - 1;
                    }
                    dialog.dismiss();
                    NewsSharedDialog.reportShareWithScenario(PhotoLargeActivity.this, which, "img_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                    LogFactory.createLog().i(newsInfo.share_url);
                    ShareUtil.shareNews(PhotoLargeActivity.this, which, newsInfo, newsInfo.share_url, false, "img_share");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build().show();
        // This event is sent when the dialog opens, before any target is chosen; unlike
        // toggleCollection, the scenario is sent as it is.
        JSONObject extension = new JSONObject();
        try {
            extension.put("from", "img_share");
            extension.put("content_id", newsInfo.content_id);
            extension.put("content_type", StringUtils.intToHexString(newsInfo.content_type, 8));
            extension.put("scenario", newsInfo.scenario);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share", extension);
            LogFactory.createLog("tj").i("img_share");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back key down the page closes with the animation, and the key is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                closeWithAnimation();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing this makes a save thread that ends later see the page as destroyed.
        if (activity != null) {
            activity = null;
        }

        // Drops pending result messages so no toast appears after the page is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    @Override
    protected void setStatusBar() {
        // Replaces the base status bar setup with an opaque black color; the last argument is 0 in
        // night mode and 0x70 otherwise.
        StatusBarUtil.setColorForSwipeBack(this, 0xff000000, SkinHelper.isNightMode() ? 0 : 0X70);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a share target.
        DispatcherUtils.callIntegrationService("shareTaskSuccess");
    }


}
