/*
 * Base request listener that passes request failures to an optional ad listener. Subclasses turn a
 * successful JSON response into an ad.
 */
package com.misadex.api.rtb;

import com.misadex.api.ad.AdListener;
import com.misadex.api.request.Requester;

public abstract class RequesterListenerImp<T> implements Requester.RequestListener {

    public AdListener<T> listener;

    public RequesterListenerImp(AdListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onFailed(String error) {
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }
}
