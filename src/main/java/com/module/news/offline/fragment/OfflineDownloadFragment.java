/*
 * Shows offline-downloaded news in a RecyclerView and keeps the rows in step with app events.
 * onCreateView inflates the layout once, then calls setupData every time. setupData builds a fresh
 * list, adapter and layout manager, queries OfflineManager with a callback that appends results,
 * and registers the two observers that onDestroy removes. newsObserver merges read, comment and
 * click changes for events tagged with this fragment's channelName and saves the row back.
 * collectObserver updates an item's collected flag by content id. Scroll movement is turned into 1
 * (show) and 0 (hide) signals for an optional host listener, and every row attach is reported to
 * analytics.
 */
package com.module.news.offline.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseFragment;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.skin.SkinHelper;
import com.module.news.R;
import com.module.news.offline.IOfflineDBCallback;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.adapter.OfflineDownloadAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 *
 *  用于离线下载新闻列表展示
 */
public class OfflineDownloadFragment extends BaseFragment implements CommonDividerLinearItemDecoration.IDrawLineReferee {
    // 展示数据列表
    private ArrayList<FlowNewsinfo> newsList;

    // 数据列表适配器
    private OfflineDownloadAdapter adapter;

    // 布局文件
    private RelativeLayout rootLayout;

    // 新闻类别
    public String channelName = "OfflineDownloadActivity";

    // 可回收滚动列表
    private RecyclerView recyclerView;
    // 列表布局
    private LinearLayoutManager layoutManager;

    // 分割线
    CommonDividerLinearItemDecoration dividerDecoration;

    // 列表滚动偏移量
    private int scrollOffset = 0;
    /**
     * Sum of all dy values received while a scroll listener was set; 0 is taken to mean the list
     * is at its top. scrollOffset holds only the upward distance of the current drag.
     */
    private int totalScrollY = 0;

    // 滚动监听器
    private OfflineNewsListScrollListener scrollListener;

    /**
     * 创建新闻显示列表片段实例
     */
    public static OfflineDownloadFragment newInstance(Intent data) {
        // The Intent is stored under "data"; nothing in this class reads it back.
        OfflineDownloadFragment fragment = new OfflineDownloadFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 是否数据设置成功
     * @return
     */
    private boolean setupData() {
        // 获取离线下载新闻数据
        newsList = new ArrayList<>();
        // Results are appended only when non-empty. Because the adapter receives this same list
        // object, the appended items appear after notifyDataSetChanged.
        OfflineManager.getInstance().queryOfflineNews(false, new IOfflineDBCallback() {
            @Override
            public void onOfflineLoaded(ArrayList<FlowNewsinfo> newinfos) {
                if(newinfos != null && newinfos.size() > 0) {
                    newsList.addAll(newinfos);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDbOperationDone() {

            }
        });

        // 构建新闻显示列表适配器
        adapter = new OfflineDownloadAdapter(this.getContext(), this.newsList);

        // 构建新闻显示列表的layout manager
        layoutManager = new LinearLayoutManager(this.getContext());

        // Registration is keyed by channelName, and onDestroy unregisters with the same action,
        // key and observer.
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", channelName, newsObserver);
        NotificationMgr.addObserver("ACTION_COLLECT", this.collectObserver);

        // This method always returns true, so onCreateView never takes its early return.
        return true;
    }

    /**
     * 监听新闻数据改变的事件
     */
    private EventEye.IObserver newsObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle params) {
            if (params == null) {
                return;
            }

            int retCode = -100;
            // 事件所属类别与当前fragment一致时处理
            String channelName = params.getString("extra_class");
            if (OfflineDownloadFragment.this.channelName.equals(channelName)) {

                // 通过newsinfo pos 下标获得新闻
                int pos = params.getInt("extra_position", -1);
                FlowNewsinfo newsinfo = params.getParcelable("extra_info");
                if (pos <= -1) {
                    retCode = -1;
                } else if (newsinfo == null) {
                    retCode = -2;
                } else if (newsList == null || newsList.size() <= pos) {
                    retCode = -3;
                } else {
                    // Tries the given position first; if that item's id differs, it scans the list
                    // for the first entry matching either id or content_id.
                    boolean flag = false;
                    FlowNewsinfo old = newsList.get(pos);
                    if (old != null && old.id == newsinfo.id) {
                        flag = true;
                    } else {
                        // pos 对不上时，通过id 找到新闻在newsList 里的pos
                        for (int i = 0; i < newsList.size(); i++) {
                            old = newsList.get(i);
                            if (old.id == newsinfo.id || newsinfo.content_id.equals(old.content_id)) {
                                pos = i;
                                flag = true;
                                break;
                            }
                        }
                    }

                    if (flag) {
                        int readStatus = newsinfo.ifread;
                        int commentCount = newsinfo.comment_count;
                        // The stored click count is the larger of the incoming comment and click
                        // counts; for example, comment 12 and click 5 give 12.
                        int clickCount = newsinfo.comment_count > newsinfo.click_count ? newsinfo.comment_count : newsinfo.click_count;

                        // retCode reflects whether ifread, commentCount or clickCount changed
                        flag = old.ifread != readStatus || old.comment_count != commentCount || old.click_count != clickCount;

                        // The values are written, the row is rebound and the item is saved even
                        // when nothing changed (retCode -4).
                        old.ifread = readStatus;
                        old.comment_count = commentCount;
                        old.click_count = clickCount;

                        // 设置最新的订阅状态
                        old.subscriptionStatus = newsinfo.subscriptionStatus;

                        retCode = flag ? 0 : -4;

                        adapter.notifyItemChanged(pos);

                        ArrayList<FlowNewsinfo> beans = new ArrayList<>();
                        beans.add(old);
                        OfflineManager.getInstance().saveNews(beans);
                    } else {
                        retCode = -5;
                    }
                }
            }

            // 日志显示
            log.v(String.format("onFlowNewsChangedListener Channel %s retCode %d",
                    OfflineDownloadFragment.this.channelName, retCode));
        }
    };

    /**
     * Expects a Bundle with "id" and "isCollect". It updates only the first item whose content_id
     * matches case-insensitively and does not notify the adapter, so the row is not rebound here.
     */
    private Observer collectObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Bundle bundle = (Bundle) data;
            String contentId = bundle.getString("id");
            boolean isCollected = bundle.getBoolean("isCollect");
            if(contentId == null) {
                return;
            }

            for(int i = 0; i < newsList.size(); i++) {
                FlowNewsinfo newinfo = newsList.get(i);
                if(newinfo != null &&  contentId.equalsIgnoreCase(newinfo.content_id)) {
                    newinfo.setCollected(isCollected);
                    break;
                }
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view is inflated once and reused if onCreateView runs again; recyclerView is
        // looked up only at that first inflation.
        if(rootLayout == null) {
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.news_offline_download_fragment, container, false);
            recyclerView = rootLayout.findViewById(R.id.offline_recycler_view);
        }

        // 获取新闻数据
        if (!this.setupData()) {
            return rootLayout;
        }

        // 设置列表布局和适配器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // 设置fragment view生成完成标志
        this.setFragmentViewCreated(true);

        // At idle, the drag offset is reset and a show signal is sent if the list is back at the
        // top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset = 0;
                    if(totalScrollY == 0 && scrollListener != null) {
                        scrollListener.onScrollVisibilityChanged(1);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no listener set, totalScrollY is not updated either, so it only counts
                // movement seen while a listener was present.
                if (scrollListener == null) {
                    return;
                }

                totalScrollY += dy;

                // Downward movement resets the drag offset and sends 0. Upward movement
                // accumulates, for example dy -25 then -40 gives -65, which passes -60 and sends
                // 1.
                if(totalScrollY == 0) {
                    scrollListener.onScrollVisibilityChanged(1);
                } else if(dy > 0) {
                    scrollOffset = 0;
                    scrollListener.onScrollVisibilityChanged(0);
                } else {
                    scrollOffset += dy;
                    if(scrollOffset < -60) {
                        scrollListener.onScrollVisibilityChanged(1);
                    }
                }
            }
        });

        // 列表子视图附加监听器(只上报view显示次数)
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Each attach counts, so a row scrolled out and back in raises displayCount and is
                // reported again.
                int position = recyclerView.getChildAdapterPosition(view);
                FlowNewsinfo newsinfo = newsList.get(position);
                if(newsinfo == null) {
                    return;
                }
                newsinfo.displayCount++;
                AnalysisProxy.reportNewsShow(newsinfo, null, null);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        setupDecoration();

        return rootLayout;
    }

    /**
     * 设置itemdecoration  策略加载
     */
    private void setupDecoration() {
        // 设置主布局view的分割线
        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);

        // Passes 2 because a default LinearLayoutManager scrolls vertically. The fragment itself
        // acts as the line referee, and isDisableLine allows a line at every position.
        dividerDecoration = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ? 2 : 1,
                ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration),
                false,
                false,
                paddingLeftRight,
                this);
        dividerDecoration.setCustomDivider(ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * The adapter holds this exact list object, so the contents are replaced in place rather than
     * the reference. adapter must already exist, which setupData ensures.
     */
    public void setNewsList(ArrayList<FlowNewsinfo> newsList) {
        if(this.newsList == null) {
            this.newsList = new ArrayList<>();
        }

        this.newsList.clear();
        if(newsList != null && newsList.size() > 0) {
            this.newsList.addAll(newsList);
        }

        adapter.notifyDataSetChanged();
    }

    public void setScrollListener(OfflineNewsListScrollListener listener) {
        this.scrollListener = listener;
    }

    public void clearScrollListener() {
        this.scrollListener = null;
    }

    /**
     * INVISIBLE hides the list but keeps its layout space.
     */
    public void setListHidden(boolean hidden) {
        if(hidden) {
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes the same observers setupData registered, so events arriving after destruction are
     * not handled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.scrollListener = null;

        EventEye.unRegisterObserver("ACTION_ON_FLOWNEWS_CHANGED", channelName, newsObserver);
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
    }

    /**
     * 刷新夜间模式分割线
     *
     */
    public void refreshDecoration() {
        // Runs only after setupDecoration has run at least once. The decoration is rebuilt because
        // its drawables are chosen by night mode when it is created.
        if (dividerDecoration != null && recyclerView != null) {
            // 刷新列表文字颜色
            this.adapter.refreshColors();

            // 设置主布局view的分割线
            recyclerView.removeItemDecoration(dividerDecoration);
            setupDecoration();
        }
    }

    @Override
    public boolean isDisableLine(int position) {
        return false;
    }

    /**
     * Receives 1 when the list should be treated as shown, near the top or after an upward drag
     * past 60 px, and 0 on downward scrolling.
     */
    public interface OfflineNewsListScrollListener {
        void onScrollVisibilityChanged(final int visibility);
    }
}
