/*
 * Adds horizontal edge spacing to a RecyclerView: the item at position 0 gets left spacing, and
 * the item at itemCount - 1 gets right spacing only when itemCount is at least spanCount.
 * itemCount is fixed at construction, not read from the adapter.
 */
package com.luck.picture.lib;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向间距的item decoration.
 */
public class EditSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int itemCount;
    private int spanCount;

    public EditSpacingItemDecoration(int spacing, int itemCount, int spanCount) {
        this.spacing = spacing;
        this.itemCount = itemCount;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = spacing;
            outRect.right = 0;
        } else if (itemCount < spanCount || position != itemCount - 1) {
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.left = 0;
            outRect.right = spacing;
        }
    }
}
