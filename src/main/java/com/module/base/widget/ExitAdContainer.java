/*
 * Hosts one ad at a time, alongside a fixed-height loading placeholder that is added at
 * construction. showAd picks a native or banner rendering path from adModel.adType and adds the
 * resulting view. It then posts a task that, on a later message-loop pass, removes the previous ad
 * view and hides the placeholder. A null model only makes the placeholder visible again, and
 * showEmptyView makes it invisible while it keeps its space. Each render path notifies the
 * registered ExitAdListener.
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
import com.alnedex.core.utils.DensityUtils;
import com.module.base.R;
import com.module.base.skin.SkinHelper;

import java.util.HashMap;

public class ExitAdContainer extends RelativeLayout {

    View loadingView = null;
    View adView = null;
    private ExitAdListener listener;

    public ExitAdContainer(Context context) {
        super(context);
        initLoadingView(context);
    }

    public ExitAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingView(context);
    }

    private void initLoadingView(Context context) {
        loadingView = LayoutInflater.from(context).inflate(R.layout.ad_exit_interstitial_loading, null);
        // The placeholder fills the width and is 300dp tall.
        addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 300f));
    }

    public void showAd(AdModel adModel) {
        if (adModel == null) {
            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }
            return;
        }
        // Captured before a render path overwrites adView, so the posted cleanup removes the old
        // view and not the one just added.
        final View lastAdView = adView;
        // Types other than 1 and 2 add no view, but the posted cleanup below still runs.
        switch (adModel.adType) {
            case 1: {
                showNativeAd(adModel);
                break;
            }
            case 2: {
                showBannerAd(adModel);
                break;
            }
            default:
                break;
        }
        // Deferring the cleanup means the old ad is removed and the placeholder hidden only after
        // the new view has been attached.
        post(() -> {
            cleanAd(lastAdView);
            if (loadingView != null && View.GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(GONE);
            }
        });
    }

    public void showEmptyView() {
        if (loadingView != null) {
            loadingView.setVisibility(INVISIBLE);
        }
    }

    public void destroy() {
        cleanAd(adView);
    }

    /**
     * Clears the container's own click listener as well as detaching the given view.
     */
    private void cleanAd(View view) {
        if (view != null) {
            removeView(view);
        }
        setOnClickListener(null);
    }

    public void setAdListener(ExitAdListener listener) {
        this.listener = listener;
    }

    private void showNativeAd(AdModel adModel) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        View adLayout = LayoutInflater.from(context).inflate(R.layout.ad_exit_interstitial, null);
        AdUtils.bindAdView(context, adModel, adLayout);
        // The asset map is taken from the bound layout before it is detached, and both are handed
        // to renderAdView.
        HashMap map = AdUtils.createAssetViewMap(adLayout);
        AdUtils.removeFromParent(adLayout);
        View view = adModel.getNativeAd().renderAdView(adModel, "0x010100", "" + System.currentTimeMillis(), null, adLayout, map);
        if (view != null) {
            addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // adView is assigned and onAdShow fires even when rendering returned null.
        adView = view;

        onAdShow();
    }

    private void showBannerAd(AdModel adModel) {
        View view = adModel.getAdView();
        if (view == null) {
            return;
        }

        // Night mode draws the banner at half opacity.
        view.setAlpha(SkinHelper.isNightMode() ? 0.5f : 1f);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dp2px(getContext(), 20f);
        lp.bottomMargin = DensityUtils.dp2px(getContext(), 8f);
        // Detaching first matters because addView throws if the view still has a parent.
        AdUtils.removeFromParent(view);
        addView(view, lp);
        adView = view;

        onAdShow();
    }

    private void onAdShow() {
        if (listener != null)
            listener.onAdShow();
    }

    public interface ExitAdListener {
        void onAdShow();
    }
}
