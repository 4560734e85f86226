/*
 * Native splash ad view. It inflates splash_native_ad and then either hosts the library's banner
 * view for adType 2, or sizes the image from the model's width and height and hides parts for
 * portrait images before AdUtils binds the assets. On the first measure it hides the
 * call-to-action if it got less height than its text needs. On every finger-up it tells the
 * WillClickListener that a click is coming.
 */
package com.module.base.ad.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.module.base.R;

/**
 * 开屏原生广告视图，手指抬起时通知即将点击
 */
public class SplashNativeAdView extends RelativeLayout {
    private WillClickListener mWillClickListener;
    /**
     * Keeps the call-to-action height check to the first measure pass, so a view hidden there
     * stays hidden.
     */
    private boolean mIsMeasured = false;

    public SplashNativeAdView(Context context) {
        super(context);
    }

    public SplashNativeAdView(Context context, AdModel adModel) {
        this(context);

        inflate(context, R.layout.splash_native_ad, this);
        
        // Banner models skip ratio sizing and AdUtils binding and only host the library's view.
        if (2 == adModel.adType) {
            initBannerAdView(adModel);
            return;
        }
        
        ImageView imageView = (ImageView) findViewById(R.id.ad_image_iv);
        TextView textView = (TextView) findViewById(R.id.ad_title_tv);
        
        View ad_logo = findViewById(R.id.splashLogoIV);
        
        // Without both dimensions, the image keeps the layout's own sizing and nothing is hidden.
        if (adModel.bgHeight > 0 && adModel.bgWidth > 0) {
            // A 720x1280 image gives 0.5625, which hides the call-to-action and logo (below 1) and
            // the title (below 0.65). With sizeType "1" the ratio is raised to 1, so nothing is
            // hidden and the image is shown square.
            float ratio = (float) adModel.bgWidth / adModel.bgHeight;
            if ("1".equalsIgnoreCase(adModel.sizeType)) { //sizeType为1时，横竖图均显示为横图
                ratio = Math.max(ratio, 1f);
            }
            
            // "H," constrains the height from the width, for example "H,1.7777778:1" for a
            // 1280x720 image.
            if (imageView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) imageView.getLayoutParams()).dimensionRatio = "H," + ratio + ":1";
            }
            if (ratio < 1) { //竖图广告
                findViewById(R.id.ad_cta_tv).setVisibility(GONE);
                if (ad_logo != null) {
                    ad_logo.setVisibility(GONE);
                }
                
            }
            if (ratio < 0.65) { //特殊竖图广告
                textView.setVisibility(GONE);
            }
        }
        
        AdUtils.bindAdView(context, adModel, this);
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TextView ctaTV = (TextView) findViewById(R.id.ad_cta_tv);
        if (!mIsMeasured && ctaTV != null) {
            mIsMeasured = true;
            float textSize = ctaTV.getTextSize();
            int paddingTop = ctaTV.getPaddingTop();
            int paddingBottom = ctaTV.getPaddingBottom();
            // For example, 36px text with 12px top and bottom padding needs 60px, so a measured
            // height of 50 hides the button.
            if (ctaTV.getMeasuredHeight() < (textSize + paddingTop + paddingBottom)) {
                ctaTV.setVisibility(GONE);
            }
            
        }
    }
    
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires on every finger-up, including the end of a drag, and the event is still dispatched
        // normally afterwards.
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            if (mWillClickListener != null) {
                mWillClickListener.onSplashAdWillClick();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    public void setWillClickListener(WillClickListener willClickListener) {
        mWillClickListener = willClickListener;
    }
    
    
    public interface WillClickListener {
        void onSplashAdWillClick();
    }
    
    /**
     * Clears the container first, so only the library's view remains, full width and centred.
     */
    public void initBannerAdView(AdModel adModel) {
        RelativeLayout adContainer = findViewById(R.id.adContainer);
        adContainer.removeAllViews();
        View adView = adModel.getAdView();
        if (adView != null){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            AdUtils.removeFromParent(adView);
            adContainer.addView(adView, params);
        }
    }
    
}
