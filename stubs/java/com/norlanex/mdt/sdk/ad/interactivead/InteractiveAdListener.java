// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): InteractiveAd events, keyed by placement id.
package com.norlanex.mdt.sdk.ad.interactivead;

public interface InteractiveAdListener {
    void onAdReady(String placementId);

    void onAdFailed(String placementId, int errorCode);

    void onAdClosed(String placementId);
}
