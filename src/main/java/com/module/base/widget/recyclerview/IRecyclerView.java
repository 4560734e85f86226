package com.module.base.widget.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alnedex.core.utils.DensityUtils;
import com.module.base.R;
import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.listview.IListViewHeader;
import com.module.base.widget.listview.IPullCallBacks;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with pull-down refresh, pull-up (or automatic) load-more, a footer and an empty
 * view. The page answers a pull with postPullResult(pullType, task): the pull ends and the task
 * runs on the main thread. Pull type 1 is pull-down, 2 is pull-up.
 * Commands from sendMessage: target 1 header (2001 prompt text), 2 empty view (4001 text,
 * 4002 text and image then show, 4003 hide), 3 footer (IListViewFooter commands), 4 the list.
 */
public class IRecyclerView extends RecyclerView implements IPullCallBacks.IMessagerDispatcher {
    public static final int PULL_DOWN = 1;
    public static final int PULL_UP = 2;

    private static final long PROMPT_TIME = 800L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private final IListViewHeader header;
    private final EmptyerView emptyer;
    private final IListViewFooter footer;
    private final int triggerDistance;

    private HeaderFooterAdapter wrapper;
    private IPullCallBacks.IPullCallBackListener pullListener;
    private IPullCallBacks.IFooterViewClickListener footerClickListener;
    private IPullCallBacks.IEmptyerViewClickListener emptyerClickListener;
    private ITouchCoordinateChanged touchListener;
    private OnViewVisibilityChangedListener visibilityListener;

    private boolean pullDownEnabled = true;
    private boolean pullUpEnabled = true;
    private boolean autoPullUpEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean scrollLocked;
    private boolean scrollingDown;
    private boolean headerPrompt;
    private float downY = -1;
    private float lastY = -1;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        triggerDistance = DensityUtils.dp2px(context, 60);
        header = new IListViewHeader(context);
        emptyer = new EmptyerView(context);
        footer = new IListViewFooter(context);
        footer.onFooterInit(this, triggerDistance);
        footer.setOnClickListener(v -> {
            if (footerClickListener != null) {
                footerClickListener.jumpToForYou();
            }
        });
        emptyer.setOnClickListener(v -> {
            if (emptyerClickListener == null || !emptyerClickListener.onEmptyViewClick()) {
                startRefresh();
            }
        });
        headers.add(header);
        footers.add(emptyer);
        footers.add(footer);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0) {
                    scrollingDown = dy > 0;
                }
                if (dy > 0 && autoPullUpEnabled && isAtBottom()) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) {
            wrapper.detach();
            wrapper = null;
        }
        if (adapter != null) {
            wrapper = new HeaderFooterAdapter(adapter, headers, footers);
        }
        super.setAdapter(wrapper);
    }

    public void setPullCallBackListener(IPullCallBacks.IPullCallBackListener listener) {
        pullListener = listener;
    }

    public void setPulldownEnabled(boolean enabled) {
        pullDownEnabled = enabled;
    }

    public void setPullUpEnabled(boolean enabled) {
        pullUpEnabled = enabled;
        if (enabled) {
            footer.onFooterShow();
        } else {
            footer.onFooterHidden();
        }
    }

    public void setAutoPullUpEnabled(boolean enabled) {
        autoPullUpEnabled = enabled;
    }

    public void setFootViewClickListener(IPullCallBacks.IFooterViewClickListener listener) {
        footerClickListener = listener;
    }

    public void setEmptyerViewClickListener(IPullCallBacks.IEmptyerViewClickListener listener) {
        emptyerClickListener = listener;
    }

    public void setTouchMoveDistanceChangedListener(ITouchCoordinateChanged listener) {
        touchListener = listener;
    }

    public void setViewVisibilityChangedListener(OnViewVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    public IPullCallBacks.IEmptyerCallBack getEmptyerView() {
        return emptyer;
    }

    /**
     * Starts a pull-down refresh as if the user had pulled.
     */
    public void startRefresh() {
        startRefresh(0L);
    }

    public void startRefresh(long delayMillis) {
        handler.postDelayed(() -> {
            if (!refreshing) {
                beginRefresh();
            }
        }, delayMillis);
    }

    /**
     * Starts loading the next page as if the user had pulled up.
     */
    public void loadMore() {
        if (pullUpEnabled && !loadingMore && !refreshing) {
            loadingMore = true;
            footer.onFooterStart();
            if (pullListener != null) {
                pullListener.onPullUp();
            }
        }
    }

    private void beginRefresh() {
        refreshing = true;
        headerPrompt = false;
        header.setPrompt(null);
        header.setVisibleHeight(triggerDistance);
        header.startLoading();
        setVisibility(VISIBLE);
        scrollToPosition(0);
        if (pullListener != null) {
            pullListener.onPullDown();
        }
    }

    /**
     * Ends the pull of the given type and runs the task (may be null) on the main thread.
     */
    public void postPullResult(int pullType, Runnable task) {
        handler.post(() -> {
            if (task != null) {
                task.run();
            }
            finishPull(pullType);
        });
    }

    /**
     * Ends any pull in progress without a result.
     */
    public void stopPull() {
        handler.post(() -> {
            finishPull(PULL_DOWN);
            finishPull(PULL_UP);
        });
    }

    private void finishPull(int pullType) {
        if (pullType == PULL_DOWN) {
            refreshing = false;
            header.stopLoading();
            if (headerPrompt) {
                headerPrompt = false;
                handler.postDelayed(() -> {
                    if (!refreshing) {
                        header.setVisibleHeight(0);
                    }
                }, PROMPT_TIME);
            } else {
                header.setVisibleHeight(0);
            }
        } else {
            loadingMore = false;
            footer.onFooterStop();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void showFooter() {
        footer.onFooterShow();
    }

    public void hideFooter() {
        footer.onFooterHidden();
    }

    public void showNoMoreData() {
        footer.noMore();
    }

    public void showHasMoreData() {
        footer.normal();
    }

    public void showContent() {
        emptyer.hideEmptyer();
    }

    public void showEmptyView() {
        emptyer.showEmptyer();
    }

    /**
     * Rebinds every row, e.g. after the data was replaced while the page was away.
     */
    public void refreshContent() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void lockScroll() {
        scrollLocked = true;
        stopScroll();
    }

    public void unlockScroll() {
        scrollLocked = false;
    }

    public boolean isScrollingDown() {
        return scrollingDown;
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    public int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            int min = NO_POSITION;
            for (int p : positions) {
                if (p != NO_POSITION && (min == NO_POSITION || p < min)) {
                    min = p;
                }
            }
            return min;
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }

    public int getLastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int max = NO_POSITION;
            for (int p : positions) {
                max = Math.max(max, p);
            }
            return max;
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(getChildCount() - 1)) : NO_POSITION;
    }

    @Override
    public Object sendMessage(int target, int cmd, Object... params) {
        switch (target) {
            case 1:
                if (cmd == 2001 && params.length > 0) {
                    headerPrompt = true;
                    header.setPrompt(String.valueOf(params[0]));
                }
                break;
            case 2:
                return emptyer.onHandMessage(cmd, params);
            case 3:
                return footer.onHandMessage(cmd, params);
            default:
                break;
        }
        return null;
    }

    /**
     * Drops pending work and the page's listeners.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        footer.onFooterRelease();
        pullListener = null;
        footerClickListener = null;
        emptyerClickListener = null;
        touchListener = null;
        visibilityListener = null;
    }

    private boolean isAtTop() {
        View first = getChildAt(0);
        return first == null || getChildLayoutPosition(first) <= headers.size() && first.getTop() >= getPaddingTop();
    }

    private boolean isAtBottom() {
        Adapter adapter = getAdapter();
        return adapter != null && adapter.getItemCount() > 0
                && getLastVisiblePosition() >= adapter.getItemCount() - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (scrollLocked) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scrollLocked) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                lastY = e.getY();
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (downY < 0) {
                    downY = e.getY();
                    lastY = e.getY();
                }
                float y = e.getY();
                float dy = y - lastY;
                lastY = y;
                if (touchListener != null) {
                    touchListener.onTouchMove(downY, y);
                }
                if (pullDownEnabled && !refreshing && isAtTop()
                        && (dy > 0 || header.getVisibleHeight() > 0)) {
                    header.setVisibleHeight(header.getVisibleHeight() + (int) (dy / 2));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                boolean pulledUp = downY >= 0 && e.getY() < downY;
                downY = -1;
                if (!refreshing && header.getVisibleHeight() > 0) {
                    if (header.getVisibleHeight() >= triggerDistance) {
                        beginRefresh();
                    } else {
                        header.setVisibleHeight(0);
                    }
                    return true;
                }
                if (pulledUp && isAtBottom()) {
                    loadMore();
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Touch positions while the finger is on the list.
     */
    public interface ITouchCoordinateChanged {
        void onTouchDown();

        void onTouchMove(float actionDownY, float currentY);

        void onTouchUp();
    }

    public interface OnViewVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Empty view: image and text, or a spinner while the first load runs; it fills the list below the page's rows.
     */
    private static class EmptyerView extends LinearLayout implements IPullCallBacks.IEmptyerCallBack {
        private final ImageView imageView;
        private final TextView textView;
        private final ProgressBar progressBar;

        EmptyerView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context);
            imageView = new ImageView(context);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(R.color.skin_common_text_assist_color));
            textView.setText(R.string.network_exception);
            addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar.setVisibility(GONE);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            setVisibility(GONE);
        }

        /**
         * A hidden row still takes its measured height in a RecyclerView, so the height follows.
         */
        private void setShown(boolean shown) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = shown ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
            setLayoutParams(lp);
            setVisibility(shown ? VISIBLE : GONE);
        }

        void showEmptyer() {
            progressBar.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            textView.setVisibility(VISIBLE);
            setShown(true);
        }

        void hideEmptyer() {
            progressBar.setVisibility(GONE);
            setShown(false);
        }

        Object onHandMessage(int cmd, Object... params) {
            switch (cmd) {
                case 4001:
                    setText(params.length > 0 ? params[0] : null);
                    break;
                case 4002:
                    setText(params.length > 0 ? params[0] : null);
                    if (params.length > 1) {
                        if (params[1] instanceof Drawable) {
                            imageView.setImageDrawable((Drawable) params[1]);
                        } else if (params[1] instanceof Integer) {
                            imageView.setImageResource((Integer) params[1]);
                        }
                    }
                    showEmptyer();
                    break;
                case 4003:
                    hideEmptyer();
                    break;
                default:
                    break;
            }
            return null;
        }

        private void setText(Object text) {
            if (text instanceof Integer) {
                textView.setText((Integer) text);
            } else if (text != null) {
                textView.setText(String.valueOf(text));
            }
        }

        @Override
        public void onEmptyerStart() {
            imageView.setVisibility(GONE);
            textView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            setShown(true);
        }

        @Override
        public void onEmptyerStop(int state) {
            if (state == 0) {
                showEmptyer();
            } else {
                hideEmptyer();
            }
        }
    }
}
