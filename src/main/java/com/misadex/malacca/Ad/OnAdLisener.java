/*
 * Callbacks that AdNative uses to report a load failure, loaded ads, a reported show and a click.
 */
package com.misadex.malacca.Ad;

import com.misadex.malacca.Ad.model.Ads;

import java.util.List;

/**
 * description: 通知广告模块
 */

public interface OnAdLisener {
    void onAdFailed(String reason);


    void onAdLoaded(List<Ads> ads);

    /**
     * serverTime arrives as the full millisecond value in text, not the trimmed event_time.
     */
    void onAdShown(String scenario, String serverTime, String adId);

    void onAdClicked(Ads ads);
}
