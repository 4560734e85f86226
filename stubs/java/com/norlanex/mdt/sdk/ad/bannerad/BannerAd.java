// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): a banner view that never fills.
package com.norlanex.mdt.sdk.ad.bannerad;

import android.content.Context;
import android.widget.FrameLayout;

import com.norlanex.mdt.sdk.util.NoFill;

public class BannerAd extends FrameLayout {
    private final String placementId;
    private BannerAdListener listener;

    public BannerAd(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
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
        removeAllViews();
    }
}
