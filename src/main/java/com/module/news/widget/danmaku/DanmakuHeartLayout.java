/*
 * Stacks a full-size DanmakuLayout and, from the first item click on, a shared HeartLayout, and
 * forwards item and avatar clicks to an optional listener. Each item click releases a randomly
 * coloured heart above the clicked item before the listener is told.
 */
package com.module.news.widget.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * @description 弹幕层
 */
public class DanmakuHeartLayout extends FrameLayout implements DanmakuLayout.DanmakuClickItemListener {

    public DanmakuLayout danmakuLayout;
    private Random mRandom = new Random();
    public DanmakuHeartLayoutListener danmakuHeartLayoutListener;
    private HeartLayout mHeartLayout;

    public DanmakuHeartLayout(Context context) {
        this(context, null);
    }

    public DanmakuHeartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuHeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The layout registers this class as its click listener, so clicks reach onItemClick and
     * onHeadClick here.
     */
    private void init() {
        danmakuLayout = new DanmakuLayout(getContext());
        danmakuLayout.danmakuClickItemListener = this;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(danmakuLayout, params);
    }


    /**
     * The heart starts at the horizontal centre of the clicked view. Y is passed as the distance
     * from this layout's bottom edge to the view's top. One heart child is added on the first
     * click and reused for later clicks.
     */
    private void addHeart(final DanmakuView view) {
        final HeartLayout heartLayout = mHeartLayout != null ? mHeartLayout : new HeartLayout(getContext());
        heartLayout.bringToFront();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final int tempX = (int) view.getX() + view.getWidth()/2;
        final int tempY = (int) view.getY();
        if (mHeartLayout == null) {
            mHeartLayout = heartLayout;
            this.addView(heartLayout, params);
        }
        heartLayout.setXY(tempX, getHeight() - tempY);
        // Posting defers the heart to a later message-loop pass, after the position set above and,
        // on the first click, after addView.
        heartLayout.post(new Runnable() {
            @Override
            public void run() {
                heartLayout.addHeart(randomColor());
            }
        });
    }

    /**
     * Red stays in 230 to 239, green in 50 to 229 and blue in 0 to 99, which gives warm reds,
     * oranges and yellows.
     */
    private int randomColor() {
        return Color.rgb(mRandom.nextInt(10) + 230,
                mRandom.nextInt(180) + 50,
                mRandom.nextInt(100));
    }

    /**
     * Only the danmaku layer is torn down; there is no cleanup for the heart layer here.
     */
    public void onDestroy() {
        if (null != danmakuLayout) {
            danmakuLayout.onDestroy();
        }
    }

    @Override
    public void onItemClick(DanmakuView view) {
        // The heart is queued before the listener runs; a null listener only skips the forwarding.
        addHeart(view);
        if(danmakuHeartLayoutListener != null){
            danmakuHeartLayoutListener.onItemClick(view);
        }
    }

    @Override
    public void onHeadClick(Danmaku danmaku) {
        if(danmakuHeartLayoutListener != null){
            danmakuHeartLayoutListener.onHeadClick(danmaku);
        }
    }

    public interface DanmakuHeartLayoutListener{

        void onItemClick(DanmakuView view);

        void  onHeadClick(Danmaku danmaku);
    }
}
