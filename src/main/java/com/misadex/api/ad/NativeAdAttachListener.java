/*
 * Records one impression for a native ad view once it is visible. On attach it checks visibility
 * at once; if the view is hidden, it registers scroll and global-layout observers that check again
 * on each event. Whichever path first finds the view visible tracks the impression and removes the
 * attach listener from the view. Each observer removes itself after tracking, or as soon as the ad
 * reports the impression already tracked, so the other observer drops out on its next callback.
 */
package com.misadex.api.ad;

import android.view.View;
import android.view.ViewTreeObserver;

import com.misadex.api.request.RequestManager;
import com.misadex.api.util.AdUtil;
import com.alnedex.core.log.LogFactory;

class NativeAdAttachListener implements View.OnAttachStateChangeListener {

    /**
     * Must be set before the view is attached, since every callback dereferences it.
     */
    NativeAdImp nativeAd;

    @Override
    public void onViewAttachedToWindow(final View view) {
        if (AdUtil.isViewVisible(view)) {
            if (RequestManager.isDebug()) {
                LogFactory.createLog().d("AdApi-Mobikok - addImpressionListener().onViewAttachedToWindow()");
            }
            nativeAd.trackImpression();
            nativeAd.removeAttachListener(view);
        } else {
            // Not visible yet: wait for a scroll or layout pass that makes it visible
            final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Checked first so this observer unregisters once the layout observer, or an
                    // earlier call, has tracked the impression.
                    if (nativeAd.isImpressionTracked()) {
                        view.getViewTreeObserver().removeOnScrollChangedListener(this);
                    } else {
                        if (AdUtil.isViewVisible(view)) {
                            if (RequestManager.isDebug()) {
                                LogFactory.createLog().d("AdApi-Mobikok - addImpressionListener().onScrollChanged()");
                            }
                            nativeAd.trackImpression();
                            nativeAd.removeAttachListener(view);
                            view.getViewTreeObserver().removeOnScrollChangedListener(this);
                        }
                    }
                }
            };
            view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

            final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (nativeAd.isImpressionTracked()) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        if (AdUtil.isViewVisible(view)) {
                            if (RequestManager.isDebug()) {
                                LogFactory.createLog().d("AdApi-Mobikok - addImpressionListener().onGlobalLayout()");
                            }
                            nativeAd.trackImpression();
                            nativeAd.removeAttachListener(view);
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Nothing is undone on detach; registered observers stay until one of their own callbacks
     * removes them.
     */
    @Override
    public void onViewDetachedFromWindow(View view) {

    }
}
