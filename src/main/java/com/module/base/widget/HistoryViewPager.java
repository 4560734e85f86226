/*
 * Wraps ViewPager so swiping can be switched off: while pagingEnabled is false, both touch
 * handlers return false without reaching ViewPager, so it neither pages nor takes touches from its
 * children. It starts enabled.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HistoryViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public HistoryViewPager(Context context) {
		super(context);
	}

	public HistoryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.pagingEnabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean b) {
		this.pagingEnabled = b;
	}

}
