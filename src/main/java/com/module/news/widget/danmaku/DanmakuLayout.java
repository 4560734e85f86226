package com.module.news.widget.danmaku;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Lane layer that holds the scrolling DanmakuViews; clicks on them go to
 * danmakuClickItemListener.
 */
public class DanmakuLayout extends FrameLayout {

    public DanmakuClickItemListener danmakuClickItemListener;

    public DanmakuLayout(Context context) {
        super(context);
    }

    /**
     * Stops the running animations and drops the views and the listener.
     */
    public void onDestroy() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
        danmakuClickItemListener = null;
    }

    public interface DanmakuClickItemListener {

        void onItemClick(DanmakuView view);

        void onHeadClick(Danmaku danmaku);
    }
}
