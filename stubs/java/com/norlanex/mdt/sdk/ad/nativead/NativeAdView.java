// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): the container that holds a native ad's views.
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View titleView;
    private View callToActionView;
    private View descView;
    private AdIconView adIconView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setDescView(View view) {
        descView = view;
    }

    public void setAdIconView(AdIconView view) {
        adIconView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public void destroy() {
        titleView = null;
        callToActionView = null;
        descView = null;
        adIconView = null;
        mediaView = null;
        nativeAd = null;
    }
}
