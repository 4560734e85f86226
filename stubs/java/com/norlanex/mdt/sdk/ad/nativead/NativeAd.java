// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): a native ad request that never fills.
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;

import com.norlanex.mdt.sdk.util.NoFill;

public class NativeAd {
    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context) {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(NoFill.CODE);
                }
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public void destroy() {
        listener = null;
    }
}
