// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): InterstitialAd events, keyed by placement id.
package com.norlanex.mdt.sdk.ad.interstitialad;

public interface InterstitialAdListener {
    void onAdReady(String placementId);

    void onAdFailed(String placementId, int errorCode);

    void onAdClosed(String placementId);

    void onAdClicked(String placementId);
}
