package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.module.base.main.ui.PagerSlidingTabStrip;

/**
 * Tab strip of the search result pages.
 */
public class SearchPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public SearchPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public SearchPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
