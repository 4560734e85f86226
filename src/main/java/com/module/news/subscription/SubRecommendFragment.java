/*
 * Shows a paged list of recommended subscriptions in a pull-to-refresh list. Pull-down and pull-up
 * each request 10 items for the current pageIndex from XZDataAgent, tag the request with a
 * timestamp, and drop any response whose tag no longer matches the latest one. Accepted results
 * fill a reused PullResponseRunnable that is posted to the list, which merges the items, advances
 * the page and updates the empty, error and no-more states. Two EventEye observers, registered
 * under a fixed tag and removed in onDestroy, keep the shown rows in step with label switches and
 * subscription changes. The list, timestamps, error type and page index are saved as an
 * ISaveState, and a list restored before the view is built makes initData set hasSavedData, which
 * skips the first automatic refresh.
 */
package com.module.news.subscription;

import android.os.Bundle;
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

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.list.adapter.ChannelListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 订阅页中订阅推荐列表
 */
public class SubRecommendFragment extends NewsBaseFragment implements IPullCallBacks.IPullCallBackListener {

    /**
     * 根视图
     */
    private FrameLayout rootView;

    /**
     * 列表视图
     */
    private IRecyclerView recyclerView;

    /**
     * 数据集合
     */
    private ArrayList<BaseObj> dataList;

    /**
     * 列表适配器
     */
    private ChannelListAdapter adapter;

    /**
     * 列表布局管理器
     */
    private LinearLayoutManager layoutManager;

    /**
     * 列表分割线
     */
    private CommonDividerLinearItemDecoration itemDecoration;

    /**
     * 下拉刷新请求时间戳
     */
    private long pullDownTime;

    /**
     * 列表加载更多请求时间戳
     */
    private long pullUpTime;

    /**
     * 页码
     */
    private int pageIndex = 1;

    /**
     * 失败类型
     */
    private int errorType;

    /**
     * 数据订阅者
     */
    private String observerTag = "";

    /**
     * 用于区分是否已有数据源缓存
     */
    private boolean hasSavedData = false;

    /**
     * 下拉刷新
     */
    private PullResponseRunnable pullDownResponse = new PullResponseRunnable();

    /**
     * 加载更多
     */
    private PullResponseRunnable pullUpResponse = new PullResponseRunnable();

    /**
     * Redraws every row when a label-switch event arrives; the null check covers events that
     * arrive before onCreateView has built the adapter.
     */
    private EventEye.IObserver labelSwitchObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String msg, EventEye.CustomObservable observable, Bundle bundle) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Copies subscription changes into matching recommendation rows. The detailed variant copies
     * both the subscribed flag and the follower count, while the simple variant copies only the
     * flag.
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String msg, EventEye.CustomObservable observable, Bundle bundle) {
            // A missing key reads as the empty default, so events without a source return at the
            // next check.
            String source = bundle.getString("SUBSCRIPTION_SOURCE", "");

            if (TextUtils.isEmpty(source)) {
                return;
            }

            Subscription subscription = null;
            // If both keys are present, the detailed variant wins and the simple flag is never
            // read.
            if (bundle.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                subscription = bundle.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                if (null == subscription) {
                    return;
                }

                // 刷新订阅状态
                for (int i = 0; i < dataList.size(); i++) {
                    // Rows that are not the Subscription item type map to null and are skipped, so
                    // the cast only runs on matching rows.
                    Subscription oldData = BaseObj.isItemType115(dataList.get(i)) ? (Subscription) dataList.get(i) : null;
                    if (oldData != null && oldData.getSource().equals(source)) {
                        oldData.setSubscribed(subscription.isSubscribed());

                        oldData.setFollowersCount(subscription.getFollowersCount());

                        // 刷新列表
                        adapter.notifyItemChanged(i);
                        // Only the first row with this source is updated; any later duplicate of
                        // the same source keeps its old state.
                        break;
                    }
                }
            } else if (bundle.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                // 刷新订阅状态
                for (int i = 0; i < dataList.size(); i++) {
                    Subscription oldData = BaseObj.isItemType115(dataList.get(i)) ? (Subscription) dataList.get(i) : null;
                    if (oldData != null && oldData.getSource().equals(source)) {
                        oldData.setSubscribed(bundle.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));

                        // 刷新列表
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Creates the fragment with an empty arguments Bundle; no parameters are passed in.
     */
    public static SubRecommendFragment newInstance() {
        SubRecommendFragment fragment = new SubRecommendFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is built only once per fragment instance, so when the view is recreated the
        // cached rootView returns with its list intact, and initData and observer registration do
        // not run again.
        if (rootView == null) {
            rootView = (FrameLayout) inflater.inflate(R.layout.news_search_result, container, false);
            initData();
            bindViews(rootView);
            setupRecyclerView();
            setupAdapter();
        }

        // Set on every call, after the view exists; onLazyLoad checks this flag before starting a
        // refresh.
        setFragmentViewCreated(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a fragment whose view was never created; detaching the pull
        // listener stops further onPullDown and onPullUp calls into this fragment.
        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }

        // Uses the same tag and observer instances that setupRecyclerView registered; if
        // onCreateView never ran, observerTag is still empty here.
        EventEye.unRegisterObserver("ACTION_ON_LABELSWITCH_CHANGED", observerTag, labelSwitchObserver);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", observerTag, subscriptionObserver);
    }

    /**
     * In the shown code, dataList is non-null here only if onRestoreState assigned it, so
     * hasSavedData means the list was restored. The adapter is given this exact list instance, and
     * the later addAll calls in PullResponseRunnable change what it shows. This must run before
     * setupRecyclerView, which needs layoutManager and adapter.
     */
    private void initData() {
        if (dataList == null) {
            dataList = new ArrayList<>();
        } else {
            hasSavedData = true;
        }

        // Set before the adapter and the EventEye registrations use it, and it must match the tag
        // used for unregistering in onDestroy.
        observerTag = "SubRecommendFragment";
        adapter = new ChannelListAdapter(getActivity(), dataList, new MutableBoolean(false), observerTag, false, null);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void bindViews(ViewGroup container) {
        recyclerView = container.findViewById(R.id.search_list);
        // Forces the root's top margin to 0. The params come from inflate using container, and
        // they are cast to MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        marginLayoutParams.topMargin = 0;
        rootView.setLayoutParams(marginLayoutParams);
    }

    /**
     * createItemDecoration runs first and reads layoutManager, which initData has already created,
     * to choose its first argument.
     */
    private void setupRecyclerView() {
        createItemDecoration();
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the notifyItemChanged calls from subscriptionObserver redraw rows
        // in place without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setPullCallBackListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Counts the rows left after the last visible one, not counting footers. For
                // example, 15 items, 1 footer and last visible position 12 give 15 − 1 − 12 = 2,
                // which is below 3, so loadMore fires. The fragment field is qualified because the
                // parameter shadows it.
                int lastPosition = SubRecommendFragment.this.recyclerView.getAdapter().getItemCount()
                        - SubRecommendFragment.this.recyclerView.getFooterViewsCount()
                        - SubRecommendFragment.this.recyclerView.getLastVisiblePosition();
                if (lastPosition < 3) {
                    SubRecommendFragment.this.recyclerView.loadMore();
                }
            }
        });

        EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", observerTag, labelSwitchObserver);
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", observerTag, subscriptionObserver);
    }

    private void setupAdapter() {
        recyclerView.setAdapter(adapter);
        // Without restored data the list stays INVISIBLE until the first result reaches
        // showStatusView, which makes it visible.
        recyclerView.setVisibility(hasSavedData ? View.VISIBLE : View.INVISIBLE);
        if (hasSavedData) {
            // A restored but empty list goes straight to the empty view, and no request is made
            // here.
            if (dataList.size() > 0) {
                recyclerView.showContent();
            } else {
                recyclerView.showEmptyView();
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // A refresh starts only when the view is built, the page is visible and not hidden, and
        // the list is still empty, so returning to a page that has data does not fetch again.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (dataList != null && dataList.size() == 0) {
                recyclerView.startRefresh(1L);
            }
        }
    }

    @Override
    public void onPullDown() {
        // The timestamp is handed to the callback adapter and comes back as msg. Storing it here
        // makes every older pull-down still in flight fail the msg check and be dropped. The
        // request uses the current pageIndex, not page 1, and the runnable prepends what it
        // returns.
        pullDownTime = System.currentTimeMillis();

        XZDataAgent.loadSubscribeRecommendList(
                10, pageIndex, new IRequestCallback.IRequestCallbackAdapter(pullDownTime) {
                    @Override
                    public Object parseResponse(long msg, JSONObject json) {
                        // Code stays -1 when there is no JSON body; onResult casts
                        // result.getData() back to this SubRecommendResult.
                        int code = -1;
                        if (null != json) {
                            code = json.optInt("code");
                        }
                        SubRecommendResult result = new SubRecommendResult();
                        result.subscriptions = Subscription.listFromJsonObject(json);
                        result.code = code;
                        return result;
                    }

                    @Override
                    public void onResult(long msg, Result result) {
                        // Stops a late callback from touching the list once the activity is gone
                        // or finishing.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (msg != pullDownTime) {
                            return;
                        }

                        SubRecommendResult resultData = (SubRecommendResult) result.getData();
                        pullDownResponse.loadType = 1;
                        pullDownResponse.subscriptions = resultData.subscriptions;
                        // Codes 200 and 102 count as success (state 1), and any other code, for
                        // example 500, gives state 2. showStatusView treats 1 as the no-result
                        // empty state and other values as a timeout.
                        pullDownResponse.resultState = (resultData.code == 200 || resultData.code == 102) ? 1 : 2;
                        // pullDownResponse is one shared runnable, so each accepted pull-down
                        // overwrites its fields before posting it again.
                        recyclerView.postPullResult(1, pullDownResponse);
                    }

                    @Override
                    public void onError(long msg, int status, JSONObject json, String url) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (msg != pullDownTime) {
                            return;
                        }

                        int code = -1;
                        if (null != json) {
                            code = json.optInt("code");
                        }
                        pullDownResponse.loadType = 1;
                        pullDownResponse.subscriptions = null;
                        // On error only code 102 still counts as success; any other code,
                        // including the -1 used when the body is missing, becomes state 3.
                        pullDownResponse.resultState = (code == 102) ? 1 : 3;
                        recyclerView.postPullResult(1, pullDownResponse);
                    }
                });
    }

    @Override
    public void onPullUp() {
        // Mirrors onPullDown but with its own timestamp and runnable, so a pull-up and a pull-down
        // can be in flight together without cancelling each other; loadType 2 makes the runnable
        // append.
        pullUpTime = System.currentTimeMillis();

        XZDataAgent.loadSubscribeRecommendList(
                10, pageIndex, new IRequestCallback.IRequestCallbackAdapter(pullUpTime) {
                    @Override
                    public Object parseResponse(long msg, JSONObject json) {
                        int code = -1;
                        if (null != json) {
                            code = json.optInt("code");
                        }
                        SubRecommendResult result = new SubRecommendResult();
                        result.subscriptions = Subscription.listFromJsonObject(json);
                        result.code = code;
                        return result;
                    }

                    @Override
                    public void onResult(long msg, Result result) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (msg != pullUpTime) {
                            return;
                        }

                        SubRecommendResult resultData = (SubRecommendResult) result.getData();
                        pullUpResponse.loadType = 2;
                        pullUpResponse.subscriptions = resultData.subscriptions;
                        // Same code mapping as the pull-down path: 200 or 102 is state 1, anything
                        // else state 2.
                        pullUpResponse.resultState = (resultData.code == 200 || resultData.code == 102) ? 1 : 2;
                        recyclerView.postPullResult(2, pullUpResponse);
                    }

                    @Override
                    public void onError(long msg, int status, JSONObject json, String url) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (msg != pullUpTime) {
                            return;
                        }

                        int code = -1;
                        if (null != json) {
                            code = json.optInt("code");
                        }
                        pullUpResponse.loadType = 2;
                        pullUpResponse.subscriptions = null;
                        // As on pull-down, an error counts as success only for code 102 and is
                        // otherwise state 3.
                        pullUpResponse.resultState = (code == 102) ? 1 : 3;
                        recyclerView.postPullResult(2, pullUpResponse);
                    }
                });
    }

    /**
     * @param response 返回状态
     */
    private void showStatusView(int response) {
        // Always makes the list visible, which ends the INVISIBLE state that setupAdapter set when
        // nothing was restored.
        recyclerView.setVisibility(View.VISIBLE);

        // An empty-state message is chosen only while the list is empty; with rows present the
        // same call is made whatever the response. errorType is recorded only in the
        // empty-with-network case.
        if (dataList.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                errorType = response;
                if (response == 1) {
                    recyclerView.sendMessage(2, 4002,
                            R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
                    // With the pull listener removed after a successful empty answer, later pulls
                    // do nothing until this fragment is set as the listener again.
                    recyclerView.setPullCallBackListener(null);
                } else {
                    recyclerView.sendMessage(2, 4002,
                            R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata);
                    // A failed load with the network up keeps this fragment as the listener so the
                    // user can pull to retry.
                    recyclerView.setPullCallBackListener(this);
                }
            } else {
                recyclerView.sendMessage(2, 4002,
                        R.string.network_out_time, R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            }
        } else {
            recyclerView.sendMessage(2, 4003);
        }
    }

    /**
     * 提供重置方法
     */
    public void reset() {
        // Only acts once onCreateView has built the adapter, which also means recyclerView and
        // itemDecoration exist.
        if (adapter != null) {
            adapter.refresh();

            // 移除分割线
            recyclerView.removeItemDecoration(itemDecoration);

            // 重新创建移除过的分割线
            createItemDecoration();
        }
    }

    /**
     * 创建分割线
     */
    private void createItemDecoration() {
        // Night mode is read at call time, so a decoration keeps its drawables until reset removes
        // it and builds a new one. The field is reassigned so that reset can later remove this
        // instance, and getActivity must be non-null here.
        int itemPadding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        itemDecoration = new CommonDividerLinearItemDecoration(
                layoutManager.canScrollVertically() ? 2 : 1,
                ContextCompat.getDrawable(getActivity(),
                        SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration),
                false,
                false,
                itemPadding, null);
        itemDecoration.setCustomDivider(ContextCompat.getDrawable(getActivity(),
                SkinHelper.isNightMode() ?
                        R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg)
        );
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Applies one pull result to the list when postPullResult runs it. The callbacks fill its
     * three fields just before posting, and loadType 1 means pull-down while any other value means
     * pull-up.
     */
    private class PullResponseRunnable implements Runnable {
        int loadType;
        int resultState;
        ArrayList<Subscription> subscriptions = null;

        @Override
        public void run() {
            // A size of 0 covers both the null list set by onError and an empty successful
            // response.
            int size = 0;
            if (subscriptions != null) {
                size = subscriptions.size();
            }

            if (loadType == 1) {
                if (size > 0) {
                    // The page advances only when items arrive, so an empty or failed response
                    // retries the same page next time. For example, with pageIndex 3 and 10 items
                    // returned, the items go in at index 0 and pageIndex becomes 4.
                    pageIndex++;
                    dataList.addAll(0, subscriptions);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (size > 0) {
                    pageIndex++;
                    dataList.addAll(subscriptions);
                    // The start index is the size after adding minus the count added; a list of 20
                    // that gets 10 new items inserts at 20 with count 10.
                    adapter.insertItems(recyclerView, dataList.size() - subscriptions.size(),
                            subscriptions.size());
                }
            }

            // The status view is updated before the pull flags, so an empty list shows its message
            // even on success.
            showStatusView(resultState);

            // Pull flags change only on success. An empty successful page turns off manual and
            // automatic pull-up and shows no more data, while states 2 and 3 leave the flags as
            // they were.
            if (resultState == 1) {
                if (size == 0) {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.showNoMoreData();
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.showHasMoreData();
                }
            }
            // Clears the reference so the items are not held, and running the runnable again would
            // see size 0 and insert nothing.
            subscriptions = null;
        }
    }

    @Override
    public String getListReportScenario() {
        return "";
    }

    @Override
    public void onOfflineModeChanged(boolean isOffline) {

    }

    /**
     * Parcelable snapshot of the fragment's list state. writeToParcel and the Parcel constructor
     * must keep the same order: a Bundle holding the list, then two longs, then two ints.
     */
    static final class ISaveState implements Parcelable {

        private ArrayList<BaseObj> dataList;
        private long pullDownTime;
        private long pullUpTime;
        private int errorType;
        private int pageIndex = 1;

        ISaveState() {
        }

        protected ISaveState(Parcel in) {
            // The loader of this class is given to readBundle so the BaseObj items inside the
            // Bundle can be unmarshalled.
            Bundle bundle = in.readBundle(getClass().getClassLoader());
            dataList = bundle.getParcelableArrayList("data");
            pullDownTime = in.readLong();
            pullUpTime = in.readLong();
            errorType = in.readInt();
            pageIndex = in.readInt();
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
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", dataList);
            dest.writeBundle(bundle);
            dest.writeLong(pullDownTime);
            dest.writeLong(pullUpTime);
            dest.writeInt(errorType);
            dest.writeInt(pageIndex);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // The snapshot is looked up by the key stored under "scenario" in onSaveState; if nothing
        // comes back, all fields keep their current values.
        ISaveState ISaveState = (ISaveState)
                IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, savedInstanceState.getString("scenario"));
        if (ISaveState != null) {
            // If this runs before onCreateView, initData finds a non-null list and sets
            // hasSavedData, so onLazyLoad skips the first refresh unless the list is empty.
            dataList = ISaveState.dataList;
            pullDownTime = ISaveState.pullDownTime;
            pullUpTime = ISaveState.pullUpTime;
            errorType = ISaveState.errorType;
            pageIndex = ISaveState.pageIndex;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        SubRecommendFragment.ISaveState ISaveState = new SubRecommendFragment.ISaveState();
        ISaveState.dataList = dataList;
        ISaveState.pullDownTime = pullDownTime;
        ISaveState.pullUpTime = pullUpTime;
        ISaveState.errorType = errorType;
        ISaveState.pageIndex = pageIndex;
        // This key must equal the one passed to onSaveInstanceStateAsync below, because
        // onRestoreState reads it back to find the snapshot.
        outState.putString("scenario", "SubRecommendFragment");
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, "SubRecommendFragment", ISaveState);
    }


    /**
     * Carries the parsed server code and list from parseResponse to onResult.
     */
    private static class SubRecommendResult {
        public int code;
        public ArrayList<Subscription> subscriptions;
    }
}
