/*
 * Builds the large-image splash layout from an ad model. It fills a title line, the platform icon,
 * the main image loaded through Glide and a call-to-action button. A mask is shown when there is
 * action text, or otherwise only when a title was shown. Every view lookup is null-checked except
 * the one in hideAdFlag.
 */
package com.module.base.ad.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.AdModel;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.module.base.R;

/**
 * 大图类型开屏广告界面
 */
public class SplashFullAdView extends RelativeLayout {
    
    public SplashFullAdView(Context context) {
        super(context);
    
    }

    public SplashFullAdView(Context context, AdModel adModel) {
        super(context);
        inflate(context, R.layout.splash_full_ad, this);
        boolean shouldShowTitle = false;
        TextView titleTV = (TextView) findViewById(R.id.ad_title_tv);
        // The line is shown if either the title or the description is non-empty.
        if ((!TextUtils.isEmpty(adModel.adTitle) || !TextUtils.isEmpty(adModel.adDesc)) && titleTV != null) { //有标题或广告描述
            titleTV.setVisibility(VISIBLE);
            // The title wins whenever it is non-null, even if it is empty; the description is used
            // only for a null title.
            titleTV.setText(adModel.adTitle != null ? adModel.adTitle : adModel.adDesc);
            shouldShowTitle = true;
        }
    
        ImageView mAdBackgroundIV = (ImageView) findViewById(R.id.ad_platform_iv);
        if (!TextUtils.isEmpty(adModel.platform_icon) && mAdBackgroundIV != null) {
            GlideImageLoader.getInstance().loadImage(context, mAdBackgroundIV, adModel.platform_icon, 0, null);
        }
        ImageView iconIV = (ImageView) findViewById(R.id.ad_image_iv);
        if (!TextUtils.isEmpty(adModel.bgUrl) && iconIV != null) {
            // The large placeholder is set first, so the slot is not blank while the image loads.
            iconIV.setImageResource(GlideImageLoader.getBigPlaceholder());
            GlideImageLoader.getInstance().loadImage(context, iconIV, adModel.bgUrl, 0, 0, false, true, false, null);
        }
    
        boolean shouldShowMaskView = true;
        TextView ctaButton = (TextView) findViewById(R.id.ad_cta_tv);
        if (ctaButton != null) {
            if (!TextUtils.isEmpty(adModel.callToAction)) {
                ctaButton.setText(adModel.callToAction);
                ctaButton.setVisibility(VISIBLE);

            } else {
                // Without action text, the mask depends on whether a title was shown.
                shouldShowMaskView = shouldShowTitle;
                ctaButton.setVisibility(GONE);
            }
        } else {
            shouldShowMaskView = shouldShowTitle;
        }
    
        View maskView = findViewById(R.id.ad_maskView);
        if (maskView != null){
            maskView.setVisibility(shouldShowMaskView ? VISIBLE : GONE);
        }
    
    }

    /**
     * Hides the ad marker view after construction; it expects the layout to contain ad_flag.
     */
    public void hideAdFlag() {
        findViewById(R.id.ad_flag).setVisibility(GONE);
    }
    
}
