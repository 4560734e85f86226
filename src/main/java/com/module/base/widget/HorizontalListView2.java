/*
 * Extends HorizontalListView to tell its parent on each move whether it may take over the gesture,
 * based on travel since the down event, then dispatches the event as usual.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalListView2 extends HorizontalListView {

	private float mPosX;
	private float mPosY;
	private float mCurrentPosX;
	private float mCurrentPosY;

	public HorizontalListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPosX = event.getX();
			mPosY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mCurrentPosX = event.getX();
			mCurrentPosY = event.getY();
			// Horizontal travel with under 10 px vertical drift blocks parent interception;
			// vertical travel with under 10 px horizontal drift allows it. Down at (0,0) then a
			// move to (30,5) blocks; (5,40) allows; (30,30) matches no branch and leaves the last
			// request in place.
			if (mCurrentPosX - mPosX > 0 && (Math.abs(mCurrentPosY - mPosY) < 10)) {
				// 向右滑动
				getParent().requestDisallowInterceptTouchEvent(true);// 通知父控件，例如viewpager别干扰
			} else if (mCurrentPosX - mPosX < 0 && Math.abs(mCurrentPosY - mPosY) < 10) {
				// 向左滑动
				getParent().requestDisallowInterceptTouchEvent(true);// 通知父控件，例如viewpager别干扰
			} else if (mCurrentPosY - mPosY > 0 && Math.abs(mCurrentPosX - mPosX) < 10) {
				// 向下滑动
				getParent().requestDisallowInterceptTouchEvent(false);// 通知父控件，否则下拉不了

			} else if (mCurrentPosY - mPosY < 0 && Math.abs(mCurrentPosX - mPosX) < 10) {
				// 向上滑动
				getParent().requestDisallowInterceptTouchEvent(false);// 通知父控件，否则下拉不了

			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

}
