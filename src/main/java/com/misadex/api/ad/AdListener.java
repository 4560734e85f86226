/*
 * Callbacks for an ad click, a successful load carrying the ad, and a load failure with its
 * message.
 */
package com.misadex.api.ad;

public interface AdListener<T> {
    void onAdClicked();

    void onAdLoaded(T ad);

    void onAdFailed(String message);
}
