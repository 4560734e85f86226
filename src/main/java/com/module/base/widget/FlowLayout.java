/*
 * Arranges children left to right in rows, starting a new row when the next child would pass the
 * content width. It can also build single-line TextView tags from strings. onMeasure walks the
 * children to size the group from row widths and row heights. onLayout walks them again, storing
 * each child's box in a reusable Rect pool until its row is full; layoutLine then applies the
 * alignment offset and places that row, and lineStartIndex carries the first child of the next row
 * from one layoutLine call to the next. Children in rows past maxLines are neither measured nor
 * laid out.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.module.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ViewGroup} that lays out its children in rows, wrapping to a new line
 * when the current row is full.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Horizontal gap in pixels added after each child in a row; the trailing gap is subtracted
     * before a row's width is used for alignment.
     */
    private int itemSpacing;
    /**
     * Strings passed to addTag, in order; the two setters at the end match child text against this
     * list.
     */
    protected List<String> tags = new ArrayList<>();

    private ColorStateList tagTextColor;
    private int tagTextSize;
    /**
     * Vertical gap in pixels added between rows, never above the first row or below the last.
     */
    private int lineSpacing;
    /**
     * Index of the first child of the next row to place; onLayout resets it to 0 and layoutLine
     * advances it past every child of the row it lays out, including skipped GONE children.
     */
    private int lineStartIndex;
    private Drawable tagBackground;

    /** Recycle the Rects which will be used in onLayout */
    private List<Rect> childRects = new ArrayList<>(5);

    /**
     * Row alignment from the align attribute: 0 left, 1 center, 2 right, 3 spread children across
     * the width; any other value leaves layoutLine's offsets at 0, so it acts like left.
     */
    private int align;

    /**
     * Highest number of rows measured and laid out; the default Integer.MAX_VALUE means no
     * practical limit.
     */
    private int maxLines;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        align = a.getInt(R.styleable.FlowLayout_align, 0);
        lineSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacingExtra, 0); //全局竖向扩展参数
        itemSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacingExtra, 0); //全局横向扩展参数
        maxLines = a.getInteger(R.styleable.FlowLayout_maxLines, Integer.MAX_VALUE); //最大行

        tagTextSize = a.getDimensionPixelSize(R.styleable.FlowLayout_tagTextSize, 0);
        tagTextColor = a.getColorStateList(R.styleable.FlowLayout_tagTextColor);

        // The background is loaded only when the attribute gives a resource id; 0 means it is
        // absent.
        int defaultId = a.getResourceId(R.styleable.FlowLayout_tagBackground, 0);
        if (defaultId != 0) {
            tagBackground = getResources().getDrawable(defaultId);
        }

        a.recycle();

        // Pre-fills the Rect pool so rows of up to five children need no allocation during layout.
        addRects(5);
        setClickable(false);
    }

    /**
     * Replaces all children with one tag view per string, in array order.
     */
    public void setTags(String[] tags) {
        clearTags();
        for (String tag : tags) {
            addTag(tag);
        }
    }

    /**
     * Records the string, then appends a TextView built from the current color, size and
     * background; the returned view lets callers attach listeners or change it.
     */
    public TextView addTag(String tag) {
        tags.add(tag);

        TextView tv = createTagView(tag);
        addView(tv);
        return tv;
    }

    /**
     * Removes every child view, including any not created by addTag.
     */
    public void clearTags() {
        removeAllViews();
    }

    /**
     * Builds a one-line, vertically centred TextView; color, size and background are applied only
     * when set, so unset ones keep TextView defaults.
     */
    @NonNull
    private TextView createTagView(String tag) {
        final TextView tv = new TextView(getContext());
        tv.setText(tag);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);

        if (tagTextColor != null) {
            tv.setTextColor(tagTextColor);
        }

        // The size is already in pixels because getDimensionPixelSize converted the attribute,
        // hence the pixel unit below.
        if (tagTextSize != 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize); //px
        }

        //因为这个Drawable是有状态的，需要为每个View保存一份新的copy，否则对其中一个View设置状态，会作用在所有使用
        //Drawable的View上
        if (tagBackground != null) {
            tv.setBackgroundDrawable(tagBackground.getConstantState().newDrawable());
        }

        // Margin params keep the tag on the margin branch of measuring and layout; both margins
        // start at 0.
        tv.setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * Repeats the row breaking of onLayout to find the widest row and the summed row heights plus
     * line spacing, and uses them only for dimensions the parent did not fix with EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth = 0;

        // Number of row breaks so far; measuring stops when it reaches maxLines.
        int activeLine = 0;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int left = 0;
        int top = 0;

        // Height of the tallest child in the current row, taken from childHeight at the end of
        // each pass.
        int maxLineHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            int childWidth;
            int childHeight;

            //如果View消失了，不参与测量
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to close the final row, or the last row's width and
                // height would be left out.
                if (i == childCount - 1) {
                    //最后一个子View消失
                    maxWidth = Math.max(maxWidth, left);
                    top += maxLineHeight;
                }
                continue;
            }

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            //measure CHILD VIEW
            if (lp instanceof MarginLayoutParams) {
                // heightUsed is top, so each child's height budget shrinks by the rows above it.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, top);
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                childWidth = child.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                childHeight = child.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
            }

            // Wraps when the child would pass the content width. Example: content width 100,
            // itemSpacing 10, three children 40 wide and 20 tall; after two children left is 100,
            // the third gives 140 > 100, so the first row's width is 100 - 10 = 90 and top becomes
            // 20 plus lineSpacing.
            if (left + childWidth > selfWidth - paddingLeft - paddingRight) {
                //换行
                maxWidth = Math.max(maxWidth, left - itemSpacing);
                top += maxLineHeight;
                activeLine++;
                // The break comes before lineSpacing and the wrapped child are added, so the
                // height covers exactly maxLines rows.
                if (activeLine == maxLines) {
                    break;
                }
                top += lineSpacing;
                // The wrapped child opens the new row: left restarts at its width plus spacing,
                // and its own height becomes the row height.
                left = childWidth + itemSpacing;
            } else {
                //don't wrap line
                left += childWidth + itemSpacing;
                // Carries the tallest height so far in this row forward through maxLineHeight.
                childHeight = Math.max(maxLineHeight, childHeight);
            }

            // The last child closes the final row; in the example left is 50, so maxWidth stays 90
            // and top ends at 40 plus lineSpacing. Here left still includes the trailing spacing.
            if (i == childCount - 1) {
                maxWidth = Math.max(maxWidth, left);
                top += childHeight;
            }
            maxLineHeight = childHeight;
        }

        //如果宽度是确定的，使用测量出来的宽度
        int widthSize = (widthMode == MeasureSpec.EXACTLY) ? selfWidth : (maxWidth + paddingLeft + paddingRight);
        // Without an EXACTLY height, the row heights plus vertical padding are used; an AT_MOST
        // size is not clamped to selfHeight.
        int heightSize = (heightMode == MeasureSpec.EXACTLY) ? selfHeight : (top + paddingTop + paddingBottom);

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Places children with the same wrap test as onMeasure: each child's box goes into childRects
     * at its position in the row, and when a row is full or the last child is reached, layoutLine
     * shifts and applies the stored boxes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();

        // Content width between the paddings, used for both the wrap test and alignment.
        int width = r - l - paddingLeft - paddingRight; //original width

        int top = paddingTop;
        int left = paddingLeft;

        int lineWidth = 0;
        int childCountInLine = 0;
        int lineHeight = 0;

        // Restarts at the first child so layoutLine pairs the first row's Rects with the right
        // views.
        lineStartIndex = 0;
        int lineCount = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            //如果这个View消失了，不参与布局
            if (child.getVisibility() == View.GONE) {
                if (i == childCount - 1) {
                    // A GONE last child still flushes the row built so far, flagged as the last
                    // line.
                    layoutLine(lineWidth - itemSpacing, width, childCountInLine, true);
                }
                continue;
            }
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();

            int leftMargin = 0;
            int topMargin = 0;
            int rightMargin = 0;
            int bottomMargin = 0;

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) lp;
                leftMargin = params.leftMargin;
                topMargin = params.topMargin;
                rightMargin = params.rightMargin;
                bottomMargin = params.bottomMargin;
            }
            int childWidth = childMeasuredWidth + leftMargin + rightMargin;
            int childHeight = childMeasuredHeight + topMargin + bottomMargin;
            if (lineWidth + childWidth > width) {
                //换行时将上一行布局
                layoutLine(lineWidth - itemSpacing, width, childCountInLine, false);
                ++lineCount;
                // Once maxLines rows are placed, the remaining children are not laid out in this
                // pass.
                if (lineCount == maxLines) {
                    break;
                }
                // The next row starts below the tallest child of the previous row plus
                // lineSpacing.
                top += lineHeight + lineSpacing;
                left = paddingLeft;

                lineWidth = 0;
                childCountInLine = 0;
                lineHeight = 0;
            }

            // Boxes are in final coordinates for left alignment, padding and margins included;
            // layoutLine only adds a horizontal shift.
            int cl = left + leftMargin;
            int ct = top + topMargin;
            int cr = cl + childMeasuredWidth;
            int cb = ct + childMeasuredHeight;

            ensureRects(childCountInLine);
            childRects.get(childCountInLine).set(cl, ct, cr, cb);

            ++childCountInLine;

            if (childHeight > lineHeight) {
                lineHeight = childHeight;
            }

            // lineWidth counts from the row start for the wrap test, while left is the drawing
            // position including padding.
            lineWidth += childWidth + itemSpacing; //line's width
            left += childWidth + itemSpacing; //child's draw place

            if (i == childCount - 1) {
                // Drops the trailing gap so alignment uses the row's visible width.
                lineWidth -= itemSpacing;
                layoutLine(lineWidth, width, childCountInLine, true);
            }
        }
    }

    /**
     * Lays out childCountInLine children starting at lineStartIndex from the stored Rects,
     * shifting child i by offsetLeft plus i times dividedSpace. Example with content width 100 and
     * row width 90: center gives offsetLeft 5, right gives 10, and full with two children gives
     * dividedSpace 10, moving the second child right by 10 while the first stays put.
     */
    private void layoutLine(int lineWidth, int selfMeasuredWidth, int childCountInLine, boolean lastLine) {
        int offsetLeft = 0;
        int dividedSpace = 0;
        switch (align) {
            case 0: //left
                offsetLeft = 0;
                dividedSpace = 0;
                break;
            case 1: //center
                offsetLeft = (selfMeasuredWidth - lineWidth) / 2;
                dividedSpace = 0;
                break;
            case 2: //right
                offsetLeft = selfMeasuredWidth - lineWidth;
                dividedSpace = 0;
                break;
            case 3: //full
                // Spreading applies only to rows with at least two children that are not the last
                // row; other rows keep both values at 0 and stay left-aligned.
                if (childCountInLine > 1 && !lastLine) {
                    dividedSpace = (selfMeasuredWidth - lineWidth) / (childCountInLine - 1);
                    offsetLeft = 0;
                }
                break;
        }
        //draw left -> right
        int index = lineStartIndex;
        for (int i = 0; i < childCountInLine; ++i) {
            Rect rect = childRects.get(i);
            // Skips GONE children so Rect i pairs with the i-th visible child of the row, matching
            // how onLayout filled the slots.
            while (getChildAt(index).getVisibility() == View.GONE) {
                ++index;
            }
            View child = getChildAt(index++);
            int left = dividedSpace * i + offsetLeft;
            child.layout(rect.left + left, rect.top, left + rect.right, rect.bottom);
        }
        // Saves where the next row starts for the following call.
        lineStartIndex = index;
    }

    /**
     * Makes sure slot index exists; index grows by one per child, so adding two whenever it
     * reaches the pool size is enough.
     */
    private void ensureRects(int index) {
        if (index >= childRects.size()) {
            addRects(2);
        }
    }

    /**
     * Appends size new empty Rects; zero or negative sizes add nothing.
     */
    private void addRects(int size) {
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            Rect rect = new Rect();
            childRects.add(rect);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Children inflated from XML get MarginLayoutParams, so their layout_margin attributes are
     * read by measuring and layout.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Children added without params get wrap-content MarginLayoutParams with zero margins.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    /**
     * Stores the drawable for later tags and gives each current TextView child whose text is in
     * tags its own copy from the constant state, so a state change on one tag does not show on the
     * others.
     */
    public void setTagBackgroundResource(Drawable drawable) {
        tagBackground = drawable;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            String text = ((TextView) child).getText().toString();
            if (tags.contains(text)) {
                ((TextView) child).setBackgroundDrawable(tagBackground.getConstantState().newDrawable());
            }
        }
    }


    /**
     * Stores the colors for later tags and applies them to current TextView children whose text is
     * in tags; other children are left unchanged.
     */
    public void setTagTextColor(ColorStateList colorStateList) {
        tagTextColor = colorStateList;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            String text = ((TextView) child).getText().toString();
            if (tags.contains(text)) {
                ((TextView) child).setTextColor(colorStateList);
            }
        }
    }
}
