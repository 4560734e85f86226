// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): banner ad events.
package com.norlanex.mdt.sdk.ad.bannerad;

public interface BannerAdListener {
    void onAdReady();

    void onAdClicked();

    void onAdFailed(int errorCode);
}
