/*
 * Hosts one HTML banner: given an ad, it creates a WebView-based display view, loads the ad into
 * it and centres it at full width in this layout. The listener is stored only on that inner view,
 * so setBannerAd must run before setAdListener, the order the constructor keeps.
 */
package com.misadex.api.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.misadex.api.BannerView;

public class BannerAdView extends BannerView {

    private BannerDisplayView bannerDisplayView = null;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BannerAdView(Context context, IBannerAd bannerAd, AdListener listener) {
        super(context);
        setBannerAd(bannerAd);
        setAdListener(listener);
    }

    void setBannerAd(IBannerAd bannerAd) {
        if (bannerAd != null) {
            bannerDisplayView = new BannerDisplayView(getContext());
            bannerDisplayView.loadBannerAd(bannerAd);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(bannerDisplayView, layoutParams);
        }
    }

    /**
     * Does nothing if no ad was set, since there is no inner view to hold the listener.
     */
    void setAdListener(AdListener listener) {
        if (bannerDisplayView != null) {
            bannerDisplayView.setAdListener(listener);
        }
    }

    @Override
    public void destroy() {
        if (bannerDisplayView != null) {
            bannerDisplayView.destroy();
            bannerDisplayView = null;
        }
    }
}
