// Stand-in for the DU Ad Platform SDK (com.duapps.ad, not served): native ad events.
package com.duapps.ad;

public interface DuAdListener {
    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
