/*
 * A single-row horizontal bar for a news item's action views. onFinishInflate indexes the inflated
 * children by id. onMeasure walks the fixed featureIds order and spends the remaining row width on
 * each visible child: news_source is squeezed to what is left, other children that do not fit
 * collapse to zero, and news_gap takes all remaining width at 1px high. onLayout places children
 * left to right in child-index order, centered vertically in the padded height. The casts to
 * MarginLayoutParams rely on generateLayoutParams for children inflated from XML.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.module.base.R;

public class FeatureBarLayout extends ViewGroup {

    /**
     * The array order decides which children claim width first. Children with ids not listed here
     * are not measured by onMeasure.
     */
    public static final int[] featureIds = new int[]{R.id.news_tag, R.id.news_delete,
            R.id.news_share, R.id.news_comment, R.id.news_praise, R.id.news_source, R.id.news_gap};

    /**
     * Filled only in onFinishInflate, so children added later are not measured.
     */
    public SparseArray<View> viewsById = new SparseArray<>(featureIds.length);

    public FeatureBarLayout(Context context) {
        this(context, null);
    }

    public FeatureBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts at the full spec width, without subtracting padding, and shrinks by each measured
        // child plus its margins.
        int reservedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        for (int i = 0; i < featureIds.length; i++) {
            View child = viewsById.get(featureIds[i]);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }

            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            int horizontalMargin = childLp.leftMargin + childLp.rightMargin;
            int verticalMargin = childLp.topMargin + childLp.bottomMargin;

            int childWidth;
            int childHeight;

            // Example: with 120 px left and margins of 10, the gap is measured 110 wide and
            // exactly 1 px high.
            if (child.getId() == R.id.news_gap) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, reservedWidth - horizontalMargin), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
            } else {
                // An unspecified width lets the child report its natural width. The height follows
                // this layout's spec minus padding and the child's vertical margins.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + childLp.topMargin + childLp.bottomMargin, childLp.height));
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();

                // Example: with 80 px left, margins of 8 and a natural width of 100, 100 > 72.
                // news_source is then remeasured to exactly 72 wide at its own height, and any
                // other child to 0x0.
                if (reservedWidth - horizontalMargin < childWidth) {
                    if (child.getId() == R.id.news_source) {
                        child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, reservedWidth - horizontalMargin), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                    } else {
                        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                    }

                    childWidth = child.getMeasuredWidth();
                    childHeight = child.getMeasuredHeight();
                }
            }

            // The row height is the tallest child including its vertical margins.
            height = Math.max(height, childHeight + verticalMargin);
            reservedWidth -= childWidth + horizontalMargin;
        }

        // The width comes from the spec, not from the sum of child widths.
        int measuredWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec), getSuggestedMinimumWidth());
        int measuredHeight = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());

        setMeasuredDimension(
                resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, 0)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int baseline = getPaddingTop();
        // This is the inner height used to center each child.
        int reservedSpace = b - t - baseline - getPaddingBottom();
        int childCount = getChildCount();
        int childLeft = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child == null || (child.getVisibility() == View.GONE))
                continue;

            int height = child.getMeasuredHeight();
            int width = child.getMeasuredWidth();

            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            // Example: inner height 40 and child height 20 give top = paddingTop + 10. The top
            // margin then shifts the child down and the bottom margin shifts it up.
            int childTop = baseline + ((reservedSpace - height) / 2);

            childTop += childLp.topMargin;
            childTop -= childLp.bottomMargin;

            // Positions start at this view's left edge and advance by each child's width plus both
            // margins.
            int fillLeft = childLeft + childLp.leftMargin;
            layoutChild(child, fillLeft, childTop, width, height);
            childLeft += childLp.leftMargin + width + childLp.rightMargin;
        }
    }

    private void layoutChild(View child, int left, int top, int width, int height) {
        child.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Clearing first prevents stale entries. A duplicate id keeps only the later child, and
        // children without an id share one key.
        viewsById.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            viewsById.put(view.getId(), view);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML children get margin-aware params, which the casts in onMeasure and onLayout depend
        // on.
        return new MarginLayoutParams(getContext(), attrs);
    }

}
