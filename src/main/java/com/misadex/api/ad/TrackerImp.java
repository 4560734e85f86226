/*
 * Sends click and impression tracking URLs through RequestManager at most once each per instance,
 * using flags set before the requests go out. In debug mode it attaches a lazily created, shared
 * listener that logs each result, labelling it click or impression by looking the URL up in the
 * two arrays.
 */
package com.misadex.api.ad;

import android.util.Log;

import com.misadex.api.request.OnTrackingListener;
import com.misadex.api.request.RequestManager;
import com.alnedex.core.log.LogFactory;

public class TrackerImp implements ITracker {
    private boolean impressed;
    private boolean clicked;

    private String[] clickUrls;
    private String[] impressionUrls;
    private OnTrackingListener listener;

    @Override
    public void trackClick() {
        // The flag is set before sending, so a repeat call does nothing even if those requests
        // later fail.
        if (!clicked) {
            clicked = true;
            if (RequestManager.isDebug()) {
                LogFactory.createLog().d("AdApi - trackingClick() ");
            }
            // Outside debug mode no listener is passed, so RequestManager sends the requests
            // without a callback.
            RequestManager.trackUrls(clickUrls, RequestManager.isDebug() ? getTrackingListener() : null);
        }
    }

    @Override
    public void trackImpression() {
        if (!impressed) {
            impressed = true;
            if (RequestManager.isDebug()) {
                LogFactory.createLog().d("AdApi - trackingImp() ");
            }
            RequestManager.trackUrls(impressionUrls, RequestManager.isDebug() ? getTrackingListener() : null);
        }
    }

    /**
     * Created once and reused for every URL this tracker sends.
     */
    private OnTrackingListener getTrackingListener() {
        if (listener == null) {
            listener = new OnTrackingListener() {
                @Override
                public void onTrackingSuccess(String url, String response) {
                    if (!RequestManager.isDebug()) {
                        return;
                    }
                    String type = getTrackType(url);
                    if (type != null) {
                        Log.d("AdApi", "Tracking success. type=" + type + ", url=" + url + ", response=" + response);
                    }
                }

                @Override
                public void onTrackingFailure(String url, String errorMsg) {
                    if (!RequestManager.isDebug()) {
                        return;
                    }
                    String type = getTrackType(url);
                    if (type != null) {
                        Log.d("AdApi", "Tracking failure. type=" + type + ", url=" + url + ", response=" + errorMsg);
                    }
                }
            };
        }
        return listener;
    }

    /**
     * Click URLs are searched first, so a URL in both arrays is labelled click; a URL in neither
     * gives null and nothing is logged.
     */
    private String getTrackType(String url) {
        if (clickUrls != null) {
            for (String click : clickUrls) {
                if (url.equals(click)) {
                    return "click";
                }
            }
        }
        if (impressionUrls != null) {
            for (String imp : impressionUrls) {
                if (url.equals(imp)) {
                    return "impression";
                }
            }
        }

        return null;
    }

    @Override
    public boolean isImpressionTracked() {
        return impressed;
    }
}
