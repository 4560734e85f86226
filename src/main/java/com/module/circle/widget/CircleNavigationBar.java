/*
 * A plain title bar: inflates a layout holding a title and left and right icons. When built with
 * attributes it reads the title, right icon and status-bar flag from the CircleNavigationBar
 * styleable. When attached, and only if that flag is set, it pads the whole bar by the status bar
 * height. Callers attach click handling to the two icons with the listener setters.
 */
package com.module.circle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.circle.R;

/**
 * 圈子导航条
 */

public class CircleNavigationBar extends RelativeLayout {

    private TextView titleView;
    private ImageView leftItemIv;
    private ImageView rightItemIv;
    /**
     * Defaults to true, so bars built in code or without this attribute are padded on attach.
     */
    private Boolean isFill = true;
    /**
     * Code-only constructor; attributes are skipped, so the layout's own title and icon stay in
     * place.
     */
    public CircleNavigationBar(Context context) {
        super(context);
        initViews(context);
    }

    public CircleNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initAttrs(context, attrs, 0);
    }

    public CircleNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initAttrs(context, attrs, defStyleAttr);
    }

    /**
     * Must run before initAttrs, which writes into titleView and rightItemIv.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.circle_navigation_bar, this);
        titleView = (TextView) findViewById(R.id.navigation_title_tv);
        leftItemIv = (ImageView) findViewById(R.id.navigation_left_item_iv);
        rightItemIv = (ImageView) findViewById(R.id.navigation_right_item_iv);
    }

    /**
     * Skipped when attrs is null or empty, keeping isFill true. A missing rightButtonSrc yields
     * resource id 0, and recycle must follow the last read.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleNavigationBar, defStyleAttr, 0);
            String title = typedArray.getString(R.styleable.CircleNavigationBar_title);
            titleView.setText(title);;
            int rightButtonSrc = typedArray.getResourceId(R.styleable.CircleNavigationBar_rightButtonSrc, 0);
            rightItemIv.setImageResource(rightButtonSrc);
            isFill = typedArray.getBoolean(R.styleable.CircleNavigationBar_autoAddStatusBarHeight,true);
            typedArray.recycle();
        }
    }

    public void setTitle(String title){
        titleView.setText(title);;
    }

    public void setLeftOnClickListener(OnClickListener listener){
        leftItemIv.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener){
        rightItemIv.setOnClickListener(listener);
    }

    public ImageView getRightItemIv(){
        return rightItemIv;
    }

    /**
     * Unlike the details bar, this pads the bar itself; it runs on each attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isFill) {
            StatusBarUtil.addStatusBarHeight(this, 1);
        }
    }
}
