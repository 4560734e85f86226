/*
 * Wraps a view the ad library has already built: it inflates splash_banner_ad and centres the
 * model's ad view, at its own size, in the image container.
 */
package com.module.base.ad.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.module.base.R;

/**
 * banner展示
 */
public class SplashBannerAdView extends RelativeLayout {
    public SplashBannerAdView(Context context) {
        super(context);
    
    }

    public SplashBannerAdView(Context context, AdModel adModel) {
        this(context);
        inflate(context, R.layout.splash_banner_ad, this);
        ViewGroup container = (ViewGroup) findViewById(R.id.adIVContainer);
        
        // A null ad view leaves the container empty.
        View adView = adModel.getAdView();
        if (adView != null) {
            // The view is detached from any earlier parent, since a view with a parent cannot be
            // added again.
            if(adView.getParent()!=null) {
                ((ViewGroup)(adView.getParent())).removeView(adView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            AdUtils.removeFromParent(adView);
            container.addView(adView, params);
        }
    }
}
