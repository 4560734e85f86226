package com.module.base.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider after each visible child: below it when orientation is 2, otherwise to its
 * right. Children that a HeaderFooterAdapter reports as header or footer get no divider and no
 * offset unless drawHeader or drawFooter is set.
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private int orientation;

    private boolean drawHeader = false;//是否绘制header分割线

    private boolean drawFooter = false;//是否绘制footer分割线

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any orientation other than 2 takes the side-by-side path, so the divider must have an
        // intrinsic width there.
        if (orientation == 2)
            drawHorizontalDividers(c, parent);
        else
            drawVerticalDividers(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets reserved here must match what onDraw paints; both sides apply the same
        // header/footer rule.
        if (orientation == 2) {
            // The adapter is only queried when at least one of header or footer is suppressed.
            if(!drawHeader || !drawFooter) {
                HeaderFooterAdapter adapter = null;
                if(parent.getAdapter() instanceof HeaderFooterAdapter) {
                    adapter = (HeaderFooterAdapter) parent.getAdapter();
                }

                if(adapter != null) {
                    // -1 为 header，-2 为 footer
                    int pos = adapter.getRealPosition(parent.getChildAdapterPosition(view));
                    // Only -1 and -2 are special; every other position type gets the normal
                    // divider space.
                    if((pos == -1 && !drawHeader) || (pos == -2 && !drawFooter)) {
                        outRect.set(0, 0, 0, 0);
                        return;
                    }
                }
            }
            // Space is reserved only below the item, so the divider sits in the bottom offset. A
            // null divider fails here.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        HeaderFooterAdapter headerFooterAdapter = null;
        if(parent.getAdapter() instanceof HeaderFooterAdapter) {
            headerFooterAdapter = (HeaderFooterAdapter) parent.getAdapter();
        }
        // The divider spans the parent's padded width, not the child's, so it runs full width even
        // for narrow items.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            //不需要绘制header.footer则不布局
            if((!drawHeader || ! drawFooter) && headerFooterAdapter != null) {
                int pos = headerFooterAdapter.getRealPosition(parent.getChildAdapterPosition(child));
                if((pos == -1 && !drawHeader) || (pos == -2 && !drawFooter)) {
                    continue;
                }
            }
            // Zero-height children are skipped so collapsed items do not stack dividers on each
            // other.
            if (child.getMeasuredHeight() == 0)
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts after the bottom margin so the divider lands in the offset added by
            // getItemOffsets. For example, a bottom of 200, a margin of 8 and a 2px divider give
            // bounds 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        HeaderFooterAdapter headerFooterAdapter = null;
        if(parent.getAdapter() instanceof HeaderFooterAdapter) {
            headerFooterAdapter = (HeaderFooterAdapter) parent.getAdapter();
        }
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            //不需要绘制header.footer则不布局
            if((!drawHeader || ! drawFooter) && headerFooterAdapter != null) {
                int pos = headerFooterAdapter.getRealPosition(parent.getChildAdapterPosition(child));
                if((pos == -1 && !drawHeader) || (pos == -2 && !drawFooter)) {
                    continue;
                }
            }
            // Zero-width children are skipped for the same reason as the zero-height case in the
            // other orientation.
            if (child.getMeasuredWidth() == 0)
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Placed past the right margin, inside the right offset reserved in getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
