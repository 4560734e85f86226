/*
 * ViewGroup that shows a row of round avatar images loaded from URLs, each overlapping the one
 * before. setUrlList replaces the children. onMeasure forces each child to a fixed icon size and
 * sums the overlapped width into totalWidth. onLayout reads that field to center the row, so
 * layout depends on the preceding measure.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUtil;

import java.util.List;

public class SequenceSuperposeImage extends ViewGroup{

    private Context context;
    /**
     * Fixed 28dp edge length in pixels, e.g. 84 at density 3, computed once from the application
     * context.
     */
    private static final int iconSize = DensityUtils.dp2px(BaseMainApplication.getInstance(),28);
    /**
     * Row width including the overlap, written by onMeasure and read by onLayout.
     */
    private int totalWidth = 0;

    public SequenceSuperposeImage(Context context) {
        super(context);
        initContext(context,null, 0);
    }

    public SequenceSuperposeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context,attrs, 0);
    }

    public SequenceSuperposeImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context, attrs, defStyleAttr);
    }

    private void initContext(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Centers the row horizontally; a row wider than the view gives a negative start and is
        // clipped on both sides.
        int left = (getMeasuredWidth() - totalWidth) / 2;

        //每个布局的右侧
        int currRight = 0;
        //每个布局的左侧
        int currLeft = 0;

        //遍历每个子view
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            //获得每个子view的宽高
            int subWidth = childView.getMeasuredWidth();
            int subHeight = childView.getMeasuredHeight();

            // Each child after the first starts 80% of the previous width further right, so 20%
            // overlaps; with 84px icons child 1 spans 67 to 151, and later children draw over
            // earlier ones.
            if (i == 0) {
                //获得每个布局的右边位置
                currRight += subWidth;
            }else {
                //获得每个布局的右边位置
                currRight = (int) (currRight + subWidth * 0.8);

            }

            //布局子view
            childView.layout(left + currLeft,  (getMeasuredHeight() - subHeight)/2, left + currRight, (getMeasuredHeight() + subHeight)/2);

            //初始化下个子view的左边位置
            currLeft = (int) (currLeft + subWidth * 0.8);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Every child is given iconSize layout params before it is measured, overriding any
            // params it was added with.
            childView.setLayoutParams(new LayoutParams(iconSize, iconSize));
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            //获得子view的宽高
            int subWidth = childView.getMeasuredWidth();
            int subHeight = childView.getMeasuredHeight();

            if (i == 0) {
                // Same overlap rule as onLayout: three 84px icons give 84, then 151, then 218,
                // with int truncation at each step.
                totalWidth = subWidth;
            }else {
                totalWidth = (int) (totalWidth + subWidth * 0.8);
            }
            //如果heightMode 为 WRAP_CONTENT 我们要设置该ViewGroup的 长 和 宽
            if (heightMode != MeasureSpec.EXACTLY) {
                // Unless the height is exact, the group's height becomes the measured height of
                // the last child.
                heightSize = subHeight;
            }

        }

        //如果widthMode 为 WRAP_CONTENT 我们要设置该ViewGroup的 长 和 宽
        if (widthMode != MeasureSpec.EXACTLY) {
            // With an exact width, the spec size is kept and the row is centered within it.
            widthSize = totalWidth;
        }

        setMeasuredDimension(widthSize, heightSize);

    }

    /**
     * 设置数据并显示
     */
    public void setUrlList(List<String> urlList){
        // A list that ListUtils reports as empty returns early and leaves any avatars already
        // shown.
        if (ListUtils.isEmpty(urlList)){
            return;
        }
        removeAllViews();
        for (int i = 0; i < urlList.size(); i++) {
            // Each URL becomes a new circular image with a 1dp border, loaded through CircleUtil
            // and added in list order.
            CircleImageView circleImageView = new CircleImageView(context);
            circleImageView.setBorderWidth(DensityUtils.dp2px(context, 1f));
            CircleUtil.loadImage(context, circleImageView, urlList.get(i));
            addView(circleImageView);
        }

    }

}
