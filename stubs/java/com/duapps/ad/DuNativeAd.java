// Stand-in for the DU Ad Platform SDK (com.duapps.ad, not served): every load answers "no fill"; no ad is shown or clicked.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class DuNativeAd {
    private final Context context;
    private final int pid;
    private DuAdListener listener;

    public DuNativeAd(Context context, int pid) {
        this.context = context;
        this.pid = pid;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad; this stand-in has none and answers "no fill" on the main thread. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DuAdListener l = listener;
                if (l != null) {
                    l.onError(DuNativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "no fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    public String getShortDesc() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickViews) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        listener = null;
    }
}
