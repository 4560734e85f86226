// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): the shared InterstitialAd that never fills, so nothing is ready to show.
package com.norlanex.mdt.sdk.ad.interstitialad;

import android.content.Context;

import com.norlanex.mdt.sdk.util.NoFill;

public final class InterstitialAd {
    private static final InterstitialAd INSTANCE = new InterstitialAd();
    private InterstitialAdListener listener;

    private InterstitialAd() {
    }

    public static InterstitialAd getInstance() {
        return INSTANCE;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context, final String placementId) {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(placementId, NoFill.CODE);
                }
            }
        });
    }

    public boolean isReady(String placementId) {
        return false;
    }

    /** Nothing is ever ready, so there is nothing to show. */
    public void showAd(Context context, String placementId) {
    }
}
