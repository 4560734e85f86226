/*
 * Static helpers that find which attached child of a RecyclerView crosses the RecyclerView's
 * horizontal or vertical midline, using on-screen coordinates for both. The finders walk the
 * attached children in child-index order and stop at the first one the matching isViewIn...Center
 * test accepts. They return either that view or its adapter position, and null or
 * RecyclerView.NO_POSITION when nothing matches.
 */
package com.module.news.lock.view.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewUtils {

    /**
     * 判断RecyclerView中居中的view
     *
     * @param recyclerView RecyclerView
     * @return RecyclerView中居中的view
     */
    public static View findHorizontalCenterChild(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            // Only attached children are checked, so only views currently laid out can be found;
            // the first match in child order wins.
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isViewInHorizontalCenter(recyclerView, child)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 找到RecyclerView中居中的view所在的position
     *
     * @param recyclerView RecyclerView
     * @return RecyclerView中居中的view所在的position
     */
    public static int findHorizontalCenterPosition(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isViewInHorizontalCenter(recyclerView, child)) {
                    // Returns the child's adapter position, not its index among the attached
                    // children.
                    return recyclerView.getChildAdapterPosition(child);
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * 判断RecyclerView中居中的view
     *
     * @param recyclerView RecyclerView
     * @return RecyclerView中居中的view
     */
    public static View findVerticalCenterChild(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isViewInVerticalCenter(recyclerView, child)) {
                    return child;
                }
            }
        }
        return null;
    }


    /**
     * 找到RecyclerView中居中的view所在的position
     *
     * @param recyclerView RecyclerView
     * @return RecyclerView中居中的view所在的position
     */
    public static int findVerticalCenterPosition(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isViewInVerticalCenter(recyclerView, child)) {
                    return recyclerView.getChildAdapterPosition(child);
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * 判断RecyclerView中的view是不是居中
     */
    public static boolean isViewInHorizontalCenter(RecyclerView recyclerView, View view) {
        int childCount = recyclerView.getChildCount();
        int[] location = new int[2];
        int[] loc = new int[2];
        recyclerView.getLocationOnScreen(location);
        // Midline in screen pixels: a RecyclerView at screen x=100 with width 300 gives 100 + 150
        // = 250.
        int recyclerViewCenterX = location[0] + (recyclerView.getWidth() / 2);
        // With no children the view's location is never read and the result is false.
        if (childCount > 0) {
            view.getLocationOnScreen(loc);
            // Both edges are inclusive: a child at x=200 with width 100 spans 200..300 and
            // contains 250. Two neighbours meeting exactly at the midline both pass, and the
            // finders then take the one with the lower child index.
            if (loc[0] <= recyclerViewCenterX && (loc[0] + view.getWidth() >= recyclerViewCenterX)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * 判断RecyclerView中的view是不是居中
     */
    public static boolean isViewInVerticalCenter(RecyclerView recyclerView, View view) {
        int childCount = recyclerView.getChildCount();
        int[] location = new int[2];
        int[] loc = new int[2];
        recyclerView.getLocationOnScreen(location);
        // Same rule as the horizontal test, on screen y and height; odd heights round down, so
        // height 301 at y=0 gives a midline of 150.
        int recyclerViewCenterY = location[1] + (recyclerView.getHeight() / 2);
        if (childCount > 0) {
            view.getLocationOnScreen(loc);
            if (loc[1] <= recyclerViewCenterY && (loc[1] + view.getHeight() >= recyclerViewCenterY)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
