/*
 * Requests one ad for a placeholder through AlnedexAdCache, lays it out inside this LinearLayout,
 * shows it once the view is on screen, and reports demand statistics along the way. initData
 * starts the request. Its callback stores the AdModel, sets margins and height, notifies the
 * AdLoadCallBack, then runs onScrollChanged so a slot that is already visible shows the ad at
 * once. Window visibility adds or removes the scroll listener, and each scroll change goes to
 * onShowOnScreen or onHideOnScreen, which show the ad, request again or report a timeout.
 * onDestroy and onDetachedFromWindow release the held model, and skin changes only recolour the
 * divider views.
 */
package com.module.news.detail.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.setting.AdSetting;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.R;
import com.module.base.skin.SkinHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Ad slot shown in a news detail page. It requests one ad per placeholder, shows it when scrolled
 * into view, and reports demand, fill, no-fill and timeout statistics keyed by placeholder and
 * scenario. An ad that was never shown goes back to AlnedexAdCache rather than being dropped.
 */
public class NewsAdView extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener, ISkinChangedListener {
    /**
     * Copied from FlowNewsinfo.scenario in initData; while it is empty, showAd does nothing and
     * neither the demand report nor the timeout report is sent.
     */
    private String mAdScenario = ""; // 广告场景
    private FlowNewsinfo mFlowNewsinfo = null;
    private Context mContext;
    private AdModel mAdModel = null;
    private String mPlaceholder = "";
    /**
     * Takes values from AdDemandState. It moves from ORIGINAL to DEMAND_ING when a request is
     * reported, then to SUCCESS or NO_FILL. A request made from NO_FILL is reported again as a new
     * demand, and a fill timeout or a detach resets it to ORIGINAL so that a later request is too.
     */
    private int mAdDemandState = 0;
    /**
     * Start time of the current demand; the success, no-fill and timeout reports all measure their
     * duration from it.
     */
    private Long mStartDemandAdTime = System.currentTimeMillis();
    /**
     * Set when an impression is reported so it goes out once per visible stretch; onHideOnScreen
     * clears it only while no ad is held.
     */
    private boolean isReportAdSpace = false;
    /**
     * Set by onDestroy and never cleared; load callbacks that arrive after it take the clean-up
     * path instead of showing the ad.
     */
    private boolean mIsDestoryed = false;
    /**
     * True from the moment initData sends a request until either callback runs, so repeated calls
     * do not start a second request.
     */
    private boolean mIsRequesting = false;
    /**
     * Only resetSkin touches these two dividers, and it skips them while they are null.
     */
    private View topLineView = null;
    private View bottomLineView = null;
    /**
     * Height in pixels used by onMeasure while no ad is held; setDefaultHeight changes it.
     */
    private int mDefaultHeight = 1;
    private AdLoadCallBack mAdLoadCallBack = null;
    /**
     * Removed from SkinManager in onDestroy when it is set.
     */
    private SoftReference<ISkinChangedListener> skinChangeListener = null;

    public NewsAdView(Context context) {
        super(context);
        mContext = context;
    }

    public NewsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Returns without side effects when the placeholder has no providers, or when an ad is already
     * held or a request is in flight. Otherwise it stores its arguments for later retries from
     * onShowOnScreen, reports the demand, and asks the cache for an ad.
     */
    public void initData(String mPlaceholder, FlowNewsinfo mFlowNewsinfo, AdLoadCallBack mAdLoadCallBack) {
        if (!AdSetting.getInstance().hasProviders(mPlaceholder)) {
            return;
        }
        if (mAdModel != null || mIsRequesting) {
            return;
        }
        mIsRequesting = true;
        this.mPlaceholder = mPlaceholder;
        this.mFlowNewsinfo = mFlowNewsinfo;
        mAdScenario = mFlowNewsinfo.scenario;
        this.mAdLoadCallBack = mAdLoadCallBack;
        reportOriginalAdDemand(mPlaceholder);
        // 请求广告
        AlnedexAdCache.getInstance().loadAdView("", mContext.getApplicationContext(), mAdScenario, mPlaceholder, new AlnedexAdCallback() {
            @Override
            public void onAdListLoaded(ArrayList<AdModel> adModels, String recommendCode) {
                // Cleared before any check so that even an empty result lets a later call request
                // again.
                mIsRequesting = false;
                // An empty list or a null first item returns silently; the demand state stays
                // DEMAND_ING and no no-fill report is sent.
                if (adModels == null || adModels.size() == 0 || adModels.get(0) == null) {
                    return;
                }
                mAdModel = adModels.get(0);
                mAdModel.scenario = mAdScenario;
                // If the Activity is finishing or this view was destroyed while waiting, the ad
                // has its click and register flags reset and goes back into the cache instead of
                // being attached.
                if ((mContext instanceof Activity && ((Activity) mContext).isFinishing()) || mIsDestoryed) {
                    mAdModel.isClick = false;
                    mAdModel.isRegister = false;
                    AlnedexAdCache.getInstance().putAdToCache(mAdModel.adPlaceHolder, mAdModel);
                    return;
                }
                reportAdDemandSuccess(mPlaceholder);
                try {
                    View adModelView = mAdModel.getAdView();
                    if (adModelView != null) {
                        // The ad view may still sit in another parent, and addView rejects a child
                        // that already has one.
                        AdUtils.removeFromParent(adModelView);
                        removeAllViews();
                        addView(adModelView);
                        // addView gives the child LinearLayout.LayoutParams, converting or
                        // creating them, so this cast holds.
                        LayoutParams params = (LayoutParams) adModelView.getLayoutParams();
                        // Margins depend on the recommend code and adType. With code "14" and
                        // adType 1, at density 2.0 where 10dp is 20px, the margins are 20, 20, 20,
                        // 40 px. With code "14" and adType 2 the sides are 0. Any other adType
                        // under "14" keeps its margins as they were.
                        boolean isVequence = "14".equalsIgnoreCase(recommendCode);
                        int defaultMargin = DensityUtils.dp2px(mContext, 10);
                        if (isVequence) {
                            int top = DensityUtils.dp2px(mContext, 10);
                            int paddingTop = DensityUtils.dp2px(mContext, 10);
                            if (mAdModel.adType == 1) {
                                params.setMargins(defaultMargin, paddingTop, defaultMargin, top + paddingTop);
                            } else if (mAdModel.adType == 2) {
                                params.setMargins(0, paddingTop, 0, top + paddingTop);
                            }
                        } else {

                            // For other codes, adType 1 gets 10dp on every side; every other type
                            // gets 0 at the sides and 10dp top and bottom, or all zero when the
                            // code is "13".
                            int top = DensityUtils.dp2px(mContext, 10);
                            if (mAdModel.adType == 1) {
                                params.setMargins(defaultMargin, top, defaultMargin, top);
                            } else {
                                boolean isHVequence = "13".equalsIgnoreCase(recommendCode);
                                params.setMargins(0, isHVequence ? 0 : top, 0, isHVequence ? 0 : top);
                            }

                        }
                        params.gravity = Gravity.CENTER;
                        setVisibility(VISIBLE);
                        // The ad's height is copied to this view only when it is a fixed size;
                        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) fail the > 0 test.
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        if (layoutParams != null && params.height > 0) {
                            layoutParams.height = params.height;
                        }
                        NewsAdView.this.setLayoutParams(layoutParams);

                        if (mAdLoadCallBack != null) {
                            mAdLoadCallBack.onAdLoaded(mAdModel);
                        }
                        // Checks visibility right away so an ad that arrives while the slot is
                        // already on screen is shown without waiting for a scroll.
                        onScrollChanged();
                    } else {
                        onAdError("adModelView is null!", mPlaceholder);
                    }
                } catch (Exception e) {
                    // reportAdDemandSuccess has already set DEMAND_SUCCESS, so the no-fill report
                    // inside onAdError does not fire on this path, and mAdModel stays set.
                    onAdError("Load ad crash!", mPlaceholder);
                }
            }

            @Override
            public void onAdError(String kind, String adPlaceHolder) {
                mIsRequesting = false;

                // When the page is finishing or destroyed, onDestroy releases any held model and
                // the skin listener. Otherwise DEMAND_ING moves to DEMAND_NO_FILL, and the next
                // onShowOnScreen requests again.
                if ((mContext instanceof Activity && ((Activity) mContext).isFinishing()) || mIsDestoryed) {
                    onDestroy();
                } else {
                    reportAdDemandNoFill(mPlaceholder);
                }
            }

            @Override
            public void onAdLoaded(AdModel adModel) {

            }

            @Override
            public void onLoaderReady(IAdLoader iAdLoader) {

            }

            @Override
            public void onAdClicked(AdModel adModel) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no ad, the height is forced to exactly mDefaultHeight, so an empty slot takes one
        // pixel by default.
        if (mAdModel == null) {
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mDefaultHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Runs on every scroll while the view is visible. A held ad that is not yet shown gets shown.
     * Without an ad, a new request is made only from DEMAND_ORIGINAL or DEMAND_NO_FILL, and only
     * after initData has stored a placeholder and a news item; DEMAND_ING and DEMAND_SUCCESS make
     * no request.
     */
    public void onShowOnScreen() {

        if (!isReportAdSpace) {
            if (AdSetting.getInstance().hasProviders(mPlaceholder)) {
                isReportAdSpace = true;
                reportAdSpaceImpression(mPlaceholder);
            }
        }
        // 展示广告
        if (mAdModel != null) {
            if (!mAdModel.isShow) {
                showAd();
            }
        } else {
            if (mAdDemandState != AdDemandState.DEMAND_ING) {
                if (mAdDemandState == AdDemandState.DEMAND_NO_FILL || mAdDemandState == AdDemandState.DEMAND_ORIGINAL) {
                    if (!TextUtils.isEmpty(mPlaceholder) && mFlowNewsinfo != null) {
                        initData(mPlaceholder, mFlowNewsinfo, mAdLoadCallBack);
                    }
                }
            }
        }
    }

    /**
     * Acts only while no ad is held. The timeout report fires only from DEMAND_ING and resets the
     * state to DEMAND_ORIGINAL, so the next show reports a fresh demand. mIsRequesting stays true,
     * however, so initData still returns until the first callback arrives.
     */
    public void onHideOnScreen() {
        if (mAdModel == null) {
            if (isReportAdSpace) {
                isReportAdSpace = false;
                reportAdDemandFillTimeOut(mPlaceholder);
            }
        }
    }

    /**
     * Requires a held, unshown model with a scenario. After the native ad shows it, the ad's UUID
     * is removed from the cache under this placeholder.
     */
    private void showAd() {
        if (mAdModel == null || mAdModel.isShow || TextUtils.isEmpty(mAdModel.scenario)) {
            return;
        }

        mAdModel.getNativeAd().showAd(mAdModel, mAdScenario);
        AlnedexAdCache.getInstance().removeAd(mPlaceholder, mAdModel.adUUID, false);
    }

    /**
     * The flag is set first so load callbacks still pending take their clean-up branches. A shown
     * ad has start() called on its native ad; an unshown one has its flags reset and is put back
     * in the cache. The model is then dropped in both cases.
     */
    public void onDestroy() {
        mIsDestoryed = true;
        if (mAdModel != null) {
            if (mAdModel.isShow) {
                if (mAdModel.getNativeAd() != null) {
                    mAdModel.getNativeAd().start();
                }
            } else {
                mAdModel.isClick = false;
                mAdModel.isRegister = false;
                AlnedexAdCache.getInstance().putAdToCache(mAdModel.adPlaceHolder, mAdModel);
            }
            mAdModel = null;
        }
        if (skinChangeListener != null) {
            SkinManager.getInstance().removeSkinChangedListener(skinChangeListener);
            skinChangeListener = null;
        }
    }

    public void setDefaultHeight(int defaultHeight) {
        mDefaultHeight = defaultHeight;
    }

    /**
     * Picks the night or day divider colour resource and applies it to whichever divider views
     * exist.
     */
    private void resetSkin() {
        boolean isNightSkin = SkinHelper.isNightMode();
        int dividerId;
        if (isNightSkin) {
            dividerId = R.color.skin_detail_ad_divider_color_night;
        } else {
            dividerId = R.color.skin_detail_ad_divider_color;
        }
        if (topLineView != null) {
            topLineView.setBackgroundResource(dividerId);
        }
        if (bottomLineView != null) {
            bottomLineView.setBackgroundResource(dividerId);
        }

    }

    @Override
    public void onSkinChanged() {
        resetSkin();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // On VISIBLE, the alpha follows the night mode, the scroll listener is registered, and
        // visibility is checked at once because no scroll may follow. INVISIBLE and GONE only
        // unregister the listener.
        switch (visibility) {
            case View.VISIBLE:

                // 夜间模式下半透明显示
                if (SkinHelper.isNightMode()) {
                    setAlpha(0.5f);
                } else {
                    setAlpha(1f);
                }

                getViewTreeObserver().addOnScrollChangedListener(NewsAdView.this);
                if (AdUtils.isVisibleOnScreen(this)) {
                    onShowOnScreen();
                }
                break;
            case View.INVISIBLE:
                getViewTreeObserver().removeOnScrollChangedListener(NewsAdView.this);
                break;
            case View.GONE:
                getViewTreeObserver().removeOnScrollChangedListener(NewsAdView.this);
                break;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only an unshown ad is released. The state goes back to DEMAND_ORIGINAL, so after
        // reattaching, onShowOnScreen reports a new demand and requests again. A shown ad stays
        // held.
        if (mAdModel != null && !mAdModel.isShow) {
            AlnedexAdCache.getInstance().putAdToCache(mAdModel.adPlaceHolder, mAdModel);
            mAdModel = null;
            mAdDemandState = AdDemandState.DEMAND_ORIGINAL;
        }
    }

    @Override
    public void onScrollChanged() {
        // Called by the ViewTreeObserver and directly after a load; it is the single switch
        // between the show and hide paths.
        if (AdUtils.isVisibleOnScreen(this)) {
            onShowOnScreen();
        } else {
            onHideOnScreen();
        }
    }

    /**
     * Reports only from ORIGINAL or NO_FILL with a non-empty scenario. Without a scenario the state
     * stays ORIGINAL, and the success and no-fill reports then never fire.
     */
    private void reportOriginalAdDemand(String mPlaceholder) {
        if (TextUtils.isEmpty(mAdScenario)) {
            return;
        }
        if (mAdDemandState != AdDemandState.DEMAND_ORIGINAL && mAdDemandState != AdDemandState.DEMAND_NO_FILL) {
            return;
        }
        mAdDemandState = AdDemandState.DEMAND_ING;
        mStartDemandAdTime = System.currentTimeMillis();
        String requestId = AdStatistics.buildRequestId(mPlaceholder, mAdScenario, -1);
        AdStatistics.reportOriginalDemandWithRequest(mPlaceholder, mAdScenario, requestId);
    }

    private void reportAdDemandFillTimeOut(String mPlaceholder) {
        if (TextUtils.isEmpty(mAdScenario)) {
            return;
        }
        if (mAdDemandState == AdDemandState.DEMAND_ING) {
            mAdDemandState = AdDemandState.DEMAND_ORIGINAL;
            String requestId = AdStatistics.buildRequestId(mPlaceholder, mAdScenario, -1);
            // Example: a demand started at 1000 ms and hidden at 4000 ms is reported with dur
            // 3000.
            long dur = System.currentTimeMillis() - mStartDemandAdTime;
            AdStatistics.reportFillTimeout(mPlaceholder, mAdScenario, dur, requestId);
        }
    }

    private void reportAdDemandSuccess(String mPlaceholder) {
        // Only a pending demand counts. After a timeout has reset the state to DEMAND_ORIGINAL, a
        // late fill is still attached and shown but not reported, and the state stays
        // DEMAND_ORIGINAL.
        if (mAdDemandState == AdDemandState.DEMAND_ING) {
            String requestId = AdStatistics.buildRequestId(mPlaceholder, mAdScenario, -1);
            AdStatistics.reportFillSuccessIfPending(mAdModel, mPlaceholder, mAdScenario, System.currentTimeMillis() - mStartDemandAdTime, requestId);
            mAdDemandState = AdDemandState.DEMAND_SUCCESS;
        }
    }

    private void reportAdSpaceImpression(String mPlaceholder) {

        AdStatistics.reportImpression(mPlaceholder, 0);
    }

    private void reportAdDemandNoFill(String mPlaceholder) {
        // Moves the state from DEMAND_ING to DEMAND_NO_FILL; any other state is left as it is and
        // nothing is reported.
        if (mAdDemandState == AdDemandState.DEMAND_ING) {
            String requestId = AdStatistics.buildRequestId(mPlaceholder, mAdScenario, -1);
            AdStatistics.reportNoFill(mPlaceholder, mAdScenario, System.currentTimeMillis() - mStartDemandAdTime, requestId);
            mAdDemandState = AdDemandState.DEMAND_NO_FILL;
        }
    }

    /**
     * Integer states held in mAdDemandState; DEMAND_ORIGINAL (0) is also the field's initial
     * value.
     */
    interface AdDemandState {
        int DEMAND_ING = 1;  // 请求中
        int DEMAND_SUCCESS = 2; //请求成功
        int DEMAND_NO_FILL = 3; // 请求失败
        int DEMAND_ORIGINAL = 0;  // 原始状态
    }

    /**
     * Called from the load callback after the ad view is attached and sized, just before the
     * immediate visibility check.
     */
    public interface AdLoadCallBack {
        void onAdLoaded(AdModel adModel);
    }
}
