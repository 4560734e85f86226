// Stand-in for com.asksira.loopingviewpager.LoopingViewPager (LoopingViewPager library, not served): auto-scrolling, wrapping ViewPager.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that wraps around a LoopingPagerAdapter and turns the page every few seconds while
 * auto scroll runs; the indicator listener gets real item positions.
 */
public class LoopingViewPager extends ViewPager {
    private static final long AUTO_SCROLL_INTERVAL = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IndicatorPageChangeListener indicatorPageChangeListener;
    private boolean autoScrolling;
    private int currentPagePosition;

    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            if (autoScrolling) {
                handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorPageChangeListener != null && getAdapter() instanceof LoopingPagerAdapter) {
                    LoopingPagerAdapter adapter = (LoopingPagerAdapter) getAdapter();
                    indicatorPageChangeListener.onIndicatorProgress(adapter.getListPosition(position), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPagePosition = position;
                if (indicatorPageChangeListener != null && getAdapter() instanceof LoopingPagerAdapter) {
                    indicatorPageChangeListener.onIndicatorPageChange(
                            ((LoopingPagerAdapter) getAdapter()).getListPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != SCROLL_STATE_IDLE || !(getAdapter() instanceof LoopingPagerAdapter)) {
                    return;
                }
                LoopingPagerAdapter adapter = (LoopingPagerAdapter) getAdapter();
                if (!adapter.isLooping()) {
                    return;
                }
                // On a copy page, jump to the real page it stands for.
                if (currentPagePosition == 0) {
                    setCurrentItem(adapter.getListCount(), false);
                } else if (currentPagePosition == adapter.getCount() - 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter) adapter).isLooping()) {
            setCurrentItem(1, false);
        }
    }

    public int getIndicatorCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof LoopingPagerAdapter) {
            return ((LoopingPagerAdapter) adapter).getListCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        this.indicatorPageChangeListener = listener;
    }

    public void resumeAutoScroll() {
        autoScrolling = true;
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    public void pauseAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollRunnable);
        super.onDetachedFromWindow();
    }

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }
}
