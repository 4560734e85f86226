/*
 * Lays children in one horizontal row but measures them in the order set by each child's
 * measure_order attribute, so earlier entries get first claim on the width. onFinishInflate
 * indexes children by that order into orderedViews, and onMeasure walks it, shrinking what is left
 * for each following child. onLayout then places children left to right in plain child order,
 * centred vertically. LayoutParams reads the order from XML, and generateLayoutParams gives it to
 * inflated children.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.module.base.R;

/**
 * 自定义线性布局，可以排列顺序
 */

public class OrderLinearLayout extends ViewGroup {

    /**
     * Maps measure order to child, and SparseArray iterates its keys in ascending order. It is
     * filled only from inflated children, and children that share an order overwrite each other,
     * so only the last of them is measured.
     */
    public SparseArray<View> orderedViews = new SparseArray<>(5);

    /**
     * Makes inflated children carry this class's LayoutParams, which onMeasure and onFinishInflate
     * cast to.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public OrderLinearLayout(Context context) {
        this(context, null);
    }

    public OrderLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public OrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Width still free for the next child in measure order.
        int parentWidth = specWidth;
        int height = 0;
        //measure every child in the order
        for (int j = 0; j < orderedViews.size(); j++) {
            int key = orderedViews.keyAt(j);
            View child = orderedViews.get(key);

            //ignore gone view
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = 0;
            int childHeight = 0;
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int horizontalMargin = layoutParams.leftMargin + layoutParams.rightMargin;
            int verticalMargin = layoutParams.topMargin + layoutParams.bottomMargin;
            // Each child is first measured against the full parent spec, then checked against the
            // width left after the earlier children.
            int childAvailableWidth = parentWidth - horizontalMargin;
            //first measure
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + layoutParams.topMargin + layoutParams.bottomMargin, layoutParams.height));
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            //measure again
            if (childAvailableWidth < childWidth) {
                // If the child doesn't fit, a TextView is squeezed to exactly the remaining width
                // at its first height, while any other view collapses to 0 by 0. Example: at 300
                // px wide, a first child of 200 px leaves 100, so a following 150 px TextView is
                // measured at 100.
                if (child instanceof TextView) {
                    child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, childAvailableWidth), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                } else {
                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
            }

            // Height is the tallest child plus its vertical margins.
            height = Math.max(height, childHeight + verticalMargin);
            // This can go negative. A following TextView is then measured at a width of 0.
            parentWidth = parentWidth - childWidth - horizontalMargin;
        }
        //set view size
        int width = Math.max(specWidth, getSuggestedMinimumWidth());
        // Width follows the spec size, not the sum of the children.
        int measureHeight = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(measureHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int paddingTop = getPaddingTop();
        int availableTop = paddingTop;
        // Height inside the padding, used to centre each child.
        int innerAreaHeight = b - t - paddingTop - getPaddingBottom();
        int currentWidth = 0;
        int childCount = getChildCount();
        int top;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if(child == null || child.getVisibility() == GONE) continue;

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // Centres the child in that area, then shifts it down by topMargin and up by
            // bottomMargin; for example, inner height 100, child height 40 and no margins give a
            // top of 30 plus the top padding.
            top = (innerAreaHeight - height) / 2 + availableTop + lp.topMargin - lp.bottomMargin;
            // Children advance from the left edge by their measured width and horizontal margins,
            // in child order rather than measure order.
            currentWidth += lp.leftMargin;
            layoutChild(child, currentWidth, top, width, height);
            currentWidth += width + lp.rightMargin;
        }
    }

    /**
     * Layout a child view.
     *
     * @param child  the view to layout
     * @param left   the left position relative to this view
     * @param top    the top position relative to this view
     * @param width  the fixed width
     * @param height the fixed height
     */
    private void layoutChild(View child, final int left, final int top, final int width, final int height) {
        child.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cleared first so that a repeated call keeps no stale entries.
        orderedViews.clear();
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            orderedViews.put(layoutParams.measureOrder, child);
        }
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Margin params plus the measure_order attribute, which defaults to 0 when absent.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * The measure order of this child in the measure.
         *
         * @see OrderLinearLayout#orderedViews
         */
        public int measureOrder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.OrderLinearLayout);
            measureOrder = a.getInt(R.styleable.OrderLinearLayout_measure_order, 0);
            a.recycle();
        }
    }
}
