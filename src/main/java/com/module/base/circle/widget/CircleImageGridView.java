/*
 * Lays out image children either as one scaled image or as a grid of equal square cells, and
 * reports taps on them by position. setItemCount controls the child pool. It hides children at or
 * past the new count, then passes new PlayImageView instances to addView until the count is
 * reached; addView accepts only ImageView instances. onMeasure computes cellSize, rowCount and
 * spanCount, and onLayout reuses them, so layout depends on a preceding measure pass. Touches are
 * intercepted whenever no item listener is set, so children then get no taps.
 */
package com.module.base.circle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.module.base.R;
import com.module.base.circle.post.ui.widget.PlayImageView;

//图片列表
public class CircleImageGridView extends ViewGroup implements View.OnClickListener {

    /**
     * Receives the index of the tapped child, which is also the item position because children are
     * kept in item order.
     */
    public interface OnItemClickListener {
        void onItemClick(CircleImageGridView view, int position);
    }

    /**
     * Can be set from the XML attribute or the setter; a change takes effect at the next measure
     * pass. The grid branch expects a positive value.
     */
    private int columnCount = 3;//列数
    /**
     * Changed only through setItemCount. Zero makes the view measure to nothing, and one switches
     * measuring and layout to single-image mode.
     */
    private int itemCount = 0;//item数量
    private int itemPadding = 0;//item间距
    /**
     * Width divided by height of the lone image: above 1 gives a landscape box, 1 or less a
     * portrait or square one.
     */
    private float singleImageWidthRatio = 1f;//单张图片宽高比
    /**
     * rowCount, spanCount and cellSize are written only by the grid branch of onMeasure and read
     * by onLayout.
     */
    private int rowCount = 0;//行数
    private int spanCount = 0;//列数
    private int cellSize = 0;//Item大小
    private OnItemClickListener itemClickListener;

    /**
     * Code-created instances skip attribute reading and keep the field defaults.
     */
    public CircleImageGridView(@NonNull Context context) {
        super(context);
    }

    public CircleImageGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public CircleImageGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing when there are no attributes; otherwise reads the ratio, column count and item
     * spacing and recycles the TypedArray.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleImageGridView, defStyleAttr, 0);
            singleImageWidthRatio = ta.getFloat(R.styleable.CircleImageGridView_singleImageWidthRatio, 1f);
            columnCount = ta.getInteger(R.styleable.CircleImageGridView_columnCount, 3);
            itemPadding = ta.getDimensionPixelSize(R.styleable.CircleImageGridView_itemPadding, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An empty grid takes no space, and onLayout returns early for the same case.
        if (itemCount == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The base side is 80% of the parent width. For example, with parent 1000 and ratio 2,
        // w=800 and h=400; with ratio 0.5, h=800 and w=400.
        if (itemCount == 1) {
            int childCount = getChildCount();

            int w = 0;
            int h = 0;
            // With one item but no child yet, the view measures to 0x0.
            if (childCount > 0) {
                w = (int)(parentWidth * 0.8f); // 单张图片的基准边长为父宽度的80%
                if (singleImageWidthRatio > 1) {
                    h = (int)(w / singleImageWidthRatio);
                }
                else {
                    h = w;
                    w = (int) (w * singleImageWidthRatio);
                }

                // Padding is added around the child's exact size, so the view wraps the image
                // rather than filling the parent.
                int horizontalPadding = getPaddingStart() + getPaddingEnd();
                int verticalPadding = getPaddingTop() + getPaddingBottom();

                int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                View child = getChildAt(0);
                child.measure(widthSpec, heightSpec);
                setMeasuredDimension(w + horizontalPadding, h + verticalPadding);
            }
            else {
                setMeasuredDimension(w, h);
            }
        }
        else {
            // Grid example: 5 items, 3 columns, parent 1000, no padding and itemPadding 10 give
            // rowCount 2, spanCount 3, cellSize (1000-20)/3=326 and height 2*326+10=662.
            int horizontalPadding = getPaddingStart() + getPaddingEnd();
            int verticalPadding = getPaddingTop() + getPaddingBottom();

            // 计算行数
            rowCount = (int) Math.ceil(1.0 * itemCount / columnCount);
            // With fewer items than columns the cells widen. For example, 2 items give spanCount 2
            // and cells (1000-10)/2=495.
            spanCount = itemCount < columnCount ? itemCount : columnCount;

            // 计算Item大小
            cellSize = (parentWidth - horizontalPadding - itemPadding * (spanCount - 1)) / spanCount;
            // Item是正方形的
            int childWidthSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            // The same spec for both sides makes every cell square; measureChildren skips GONE
            // children.
            measureChildren(childWidthSpec, childWidthSpec);

            // The width is taken from the spec's size whatever its mode.
            setMeasuredDimension(parentWidth, rowCount * cellSize + verticalPadding + itemPadding * (rowCount - 1));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (itemCount == 0) {
            return;
        }

        // The lone child sits at the top-left padding corner at its measured size.
        if (itemCount == 1) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int childCount = getChildCount();

            if (childCount > 0) {
                View child = getChildAt(0);
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
            }
        }
        else if (itemCount == 4) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int padding = cellSize + itemPadding;
            int count = getChildCount();

            for (int i = 0; i < count; ++ i) {
                View child = getChildAt(i);
                // Hidden children all come after the visible ones, so skipping them leaves the
                // visible positions unchanged.
                if (child.getVisibility() == GONE) {
                    continue;
                }

                int column = i % 2;
                int row = i / 2;
                int cellLeft = left + column * padding;
                int cellTop = top + row * padding;
                child.layout(cellLeft, cellTop, cellLeft + cellSize, cellTop + cellSize);
            }
        }
        else {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int padding = cellSize + itemPadding;
            int count = getChildCount();

            for (int i = 0; i < count; ++ i) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                // For example, i=4 with spanCount 3 gives column 1 and row 1, so the left edge is
                // paddingLeft + cellSize + itemPadding.
                int column = (int)((float) i % spanCount);
                int row = (int) Math.floor((double)i / spanCount);
                int cellLeft = left + column * padding;
                int cellTop = top + row * padding;
                child.layout(cellLeft, cellTop, cellLeft + cellSize, cellTop + cellSize);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch away from the children. Passing touches through only
        // when a listener exists lets a child's click reach onClick.
        return itemClickListener == null;
    }

    @Override
    public void addView(View child) {
        // Only this one-argument overload is filtered; any other view given here is dropped
        // without notice.
        if (child instanceof ImageView) {
            super.addView(child);
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        // An unchanged count does nothing. Shrinking only hides surplus children, because none are
        // ever removed.
        if (this.itemCount != itemCount) {
            this.itemCount = itemCount;
            ensureChildCount(itemCount);
        }
    }

    /**
     * Returns null for an index with no child or a child of another type. Hidden children are
     * still returned.
     */
    public PlayImageView getPlayImageView(int position) {
        View child = getChildAt(position);
        return child instanceof PlayImageView ? (PlayImageView) child : null;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public float getSingleImageWidthRatio() {
        return singleImageWidthRatio;
    }

    public void setSingleImageWidthRatio(float singleImageWidthRatio) {
        this.singleImageWidthRatio = singleImageWidthRatio;
    }

    public int getItemPadding() {
        return itemPadding;
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Visibility is refreshed first, so newly added children keep the default visible state.
     */
    private void ensureChildCount(int targetCount) {
        refreshChildVisibility();

        int currentCount = getChildCount();
        int needAdd = targetCount - currentCount;
        if (needAdd > 0) {
            while (needAdd > 0) {
                addView(getNewImageView());
                -- needAdd;
            }
        }
    }

    private void refreshChildVisibility() {
        int count = getChildCount();
        for (int i = 0; i < count; ++ i) {
            View child = getChildAt(i);
            child.setVisibility(i < itemCount ? VISIBLE : GONE);
        }
    }

    private PlayImageView getNewImageView() {
        PlayImageView iv = new PlayImageView(getContext());
        iv.setOnClickListener(this);
        return iv;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // indexOfChild gives the tapped child's position among all children, hidden ones
            // included.
            itemClickListener.onItemClick(this, indexOfChild(v));
        }
    }
}
