/*
 * Holds a native ad's text and image fields, click URL, tracker and listener, and forwards the
 * tracking calls that the package's attach and click listeners make. Each tracking method does
 * nothing when no tracker is set.
 */
package com.misadex.api.ad;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class NativeAdImp {

    private String title = null;
    private String description = null;
    private String iconUrl = null;
    private String imageUrl = null;
    private String ctaText = null;

    String clickUrl = null;

    private ITracker tracker = null;
    AdListener adListener = null;

    private View.OnClickListener clickListener = null;
    private View.OnAttachStateChangeListener attachListener = null;

    final void removeAttachListener(View view) {
        if (view != null) {
            view.removeOnAttachStateChangeListener(attachListener);
        }
    }

    /**
     * With no tracker it reports true, so the visibility observers treat the impression as done
     * and unregister themselves.
     */
    final boolean isImpressionTracked() {
        if (tracker != null) {
            return tracker.isImpressionTracked();
        }
        return true;
    }

    final void trackClick() {
        if (tracker != null) {
            tracker.trackClick();
        }
    }

    final void trackImpression() {
        if (tracker != null) {
            tracker.trackImpression();
        }
    }

    /**
     * Lists only the content fields; click URL, tracker and listener are left out.
     */
    @NonNull
    @Override
    public String toString() {
        return "NativeAd{" +
                "title='" + title + '\'' +
                ", desc='" + description + '\'' +
                ", iconURL='" + iconUrl + '\'' +
                ", imageURL='" + imageUrl + '\'' +
                ", cta='" + ctaText + '\'' +
                '}';
    }
}
