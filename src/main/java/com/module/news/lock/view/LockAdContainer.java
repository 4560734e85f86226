/*
 * A RelativeLayout subclass that adds no behaviour of its own; its three constructors only pass
 * their arguments to RelativeLayout.
 */
package com.module.news.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LockAdContainer extends RelativeLayout {

    public LockAdContainer(Context context) {
        super(context);
    }

    public LockAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
