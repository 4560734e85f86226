package com.module.base.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.module.base.application.BaseFragment;

/**
 * Fragment page that can be swiped away to the right; a finished swipe calls closePage().
 */
public class BaseSwipeFragment extends BaseFragment {
    private boolean swipeEnabled = true;

    /**
     * Puts the page's view inside a layout that follows a right swipe.
     */
    public View wrapSwipeLayout(View contentView) {
        SwipeFrame frame = new SwipeFrame(contentView.getContext());
        frame.addView(contentView);
        return frame;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * Called when the page was swiped away; by default the fragment leaves the back stack.
     */
    public void closePage() {
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private class SwipeFrame extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;

        SwipeFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!swipeEnabled) {
                return false;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = ev.getRawX() - downX;
                return dx > touchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - downY) * 2;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!swipeEnabled) {
                return super.onTouchEvent(event);
            }
            float dx = Math.max(0, event.getRawX() - downX);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(dx);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dx > getWidth() / 3f) {
                        animate().translationX(getWidth()).setDuration(200).withEndAction(BaseSwipeFragment.this::closePage);
                    } else {
                        animate().translationX(0).setDuration(200);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
