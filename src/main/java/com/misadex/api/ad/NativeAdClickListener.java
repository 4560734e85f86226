/*
 * On a debounced click, reports to the tracker, then to the ad's listener, then opens the ad's
 * click URL.
 */
package com.misadex.api.ad;

import android.view.View;

import com.misadex.api.util.AdUtil;

class NativeAdClickListener extends OnAdClickListener {

    NativeAdImp nativeAd;

    @Override
    public void onAdClick(View view) {
        nativeAd.trackClick();
        if (nativeAd.adListener != null) {
            nativeAd.adListener.onAdClicked();
        }
        AdUtil.openUrl(view.getContext(), nativeAd.clickUrl);
    }
}
