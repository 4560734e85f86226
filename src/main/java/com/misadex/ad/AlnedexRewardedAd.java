/*
 * Rewarded ad that reports readiness, shows on demand and tells a listener about start and reward.
 */
package com.misadex.ad;

public interface AlnedexRewardedAd {
    public void show();

    interface OnRewardedListener {
        void onRewardedVideoStarted();
        void onRewarded(AdRewardItem adRewardItem);
    }
    public void setRewardedListener(OnRewardedListener listener);

    boolean isReady();
}
