package com.module.base.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tab strip with fixed pages: its tab views can be reached, and paging by tab click can be
 * switched off.
 */
public class OriginPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public OriginPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public OriginPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OriginPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    public void setPageCanChange(boolean canChange) {
        pageCanChange = canChange;
    }
}
