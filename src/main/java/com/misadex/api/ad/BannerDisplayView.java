/*
 * Renders banner HTML in a transparent WebView with JavaScript on, sized to the ad's own
 * dimensions. loadBannerAd records width and height before loading the markup, and onMeasure turns
 * them into exact sizes plus padding, ignoring the parent's constraints. Every navigation the page
 * attempts counts as a click: the listener hears of it and the URL goes to AdUtil.openUrl instead
 * of loading in the view. destroy blanks the page, clears the clients and removes the view from
 * its parent before releasing the WebView.
 */
package com.misadex.api.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.api.request.RequestManager;
import com.misadex.api.util.AdUtil;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;

public class BannerDisplayView extends WebView {

    private static final String TAG = "AdApi-BannerView";
    private AdListener adListener = null;
    /**
     * Ad size as read from IBannerAd; zero until loadBannerAd runs, so until then the view
     * measures to its padding alone.
     */
    private int width = 0;
    private int height = 0;

    public BannerDisplayView(@NonNull Context context) {
        super(context);
        init();
    }

    public BannerDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = DensityUtils.dp2px(getContext(), width);
        final int measuredHeight = DensityUtils.dp2px(getContext(), height);
        // EXACTLY forces this size whatever the parent's spec allowed, with padding added outside
        // the ad area.
        int exactWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth + getPaddingStart() + getPaddingEnd(), MeasureSpec.EXACTLY);
        int exactHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);

        super.onMeasure(exactWidthSpec, exactHeightSpec);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                    AdUtil.openUrl(view.getContext(), url);
                } catch (Exception e) {
                    if (RequestManager.isDebug()) {
                        LogFactory.createLog().d(TAG + " - shouldOverrideUrlLoading() exception=" + e);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts loading a page whose certificate check fails, instead of
                // proceeding.
                handler.cancel();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void loadBannerAd(IBannerAd bannerAd) {
        if (bannerAd != null) {
            this.width = bannerAd.getWidth();
            this.height = bannerAd.getHeight();
            loadDataWithBaseURL(null, bannerAd.getHtml(), "text/html", "UTF-8", null);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        // Loading a blank page and stopping halts any running script or load before the clients
        // are cleared and the native WebView is released.
        loadUrl("about:blank");
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }
}
