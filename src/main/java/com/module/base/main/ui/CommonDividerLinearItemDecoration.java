/*
 * RecyclerView decoration that reserves space for a divider after each item and paints it: below
 * the item when orientation is 2, to its right otherwise. getItemOffsets and both draw methods run
 * the same skip test, and only while at least one of the header and footer flags is false. With a
 * HeaderFooterAdapter the test maps each child to a real position and skips -1 or -2 according to
 * those flags, or whenever the referee asks. With any other adapter, only the referee decides.
 * onDraw chooses drawVertical or drawHorizontal by the same orientation value.
 */
package com.module.base.main.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.module.base.widget.recyclerview.HeaderFooterAdapter;

public class CommonDividerLinearItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Optional full-width backdrop, drawn only in vertical mode and without the left and right
     * offsets.
     */
    private Drawable customDivider;
    /**
     * Required: offsets and drawing use it without a null check, and its intrinsic height or width
     * sets the divider thickness.
     */
    private Drawable divider;
    private boolean disableFooterLine = false;
    private boolean disableHeaderLine = false;
    /**
     * Insets used only by the vertical-mode divider, pulling it in from the parent's padded left
     * and right edges.
     */
    private int leftOffset;
    private int rightOffset;
    private int orientation = 0;
    /**
     * May be null; then only the -1 and -2 rules can suppress a line under a HeaderFooterAdapter,
     * and nothing can under other adapters.
     */
    private IDrawLineReferee referee;

    /**
     * Returns true to suppress the divider at a position. It receives the real position when a
     * HeaderFooterAdapter is attached and the raw adapter position otherwise. It is never asked
     * when both disable flags are true.
     */
    public interface IDrawLineReferee {
        boolean isDisableLine(int position);
    }

    /**
     * Applies the same offset to both sides.
     */
    public CommonDividerLinearItemDecoration(int orientation, Drawable divider, boolean disableHeaderLine, boolean disableFooterLine, int offset, IDrawLineReferee referee) {
        this(orientation, divider, disableHeaderLine, disableFooterLine, offset, offset, referee);
    }

    public CommonDividerLinearItemDecoration(int orientation, Drawable divider, boolean disableHeaderLine, boolean disableFooterLine, int leftOffset, int rightOffset, IDrawLineReferee referee) {
        this.leftOffset = 0;
        this.rightOffset = 0;
        this.orientation = orientation;
        this.divider = divider;
        this.disableHeaderLine = disableHeaderLine;
        this.disableFooterLine = disableFooterLine;
        this.referee = referee;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    public void setCustomDivider(Drawable customDivider) {
        this.customDivider = customDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // orientation 2 draws dividers below items, anything else to their right
        if (this.orientation == 2) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 2) {
            // With both flags true, the whole skip test, referee included, is bypassed and every
            // item gets the bottom offset.
            if (!this.disableHeaderLine || !this.disableFooterLine) {
                HeaderFooterAdapter headerFooterAdapter;
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter instanceof HeaderFooterAdapter) {
                    headerFooterAdapter = (HeaderFooterAdapter) parent.getAdapter();
                } else {
                    headerFooterAdapter = null;
                }
                if (headerFooterAdapter != null) {
                    // Only while its disable flag is false is a real position of -1 or -2 skipped.
                    // Any value, -1 and -2 included, can also be suppressed by the referee.
                    int pos = headerFooterAdapter.getRealPosition(parent.getChildAdapterPosition(view));
                    if ((pos == -1 && !this.disableHeaderLine) || ((pos == -2 && !this.disableFooterLine) || (this.referee != null && this.referee.isDisableLine(pos)))) {
                        outRect.set(0, 0, 0, 0);
                        return;
                    }
                } else if (adapter != null) {
                    int adapterPos = parent.getChildAdapterPosition(view);
                    // -1 is RecyclerView.NO_POSITION, as for a child being removed. Such children
                    // are never skipped, and the referee is never called with -1.
                    if (!(-1 == adapterPos || this.referee == null || !this.referee.isDisableLine(adapterPos))) {
                        outRect.set(0, 0, 0, 0);
                        return;
                    }
                }
            }
            // Reserving exactly the divider height matches drawVertical, which paints from the
            // child's bottom margin down by that same height.
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
            return;
        }
        // The horizontal offset ignores the skip rules, so a divider that drawHorizontal
        // suppresses still leaves its gap.
        outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        HeaderFooterAdapter headerFooterAdapter;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (parent.getAdapter() instanceof HeaderFooterAdapter) {
            headerFooterAdapter = (HeaderFooterAdapter) parent.getAdapter();
        } else {
            headerFooterAdapter = null;
        }
        // Dividers span the parent's padded width; the left and right offsets are applied later.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!this.disableHeaderLine || !this.disableFooterLine) {
                int adapterPos;
                if (headerFooterAdapter != null) {
                    adapterPos = headerFooterAdapter.getRealPosition(parent.getChildAdapterPosition(child));
                    if ((adapterPos == -1 && !this.disableHeaderLine) || ((adapterPos == -2 && !this.disableFooterLine) || (this.referee != null && this.referee.isDisableLine(adapterPos)))) {
                        continue;
                    }
                } else if (adapter != null) {
                    adapterPos = parent.getChildAdapterPosition(child);
                    if (!(-1 == adapterPos || this.referee == null || !this.referee.isDisableLine(adapterPos))) {
                        continue;
                    }
                }
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: child bottom 300, bottomMargin 0, intrinsic height 2, parent width 1080
            // with no padding, leftOffset 48 and rightOffset 16 give customDivider bounds
            // (0,300,1080,302) and divider bounds (48,300,1064,302).
            int top = child.getBottom() + params.bottomMargin;
            int bottom = this.divider.getIntrinsicHeight() + top;
            // Drawn before the divider so the inset divider paints over it.
            if (this.customDivider != null) {
                this.customDivider.setBounds(left, top, right, bottom);
                this.customDivider.draw(c);
            }
            // Children with zero measured height get no divider, but customDivider is still drawn
            // for them.
            if (child.getMeasuredHeight() != 0) {
                this.divider.setBounds(this.leftOffset + left, top, right - this.rightOffset, bottom);
                this.divider.draw(c);
            }
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        HeaderFooterAdapter headerFooterAdapter;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (parent.getAdapter() instanceof HeaderFooterAdapter) {
            headerFooterAdapter = (HeaderFooterAdapter) parent.getAdapter();
        } else {
            headerFooterAdapter = null;
        }
        // Dividers span the parent's padded height; leftOffset, rightOffset and customDivider play
        // no part in this mode.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!this.disableHeaderLine || !this.disableFooterLine) {
                int adapterPos;
                if (headerFooterAdapter != null) {
                    adapterPos = headerFooterAdapter.getRealPosition(parent.getChildAdapterPosition(child));
                    if ((adapterPos == -1 && !this.disableHeaderLine) || ((adapterPos == -2 && !this.disableFooterLine) || (this.referee != null && this.referee.isDisableLine(adapterPos)))) {
                        continue;
                    }
                } else if (adapter != null) {
                    adapterPos = parent.getChildAdapterPosition(child);
                    if (!(-1 == adapterPos || this.referee == null || !this.referee.isDisableLine(adapterPos))) {
                        continue;
                    }
                }
            }
            // Children with zero measured width get no divider.
            if (child.getMeasuredWidth() != 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: child right 200, rightMargin 8 and intrinsic width 2 give a divider
                // from x 208 to x 210.
                int left = child.getRight() + params.rightMargin;
                int right = this.divider.getIntrinsicWidth() + left;
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        }
    }
}
