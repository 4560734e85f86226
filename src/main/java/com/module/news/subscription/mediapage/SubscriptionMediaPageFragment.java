/*
 * Shows one subscription source as a list: a card at the top, then news added page by page, under
 * a back bar that fades in as the card scrolls away. A pull-up, from the user or from lazy load on
 * an empty list, asks the presenter for the card (until one is shown) and for the next page.
 * Answers return through showSubscription and showNewsList. These feed the shared items list and
 * the adapter, the latter through the reused PullResponseRunnable. Event observers patch items in
 * place when follow state, read and comment counts or collected state change. On save, items go to
 * a keyed helper; on restore, initData finds them already set.
 */
package com.module.news.subscription.mediapage;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.list.adapter.ChannelListAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the contract's view, the list's pull listener, the divider's referee for which lines
 * to hide, and a skin listener. The presenter is not created here; it arrives through
 * setPresenter.
 */
public class SubscriptionMediaPageFragment extends NewsBaseFragment implements View.OnClickListener, ISkinChangedListener, CommonDividerLinearItemDecoration.IDrawLineReferee, IPullCallBacks.IPullCallBackListener, SubscriptionMediaPageContract.View {

    /**
     * 主体布局
     */
    private RelativeLayout rootView;

    /**
     * 新闻列表
     */
    private IRecyclerView recyclerView;
    private View backContainer;
    private View backButton;
    private View backLine;

    private SubscriptionMediaPageContract.Presenter presenter;

    /**
     * Backing list shared with the adapter: the card, when present, sits at index 0 and news
     * follow in arrival order. If onRestoreState assigns it before onCreateView, initData keeps it
     * and flags the page as restored.
     */
    private ArrayList<BaseObj> items;
    private ChannelListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CommonDividerLinearItemDecoration divider;

    /**
     * Non-null once a card has been inserted; it gates both showSubscription and the card request
     * in onPullUp.
     */
    private Subscription subscription;

    /**
     * Set by initData when items already existed and read by setupContent to show the list at
     * once; onResume clears it.
     */
    private boolean hasRestoredItems = false;

    public static SubscriptionMediaPageFragment newInstance() {
        return new SubscriptionMediaPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The built view is kept and returned again, so the setup chain runs once per instance.
        // The order matters: initViews needs the adapter and layout manager from initData and the
        // views from findViews, and setupContent needs the views too.
        if (rootView == null) {
            // 加载布局文件
            RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.news_subscription_media_page_fragment, container, false);

            this.rootView = root;

            initData();
            findViews(root);
            initViews();
            setupContent();
        }

        // onLazyLoad checks this flag before starting the first load.
        setFragmentViewCreated(true);
        return rootView;
    }

    private void initData() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            hasRestoredItems = true;
        }
        // The adapter wraps this same items list, so every change to items below is paired with an
        // insert or refresh call on the adapter.
        adapter = new ChannelListAdapter(getActivity(), items, new MutableBoolean(false), "SubscriptionMediaPageFragment", false, null);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void findViews(ViewGroup container) {
        recyclerView = (IRecyclerView) container.findViewById(R.id.subscriptionContentLV);
        backContainer = container.findViewById(R.id.subscription_back_container);
        backButton = container.findViewById(R.id.subscription_back);
        backLine = container.findViewById(R.id.subscription_back_line);
    }

    private void initViews() {
        setupDivider(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setPullCallBackListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Starts the next load when fewer than three items remain past the last visible
                // row. E.g. 20 items, 1 footer and last visible position 17 give 20 - 1 - 17 = 2,
                // so loadMore runs.
                if ((SubscriptionMediaPageFragment.this.recyclerView.getAdapter().getItemCount() - SubscriptionMediaPageFragment.this.recyclerView.getFooterViewsCount() - SubscriptionMediaPageFragment.this.recyclerView.getLastVisiblePosition()) < 3) {
                    SubscriptionMediaPageFragment.this.recyclerView.loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // The card background fades with how much of it is visible, measured against the
                // back bar's height, and the bar and its line fade the opposite way. E.g. a 150px
                // visible area against a 300px bar gives 0.5, so all three are half opaque. Once
                // row 0 is off screen, percent stays 0 and the bar is fully opaque.
                float percent = 0f;
                if (firstVisiblePosition == 0) {
                    View itemView = layoutManager.findViewByPosition(0);
                    if (itemView != null) {
                        View view = itemView.findViewById(R.id.subscriptionBgIV);
                        if (view != null) {
                            Rect rect = new Rect();
                            // When nothing of the background is visible this returns false,
                            // percent stays 0 and the background is set fully transparent.
                            if (view.getGlobalVisibleRect(rect)) {
                                if (rect.height() > backContainer.getHeight()) {
                                    percent = 1;
                                } else {
                                    percent = (float) rect.height() / (float) backContainer.getHeight();
                                }
                            }
                            view.setAlpha(percent);
                        }
                    }
                }
                backContainer.setAlpha(1 - percent);
                backLine.setAlpha(1 - percent);
            }
        });
        backButton.setOnClickListener(this);

        // Registered with the same action and name pairs that onDestroy passes when unregistering.
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SubscriptionMediaPageFragment", subscriptionObserver);
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", "SubscriptionMediaPageFragment", flowNewsObserver);
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);
    }

    private void setupDivider(boolean needListener) {
        int padding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        // Gives 2 for a vertical manager and 1 otherwise; the manager built in initData uses the
        // default vertical orientation, so the value here is 2.
        int line = layoutManager.canScrollVertically() ? 2 : 1;
        // The night-mode choice is fixed when the divider is built, which is why onSkinChanged
        // rebuilds it.
        divider = new CommonDividerLinearItemDecoration(line, ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, padding, this);
        divider.setCustomDivider(ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(divider);

        // Only the call from initViews passes true; onSkinChanged passes false so the listener is
        // not added again on each rebuild.
        if (needListener) {
            SkinManager.getInstance().addSkinChangedListener(skinListener);
        }

        recyclerView.setItemAnimator(null);
    }

    private void setupContent() {
        // From KitKat on, the back bar grows by the status bar height and the button moves down by
        // the same amount, keeping the button below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) backContainer.getLayoutParams();
            backParams.height += StatusBarUtil.getStatusBarHeight(getActivity());
            backContainer.setLayoutParams(backParams);

            ViewGroup.MarginLayoutParams paramsMB = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            paramsMB.setMargins(paramsMB.leftMargin, paramsMB.topMargin + StatusBarUtil.getStatusBarHeight(getActivity()), paramsMB.rightMargin, paramsMB.bottomMargin);
            backButton.setLayoutParams(paramsMB);
        }
        StatusBarUtil.setStatusBarTextColor(getActivity(), true, SkinHelper.isNightMode());

        recyclerView.setAdapter(adapter);

        // A fresh page stays invisible until updateFooter runs after the first news answer. A
        // restored page is shown at once, with its content or the empty view.
        recyclerView.setVisibility(hasRestoredItems ? View.VISIBLE : View.INVISIBLE);
        if (hasRestoredItems) {
            if (items.size() > 0) {
                recyclerView.showContent();
            } else {
                recyclerView.showEmptyView();
            }
        }

        AnalysisProxy.onEvent(getContext(), "subscription_media_page_show");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same scenario code that getListReportScenario returns; enterList here and exitList
        // in onPause bracket each period the page is in front.
        XZReportAgent.enterList("0x010180");
        hasRestoredItems = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        XZReportAgent.exitList("0x010180");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", "SubscriptionMediaPageFragment", subscriptionObserver);
        EventEye.unRegisterObserver("ACTION_ON_FLOWNEWS_CHANGED", "SubscriptionMediaPageFragment", flowNewsObserver);
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        SkinManager.getInstance().removeSkinChangedListener(skinListener);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loads only when the view exists, the page is visible and not hidden, and the list is
        // empty. A page with restored or loaded items therefore sends no request here.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (items != null && items.size() == 0) {
                recyclerView.loadMore();
            }
        }
    }

    @Override
    public void setPresenter(SubscriptionMediaPageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public void showSubscription(Subscription data) {
        // The header is tagged as item type 127 so the adapter and the divider and observer
        // lookups treat it as the subscription card. The page holds one card: an answer that
        // arrives after the card is shown (the first pull asks again while start's request is
        // still out) adds none.
        if (data != null && subscription == null) {
            data.item_type = 127;
            subscription = data;
            items.add(0, subscription);
            // The card goes in at index 0, ahead of any news that already arrived.
            adapter.insertItem(recyclerView, 0);
        }
    }

    @Override
    public void showNewsList(List<FlowNewsinfo> news) {
        pullResponse.news = news;
        // The list runs the shared runnable with the pending page; run moves the news into items
        // and then nulls them.
        recyclerView.postPullResult(2, pullResponse);
        // The footer hint depends on whether any item exists once this page is appended.
        int pendingCount = items.size() + (pullResponse.news == null ? 0 : pullResponse.news.size());
        recyclerView.sendMessage(3, 3001, BaseMainApplication.getInstance().getString(pendingCount <= 0 ? R.string.xlistview_footer_hint_all_no_click : R.string.xlistview_footer_hint_normal));
        updateFooter();
    }

    private void updateFooter() {
        recyclerView.setVisibility(View.VISIBLE);
        // With nothing at all to show, this sends 4002 with a no-result message when the network
        // is available. Offline, it sends a timeout message and sets this fragment as pull
        // listener again so a later pull retries. Otherwise it sends 4003 with no extra arguments.
        if (items.size() + (pullResponse.news == null ? 0 : pullResponse.news.size()) == 0) {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                recyclerView.sendMessage(2, 4002, R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
            } else {
                recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            }
        } else {
            recyclerView.sendMessage(2, 4003);
        }
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.subscription_back) {
            presenter.goBack();
        } else if (id == R.id.subscriptionFollowTV || id == R.id.subscriptionFollowingTV) {
            presenter.followSubscription(getContext());
        }
    }

    @Override
    public void onPullDown() {

    }

    @Override
    public void onPullUp() {
        // The card is requested again only while none has been shown, so a card that failed to
        // load is retried on the next pull. The news page is requested on every pull.
        if (subscription == null) {
            presenter.loadSubscription();
        }
        presenter.loadMore();
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {

    }

    @Override
    public void onSkinChanged() {
        // Ignores skin changes that arrive before the view is built. Otherwise it swaps in a
        // divider with drawables for the current mode and refreshes the rows.
        if (divider != null && recyclerView != null) {
            recyclerView.removeItemDecoration(divider);
            setupDivider(false);
            adapter.refresh();
        }
    }

    @Override
    public boolean isDisableLine(int position) {
        // Hides the line on both sides of the card: true when the next item is the card or the
        // item itself is the card, and indices outside items count as not the card. E.g. with the
        // card at 0, position 0 returns true; position 1 checks items 2 and 1, finds no card and
        // returns false.
        int next = position + 1;
        return (next >= 0 && next < items.size() && BaseObj.isItemType127(items.get(next)))
                || (position >= 0 && position < items.size() && (BaseObj.isItemType127(items.get(position))));
    }

    /**
     * One instance serves every page. run appends the pending news to items and the adapter, makes
     * the back bar and line transparent once anything is listed, and clears news so running again
     * adds nothing.
     */
    public class PullResponseRunnable implements Runnable {

        public List<FlowNewsinfo> news;

        @Override
        public void run() {
            if (news != null && news.size() > 0) {
                int start = items.size();
                items.addAll(news);
                adapter.insertItems(recyclerView, start, news.size());
            }
            if (items.size() > 0) {
                backContainer.setAlpha(0);
                backLine.setAlpha(0);
            }
            news = null;
        }
    }

    /**
     * Both showNewsList and updateFooter read its pending news to count what the list will hold.
     */
    private PullResponseRunnable pullResponse = new PullResponseRunnable();

    /**
     * 监听媒体信息改变的监听器
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
            // Events without a source are ignored. A card matches by source string, and only the
            // first match is updated and refreshed.
            String source = data.getString("SUBSCRIPTION_SOURCE", "");
            if (TextUtils.isEmpty(source)) {
                return;
            }
            // A detail event carries a whole Subscription, whose follow state and follower count
            // are copied. A simple event carries just the follow flag, under the same key it is
            // checked by.
            if (data.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                Subscription subscription = data.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                if (subscription == null) {
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    Subscription current = BaseObj.isItemType127(items.get(i)) ? (Subscription) items.get(i) : null;
                    if (current != null && current.getSource().equals(source)) {
                        current.setSubscribed(subscription.isSubscribed());
                        current.setFollowersCount(subscription.getFollowersCount());
                        adapter.refreshItem(recyclerView, i);
                        break;
                    }
                }
            } else if (data.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                for (int i = 0; i < items.size(); i++) {
                    Subscription current = BaseObj.isItemType127(items.get(i)) ? (Subscription) items.get(i) : null;
                    if (current != null && current.getSource().equals(source)) {
                        current.setSubscribed(data.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
                        adapter.refreshItem(recyclerView, i);
                        break;
                    }
                }
            }
        }
    };

    /**
     * 监听新闻item改变的监听器
     */
    private EventEye.IObserver flowNewsObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
            if (data != null) {
                // ends up holding the result code that gets logged below
                int position = -100;
                // Only events tagged for this page are handled; the rest keep -100 and are only
                // logged.
                if ("SubscriptionMediaPageFragment".equals(data.getString("extra_class"))) {
                    position = data.getInt("extra_position", -1);
                    FlowNewsinfo info = data.getParcelable("extra_info");

                    // The result codes are -1 for a negative position, -2 for missing info, -3 for
                    // a position past the list end, -4 for found but unchanged, -5 for not found
                    // and 0 for refreshed.
                    if (position <= -1) {
                        position = -1;
                    } else if (info == null) {
                        position = -2;
                    } else if (items == null || items.size() <= position) {
                        position = -3;
                    } else {
                        boolean isSame = false;
                        // The item at the given position is tried first by id. If it is not type
                        // 101 or has another id, a linear search matches by id or content_id and
                        // moves position to the match.
                        FlowNewsinfo current = BaseObj.isItemType101(items.get(position)) ? (FlowNewsinfo) items.get(position) : null;
                        if (current != null && current.id == info.id) {

                            isSame = true;
                        } else {
                            for (int i = 0; i < items.size(); i++) {
                                FlowNewsinfo flowNewsinfo = BaseObj.isItemType101(items.get(i)) ? (FlowNewsinfo) items.get(i) : null;
                                // Every item that is not type 101, including the subscription
                                // header, is skipped during this search.
                                if (flowNewsinfo == null) {
                                    continue;
                                }
                                if (flowNewsinfo.id == info.id || info.content_id.equals(flowNewsinfo.content_id)) {
                                    position = i;
                                    isSame = true;
                                    current = flowNewsinfo;
                                    break;
                                }
                            }
                        }
                        if (isSame) {

                            boolean isDataUpdate = false;
                            int ifRead = info.ifread;
                            int commentCount = info.comment_count;
                            // The stored click count is never below the comment count: e.g. 12
                            // comments and 8 clicks store 12 clicks.
                            int clickCount = info.comment_count > info.click_count ? info.comment_count : info.click_count;
                            // The row is refreshed only when at least one of the three values
                            // differs from what is stored.
                            if (!(current.ifread == ifRead && current.comment_count == commentCount && current.click_count == clickCount)) {
                                current.ifread = ifRead;
                                current.comment_count = commentCount;
                                current.click_count = clickCount;
                                isDataUpdate = true;
                            }

                            if (isDataUpdate) {
                                adapter.refreshItem(recyclerView, position);
                                position = 0;
                            } else {
                                position = -4;
                            }
                        } else {
                            position = -5;
                        }
                    }
                }
                LogFactory.createLog().v(String.format("onFlowNewsChangedListener Channel %s retCode %d", "SubscriptionMediaPageFragment", position));
            }


        }
    };


    private Observer collectObserver = new Observer() {

        @Override
        public void update(Observable o, Object arg) {
            // The first news item whose content_id equals the id, ignoring case, gets the new
            // collected flag. No adapter refresh call is made here.
            Bundle data = (Bundle) arg;
            String id = data.getString("id");
            boolean isCollect = data.getBoolean("isCollect");
            if (id != null) {
                for (int i = 0; i < items.size(); i++) {
                    FlowNewsinfo news = BaseObj.isItemType101(items.get(i)) ? (FlowNewsinfo) items.get(i) : null;
                    if (news != null && id.equalsIgnoreCase(news.content_id)) {
                        news.setCollected(isCollect);
                        break;
                    }
                }
            }

        }
    };


    /**
     * Wraps items in a Bundle under "data" so the list travels as one Parcelable through the save
     * helper. The no-argument constructor is used when saving; the Parcel constructor serves
     * CREATOR when reading back.
     */
    static final class ISaveState implements Parcelable {

        private ArrayList<BaseObj> items;

        ISaveState() {
        }

        protected ISaveState(Parcel in) {
            // The class's own loader is passed so the Bundle can rebuild the parcelled list
            // entries.
            Bundle bundle = in.readBundle(ISaveState.class.getClassLoader());
            items = bundle.getParcelableArrayList("data");
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", items);
            dest.writeBundle(bundle);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ISaveState> CREATOR = new Creator<ISaveState>() {

            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState data = new ISaveState();
        data.items = items;
        // The key combines the presenter's source with this instance's hash code and is stored
        // under "scenario". onRestoreState reads it to ask the helper for the same object, and the
        // item list goes to the helper under that key.
        String key = "media_" + Base64Code.encode("source=" + ((SubscriptionMediaPagePresenter) presenter).source + "&hash=" + hashCode());
        outState.putString("scenario", key);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, key, data);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Reads back the key written by onSaveState. When the helper returns nothing, items keeps
        // its current value.
        ISaveState data = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, savedInstanceState.getString("scenario"));
        if (data != null) {
            this.items = data.items;
        }
        if (presenter != null) {
            presenter.restoreState(savedInstanceState);
        }
    }

    @Override
    public String getListReportScenario() {
        return "0x010180";
    }

    /**
     * The skin manager receives a soft reference, not a strong one to the fragment; onDestroy
     * removes this same reference.
     */
    private SoftReference<ISkinChangedListener> skinListener = new SoftReference<ISkinChangedListener>(this);
}
