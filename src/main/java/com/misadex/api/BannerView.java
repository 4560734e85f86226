/*
 * Abstract base for banner containers: a RelativeLayout whose subclasses must release their
 * content when destroy is called.
 */
package com.misadex.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BannerView extends RelativeLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void destroy();
}
