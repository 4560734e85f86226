/*
 * Reports clicks and impressions, and tells whether an impression was already reported.
 */
package com.misadex.api.ad;

public interface ITracker {

    void trackClick();

    void trackImpression();

    boolean isImpressionTracked();

}
