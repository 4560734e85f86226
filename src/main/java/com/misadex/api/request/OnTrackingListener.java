/*
 * Receives the outcome of one tracking GET, keyed by its URL, with the response body or an error
 * message.
 */
package com.misadex.api.request;

public interface OnTrackingListener {
    void onTrackingSuccess(String url, String response);

    void onTrackingFailure(String url, String error);
}
