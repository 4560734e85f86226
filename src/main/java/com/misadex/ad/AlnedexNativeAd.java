/*
 * Contract for a native ad loader that builds a view for an ad, registers a root view for it and
 * shows it under a placeholder. It also reports whether it is loaded, takes click and full-screen
 * listeners, and is released when done.
 */
package com.misadex.ad;

import android.view.View;

import com.misadex.AdModel;

import java.util.Map;

public interface AlnedexNativeAd extends IAdLoader {


    /*
     * Custom views to display information contained in the {@code NativeAdView}.
     */
    enum AdAssetType {
        CONTAINER,
        TITLE,
        DESCRIPTION,
        ADVERTISER,
        ICON,
        ICON_CONTAINER,
        IMAGE,
        CTA,
        AD_FLAG,
        MEIDA_CONTAINER,
        MEDIA_ADMOB,
        MEDIA_FACEBOOK,
        AD_CHOICE_CONTAINER,
    }


    void setOnAdClickListener(OnAdClickListener l);

     /**
      * Takes the ad's texts plus views keyed by AdAssetType and returns the view to display.
      */
     View renderAdView(AdModel ad,
                              String title,
                              String desc,
                              String actionRes,
                              View iconContainer,
                              Map<AdAssetType,View> assets
                              );


     void registerAdView(AdModel ad, View root);

     void release();

     boolean isLoaded();

    void setFullScreenAdListener(AlnedexFullScreenAdListener listener);

     interface OnAdClickListener {
        void onAdClick();
    }
    void showAd(AdModel ad, String showPlaceholder);
}
