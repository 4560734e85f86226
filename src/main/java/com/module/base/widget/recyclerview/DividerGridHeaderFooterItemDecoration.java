package com.module.base.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid divider: a line right of and below each cell. Rows that a HeaderFooterAdapter reports as
 * header or footer get none unless drawHeader or drawFooter is set.
 */
public class DividerGridHeaderFooterItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean drawHeader;
    private final boolean drawFooter;

    public DividerGridHeaderFooterItemDecoration(Drawable divider, boolean drawHeader, boolean drawFooter) {
        this.divider = divider;
        this.drawHeader = drawHeader;
        this.drawFooter = drawFooter;
    }

    private boolean skip(RecyclerView parent, View view) {
        if (parent.getAdapter() instanceof HeaderFooterAdapter) {
            int pos = ((HeaderFooterAdapter) parent.getAdapter()).getRealPosition(parent.getChildAdapterPosition(view));
            return (pos == -1 && !drawHeader) || (pos == -2 && !drawFooter);
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || skip(parent, view)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int right = divider.getIntrinsicWidth();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // No line right of the last column.
            if (lp.getSpanIndex() + lp.getSpanSize() >= ((GridLayoutManager) manager).getSpanCount()) {
                right = 0;
            }
        }
        outRect.set(0, 0, Math.max(right, 0), Math.max(divider.getIntrinsicHeight(), 0));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (skip(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int h = Math.max(divider.getIntrinsicHeight(), 0);
            int w = Math.max(divider.getIntrinsicWidth(), 0);
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(child.getLeft() - params.leftMargin, top, child.getRight() + params.rightMargin + w, top + h);
            divider.draw(c);
            int left = child.getRight() + params.rightMargin;
            divider.setBounds(left, child.getTop() - params.topMargin, left + w, child.getBottom() + params.bottomMargin);
            divider.draw(c);
        }
    }
}
