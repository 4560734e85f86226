package com.module.circle.chat.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * Base pager of the media browser; NAViewPager adds its gesture handling on top.
 */
public class XzViewPager extends ViewPager {

    public XzViewPager(@NonNull Context context) {
        super(context);
    }

    public XzViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
