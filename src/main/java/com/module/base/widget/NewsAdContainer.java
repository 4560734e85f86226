/*
 * Hosts one native ad inside a news feed cell and keeps it in step with the feed's skin. loadAd
 * picks a style code through getAdStyleType and getAdStyleTypeByRule. loadAdData then builds or
 * reuses mAdView, binds the ad data through AdUtils and reports a show if the container is
 * attached. bindAdRegisterViewForInteraction later swaps in the view rendered by the native ad.
 * mAdModel, mAdView and adStyleType carry state between these calls, and attach and skin-change
 * callbacks re-run showDivider, which keeps a bottom divider matched to the ad's scenario and the
 * night mode.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.R;
import com.module.base.skin.SkinHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdContainer extends RelativeLayout implements ISkinChangedListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Current ad; loadAd compares it by reference, so passing the same model again does nothing.
     */
    private AdModel mAdModel;
    private AdNews mAdNews;
    /**
     * Style code of the last loadAdData call; when a new style differs from it, loadAd drops the
     * old child views before loading.
     */
    private int adStyleType = 0;
    private NewsAdContainerDivider dividerView;
    /**
     * Set while attached; loadAdData calls onShowAd right away only when this is true.
     */
    private boolean isAttacheToWindow = false;
    /**
     * Remembered from the last loadAd call and passed to the divider type lookup in showDivider.
     */
    private boolean isVideo = false;
    public boolean isRecommandBigImgAd = false;
    /**
     * View holding the ad assets; it is reused across loads of the same style and is the source of
     * the asset map in bindAdRegisterViewForInteraction.
     */
    private View mAdView;

    public NewsAdContainer(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

    }

    public NewsAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * A video request only empties the container. Otherwise work happens only for a new, non-null
     * model that has a native ad; adNews must be non-null because its scenario is read.
     */
    public void loadAd(AdModel adModel, ArrayList<BaseObj> newsinfos, int pos, AdNews adNews, boolean isImageCanLoading, boolean isVideo) {
        this.isVideo = isVideo;
        if (isVideo) {
            cleanAdContainer();
            return;
        }

        if (mAdModel != adModel && adModel != null && adModel.getNativeAd() != null) {

            //清除之前的资源
            if (mAdModel != null) {
                // Before being replaced, the previous model is handed its old view again and its
                // register flag is cleared, so a later bind of that model renders anew.
                if (mAdView != null && mAdModel.getNativeAd() != null)
                    mAdModel.getNativeAd().registerAdView(mAdModel, mAdView);
                mAdModel.isRegister = false;
            }

            // Clearing the flag lets bindAdRegisterViewForInteraction render this model once.
            adModel.isRegister = false;
            mAdModel = adModel;
            // The scenario is stored on the model because showDivider reads it from there.
            mAdModel.scenario = adNews.scenario;
            mAdModel.nativeStyle = getAdStyleType(adModel, newsinfos, pos, adNews, isVideo);
            mAdNews = adNews;

            LogFactory.createLog().i("列表页开始加载广告  " + mAdModel.nativeStyle + "   mAdNews.adHolder = " + mAdNews.adHolder);
            // Views built for another style are not reused: they are removed and mAdView is
            // cleared to force a fresh inflate. Alpha is reset because the banner path dims the
            // container in night mode.
            if (adStyleType != mAdModel.nativeStyle) {
                LogFactory.createLog().d("nativeStyle != mAdModel.nativeStyle，removeAllViews()");

                removeAllViews();
                mAdView = null;
                setAlpha(1.0f);

            }
            // A failure while loading is only logged, and the new model stays assigned.
            try {
                loadAdData(mAdModel, mAdNews, isImageCanLoading, isVideo);
            } catch (Exception e) {
                LogFactory.createLog().e(e);
            }

        }
    }

    /**
     * Checks run in this order: a model already at style 51 keeps it, video gives 53, and the two
     * listed scenarios give 43. Otherwise the placeholder's arrangement setting chooses between
     * the neighbour rule (value 2) and the style resolved by AlnedexAdCache.
     */
    private int getAdStyleType(AdModel adModel, ArrayList<BaseObj> newsinfos, int pos, AdNews adNews, boolean isVideo) {
        int nativeStyle;
        if (adModel.nativeStyle == 51) {
            nativeStyle = 51;
        } else if (isVideo) {
            nativeStyle = 53;
        } else {
            if (("0x010126".equalsIgnoreCase(adNews.scenario) || "0x010125".equalsIgnoreCase(adNews.scenario))) {
                nativeStyle = 43;
            } else {
                if (2 == AdSetting.getInstance().getArrangement(adModel.getShowPlaceHolder())) {
                    LogFactory.createLog().i("getAdArrangementByHolder 2");
                    nativeStyle = getAdStyleTypeByRule(adModel, newsinfos, pos, adNews);
                } else {
                    LogFactory.createLog().i("getAdArrangementByHolder 1");
                    nativeStyle = AlnedexAdCache.resolveNativeStyle(adModel);
                }
            }

        }

        return nativeStyle;
    }

    /**
     * Needs mAdView from an earlier load. The isRegister flag makes repeat calls no-ops until
     * loadAd or cleanAdContainer clears it. The native ad renders from mAdView and an asset map
     * built from it. Its result replaces every child, which also removes the divider, so
     * showDivider adds the divider back.
     */
    public void bindAdRegisterViewForInteraction(AdModel adModel, AdNews adNews) {
        if (mAdView == null) {
            LogFactory.createLog("NewsAdContainer register failure, mAdView is null");
            return;
        }
        if (adModel.isRegister) {
            return;
        }
        adModel.isRegister = true;
        HashMap<com.misadex.ad.AlnedexNativeAd.AdAssetType, View> viewMap = AdUtils.createAssetViewMap(mAdView);
        View adViewBack = adModel.getNativeAd().renderAdView(adModel, adNews.scenario, System.currentTimeMillis() + "", adNews.content_id, mAdView, viewMap);
        removeAllViews();
        if (adViewBack != null) {
            AdUtils.removeFromParent(adViewBack);
            addView(adViewBack, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        showDivider();
    }

    /**
     * 加载广告数据
     */
    private void loadAdData(AdModel adModel, AdNews adNews, boolean isImageCanLoading, boolean isVideo) {
        LogFactory.createLog().d("loadAdData() - isImageCanLoading:" + isImageCanLoading + ", NewsAdView:" + this + ", adModel:" + adModel);

        switch (adModel.nativeStyle) {
            case 51:
                loadAdViewBanner(mAdModel);
                break;

            case 43:
            case 47:
            case 27: {
                //普通大图
                if (mAdView == null)
                    mAdView = mLayoutInflater.inflate(R.layout.ad_list_full_image, null);
                loadListFullImageAd(adModel, isImageCanLoading);
                break;
            }

            default:
                LogFactory.createLog().i("TYPE_AD_STYLE DEFAULT");
                mAdView = null;
                removeAllViews();
        }
        adStyleType = adModel.nativeStyle;
        if (mAdView != null) {
            // A view that already has a parent can't be added again, so it is detached first; in
            // the banner path this moves the view that loadAdViewBanner just added.
            if (mAdView.getParent() instanceof ViewGroup)
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            addView(mAdView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Shows are reported here only when already attached; onAttachedToWindow in this class
            // does not call onShowAd.
            if (isAttacheToWindow) {
                onShowAd();
            }
        }
    }


    /**
     * 列表页普通图广告
     */
    public void loadListNormalAd(AdModel adModel, boolean isImageCanLoading) {

        // These loaders only bind data into an existing mAdView and do nothing before loadAdData
        // has inflated it.
        if (adModel == null || mAdView == null) {
            return;
        }

        loadBaseAd(adModel, isImageCanLoading);
    }

    /**
     * 列表页大图广告
     */
    public void loadListFullImageAd(AdModel adModel, boolean isImageCanLoading) {
        if (mAdModel == null || mAdView == null) {
            return;
        }
        loadBaseAd(adModel, isImageCanLoading);
    }

    /**
     * 详情页大图广告
     */
    public void loadDetailMidAd(AdModel adModel, boolean isImageCanLoading) {

        if (mAdModel == null || mAdView == null) {
            return;
        }

        loadBaseAd(adModel, isImageCanLoading);
    }

    /**
     * 推荐页视屏
     */
    public void loadRecommendMixAd(AdModel adModel, boolean isImageCanLoading) {

        if (mAdModel == null || mAdView == null) {
            return;
        }

        loadBaseAd(adModel, isImageCanLoading);
    }

    private void loadBaseAd(AdModel adItem, boolean isImageCanLoading) {
        AdUtils.bindAdView(mContext, adItem, mAdView);
    }

    /**
     * Copies the slot position from the news item before reporting the show, then drops the model
     * from the shared ad cache.
     */
    public void onShowAd() {
        if (mAdModel != null && mAdNews != null && mAdModel.getNativeAd() != null) {
            mAdModel.adspace_position = mAdNews.adspace_position;
            mAdModel.getNativeAd().showAd(mAdModel, mAdNews.scenario);
            AlnedexAdCache.getInstance().removeCachedAd(mAdModel);
            LogFactory.createLog().i("onShowAd()");
        }
    }

    public void onUnShowAd() {
        if (mAdModel != null && mAdModel.getNativeAd() != null) {
            mAdModel.adspace_position = mAdNews.adspace_position;
            mAdModel.getNativeAd().release();
            LogFactory.createLog().i("onUnShowAd");
        }
    }


    /**
     * 加载banner广告
     */
    public void loadAdViewBanner(AdModel mAdModel) {
        LogFactory.createLog().d("loadAdViewBanner()");
        removeAllViews();
        mAdView = mAdModel.getAdView();
        if (mAdView != null) {
            AdUtils.removeFromParent(mAdView);
            boolean isNightMode = SkinHelper.isNightMode();
            mAdView.setBackgroundResource(isNightMode ? R.drawable.skin_xz_fragment_item_selector_night : R.drawable.skin_xz_fragment_item_selector);
            addView(mAdView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        setAlpha(SkinHelper.isNightMode() ? 0.5f : 1);
    }

    /**
     * Used on the video path. It empties the container, hands the old view back to the previous
     * model with its flag cleared, and forgets both, so the next loadAd with any model loads
     * again.
     */
    private void cleanAdContainer() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (mAdModel != null && mAdModel.getNativeAd() != null) {
            mAdModel.getNativeAd().registerAdView(mAdModel, mAdView);
            mAdModel.isRegister = false;
        }
        mAdModel = null;
        mAdView = null;
    }


    /**
     * The divider is created lazily and added once, aligned to the bottom. Since removeAllViews
     * elsewhere detaches it, the parent check adds it back. With no ad loaded its type is NULL,
     * which hides it.
     */
    private void showDivider() {
        if (dividerView == null) {
            dividerView = new NewsAdContainerDivider(getContext());
        }

        if (dividerView.getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(dividerView, params);
        }

        NewsAdContainerDivider.Type type = NewsAdContainerDivider.Type.NULL;
        if (mAdView != null && mAdModel != null)
            type = NewsAdContainerDivider.Type.fromCode(FlowNewsinfo.resolveDisplayType(mAdModel.scenario, isVideo));
        dividerView.setType(type);

        // Brought to the front so it draws over the ad view.
        bringChildToFront(dividerView);

        // The ad view's bottom margin is set to the line height so the ad ends above the divider;
        // for example, a SPECIAL line with an intrinsic height of 4 px gives a 4 px margin.
        if (mAdView != null && mAdView.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) mAdView.getLayoutParams()).bottomMargin = dividerView == null ? 0 : dividerView.getLineHeight();
            this.requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // A new soft-referenced skin listener is registered on each attach, and the divider is
        // refreshed to the current skin.
        isAttacheToWindow = true;
        SoftReference<ISkinChangedListener> skinChangedListenerSoftReference = new SoftReference<ISkinChangedListener>(NewsAdContainer.this);
        SkinManager.getInstance().addSkinChangedListener(skinChangedListenerSoftReference);
        showDivider();
        LogFactory.createLog("Seiya").i("onAttachedToWindow " + 1);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag stops loadAdData from reporting shows while detached.
        isAttacheToWindow = false;
        LogFactory.createLog().i("onDetachedFromWindow " + 1);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSkinChanged() {
        LogFactory.createLog().i("onSkinChanged()");
        showDivider();
    }

    /**
     * Placeholder "15" skips the rule, and a null list or model gives 0, which loadAdData treats
     * as the empty default. For the listed scenarios, style 47 is returned if an item at pos-1,
     * pos-2 or pos+1 is a FlowNewsinfo with special display, or if any item exists at pos+2;
     * otherwise the result is 43. Example: with five items, pos 3 and plain neighbours, index 5 is
     * out of range, so the result is 43.
     */
    private int getAdStyleTypeByRule(AdModel adModel, ArrayList<BaseObj> newsinfos, int pos, AdNews adNews) {
        if (adModel != null && "15".equals(adModel.getShowPlaceHolder())) {
            return AlnedexAdCache.resolveNativeStyle(adModel);
        }

        if (newsinfos != null && adModel != null) {

            //以下场景根据相邻条目决定广告样式
            if ("0x010100".equalsIgnoreCase(adNews.scenario) || "0x010105".equalsIgnoreCase(adNews.scenario)
                    || "0x010103".equalsIgnoreCase(adNews.scenario) || "0x010108".equalsIgnoreCase(adNews.scenario)
                    || "0x010104".equalsIgnoreCase(adNews.scenario) || "0x010180".equalsIgnoreCase(adNews.scenario)
                    || "0x010110".equalsIgnoreCase(adNews.scenario) || "0x01011e".equalsIgnoreCase(adNews.scenario)
                    || "0x01010d".equalsIgnoreCase(adNews.scenario) || "0x010128".equalsIgnoreCase(adNews.scenario)
                    || "0x010115".equalsIgnoreCase(adNews.scenario) || "0x010118".equalsIgnoreCase(adNews.scenario)
                    || "0x010103".equalsIgnoreCase(adNews.scenario) || "0x01010c".equalsIgnoreCase(adNews.scenario)
                    || "0x010104".equalsIgnoreCase(adNews.scenario) || "0x01011f".equalsIgnoreCase(adNews.scenario)
                    || "0x010111".equalsIgnoreCase(adNews.scenario)) {

                int newsCount = newsinfos.size();
                int newPos = pos - 1;

                if (newPos >= 0) {
                    FlowNewsinfo prev1news = newsinfos.get(newPos) instanceof FlowNewsinfo ? (FlowNewsinfo) newsinfos.get(newPos) : null;
                    if (prev1news != null && prev1news.isSpecialDisplay()) {
                        return 47;
                    }
                }

                newPos = pos - 2;
                if (newPos >= 0) {
                    FlowNewsinfo prev2news = newsinfos.get(newPos) instanceof FlowNewsinfo ? (FlowNewsinfo) newsinfos.get(newPos) : null;
                    if (prev2news != null && prev2news.isSpecialDisplay()) {
                        return 47;
                    }
                }

                newPos = pos + 1;
                if (newPos < newsCount) {
                    FlowNewsinfo next1news = newsinfos.get(newPos) instanceof FlowNewsinfo ? (FlowNewsinfo) newsinfos.get(newPos) : null;
                    if (next1news != null && next1news.isSpecialDisplay()) {
                        return 47;
                    }
                }

                newPos = pos + 2;
                if (newPos < newsCount) {
                    return 47;
                }
                return 43;
            } else {
                return AlnedexAdCache.resolveNativeStyle(adModel);
            }

        } else {
            return 0;
        }
    }

    public void playVideoAd() {

    }

    public void stopVideoAd() {

    }

    public void turnOffVideoAdVolume() {

    }


}
