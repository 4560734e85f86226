package com.module.base.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.module.base.R;

/**
 * ListView with pull-down refresh, pull-up (or automatic) load-more, a footer and an empty view.
 * The page answers a pull with stopPullLoading(pullType, task): the pull ends and the task runs on
 * the main thread. Pull type 1 is pull-down, 2 is pull-up. sendMessage targets: 1 header,
 * 2 empty view (4001 text, 4002 text and image then show, 4003 hide), 3 footer.
 */
public class IListView extends ListView implements IPullCallBacks.IMessagerDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IListViewHeader header;
    private final IListViewFooter footer;
    private final LinearLayout emptyer;
    private final ImageView emptyImage;
    private final TextView emptyText;
    private final int triggerDistance;

    private IPullCallBacks.IPullCallBackListener pullListener;
    private boolean pullUpEnabled = true;
    private boolean autoPullUpEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;

    public IListView(Context context) {
        this(context, null);
    }

    public IListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        header = new IListViewHeader(context);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        emptyer = new LinearLayout(context);
        emptyer.setOrientation(LinearLayout.VERTICAL);
        emptyer.setGravity(Gravity.CENTER);
        emptyImage = new ImageView(context);
        emptyText = new TextView(context);
        emptyText.setText(R.string.network_exception);
        emptyer.addView(emptyImage);
        emptyer.addView(emptyText);
        emptyer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        emptyer.setVisibility(GONE);
        addHeaderView(emptyer, null, false);
        footer = new IListViewFooter(context);
        footer.onFooterInit(this, triggerDistance);
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (autoPullUpEnabled && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startPullUp();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshFooterAndEmptyer();
                }
            });
        }
    }

    public void setPullCallBackListener(IPullCallBacks.IPullCallBackListener listener) {
        pullListener = listener;
    }

    public void setPullUpEnabled(boolean enabled) {
        pullUpEnabled = enabled;
    }

    public void setAutoPullUpEnabled(boolean enabled) {
        autoPullUpEnabled = enabled;
    }

    public void startPullDownLoading() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setVisibleHeight(triggerDistance);
        header.startLoading();
        setSelection(0);
        if (pullListener != null) {
            pullListener.onPullDown();
        }
    }

    private void startPullUp() {
        if (pullUpEnabled && !loadingMore && !refreshing) {
            loadingMore = true;
            footer.onFooterStart();
            if (pullListener != null) {
                pullListener.onPullUp();
            }
        }
    }

    /**
     * Ends the pull of the given type and runs the task (may be null) on the main thread.
     */
    public void stopPullLoading(int pullType, Runnable task) {
        handler.post(() -> {
            if (task != null) {
                task.run();
            }
            if (pullType == 1) {
                refreshing = false;
                header.stopLoading();
                header.setVisibleHeight(0);
            } else {
                loadingMore = false;
                footer.onFooterStop();
            }
            refreshFooterAndEmptyer();
        });
    }

    /**
     * Shows the empty view while the adapter has no rows, the footer otherwise.
     */
    public void refreshFooterAndEmptyer() {
        ListAdapter adapter = getAdapter();
        int rows = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (rows <= 0) {
            showEmptyer(true);
            footer.onFooterHidden();
        } else {
            showEmptyer(false);
            footer.onFooterShow();
        }
    }

    private void showEmptyer(boolean shown) {
        ViewGroup.LayoutParams lp = emptyer.getLayoutParams();
        lp.height = shown ? getHeight() : 0;
        emptyer.setLayoutParams(lp);
        emptyer.setVisibility(shown ? VISIBLE : GONE);
        // A ListView lays out a gone row at its measured height: hidden, the emptyer measures nothing.
        emptyImage.setVisibility(shown ? VISIBLE : GONE);
        emptyText.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public Object sendMessage(int target, int cmd, Object... params) {
        if (target == 1) {
            if (cmd == 2001 && params.length > 0) {
                header.setPrompt(String.valueOf(params[0]));
            }
        } else if (target == 2) {
            if (cmd == 4001 || cmd == 4002) {
                if (params.length > 0) {
                    if (params[0] instanceof Integer) {
                        emptyText.setText((Integer) params[0]);
                    } else if (params[0] != null) {
                        emptyText.setText(String.valueOf(params[0]));
                    }
                }
                if (params.length > 1) {
                    if (params[1] instanceof Integer) {
                        emptyImage.setImageResource((Integer) params[1]);
                    } else if (params[1] instanceof Drawable) {
                        emptyImage.setImageDrawable((Drawable) params[1]);
                    }
                }
                if (cmd == 4002) {
                    showEmptyer(true);
                }
            } else if (cmd == 4003) {
                showEmptyer(false);
            }
        } else if (target == 3) {
            return footer.onHandMessage(cmd, params);
        }
        return null;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        footer.onFooterRelease();
        pullListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (lastY < 0) {
                    lastY = ev.getY();
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (dy > 0 || header.getVisibleHeight() > 0)) {
                    header.setVisibleHeight(header.getVisibleHeight() + (int) (dy / 2));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && header.getVisibleHeight() > 0) {
                    if (header.getVisibleHeight() >= triggerDistance) {
                        refreshing = false;
                        startPullDownLoading();
                    } else {
                        header.setVisibleHeight(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
