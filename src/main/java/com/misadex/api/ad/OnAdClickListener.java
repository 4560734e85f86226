/*
 * Debounces clicks: onAdClick runs only when more than 500 ms of uptime have passed since the last
 * accepted click, tracked separately for each listener instance.
 */
package com.misadex.api.ad;

import android.os.SystemClock;
import android.view.View;

public abstract class OnAdClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Ignore repeated clicks within 500 ms
        if (now - lastClickTime > 500) {
            onAdClick(v);
            lastClickTime = now;
        }
    }

    public abstract void onAdClick(View view);
}
