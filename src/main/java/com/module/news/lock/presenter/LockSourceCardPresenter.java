/*
 * Supplies lock-screen source card data and image loading. The constructor loads incremental
 * config and keeps the source card list from that moment. attachSourceCard matches a news item's
 * source name to a card and sets it on the item. The static image helpers load into an ImageView
 * with Glide, skipping finishing activities.
 */
package com.module.news.lock.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigLockScreenSourceCard;
import com.module.base.config.ConfigMgr;
import com.module.news.lock.biz.LockFlowNewsInfo;

import java.util.ArrayList;

public class LockSourceCardPresenter {

    /**
     * Stays null when config has no lock screen source card section; attachSourceCard then does
     * nothing.
     */
    private ArrayList<ConfigLockScreenSourceCard.SourceCard> sourceCards;

    public LockSourceCardPresenter() {
        // Loading incremental config first lets the following getLockScreenSourceCard read it.
        ConfigMgr.getInstance(BaseMainApplication.getInstance()).loadIncrConfig(BaseMainApplication.getInstance());
        ConfigLockScreenSourceCard lockScreenSourceCard = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getLockScreenSourceCard();
        if (lockScreenSourceCard != null) {
            sourceCards = lockScreenSourceCard.sourceList;
        }
    }

    /**
     * 锁屏源卡图片加载
     *
     * @param activity         activity
     * @param imageUrl         图片url
     * @param imageView        imageView
     */
    public static void loadImage(Activity activity, String imageUrl, ImageView imageView) {
        // -1 and null mean no placeholder and no listener.
        loadImageWithOptions(activity, imageUrl, imageView, -1, null);
    }

    /**
     * 图片加载（支持错误图、监听回调）
     *
     * @param activity         activity
     * @param imageUrl         图片url
     * @param imageView        imageView
     * @param errorImageResId  错误图资源id，-1表示不设置
     * @param requestListener  glide监听回调
     */
    public static void loadImageWithOptions(Activity activity, String imageUrl,
                                            ImageView imageView, int errorImageResId,
                                            RequestListener requestListener) {
        // Skipped when there is no live activity, since Glide.with binds the request to the
        // activity's lifecycle.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // DATA keeps the original downloaded bytes on disk, so the same URL at other sizes can
        // reuse them.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // The resource id is shown as the placeholder while the image loads; -1 leaves the
        // default.
        if (errorImageResId != -1) {
            requestOptions.placeholder(errorImageResId);
        }

        requestOptions.centerCrop();

        // asBitmap decodes to a static bitmap, so an animated source shows a single frame.
        Glide.with(activity)
                .asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .listener(requestListener)
                .into(imageView);
    }

    /**
     * 标记源卡片
     */
    public void attachSourceCard(LockFlowNewsInfo lockFlowNewsInfo) {
        // The item is left as it is when it or its news is null, or no cards are configured.
        if (lockFlowNewsInfo == null || ListUtils.isEmpty(sourceCards) || lockFlowNewsInfo.flowNewsinfo == null) {
            LogFactory.createLog().i("lockFlowNewsInfo is null !!!");
            return;
        }

        for (ConfigLockScreenSourceCard.SourceCard sourceCard : sourceCards) {
            if (sourceCard == null || TextUtils.isEmpty(sourceCard.sourceName)) {
                continue;
            }

            // Case-insensitive match. A null news source matches nothing, and no match leaves
            // sourceCard unchanged.
            if (sourceCard.sourceName.equalsIgnoreCase(lockFlowNewsInfo.flowNewsinfo.source)) {
                // The loop does not stop at a match, so when several cards share a name the last
                // one wins.
                lockFlowNewsInfo.sourceCard = (ConfigLockScreenSourceCard.SourceCard) sourceCard.clone();
            }
        }
    }

}
