/*
 * Shows a paged list of news search results for one search tab. When the IRecyclerView reports a
 * pull down or pull up, the fragment calls XZDataAgent.searchNews and posts each reply back
 * through a reusable PullResponseRunnable, which merges the blocks into flowNewsList and updates
 * the adapter. search() clears the list and resets paging for a new keyword, while changeKeyword
 * and refreshIfEmpty ask the list to start a refresh. Three EventEye observers are registered in
 * initRecyclerView and unregistered in onDestroy; they patch, remove or rebind rows when an item
 * changes, gets negative feedback, or labels switch. A visibility listener times how long the list
 * is shown for reporting, and the paging state and list are saved and restored through a
 * Parcelable snapshot.
 */
package com.module.news.search.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.listview.IListViewHeader;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.search.main.adapter.SearchResultListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the pull callback listener of its own IRecyclerView, so onPullDown and onPullUp are
 * driven by the list widget rather than called directly.
 */
public class SearchResultFragment extends NewsBaseFragment implements IPullCallBacks.IPullCallBackListener {
    private int searchType;
    private String keyword;
    /**
     * pageIndex starts at 1 and grows by one for each reply that carries items, whichever
     * direction it came from; pageSize is 3, or 2 when the tab's searchType is 2.
     */
    private int pageIndex, pageSize = 3;
    private final int channelId = 12671;
    private final int pageTypeId = 7;
    /**
     * Sent with every request, used as the registration key of the negative feedback and label
     * switch observers, and compared with an item's scenario before feedback removes it.
     */
    private String scenarioId = "0x010722";

    private ArrayList<FlowNewsinfo> flowNewsList;
    private FrameLayout contentView;
    private IRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SearchResultListAdapter adapter;

    /**
     * Holds the resultCode last seen by showStateMessage while the list was empty and the network
     * was up; a value of 1 or 2 makes refreshIfEmpty do nothing.
     */
    private int errorType;
    /**
     * Each holds the start time of the latest request in its direction and doubles as that
     * request's tag, so a reply whose tag no longer matches is dropped.
     */
    private long pullDownTime, pullUpTime;

    /**
     * Echoed back to the server on the next request, taken from the reply's "search_time", and
     * reset to empty by search().
     */
    private String searchTime;
    /**
     * Set in initData to "SearchResultFragment" plus searchType; the flow news observer ignores
     * any bundle whose "extra_class" differs from it.
     */
    private String observerTag = "";
    /**
     * True when initData finds a list already in place, as after restoreFields, so applyAdapter
     * can show it at once instead of waiting for a request.
     */
    private boolean hasCache;
    private CommonDividerLinearItemDecoration itemDecoration;

    private EventEye.IObserver flowNewsObserver;
    private EventEye.IObserver negativeFeedbackObserver;
    private EventEye.IObserver labelSwitchObserver;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the fragment; it is used to defer loadMore after a feedback removal.
     */
    private IHandler uiHandler = new IHandler();

    /**
     * Sets the starting page state and builds the three observers; none of them receives events
     * until initRecyclerView registers them.
     */
    public SearchResultFragment() {
        pageIndex = 1;
        searchTime = "";

        hasCache = false;

        // Copies read state, counts and media from a changed item into the matching row. The
        // logged retCode records the outcome: -100 means the tag did not match, -1 no position, -2
        // no item, -3 position out of range, -5 no matching row, -4 nothing changed, and 0 means
        // the row was refreshed.
        flowNewsObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(String event, EventEye.CustomObservable o, Bundle data) {
                if (data != null) {
                    int retCode = -100;
                    String observerTag = data.getString("extra_class");
                    if (SearchResultFragment.this.observerTag.equals(observerTag)) {
                        int itemPosition = data.getInt("extra_position", -1);
                        FlowNewsinfo changedInfo = data.getParcelable("extra_info");
                        if (itemPosition > -1) {
                            if (changedInfo != null) {
                                if (flowNewsList != null && flowNewsList.size() > itemPosition) {
                                    FlowNewsinfo info = flowNewsList.get(itemPosition);
                                    boolean sameId = false;
                                    // Fast path when the row at the given position still has the
                                    // same id; otherwise every row is scanned to find it.
                                    if (info != null && info.id == changedInfo.id) {
                                        sameId = true;
                                    } else {
                                        for (int i = 0; i < flowNewsList.size(); i++) {
                                            FlowNewsinfo temp = flowNewsList.get(i);
                                            // While scanning, null rows are pruned from both the
                                            // list and the adapter; i-- makes the next pass read
                                            // the element that shifted into index i.
                                            if (temp == null) {
                                                flowNewsList.remove(i);
                                                adapter.removeItem(recyclerView, i);
                                                i--;
                                            } else if (temp.id == changedInfo.id || changedInfo.content_id.equals(temp.content_id)) {
                                                info = temp;
                                                itemPosition = i;
                                                sameId = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (sameId) {
                                        boolean notifyAdapter = false;
                                        int ifread = changedInfo.ifread;
                                        int commentCount = changedInfo.comment_count;
                                        // The stored click count is the larger of the comment and
                                        // click counts; for example, comment 12 and click 8 give
                                        // 12.
                                        int clickCount = changedInfo.comment_count > changedInfo.click_count ? changedInfo.comment_count : changedInfo.click_count;
                                        // The counters are written, and a refresh is requested,
                                        // only when one of the three displayed values differs.
                                        if (info.ifread != ifread || info.comment_count != commentCount || info.click_count != clickCount) {
                                            info.ifread = ifread;
                                            info.comment_count = commentCount;
                                            info.click_count = clickCount;
                                            notifyAdapter = true;
                                        }

                                        // Subscription status is always copied but never requests
                                        // a refresh on its own.
                                        info.subscriptionStatus = changedInfo.subscriptionStatus;

                                        // Only push items get their media filled in from the
                                        // changed item's detail.
                                        if (info.isPush) {
                                            if (changedInfo.newsDetailInfo != null) {
                                                boolean isVideo = false;
                                                // The row is treated as a video when its display is
                                                // 4096 or when scenarioId equals that literal,
                                                // ignoring case.
                                                if (info.display == 4096 || "0x01010b".equalsIgnoreCase(scenarioId)) {
                                                    isVideo = true;
                                                }

                                                // Because && binds tighter than ||, this reads as (a
                                                // video row with no list_video) or (a non-video row
                                                // with display 2 and no images).
                                                if (isVideo && info.list_video == null || !isVideo && info.display == 2 && (info.list_images == null || info.list_images.size() == 0)) {
                                                    if (isVideo && changedInfo.newsDetailInfo.paragraphs != null) {
                                                        // The first paragraph that carries a video supplies
                                                        // list_video; later ones are ignored.
                                                        for (NewsDetailParagraph detailParagraph : changedInfo.newsDetailInfo.paragraphs) {
                                                            if (detailParagraph.paragraph_video != null) {
                                                                info.list_video = detailParagraph.paragraph_video;
                                                                notifyAdapter = true;
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    // This check runs for video rows as well, so a video
                                                    // row without images can also gain them here.
                                                    if (info.list_images == null || info.list_images.size() == 0) {
                                                        // changedInfo.list_images is dereferenced without a null
                                                        // check, so the sender must supply a list.
                                                        if (changedInfo.list_images.size() > 0) {
                                                            notifyAdapter = true;
                                                            info.list_images = changedInfo.list_images;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (notifyAdapter) {
                                            // A partial refresh is tried first; the full item
                                            // refresh runs only when refreshItemPartly returns
                                            // false.
                                            if (!adapter.refreshItemPartly(recyclerView, itemPosition))
                                                adapter.refreshItem(recyclerView, itemPosition);
                                            retCode = 0;
                                        } else {
                                            retCode = -4;
                                        }
                                    } else {
                                        retCode = -5;
                                    }
                                } else {
                                    retCode = -3;
                                }
                            } else {
                                retCode = -2;
                            }
                        } else {
                            retCode = -1;
                        }
                    }
                    // Logged even when the tag did not match, in which case retCode stays at -100.
                    LogFactory.createLog().v("onFlowNewsChangedListener Channel " + SearchResultFragment.this.observerTag + " retCode " + retCode);
                }
            }
        };

        // Removes an item the user gave negative feedback on. A FlowNewsinfo payload is matched by
        // id within this scenario; any other BaseObj payload is matched by item_type and token.
        negativeFeedbackObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(String s, EventEye.CustomObservable o, Bundle bundle) {
                // The payload is read from the "data" key; when it is absent, nothing happens.
                Parcelable parcelable = bundle.getParcelable("data");
                if (null == parcelable) {
                    return;
                }

                if (parcelable instanceof FlowNewsinfo) {
                    FlowNewsinfo flowNewsinfo = (FlowNewsinfo) parcelable;
                    int removeIndex = -1;
                    int retCode = -1;
                    // Only items whose scenario equals this fragment's scenarioId are removed;
                    // anything else logs -100.
                    if (flowNewsinfo != null && scenarioId != null && scenarioId.equals(flowNewsinfo.scenario)) {

                        // The first row with the same id is the one removed.
                        for (int i = 0; i < flowNewsList.size(); i++) {
                            FlowNewsinfo temp = flowNewsList.get(i);
                            if (temp.id == flowNewsinfo.id) {
                                removeIndex = i;
                                break;
                            }
                        }

                        if (removeIndex >= 0) {
                            // retCode 0 means a non-null row was taken out of both the list and
                            // the adapter; a null element at that index gives -2.
                            FlowNewsinfo removeInfo = flowNewsList.remove(removeIndex);
                            if (removeInfo != null) {
                                adapter.removeItem(recyclerView, removeIndex);
                                retCode = 0;
                            } else {
                                retCode = -2;
                            }

                            // More items are loaded when the removed row was the last one or fewer
                            // than 6 remain. For example, taking index 2 out of 5 rows leaves 4,
                            // which is under 6. The post defers loadMore until after the current
                            // event has been handled.
                            if (removeIndex == flowNewsList.size() || flowNewsList.size() < 6) uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.loadMore();
                                }
                            });
                        }
                    } else {
                        retCode = -100;
                    }
                    LogFactory.createLog().v("onNegativeFeedBackListener delete retCode " + retCode + " removeIndex " + removeIndex);

                } else if (parcelable instanceof BaseObj) {
                    BaseObj baseObj = (BaseObj) parcelable;
                    for (int i = 0; i < flowNewsList.size(); i++) {
                        BaseObj temp = flowNewsList.get(i);
                        if (temp != null && temp.item_type == baseObj.item_type && temp.token == baseObj.token) {
                            flowNewsList.remove(i);
                            adapter.notifyItemRemoved(i);

                            // After the removal, up to 2 rows starting just before the gap are
                            // rebound. For example, removing index 4 from 10 rows gives start 3
                            // and count min(9-3, 2) = 2; removing index 0 clamps start to 0.
                            i--;
                            int start = Math.max(i, 0);
                            int count = Math.min(flowNewsList.size() - start, 2);
                            adapter.notifyItemRangeChanged(start, count);

                            // Only the first match is removed.
                            return;
                        }
                    }
                }
            }
        };

        // A label switch rebinds every visible row, because any of them may show labels.
        labelSwitchObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(String s, EventEye.CustomObservable o, Bundle bundle) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * The searchType stored here is read back by initData when the view is first created.
     */
    public static SearchResultFragment newInstance(int searchType) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_search_type", searchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view tree is built only once per instance, and later calls return the cached
        // contentView. The order matters: initData creates the adapter and layout manager that
        // initRecyclerView and applyAdapter then use.
        if (contentView == null) {
            contentView = (FrameLayout) inflater.inflate(R.layout.news_search_result, container, false);
            initData();
            bindRecyclerView(contentView);
            initRecyclerView();
            applyAdapter();
        }
        setFragmentViewCreated(true);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the listener gets the list's current visibility; on pause it gets GONE, which
        // it treats as INVISIBLE and which closes any open timing span.
        visibilityListener.onVisibilityChanged(recyclerView.getVisibility());
    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityListener.onVisibilityChanged(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the pull callbacks and releases the list, then unregisters each observer with
        // the same event name and key it was registered with.
        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }

        EventEye.unRegisterObserver("ACTION_ON_FLOWNEWS_CHANGED", observerTag, flowNewsObserver);
        EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId, negativeFeedbackObserver);
        EventEye.unRegisterObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);
    }

    /**
     * Creates the list and reads the arguments only on the first call; a list already restored
     * from saved state keeps its restored searchType and marks hasCache.
     */
    private void initData() {
        if (flowNewsList == null) {
            flowNewsList = new ArrayList<>();
            Bundle bundle = getArguments();
            if (bundle != null) {
                searchType = bundle.getInt("tab_search_type");
                if (searchType == 2) {
                    pageSize = 2;
                }
            }
        } else {
            hasCache = true;
        }

        // Computed after searchType is known, whether from the arguments or from restored state.
        observerTag = "SearchResultFragment" + searchType;
        // The adapter is given the same list instance, so the list changes and notify calls made
        // in this class keep the two in step; keyword may still be null at this point.
        adapter = new SearchResultListAdapter(getActivity(), flowNewsList, observerTag, keyword, getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void bindRecyclerView(ViewGroup container) {
        recyclerView = (IRecyclerView) container.findViewById(R.id.search_list);
    }

    private void initRecyclerView() {
        initItemDecoration();
        recyclerView.setLayoutManager(layoutManager);
        // Item animations are turned off, so inserts and removals show without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setPullCallBackListener(this);

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The header count is subtracted to turn an adapter position into a flowNewsList
                // index; header and footer views, and positions out of range, are skipped.
                int position = recyclerView.getChildAdapterPosition(view) - recyclerView.getHeaderViewsCount();

                if (!(view instanceof IListViewHeader) && !(view instanceof IListViewFooter) && position >= 0 && position < flowNewsList.size()) {

                    FlowNewsinfo flowNewsinfo = flowNewsList.get(position);
                    if (flowNewsinfo == null) return;
                    // Each attach counts and reports one show, so an item scrolled away and back
                    // is reported again.
                    flowNewsinfo.displayCount++;
                    AnalysisProxy.reportNewsShow(flowNewsinfo, null, null);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked on every scroll state change. For example, with 20 adapter items, 1
                // footer and last visible position 17, the gap is 20-1-17 = 2, which is under 3.
                if (SearchResultFragment.this.recyclerView.getAdapter().getItemCount() - SearchResultFragment.this.recyclerView.getFooterViewsCount() - SearchResultFragment.this.recyclerView.getLastVisiblePosition() < 3
                ) {
                    // 接近底部时加载更多
                    SearchResultFragment.this.recyclerView.loadMore();
                }
            }
        });

        // Hidden-to-shown changes of the list drive the exposure timing in visibilityListener.
        recyclerView.setViewVisibilityChangedListener(visibilityListener);

        // Paired with the unregister calls in onDestroy; the keys must match exactly for them to
        // be removed.
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", observerTag, flowNewsObserver);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId, negativeFeedbackObserver);
        EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);
    }

    /**
     * Without cached data the list stays INVISIBLE until showStateMessage makes it visible after
     * the first reply; with cached data it shows either the content or the empty view.
     */
    private void applyAdapter() {
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(hasCache ? View.VISIBLE : View.INVISIBLE);
        if (hasCache) {
            if (flowNewsList.size() > 0) {
                recyclerView.showContent();
            } else {
                recyclerView.showEmptyView();
            }
        }
    }

    @Override
    public void onPullDown() {
        // This timestamp becomes the request tag that onResult and onError compare against.
        pullDownTime = System.currentTimeMillis();
        // Pull down sends the current pageIndex and searchTime without resetting them; its new
        // items are placed at the front by PullResponseRunnable.
        XZDataAgent.searchNews(scenarioId, keyword, pageIndex, pageSize, channelId, pageTypeId, searchTime,
                new IRequestCallback.IRequestCallbackAdapter(pullDownTime) {
                    @Override
                    public Object parseResponse(long requestTag, JSONObject jo) {
                        String searchTime = "";
                        int code = -1;
                        if (jo != null) {
                            searchTime = jo.optString("search_time");
                            code = jo.optInt("code");
                        }
                        SearchFlowNews result = new SearchFlowNews();
                        result.flowNews = FlowNews.parse(jo, scenarioId);
                        result.searchTime = searchTime;
                        result.code = code;
                        return result;
                    }

                    @Override
                    public void onResult(long requestTag, Result result) {
                        // The reply is dropped when the activity is gone or finishing, or when a
                        // newer pull down has started since this request was sent.
                        if (getActivity() == null || getActivity().isFinishing() || requestTag != pullDownTime)
                            return;
                        SearchFlowNews searchFlowNews = (SearchFlowNews) result.getData();
                        // The previous searchTime is kept when the reply has none.
                        if (!TextUtils.isEmpty(searchFlowNews.searchTime)) {
                            searchTime = searchFlowNews.searchTime;
                        }
                        pullDownResponse.loadType = 1;
                        pullDownResponse.blocks = searchFlowNews.flowNews.newsBlocks;
                        // A code of 200 or 102 maps to 1 (success); any other code maps to 2.
                        pullDownResponse.resultCode = (searchFlowNews.code == 200 || searchFlowNews.code == 102) ? 1 : 2;
                        // The shared pullDownResponse runnable is filled in and handed to the
                        // list, which runs it to apply the result.
                        recyclerView.postPullResult(1, pullDownResponse);
                    }

                    @Override
                    public void onError(long requestTag, int httpCode, @Nullable JSONObject jo, @Nullable String msg) {
                        if (getActivity() == null || getActivity().isFinishing() || requestTag != pullDownTime)
                            return;
                        int code = -1;
                        if (jo != null) {
                            code = jo.optInt("code");
                        }
                        pullDownResponse.loadType = 1;
                        pullDownResponse.blocks = null;
                        // On error, a body code of 102 still counts as success with no items;
                        // anything else maps to 3.
                        pullDownResponse.resultCode = code == 102 ? 1 : 3;
                        recyclerView.postPullResult(1, pullDownResponse);
                    }
                });
    }

    @Override
    public void onPullUp() {
        // Mirrors onPullDown with its own tag and runnable, using loadType 2 so that
        // PullResponseRunnable appends the items.
        pullUpTime = System.currentTimeMillis();
        XZDataAgent.searchNews(scenarioId, keyword, pageIndex, pageSize, channelId, pageTypeId, searchTime,
                new IRequestCallback.IRequestCallbackAdapter(pullUpTime) {
                    @Override
                    public Object parseResponse(long requestTag, JSONObject jo) {
                        String searchTime = "";
                        int code = -1;
                        if (jo != null) {
                            searchTime = jo.optString("search_time");
                            code = jo.optInt("code");
                        }
                        SearchFlowNews result = new SearchFlowNews();
                        result.flowNews = FlowNews.parse(jo, scenarioId);
                        result.searchTime = searchTime;
                        result.code = code;
                        return result;
                    }

                    @Override
                    public void onResult(long requestTag, Result result) {
                        if (getActivity() == null || getActivity().isFinishing() || requestTag != pullUpTime)
                            return;
                        SearchFlowNews searchFlowNews = (SearchFlowNews) result.getData();
                        if (!TextUtils.isEmpty(searchFlowNews.searchTime)) {
                            searchTime = searchFlowNews.searchTime;
                        }
                        pullUpResponse.loadType = 2;
                        pullUpResponse.blocks = searchFlowNews.flowNews.newsBlocks;
                        pullUpResponse.resultCode = (searchFlowNews.code == 200 || searchFlowNews.code == 102) ? 1 : 2;
                        recyclerView.postPullResult(2, pullUpResponse);
                    }

                    @Override
                    public void onError(long requestTag, int httpCode, @Nullable JSONObject jo, @Nullable String msg) {
                        if (getActivity() == null || getActivity().isFinishing() || requestTag != pullUpTime)
                            return;
                        int code = -1;
                        if (jo != null) {
                            code = jo.optInt("code");
                        }
                        pullUpResponse.loadType = 2;
                        pullUpResponse.blocks = null;
                        pullUpResponse.resultCode = code == 102 ? 1 : 3;
                        recyclerView.postPullResult(2, pullUpResponse);
                    }
                });
    }

    /**
     * Makes the list visible and picks the state to show from the resultCode, the list size and
     * the network. An empty list with code 1 shows "no result" and drops the pull listener so no
     * further pulls fire. Any other code shows the timeout text with pulling still enabled, and
     * having no network picks the network error image.
     */
    private void showStateMessage(int errorType) {
        recyclerView.setVisibility(View.VISIBLE);
        if (flowNewsList.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                this.errorType = errorType;
                if (errorType == 1) {
                    recyclerView.sendMessage(2, 4002, R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(null);
                } else {
                    recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(this);
                }
            } else {
                recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            }
        } else {
            recyclerView.sendMessage(2, 4003);
        }
    }

    /**
     * Resets the list and paging for a new keyword. The UI work is skipped when the view has not
     * been created yet, but the fields are reset either way. The list is left INVISIBLE until a
     * reply arrives.
     */
    public void search(String s) {
        if (flowNewsList != null) {
            recyclerView.hideFooter();
            flowNewsList.clear();
            adapter.setKeyword(s);
            adapter.notifyDataSetChanged();

            layoutManager.scrollToPositionWithOffset(0, 0);
            recyclerView.setPullCallBackListener(this);
            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.sendMessage(2, 4003);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        errorType = 0;
        pageIndex = 1;
        searchTime = "";
        keyword = s;
    }

    /**
     * Unlike search(), this keeps the current list, pageIndex and searchTime, and only asks the
     * list widget to refresh.
     */
    public void changeKeyword(String s) {
        keyword = s;
        if (recyclerView != null) {
            recyclerView.startRefresh();
        }
    }

    /**
     * A refresh starts only when a keyword is set, the list exists and is empty, and the last
     * empty state was neither errorType 1 nor errorType 2.
     */
    public void refreshIfEmpty() {
        if (TextUtils.isEmpty(keyword) || flowNewsList == null || flowNewsList.size() > 0 ||
                (errorType == 1 || errorType == 2)) return;
        recyclerView.startRefresh();
    }

    /**
     * Swaps the divider decoration for one built with the current night mode, after letting the
     * adapter restyle its rows.
     */
    public void refreshTheme() {
        if (adapter != null) {
            adapter.refreshTheme();
            recyclerView.removeItemDecoration(itemDecoration);
            initItemDecoration();
        }
    }

    /**
     * Needs layoutManager and recyclerView to be set already; it passes 2 when the layout scrolls
     * vertically and 1 otherwise, with drawables picked by night mode.
     */
    private void initItemDecoration() {
        final int padding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        itemDecoration = new CommonDividerLinearItemDecoration(
                layoutManager.canScrollVertically() ? 2 : 1,
                ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration),
                false, false, padding, null);
        itemDecoration.setCustomDivider(ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public String getListReportScenario() {
        return "";
    }

    @Override
    public void onOfflineModeChanged(boolean isOfflineMode) {
    }

    /**
     * Declares no methods of its own, so it behaves as a plain Handler.
     */
    private static class IHandler extends Handler {
    }

    /**
     * Each direction has its own runnable, so a pull down and a pull up that are both in flight do
     * not overwrite each other's fields.
     */
    private PullResponseRunnable pullDownResponse = new PullResponseRunnable();
    private PullResponseRunnable pullUpResponse = new PullResponseRunnable();

    /**
     * Applies one pull reply on the list: it merges the blocks, updates paging and footer state,
     * shows the empty or error state, and reports success or failure.
     */
    private class PullResponseRunnable implements Runnable {
        int loadType;
        int resultCode;
        ArrayList<FlowNewsinfo> blocks = null;

        @Override
        public void run() {
            int count = blocks != null ? blocks.size() : 0;
            // Pull down inserts at the front and rebinds everything. Pull up appends and notifies
            // only the new range; for example, 6 rows plus 3 blocks gives size 9 and an insert at
            // 6 of count 3.
            if (loadType == 1) {
                if (count > 0) {
                    pageIndex++;
                    flowNewsList.addAll(0, blocks);
                    adapter.notifyDataSetChanged();
                }

            } else {
                if (count > 0) {
                    ++pageIndex;
                    flowNewsList.addAll(blocks);
                    int size = flowNewsList.size();
                    int itemSize = blocks.size();
                    adapter.insertItems(recyclerView, size - itemSize, itemSize);
                }
            }

            // Runs after the merge, so showStateMessage's empty check sees the updated size.
            showStateMessage(resultCode);

            // A successful but empty page turns off pull up and hides the footer; a successful
            // page with items turns everything back on. Failures leave the flags as they were.
            if (resultCode == 1) {
                if (count == 0) {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.hideFooter();
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.showFooter();
                }
            }
            recyclerView.sendMessage(3, 3001, "");
            // Counts the request as a success only when it brought at least one item, whatever the
            // resultCode.
            AnalysisProxy.onEvent(getActivity(), (blocks != null && blocks.size() > 0) ? "search_request_success" : "search_request_fail");
            // Clears blocks so the reused runnable does not keep the last page alive.
            blocks = null;
        }
    }

    /**
     * Measures how long the list stays visible and reports each span through reportListExit when
     * the list is hidden again.
     */
    private IRecyclerView.OnViewVisibilityChangedListener visibilityListener = new IRecyclerView.OnViewVisibilityChangedListener() {
        private int visibility = View.INVISIBLE;
        private long startMillis;
        private long startNanos;
        private long endNanos;

        @Override
        public void onVisibilityChanged(int visibility) {
            // GONE is treated like INVISIBLE
            if (visibility == View.GONE) {
                visibility = View.INVISIBLE;
            }
            // Only real transitions count. The state starts as INVISIBLE, so the first VISIBLE
            // opens a span, and a repeated hide is ignored.
            if (visibility != this.visibility) {
                if (visibility == View.VISIBLE) {
                    startMillis = System.currentTimeMillis();
                    startNanos = System.nanoTime();
                } else {
                    // Closes the span with the stored start times, then zeroes them for the next
                    // one.
                    endNanos = System.nanoTime();
                    XZReportAgent.reportListExit(
                            scenarioId,
                            startMillis,
                            startNanos,
                            endNanos,
                            buildReportExtras());
                    startMillis = 0;
                    startNanos = 0;
                    endNanos = 0;
                }
                this.visibility = visibility;
            }
        }

        public HashMap<String, String> buildReportExtras() {
            HashMap<String, String> extraMap = new HashMap<>();
            // view_mode is 2 in offline mode and 1 otherwise.
            extraMap.put("view_mode", String.valueOf(OfflineManagerTools.isOfflineMode() ? 2 : 1));
            return extraMap;
        }
    };

    /**
     * Carries the parsed news, search_time and code from parseResponse to onResult, which casts
     * result.getData() back to this type.
     */
    private static class SearchFlowNews {
        public FlowNews flowNews;
        public String searchTime;
        public int code;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        restoreFields(savedInstanceState);
    }

    /**
     * The key saved under "scenario" finds the snapshot again; with no snapshot the defaults stay.
     * A restored list makes initData set hasCache.
     */
    protected void restoreFields(Bundle savedInstanceState) {
        final String key = savedInstanceState.getString("scenario");
        ISaveState state = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, key);
        if (state != null) {

            searchType = state.searchType;
            flowNewsList = state.flowNewsList;
            keyword = state.keyword;
            pageIndex = state.pageIndex;
            searchTime = state.searchTime;
            pullDownTime = state.pullDownTime;
            pullUpTime = state.pullUpTime;
            errorType = state.errorType;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        saveFields(outState);
    }

    /**
     * The key combines the keyword, searchType and this instance's hashCode, Base64-encoded with a
     * "search_" prefix. For keyword "rain" and type 1, the encoded text is "w=rain&t=1&hash="
     * followed by the hash. Only the key is put into outState; the snapshot is handed to
     * onSaveInstanceStateAsync under that key, and restoreFields uses the same key to read it
     * back.
     */
    protected void saveFields(Bundle outState) {
        ISaveState state = new ISaveState();
        state.searchType = searchType;
        state.flowNewsList = flowNewsList;
        state.keyword = keyword;
        state.pageIndex = pageIndex;
        state.searchTime = searchTime;
        state.pullDownTime = pullDownTime;
        state.pullUpTime = pullUpTime;
        state.errorType = errorType;

        final String key = "search_" + Base64Code.encode("w=" + keyword + "&t=" + searchType + "&hash=" + hashCode());
        outState.putString("scenario", key);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, key, state);
    }

    /**
     * Snapshot of the paging state and list. writeToParcel and the Parcel constructor must keep
     * exactly the same field order and types, or fields are read into the wrong slots.
     */
    static final class ISaveState implements Parcelable {
        private int searchType;
        private ArrayList<FlowNewsinfo> flowNewsList;
        private String keyword;
        private int pageIndex = 1;
        private String searchTime = "";
        private long pullDownTime, pullUpTime;
        private int errorType;

        ISaveState() {
        }

        /**
         * Reads in the same order that writeToParcel writes.
         */
        protected ISaveState(Parcel in) {
            searchType = in.readInt();
            flowNewsList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            keyword = in.readString();
            pageIndex = in.readInt();
            searchTime = in.readString();
            pullDownTime = in.readLong();
            pullUpTime = in.readLong();
            errorType = in.readInt();
        }

        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel in) {
                return new ISaveState(in);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(searchType);
            dest.writeTypedList(flowNewsList);
            dest.writeString(keyword);
            dest.writeInt(pageIndex);
            dest.writeString(searchTime);
            dest.writeLong(pullDownTime);
            dest.writeLong(pullUpTime);
            dest.writeInt(errorType);
        }
    }
}
