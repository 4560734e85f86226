// Stand-in for com.rd.PageIndicatorView (PageIndicatorView library, not served): row of page dots.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws one dot per page; the selected dot moves with the paging progress.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selectedPosition;
    private float progress;
    private int unselectedColor = 0x66FFFFFF;
    private int selectedColor = 0xFFFFFFFF;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        spacing = radius * 3;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    /**
     * position is the page being left, progress (0..1) how far the next one has come in.
     */
    public void setProgress(int position, float progress) {
        this.selectedPosition = position;
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count * radius * 2 + Math.max(0, count - 1) * (spacing - radius * 2)) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * (spacing - radius * 2);
        float startX = (getWidth() - total) / 2f + radius;
        float cy = getHeight() / 2f;
        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, paint);
        }
        int next = (selectedPosition + 1) % count;
        float from = startX + selectedPosition * spacing;
        float to = startX + next * spacing;
        float x = next > selectedPosition ? from + (to - from) * progress : (progress > 0.5f ? to : from);
        paint.setColor(selectedColor);
        canvas.drawCircle(x, cy, radius, paint);
    }
}
