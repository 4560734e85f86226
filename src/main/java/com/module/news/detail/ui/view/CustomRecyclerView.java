/*
 * A RecyclerView that, before normal dispatch of each touch event, forwards the event through
 * touchFilter to one of its detail children. If the touch lands on the NewsDetailContent child,
 * the NewsDetailTitleView child gets the event. Otherwise the content child gets it. The view also
 * ignores child focus requests and reports the last visible adapter position for any layout
 * manager.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NewsDetailContent detailContent = null;
        NewsDetailTitleView detailTitleView = null;
        // Only attached children are scanned. If two children share a type, the later one wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof NewsDetailContent) {
                detailContent = (NewsDetailContent) getChildAt(i);
            } else if (getChildAt(i) instanceof NewsDetailTitleView) {
                detailTitleView = (NewsDetailTitleView) getChildAt(i);
            }
        }
        // findChildViewUnder returns null when no child is under the point, and that case also
        // goes to the content view.
        View view = findChildViewUnder(ev.getX(), ev.getY());
        if (view instanceof NewsDetailContent) {
            if (detailTitleView != null)
                detailTitleView.touchFilter(ev);
        } else {
            if (detailContent != null)
                detailContent.touchFilter(ev);
        }
        // Whichever view was filtered, the event still goes through normal RecyclerView dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Super is not called, so a child that gains focus does not make the list scroll it into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
    }

    /**
     * Grid is tested before Linear because GridLayoutManager is a LinearLayoutManager. Both return
     * RecyclerView.NO_POSITION when nothing is visible.
     */
    public int getLastVisiblePosition() {
        int position;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One last position per span. The largest is taken, so spans ending at 7 and 9 give 9.
            int[] lastPositions = ((StaggeredGridLayoutManager) getLayoutManager()).findLastVisibleItemPositions(null);
            position = Integer.MIN_VALUE;
            for (int value : lastPositions) {
                position = Math.max(position, value);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // Any other layout manager falls back to the final item index, which is -1 for an
            // empty adapter.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }
}
