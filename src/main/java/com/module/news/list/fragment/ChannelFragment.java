/*
 * Shows one channel's news feed in a pull-to-refresh RecyclerView and keeps it in step with
 * caches, push news, ads, subscriptions and app-wide events. On the first lazy load, the saved
 * file cache (plus offline news in offline mode) fills dataList, and then requestInitialData
 * decides whether to refresh. Each pull calls requestList, which asks NewsCacheMgr for rows under
 * a request token. The reply comes back through the ACTION_ON_GET_LIST observer, which calls
 * fetchData, which hands a NetResponseProcessor to the recycler view; the processor merges old and
 * new rows, then places push news, hot-word and circle cards, ads and the footer. dataList and
 * listChanged are shared with ChannelListAdapter, so every list edit here must be followed by an
 * adapter notification for the same positions, and a set listChanged makes onPause rewrite the
 * file cache. The EventEye observers are registered once per view build in registerObservers,
 * keyed by scenarioId, and are released in onDestroy.
 */
package com.module.news.list.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.ExchangeInfo;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.HotWordCard;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.MySubscription;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.news.IResetListener;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.module.uid.UidManger;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.exoplayer.view.ExoplayControlMng;
import com.alnedex.exoplayer.view.gif.GifPlayerItemView;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.application.SettingManager;
import com.module.base.channel.interest.UserInterest;
import com.module.base.circle.detail.listener.CircleListAdapterListenerImpl;
import com.module.base.circle.model.CircleCard;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.config.ConfigCard;
import com.module.base.config.ConfigMgr;
import com.module.base.main.callbacks.IJumpToForYouEnable;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.main.callbacks.YouTubeSupportFragmentOperator;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.widget.NewsAdContainer;
import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.listview.IListViewHeader;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.list.adapter.ChannelListAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.cache.subscription.SubscriptionCacheMgr;
import com.module.news.list.controller.PhotosSingleInstance;
import com.module.news.offline.IOfflineDBCallback;
import com.module.news.offline.OfflineDBSource;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.util.PushDataHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends NewsBaseFragment
        implements ISkinChangedListener, YouTubeSupportFragmentOperator,
        CommonDividerLinearItemDecoration.IDrawLineReferee,
        IPullCallBacks.IFooterViewClickListener,
        IPullCallBacks.IPullCallBackListener {

    /**
     * Converted from 66.66dp to pixels once, when the class loads. A finger move longer than this
     * decides the scroll direction straight away, without comparing visible positions.
     */
    private static int touchMoveThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 66.66f);
    /**
     * onScrolled reports a direction change to the parent only when a single dy step is larger
     * than this 15dp pixel value.
     */
    public static int scrollDeltaThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 15f);

    /**
     * initData sets this to "ChannelFragment_" + scenarioId. It also serves as the class filter
     * for flow-news change events and as the key of the item-read observer.
     */
    private String logTag = ""; // 动态生成日志过滤的TAG
    /**
     * Built with Handler's no-argument constructor, so it posts to the looper of the thread that
     * creates the fragment. onDestroy removes every pending callback, so posted work never runs
     * after destruction.
     */
    private IHandler handler = new IHandler();
    /**
     * A separate processor for each pull type, so a pull-down reply and a load-more reply that are
     * both waiting do not overwrite each other's pullType, requestPosition and loadMode.
     */
    private NetResponseProcessor refreshProcessor = new NetResponseProcessor();
    private NetResponseProcessor loadMoreProcessor = new NetResponseProcessor();
    /**
     * Keeps lastAdIndex and the banner flag between runs, so later load-more runs continue the ad
     * spacing from the last ad already in the list.
     */
    private AdInsertProcessor adInsertProcessor = new AdInsertProcessor();
    private CommonLog log = LogFactory.createLog();

    private FrameLayout rootView;
    private LinearLayoutManager layoutManager;
    private IRecyclerView recyclerView;
    private CommonDividerLinearItemDecoration divider;
    private ChannelListAdapter listAdapter;
    private IRefreshListener refreshListener;
    /**
     * The same list object is given to ChannelListAdapter in initData. After any add, remove or
     * reorder here, the matching insertItem, removeItem, refreshItem or notifyDataSetChanged call
     * must follow, or the adapter's positions drift.
     */
    private ArrayList<BaseObj> dataList;
    /**
     * Offline-downloaded news kept apart so it can be stripped from dataList and put back at its
     * head. It is null when offline data has not been loaded, and onOfflineModeChanged resets it
     * to null.
     */
    private ArrayList<FlowNewsinfo> offlineList;

    private String scenarioId = "";
    private String scenarioName = "";
    /**
     * Set in initData to the language code, "channel" and scenarioId joined with underscores, e.g.
     * "en_channel_S1" for language "en" and scenario "S1".
     */
    private String cacheKey = "";
    /**
     * cacheLoaded turns true after the disk cache has been merged once. netLoaded turns true when
     * a processor run gets a non-null list from NewsCacheMgr. onLazyLoad needs both before it
     * merely redraws.
     */
    private boolean cacheLoaded = false;
    private boolean netLoaded = false;
    private boolean resetRequested = false; // 重置， 需要清空列表和广告缓存
    private int listVersion = 0;
    /**
     * A mutable holder shared with the adapter, so either side can mark the list dirty.
     * saveListToCache writes only when it is true and clears it first.
     */
    private MutableBoolean listChanged = new MutableBoolean(false);

    /**
     * Set to 1 or 2 by each processor run and to 2 when a scroll ends further down. When it is 1
     * and the user has not touched the list, the next inline ad gets a negative position number.
     */
    private int lastPullType = -1;

    private boolean isRefreshing = false;
    /**
     * requestInitialData reads this to choose requestList(1) over a second auto refresh. In this
     * file it is only ever cleared, in requestList.
     */
    private boolean pendingReload = false;
    /**
     * Compared on each resume with the current image-loading setting. A change reruns GIF
     * autoplay.
     */
    private boolean canLoadImages = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
    private boolean hasLoadedOnce = false;
    /**
     * Set when load more starts on its own (near the list end, or too few unread photos). It makes
     * requestList ask for a full page, and each processor run clears it.
     */
    private boolean isPreLoading = false;
    /**
     * Set in initData when the view is rebuilt around a dataList that already exists. onResume or
     * onHiddenChanged then redraws the restored rows once.
     */
    private boolean needsRefreshOnResume = false; // 视图重建后，恢复时需要刷新
    /**
     * Counts pull-down results with news on scenario 0x010100 while the quick-read tip is pending.
     * The tip is shown from the second such result onward.
     */
    private int refreshCount = 0; // 刷新次数
    /**
     * Taken from the "isVideo" argument, which newInstance fills from UserInterest.selected.
     */
    private boolean videoChannel;
    private boolean needsRefresh;
    private int lastFirstVisible;
    private int lastLastVisible;
    /**
     * Created only for scenarios 0x010125 and 0x010130. onDestroy unregisters it only when it is
     * non-null.
     */
    private EventEye.IObserver readObserver;

    private boolean canAutoPlay = true; // 滑动后可自动播放GIF
    private boolean userTouched = false;    // 是否用户滚动过列表
    /**
     * Loaded from shared preferences under "adspace_position_" + scenarioId (default 1) and saved
     * there on every pause. A list reset sets it back to 1.
     */
    public int adInsertIndex = 1; // 信息流广告位置统计序号
    /**
     * Makes the cache-size report fire once per pull-down, on the first attach of a type-113 row.
     * Each pull-down result clears it.
     */
    private boolean cacheSizeReported = false;
    /**
     * 0 means no load-more result yet. 1 and 3 set the normal loading text colour with no click
     * listener, and 2 sets the jump-to-for-you footer. updateFooter replays the state after a skin
     * change or a view rebuild.
     */
    private int footerState = 0; // 底部状态
    /**
     * True only when scenarioId is "0x010180". Every subscription-card path below returns early
     * when it is false.
     */
    private boolean isRecommendChannel = false; // 是否为订阅频道
    /**
     * Set to loadStartTime by requestList. getListObserver ignores replies whose request_token
     * matches neither token, so a reply to an older request is dropped.
     */
    private long pullDownRequestToken; // 下拉请求Token, 避免并发请求
    private long pullUpRequestToken; // 上拉请求Token, 避免并发请求
    private long loadStartTime; // 加载数据的开始时间, 用以做性能统计

    /**
     * Set when a subscription status changes or a subscription fetch fails. refreshSubscriptions
     * then refetches the list, and onUserVisibleChanged does a full refresh.
     */
    private boolean subscriptionDirty = false; // 关注状态是否脏
    /**
     * The card kept at index 0 of the subscription channel. It is reused when the card has been
     * removed from dataList, and is saved with instance state.
     */
    private MySubscription myTopSubscription; // 顶置关注模块
    /**
     * Compared with the current account key whenever the subscription channel becomes visible, to
     * detect an account switch.
     */
    private String lastAccountKey; // 用户账号key

    /**
     * -1 means no hot-word card has been placed since the last reset. Cards keep being generated
     * while count + 1 is below config.impTimes, so with impTimes 2 the counts go 0 and then 1.
     */
    private int hotWordCardCount = -1; // in order to distinguish intermediate card from top card
    /**
     * List index of the last hot-word card placed. findHotWordInsertPos spaces the next card from
     * it.
     */
    private int hotWordInsertPosition = 0;
    /**
     * Same role as hotWordCardCount, for circle cards against getCardType2's impTimes.
     */
    private int circleCardCount = -1; // in order to distinguish intermediate card from top card
    private int circleInsertPosition = 0;
    /**
     * Given to SkinManager as a SoftReference and removed with the same reference in onDestroy.
     */
    private SoftReference<ISkinChangedListener> skinListenerRef = new SoftReference<>(this); // 皮肤监听
    /**
     * Registered with XZSDKManager for this scenario. It only raises resetRequested, and the next
     * processor run clears the list and the ad state.
     */
    private IResetListener resetListener = new IResetListener() { // 重置监听
        @Override
        public void onReset() {
            resetRequested = true;
        }
    };
    /**
     * Applies read, comment, click, subscription and media updates from a news item to its row.
     * The position is checked first, and the list is searched again if the row has moved. retCode
     * is only logged: 0 updated, -1 bad position, -2 no info, -3 position past the list end, -4
     * nothing changed, -5 not found, -100 event meant for another channel.
     */
    private EventEye.IObserver flowNewsChangedObserver = new EventEye.IObserver() { // 新闻状态(is_read, favorite_number...)变化监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle result) {
            if (result == null) return;

            int retCode = -100;
            String className = result.getString("extra_class");

            // Only events whose extra_class equals this instance's logTag apply, so other channel
            // fragments ignore each other's updates.
            if (logTag.equals(className)) {
                int pos = result.getInt("extra_position", -1);
                FlowNewsinfo newInfo = (FlowNewsinfo) result.getParcelable("extra_info");

                if (pos <= -1) { // 位置无效
                    retCode = -1;
                } else if (newInfo == null) { // info无效
                    retCode = -2;
                } else if (dataList != null && dataList.size() > pos) {

                    FlowNewsinfo info = null;

                    // The row must be a type-101 news row before it is cast, so a card or ad at
                    // that position goes to the rescan below.
                    if (BaseObj.isItemType101(dataList.get(pos))) {
                        info = (FlowNewsinfo) dataList.get(pos);
                    }

                    boolean verified = false;

                    if (info != null && info.id == newInfo.id) {
                        // 位置和新闻都未变
                        verified = true;
                    } else {
                        // Rescan that matches by id or content_id. Each non-news row met before
                        // the match is removed from both dataList and the adapter, and i is
                        // stepped back so the row that moved into slot i is not skipped.
                        for (int i = 0; i < dataList.size(); i++) { // 重新查找和定位新闻
                            FlowNewsinfo oldNews = null;

                            if (BaseObj.isItemType101(dataList.get(i))) {
                                oldNews = (FlowNewsinfo) dataList.get(i);
                            }

                            if (oldNews != null) {
                                if (oldNews.id == newInfo.id
                                        || newInfo.content_id.equals(oldNews.content_id)) {
                                    info = oldNews;
                                    pos = i;
                                    verified = true;
                                    break;
                                }
                            } else {
                                // 非新闻条目从列表中移除
                                dataList.remove(i);
                                checkAutoPlay();
                                listAdapter.removeItem(recyclerView, i);
                                i--;
                            }
                        }
                    }

                    if (verified) {

                        boolean changed = false;

                        int newIsRead = newInfo.ifread;
                        int newCommentCount = newInfo.comment_count;
                        // The click count stored is the larger of the comment and click counts,
                        // e.g. comment 12 and click 9 gives 12.
                        int newClickCount = newInfo.comment_count > newInfo.click_count ? newInfo.comment_count : newInfo.click_count;

                        if (info.ifread != newIsRead || info.comment_count != newCommentCount || info.click_count != newClickCount) {
                            info.ifread = newIsRead;
                            info.comment_count = newCommentCount;
                            info.click_count = newClickCount;
                            changed = true;
                        }

                        // Copied every time but does not set changed, so a subscription-status
                        // change alone does not redraw the row.
                        info.subscriptionStatus = newInfo.subscriptionStatus;

                        // 推送新闻从详情数据中补全视频和图片
                        if (info.isPush && newInfo.newsDetailInfo != null) {
                            boolean isVideo = false;
                            // A row counts as video when display is 4096 or when this channel's
                            // scenario is 0x01010b.
                            if (info.display == 4096 || "0x01010b".equalsIgnoreCase(ChannelFragment.this.scenarioId)) {
                                isVideo = true;
                            }
                            if ((isVideo && info.list_video == null)
                                    || (!isVideo && info.display == 2
                                    && (info.list_images == null || info.list_images.size() == 0))) {
                                if (isVideo && newInfo.newsDetailInfo.paragraphs != null) {
                                    for (NewsDetailParagraph p : newInfo.newsDetailInfo.paragraphs) {
                                        if (p.paragraph_video != null) {
                                            info.list_video = p.paragraph_video;
                                            changed = true;
                                            break;
                                        }
                                    }
                                }
                                // Runs for video rows as well, so a video row with no images can
                                // also take the detail's images.
                                if ((info.list_images == null
                                        || info.list_images.size() == 0) && newInfo.list_images.size() > 0) {
                                    info.list_images = newInfo.list_images; // 替换图片详情
                                    changed = true;
                                }
                            }
                        }
                        if (changed) {
                            listChanged.value = true;
                            checkAutoPlay();
                            log.v("notifyDataSetChanged");
                            // Tries a partial rebind first. When refreshItemPartly returns false,
                            // the whole row is rebound.
                            if (!listAdapter.refreshItemPartly(recyclerView, pos)) {
                                listAdapter.refreshItem(recyclerView, pos);
                            }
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
            }

            log.v(String.format("onFlowNewsChangedListener Channel %s retCode %d", logTag, retCode));
        }
    };

    /**
     * The "data" array carries the scenario id and a content id, and "data2" the image index. Only
     * the first row with that content id is looked at. Its image is marked isForceLoad and only
     * the image is rebound; a second event for an image already marked does nothing.
     */
    private EventEye.IObserver loadImageObserver = new EventEye.IObserver() { // 加载原图
        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {
            int index;
            String[] param = extra.getStringArray("data");
            index = extra.getInt("data2");
            // An array shorter than two entries, or one for another scenario, is ignored. extra
            // itself must be non-null, because getStringArray is called on it first.
            if (param == null || param.length < 2 || !scenarioId.equals(param[0])) return;

            for (int i = 0; i < dataList.size(); i++) {
                FlowNewsinfo info = null;
                if (BaseObj.isItemType101(dataList.get(i))) {
                    info = (FlowNewsinfo) dataList.get(i);
                }
                if (info != null && info.content_id.equals(param[1])) {
                    if (info.list_images != null && info.list_images.size() > index && !info.list_images.get(index).isForceLoad) {
                        info.list_images.get(index).isForceLoad = true;
                        listChanged.value = true;
                        listAdapter.refreshItemImage(recyclerView, i);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Removes a row the user gave negative feedback on. A FlowNewsinfo from this scenario is
     * matched by positive id. Any other BaseObj is matched by item_type and token, and the two
     * rows around the gap are then rebound.
     */
    private EventEye.IObserver negativeFeedbackObserver = new EventEye.IObserver() { // 负反馈删除新闻

        @Override
        public void onUpdate(String event, EventEye.CustomObservable observable, Bundle param) {
            Parcelable parcelable = param.getParcelable("data");
            if (parcelable == null) return;

            int retCode = 0;
            if (parcelable instanceof FlowNewsinfo) {
                FlowNewsinfo tmpInfo = ((FlowNewsinfo) parcelable);
                if (tmpInfo != null && scenarioId != null && scenarioId.equals(tmpInfo.scenario)) { // 根据scenarioId更新
                    int pos = -1;
                    FlowNewsinfo item = null;
                    for (int i = 0; i < dataList.size(); i++) {
                        FlowNewsinfo candidate = null;
                        if (BaseObj.isItemType101(dataList.get(i))) {
                            candidate = (FlowNewsinfo) dataList.get(i);
                        }
                        // Rows whose id is 0 or negative never match, so feedback on news without
                        // a server id changes nothing.
                        if (candidate != null && candidate.id > 0 && candidate.id == tmpInfo.id) {
                            item = candidate;
                            pos = i;
                            break;
                        }
                    }
                    if (item != null) {
                        dataList.remove(item);
                        listAdapter.removeItem(recyclerView, pos);
                        listChanged.value = true;
                        // An offline row is also dropped from offlineList, and the remaining
                        // offline list is written out on a background task.
                        if (item.isOffline && offlineList != null) {
                            int size = offlineList.size();
                            for (int i = 0; i < size; i++) {
                                FlowNewsinfo info = null;
                                if (BaseObj.isItemType101(offlineList.get(i))) {
                                    info = offlineList.get(i);
                                }
                                if (info != null && info.id == item.id) {
                                    offlineList.remove(i);
                                    ObjectSaveUtils.asyncTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            OfflineManagerTools.saveOfflineNews(scenarioId, offlineList);
                                        }
                                    }, null);
                                    break;
                                }
                            }
                        }
                        // pos equal to the new size means the last row was removed. Example: after
                        // removing row 9 of 10, pos 9 equals size 9, so load more is posted; it is
                        // also posted whenever fewer than 6 rows remain.
                        if (pos == dataList.size() || dataList.size() < 6) { // 移除的是最底部的数据或不足一屏时加载更多
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.loadMore();
                                }
                            });
                        }
                    } else {
                        retCode = -1;
                    }
                } else {
                    retCode = -100;
                }
            } else if (parcelable instanceof BaseObj) {
                BaseObj baseObj = (BaseObj) parcelable;
                for (int i = 0; i < dataList.size(); i++) {
                    BaseObj oldBaseObj = dataList.get(i);
                    if (oldBaseObj != null && oldBaseObj.item_type == baseObj.item_type && oldBaseObj.token == baseObj.token) {
                        dataList.remove(i);
                        listAdapter.removeItem(recyclerView, i);
                        // Rebinds up to two rows starting just before the gap. Example: removing
                        // index 4 from 10 rows leaves 9, position 3 and count min(9 - 3, 2) = 2,
                        // so the row above the gap and the row that moved into it are redrawn.
                        int position = Math.max(i - 1, 0);
                        int count = Math.min(dataList.size() - position, 2);
                        listAdapter.refreshItems(recyclerView, position, count);
                        return;
                    }
                }
                return;
            } else {
                return;
            }
            // Reached only from the FlowNewsinfo branch; the other branches return first.
            Log.v(logTag, "onNegativeFeedBackListener delete retCode " + retCode);
        }
    };

    /**
     * Clears the circleModel of each type-129 circle card and rebinds it. The attach listener
     * reports a circle visit only when circleModel is set.
     */
    private EventEye.IObserver circleObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String event, EventEye.CustomObservable observable, Bundle extra) {

            for (int i = 0; i < dataList.size(); i++) {

                BaseObj obj = dataList.get(i);
                if (BaseObj.isItemType129(obj)) {
                    CircleCard card = (CircleCard) obj;
                    card.circleModel = null;
                    listAdapter.refreshItem(recyclerView, i);
                }
            }
        }
    };

    /**
     * Rebinds ad rows that have no adKey yet, when an ad for holder "5" or "1" arrives. Nothing
     * happens while the list is scrolling, the page is not visible to the user, or the adapter is
     * missing.
     */
    private EventEye.IObserver adRefreshObserver = new EventEye.IObserver() { // 广告刷新

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {

            if (getUserVisibleHint() && listAdapter != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) { // 不在滚动中

                String adHolder = extra.getString("adPlaceHolder");
                if (!"5".equals(adHolder) && !"1".equals(adHolder)) {
                    return;
                }

                // start and end are adapter positions that include header views. Subtracting
                // getHeaderViewsCount turns them into dataList indexes.
                int start = recyclerView.getFirstVisiblePosition(), end = recyclerView.getLastVisiblePosition(), size;

                size = dataList.size();

                for (int i = start; i <= end; i++) {
                    int pos = i - recyclerView.getHeaderViewsCount(); // 更正位置

                    if (pos >= 0 && pos < size) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                        if (holder instanceof ChannelListAdapter.ViewHolderAdX) {
                            AdNews adNews = null;
                            if (BaseObj.isItemType103Group(dataList.get(pos))) {
                                adNews = (AdNews) dataList.get(pos);
                            }

                            if (adNews != null && TextUtils.isEmpty(adNews.adKey)) {
                                listAdapter.refreshItem(recyclerView, pos);
                            }

                        }
                    }
                }
            }
        }
    };

    /**
     * Only updates the collected flag on the first row whose content_id matches "id", ignoring
     * case, and marks the list for saving. The row is not redrawn here.
     */
    private Observer collectObserver = new Observer() { // 收藏监听

        @Override
        public void update(Observable observable, Object data) {
            Bundle bundle = (Bundle) data;
            String newsId = bundle.getString("id");
            boolean isCollect = bundle.getBoolean("isCollect");
            if (newsId == null) {
                return;
            }

            for (int i = 0; i < dataList.size(); i++) {
                FlowNewsinfo info = null;
                if (BaseObj.isItemType101(dataList.get(i))) {
                    info = (FlowNewsinfo) dataList.get(i);
                }
                if (info != null && newsId.equalsIgnoreCase(info.content_id)) {
                    info.setCollected(isCollect);
                    listChanged.value = true;
                    break;
                }
            }
        }
    };

    /**
     * Refreshes subscriptions on every network broadcast. An empty list is also auto-refreshed
     * when the broadcast's "ret" flag is true and the page is visible.
     */
    private EventEye.IObserver netBroadObserver = new EventEye.IObserver() { // 联网监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle param) {
            refreshSubscriptions();
            if (ChannelFragment.this.dataList.size() <= 0) {
                if (param != null && param.getBoolean("ret") && getUserVisibleHint()) {
                    refreshChannel("auto");
                }
            }
        }
    };
    /**
     * Runs only when the list has rows and no pull-down is in progress. Otherwise the pending
     * deep-link news waits, and the processor's insertPushedNews picks it up after the refresh.
     */
    private EventEye.IObserver deeplinkObserver = new EventEye.IObserver() { // DeepLink监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle param) {
            if (dataList.size() > 0 && !isRefreshing) {
                insertPushedNews();
            }
        }
    };
    /**
     * Same guard as the deep-link observer. During a refresh, push history is merged at the end of
     * the processor run instead.
     */
    private EventEye.IObserver pushNewsObserver = new EventEye.IObserver() { // 消息推送监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle param) {
            if (dataList.size() > 0 && !isRefreshing) {
                mergePushedNews();
            }
        }
    };
    /**
     * The reply half of requestList. A reply is used only if its request_token matches one of the
     * current tokens. request_Code 1 is handed to fetchData at once; any other code first asks the
     * offline database for up to request_size news of this scenario.
     */
    private EventEye.IObserver getListObserver = new EventEye.IObserver() { // 业务监听更新列表

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {
            if (getContext() == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            long requestToken = -1;
            if (extra != null) {
                requestToken = extra.getLong("request_token", -1);
            }
            if (requestToken != pullDownRequestToken && requestToken != pullUpRequestToken) {
                return;
            }

            int pull = 1;
            if (extra != null) {
                pull = extra.getInt("request_pull", 1);
            }

            int size = 0;
            if (extra != null) {
                // With no extra bundle, size stays 0 and pull and code keep their defaults of 1
                // and 3.
                size = extra.getInt("request_size", NewsCacheMgr.getPageSize());
            }

            int code = 3;
            if (extra != null) {
                code = extra.getInt("request_Code", 3);
            }

            if (code == 1) {
                fetchData(pull, size, code);
            } else { // 从本地读取
                final int pullType = pull;
                final int loadCode = code;
                // Example: code 2 and size 20 with 7 rows in the database means the 7 go into the
                // NewsCacheMgr cache and fetchData(pull, 7, 1) runs. With no rows it runs
                // fetchData(pull, 0, 2). The call is posted because the callback may arrive off
                // the main thread.
                OfflineDBSource.getInstance().queryNewsAsync(scenarioId, size, new IOfflineDBCallback() {
                    @Override
                    public void onOfflineLoaded(ArrayList<FlowNewsinfo> infoList) {
                        int size = infoList != null && infoList.size() > 0 ? infoList.size() : 0;
                        int code = infoList != null && infoList.size() > 0 ? 1 : loadCode;
                        if (code == 1) {
                            NewsCacheMgr.getInstance().addToCache(scenarioId, infoList);
                        }
                        final int finalSize = size;
                        final int finalCode = code;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                fetchData(pullType, finalSize, finalCode);
                            }
                        });
                    }

                    @Override
                    public void onDbOperationDone() {
                    }
                });
            }
        }
    };
    /**
     * Adds recommended subscriptions to the subscription channel when the list holds at most one
     * row and the scenario has not expired. The pull indicator is stopped in every case that gets
     * past the first guard.
     */
    private EventEye.IObserver recommendSubscriptionObserver = new EventEye.IObserver() { // 订阅频道的订阅推荐监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {

            if (!isRecommendChannel || getContext() == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // 如果分页列表为空且没有过期，把已取得的订阅列表插入
            if (dataList.size() <= 1 && !ExpireManager.getInstance().isExpired(scenarioId)) {
                // Items are appended after any existing row (e.g. the follow card at 0), and the
                // adapter insert covers exactly the appended range.
                ArrayList<Subscription> recommendList = SubscriptionCacheMgr.getInstance().takeSubscriptions();
                int count = recommendList != null ? recommendList.size() : 0;
                if (count > 0) {
                    dataList.addAll(recommendList);
                    listAdapter.insertItems(
                            recyclerView,
                            dataList.size() - count,
                            count
                    );
                }
            }
            recyclerView.stopPull();
        }
    };

    private EventEye.IObserver offlineModeObserver = new EventEye.IObserver() { // 离线下载监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {
            // A missing bundle counts as offline mode off.
            ChannelFragment.this.onOfflineModeChanged(extra != null && extra.getBoolean("data"));
        }
    };

    /**
     * A label switch may change how every row looks, so the whole list is rebound.
     */
    private EventEye.IObserver labelSwitchObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {
            if (listAdapter != null) {
                checkAutoPlay();
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Applies a follow or unfollow of one source to every matching row. News rows are matched on
     * info.source and subscription rows on getSource. The detail form carries a Subscription with
     * both status and follower count; the simple form carries only a boolean.
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() { // 订阅状态变更监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {

            String subscribeSrc = extra.getString("SUBSCRIPTION_SOURCE", "");
            // An event without SUBSCRIPTION_SOURCE is ignored, and subscriptionDirty is not set.
            if (TextUtils.isEmpty(subscribeSrc)) {
                return;
            }

            if (extra.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {

                Subscription subscription = (Subscription) extra.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                if (subscription == null) {
                    return;
                }

                for (int index = 0; index < dataList.size(); index++) {

                    FlowNewsinfo info = null;
                    if (BaseObj.isItemType101(dataList.get(index))) {
                        info = (FlowNewsinfo) dataList.get(index);
                    }
                    if (info != null) {
                        // News rows without a subscriptionStatus are skipped, and the continue
                        // keeps every news row out of the subscription-row check below.
                        if (info.subscriptionStatus == null) {
                            continue;
                        }

                        if (info.source != null && info.source.equals(subscribeSrc)) {
                            // 数据既要更新又要刷新局部
                            info.subscriptionStatus.setSubscribed(subscription.isSubscribed());
                            info.subscriptionStatus.setFollowerCount(subscription.getFollowersCount());
                            listAdapter.refreshItem(recyclerView, index);
                        }

                        continue;
                    }

                    Subscription rowSubscription = null;
                    if (BaseObj.isItemType115(dataList.get(index))) {
                        rowSubscription = (Subscription) dataList.get(index);
                    }
                    if (rowSubscription != null) { // 订阅列表

                        if (rowSubscription.getSource().equals(subscribeSrc)) {
                            // 数据既要更新又要刷新局部
                            rowSubscription.setSubscribed(subscription.isSubscribed());
                            rowSubscription.setFollowersCount(subscription.getFollowersCount());
                            listAdapter.refreshItem(recyclerView, index);
                        }
                    }
                }
            } else if (extra.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {

                for (int i = 0; i < dataList.size(); i++) {

                    FlowNewsinfo info = null;
                    if (BaseObj.isItemType101(dataList.get(i))) {
                        info = (FlowNewsinfo) dataList.get(i);
                    }

                    if (info != null) {
                        if (info.subscriptionStatus == null) {
                            continue;
                        }
                        if (info.source != null && info.source.equals(subscribeSrc)) {
                            info.subscriptionStatus.setSubscribed(extra.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
                            // 数据既要更新又要刷新局部
                            listAdapter.refreshItem(recyclerView, i);
                        }

                        continue;
                    }

                    Subscription subscription = null;
                    if (BaseObj.isItemType115(dataList.get(i))) {
                        subscription = (Subscription) dataList.get(i);
                    }
                    if (subscription != null) { // 订阅列表

                        if (subscription.getSource().equals(subscribeSrc)) {
                            // 数据既要更新又要刷新局部
                            subscription.setSubscribed(extra.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
                            listAdapter.refreshItem(recyclerView, i);
                        }
                    }
                }
            }

            // Set even when no row matched, so the next visible switch or refreshSubscriptions
            // fetches fresh subscription data.
            subscriptionDirty = true; // 返回后要刷新订阅数据
            if (isRecommendChannel) {
                // 订阅频道Resumed状态下立刻刷新订阅列表中的关注状态
                if (isResumed() && getUserVisibleHint()) {
                    refreshSubscriptions();
                }
            }
        }
    };

    /**
     * Clears the word list of each type-131 hot-word card and rebinds it. The attach listener
     * reports a hot-word show only when arrayList is set.
     */
    private EventEye.IObserver hotWordObserver = new EventEye.IObserver() { // 热词卡片刷新监听

        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle extra) {
            for (int i = 0; i < dataList.size(); i++) {
                BaseObj obj = dataList.get(i);
                if (BaseObj.isItemType131(obj)) {
                    ((HotWordCard) obj).arrayList = null;
                    listAdapter.refreshItem(recyclerView, i);
                }
            }
        }
    };

    /**
     * Only scenario, name and the video flag travel in the arguments. initData reads them back on
     * the first view creation.
     */
    public static ChannelFragment newInstance(UserInterest ui) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("scenarioId", ui.scenario);
        bundle.putString("scenarioName", ui.name);
        bundle.putBoolean("isVideo", ui.selected);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * refreshListener stays null when the activity does not implement IRefreshListener. The
     * exception is only printed, and the calls guarded by a null check are then skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // 获取到具备刷新状态回调接口的activity
            refreshListener = (IRefreshListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rootView is kept after the view is destroyed, so inflation, initData, observer registration
     * and adapter setup run only when rootView is null. initData's rebuild branch runs when
     * rootView is new but dataList came back through onRestoreState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = (FrameLayout) inflater.inflate(R.layout.news_list, container, false);

            initData();
            initViews(rootView, inflater);
            registerObservers();
            setupAdapter();
        }

        setFragmentViewCreated(true);

        return rootView;
    }

    /**
     * Each resume rebinds the visible rows. It then auto-refreshes when the scenario expired or a
     * reset is pending, redraws a rebuilt view once, applies a deferred scroll to the top, and
     * restarts GIF autoplay and video ads.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean canLoadImg = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
        if (canLoadImages != canLoadImg) {
            canLoadImages = canLoadImg;
            checkAutoPlay();
        }

        refreshVisibleItems();

        // The check waits for cacheLoaded, so before the first cache read onLazyLoad makes this
        // decision instead. Offline mode and hidden or invisible pages never auto-refresh here.
        boolean shouldReset = isFragmentViewCreated()
                && getUserVisibleHint()
                && !isHidden() && cacheLoaded
                && !isOfflineMode()
                && (ExpireManager.getInstance().isExpired(scenarioId) || resetRequested);
        if (shouldReset) {
            refreshChannel("auto");
            // Clearing canAutoPlay makes the autoPlayGif call at the end of onResume do nothing.
            // It turns true again on the next scroll-state change or processor notify.
            canAutoPlay = false;
        }

        if (needsRefreshOnResume) {
            needsRefreshOnResume = false;

            // The redraw needs the cached rows. Before the cache has been read there is nothing to
            // show, so the flag is just cleared.
            if (cacheLoaded) {
                showEmptyState();
                recyclerView.refreshContent();
            }
        }

        if (recyclerView != null && pendingScrollToTop) {
            pendingScrollToTop = false;
            layoutManager.scrollToPositionWithOffset(0, 0);
        }

        autoPlayGif(true);

        playVideoAds();
    }

    /**
     * Brings the parent's refresh indicator in line with this page when it becomes visible,
     * because the indicator may show another page's state.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (refreshListener != null) {
            if (isRefreshing) { // 正在下拉刷新时，立刻同步刷新状态
                refreshListener.onRefreshStart();
            } else {
                refreshListener.onRefreshStop(false);
            }
        }
    }

    /**
     * Runs the first data load once the page is visible. With both cache and network loaded, it
     * just redraws, or refreshes if the data expired or a reset is pending. Otherwise it reads the
     * file cache once and then calls requestInitialData.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        if (!isFragmentViewCreated() || !getUserVisibleHint() || isHidden()) {
            return;
        }
        loadStartTime = System.currentTimeMillis();
        if (cacheLoaded && netLoaded) {
            if (!ExpireManager.getInstance().isExpired(scenarioId) && !resetRequested) { // 恢复
                recyclerView.refreshContent();
            } else { // 过期
                refreshChannel("auto");
            }
        } else {
            if (!cacheLoaded) { // 还没有读取缓存

                // load cache file
                ObjectSaveUtils.asyncReadFromFileCache(BaseMainApplication.getInstance(), cacheKey, new ObjectSaveUtils.IFileCache() {
                    @Override
                    public void onCacheResponse(int statusCode, final Object data) {
                        final ArrayList<FlowNewsinfo> cachedList = new ArrayList<>(20);
                        if (isOfflineMode()) {
                            OfflineManagerTools.getOfflineNews(scenarioId, new OfflineManager.OfflineManagerGetDataCallback() {
                                @Override
                                public void onDataLoaded(final ArrayList<FlowNewsinfo> list) {
                                    if (list == null || list.size() <= 0) return;
                                    cachedList.addAll(list);
                                }
                            });
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A second lazy load that finishes after the first sees
                                // cacheLoaded and skips the merge, but still calls
                                // requestInitialData.
                                if (!cacheLoaded) {
                                    dataList.clear();
                                    boolean changed = false;
                                    // 添加离线数据
                                    if (cachedList.size() > 0) {
                                        offlineList = cachedList;
                                        dataList.addAll(0, offlineList);
                                        changed = true;
                                    }
                                    try {
                                        // The cache is cast without a check. Data of another type
                                        // lands in the catch and is only printed, leaving just the
                                        // offline rows.
                                        ArrayList<BaseObj> targetList = (ArrayList<BaseObj>) data;
                                        if (targetList != null && targetList.size() > 0) {
                                            Iterator<BaseObj> iterator = targetList.iterator();
                                            BaseObj obj;
                                            AdNews adNews;
                                            FlowNewsinfo flowNews;
                                            // Cached rows are filtered. Ads are dropped and their
                                            // shown record is removed from the ad cache; unset
                                            // objects, news with no content_id and display 0, and
                                            // news whose first image is a GIF are dropped. Every
                                            // kept news row is retagged with this scenario.
                                            while (iterator.hasNext()) {
                                                if ((obj = iterator.next()) != null) {
                                                    if (BaseObj.isItemType103Group(obj)) {
                                                        adNews = (AdNews) obj;
                                                        iterator.remove();
                                                        AlnedexAdCache.getInstance().removeShownAd(adNews.adHolder, adNews.adKey);
                                                    } else if (BaseObj.isNullOrUnset(obj)) {
                                                        iterator.remove();
                                                    } else if (BaseObj.isItemType101(obj)) {
                                                        flowNews = (FlowNewsinfo) obj;
                                                        flowNews.scenario = scenarioId;
                                                        if (TextUtils.isEmpty(flowNews.content_id) && flowNews.display == 0) {
                                                            iterator.remove();
                                                        } else if (flowNews.list_images != null && flowNews.list_images.size() > 0) {
                                                            Imgs img = flowNews.list_images.get(0);
                                                            if (img != null && "gif".equalsIgnoreCase(img.format)) {
                                                                iterator.remove();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Hot-word and circle cards are placed with null
                                            // lists, so new cards are built up to each config's
                                            // impTimes.
                                            if (targetList.size() > 0) {
                                                dataList.addAll(targetList);
                                                insertHotWordCards(null);
                                                insertCircleCards(null);
                                                changed = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (changed) {
                                        log.i("notifyDataSetChanged");
                                        if (dataList.size() == 0) {
                                            recyclerView.hideFooter();
                                        } else {
                                            recyclerView.showFooter();
                                        }
                                        checkAutoPlay();
                                        listAdapter.notifyDataSetChanged();
                                        recyclerView.setVisibility(View.VISIBLE);
                                        recyclerView.refreshContent();
                                        recyclerView.sendMessage(3, 3001, "");

                                        // Ads are placed only while the cached list is still
                                        // fresh. lastAdIndex is reset and banner mode is off, so
                                        // inline ads start at the configured offset.
                                        if (!ExpireManager.getInstance().isExpired(scenarioId)) {
                                            adInsertProcessor.reset();
                                            adInsertProcessor.bannerAtTop = false;
                                            adInsertProcessor.run();
                                        }
                                    }

                                    // Set even when the cache was empty, so later lazy loads go
                                    // straight to requestInitialData.
                                    cacheLoaded = true;
                                }

                                requestInitialData();
                            }
                        });
                    }
                });
            } else { // 请求数据
                requestInitialData();
            }
        }
    }

    /**
     * Only the subscription channel reacts here, and only when resumed and becoming visible. An
     * account switch or a dirty flag makes it clear the scenario's expiry record and the
     * subscription cache, refetch subscriptions and refresh the list; otherwise it only refreshes
     * subscriptions.
     */
    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);

        if (isRecommendChannel && isResumed()) {
            if (getUserVisibleHint()) {
                // 检查用户账号是否切换，切换账号要刷新订阅和列表
                String accountKey = CommonParams.getInstance().getAccountKey();
                // True when either key is non-empty and they differ. Example: last "a" and now ""
                // gives true through the second clause; both empty gives false.
                boolean accountSwitched = (!TextUtils.isEmpty(accountKey) && !accountKey.equals(lastAccountKey))
                        || (!TextUtils.isEmpty(lastAccountKey) && !lastAccountKey.equals(accountKey));

                subscriptionDirty = subscriptionDirty || accountSwitched;
                if (subscriptionDirty) {
                    lastAccountKey = accountKey;
                    ExpireManager.getInstance().removeScenarioSid(scenarioId);
                    NewsCacheMgr.getInstance().getAllCached(scenarioId);
                    SubscriptionCacheMgr.resetInstance();
                    refreshSubscriptions();
                    refreshChannel("auto");
                } else {
                    refreshSubscriptions();
                }
            }
        }
    }

    /**
     * The player is released before the base pause. Then the list is saved if it changed, the ad
     * position counter is persisted, and the playing GIF id is cleared so the next autoplay starts
     * again from scratch.
     */
    @Override
    public void onPause() {
        ExoplayControlMng.getInstance().releasePlayer();

        super.onPause();

        saveListToCache();

        SharedPreferenceStorage.putIntAsync(
                BaseMainApplication.getInstance().getApplicationContext(),
                "adspace_position_" + scenarioId, // adspace位置存储
                adInsertIndex
        );

        playingContentId = null;

        stopVideoAds();
    }

    /**
     * Undoes everything registerObservers set up, under the same scenario conditions, and detaches
     * the pull callback from the recycler view. If the page is destroyed during a pull-down, the
     * parent is told the refresh stopped so its indicator does not stay on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DialogFactory.dismissDialog(guideDialog);
        guideDialog = null;

        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }

        handler.removeCallbacksAndMessages(null);
        XZSDKManager.unregisterResetListener(scenarioId);
        EventEye.unRegisterObserver("ACTION_ON_FLOWNEWS_CHANGED", scenarioId, flowNewsChangedObserver);
        EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE", scenarioId, loadImageObserver);
        EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId, negativeFeedbackObserver);
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", scenarioId, adRefreshObserver);
        EventEye.unRegisterObserver("ACTION_ON_PUSHNEWS_BACK", scenarioId, pushNewsObserver);
        EventEye.unRegisterObserver("ACTION_ON_GET_LIST", scenarioId, getListObserver);
        EventEye.unRegisterObserver("ACTION_ON_OFFLINE_MODE_CHANGED", scenarioId, offlineModeObserver);
        EventEye.unRegisterObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", scenarioId, subscriptionObserver);
        EventEye.unRegisterObserver("ACTION_ON_GET_RECOMMEND_SUBSCRIPTION", scenarioId, recommendSubscriptionObserver);
        SkinManager.getInstance().removeSkinChangedListener(skinListenerRef);
        if ("0x010100".equals(scenarioId)) {
            EventEye.unRegisterObserver("ACTION_ON_DEEPLINK_BACK", scenarioId, deeplinkObserver);
            EventEye.unRegisterObserver("ACTION_GET_HOT_WORD", scenarioId, hotWordObserver);
            EventEye.unRegisterObserver("ACTION_GET_CIRCLE", scenarioId, circleObserver);
        }
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(scenarioId, netBroadObserver, BaseMainApplication.getInstance());
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        if (readObserver != null) {
            EventEye.unRegisterObserver("com.hotoday.news.item.read", logTag, readObserver);
        }
        if ("0x010125".equals(scenarioId) || "0x010130".equals(scenarioId)) {
            PhotosSingleInstance.getInstance().releasePhotos(scenarioId);
        }
        if (isRefreshing && refreshListener != null) {
            refreshListener.onRefreshStop(false);
        }
    }

    /**
     * Saves at most 80 rows when listChanged is set. Without offline data, the first 80 rows are
     * taken. With offline data, offline rows are removed first and then 80 are taken; e.g. 100
     * rows with 10 offline leave 90, of which 80 are saved.
     */
    private void saveListToCache() {
        if (listChanged != null && listChanged.value) {
            listChanged.value = false;
            int max = Math.min(dataList.size(), 80);
            ArrayList<BaseObj> list = new ArrayList<>(max); // 最多缓存80条
            // toSave is a new list, so later reordering of dataList on the main thread does not
            // reach the background task, though the row objects themselves are shared.
            final ArrayList<BaseObj> toSave;
            if (offlineList == null) {
                if (max > 0) {
                    list.addAll(dataList.subList(0, max));
                }
                toSave = list;
            } else { // 过滤离线列表
                list.addAll(dataList);
                removeOfflineItems(list);
                toSave = new ArrayList<>(list.subList(0, Math.min(list.size(), 80)));
            }
            ObjectSaveUtils.asyncTask(new Runnable() {
                @Override
                public void run() {
                    if (toSave.size() > 0) {
                        Iterator<BaseObj> iterator = toSave.iterator();
                        BaseObj obj;
                        // Ads, subscription rows, hot-word cards, circle cards, type-133 cards and
                        // nulls are never written to the cache.
                        while (iterator.hasNext()) { // 移除不应缓存的数据类型
                            if ((obj = iterator.next()) != null) {
                                if (BaseObj.isItemType103Group(obj) || BaseObj.isItemType115(obj) || BaseObj.isItemType131(obj) ||
                                        BaseObj.isItemType129(obj) || BaseObj.isItemType133(obj)) {
                                    iterator.remove();
                                }
                            } else {
                                iterator.remove();
                            }
                        }
                        // A type-113 row at the tail is removed after filtering, so the cache does
                        // not end with the row that the processor places between new and old rows.
                        if (toSave.size() > 0 && BaseObj.isItemType113(toSave.get(toSave.size() - 1))) {
                            // 移除最后一条分割线卡片
                            toSave.remove(toSave.size() - 1);
                        }
                        ObjectSaveUtils.writeToFileCache(BaseMainApplication.getInstance(), cacheKey, toSave);
                        OfflineManagerTools.saveOfflineNews(scenarioId, offlineList);
                    } else {
                        ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(), cacheKey);
                    }
                }
            }, null);
        }
    }

    /**
     * When the page is shown again after its view was rebuilt, it redraws once, as onResume does.
     * Showing or hiding also posts the dismissal of any open FeedBackDialogFragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkAutoPlay();

        if (!hidden && needsRefreshOnResume) {
            needsRefreshOnResume = false;

            if (cacheLoaded) {
                showEmptyState();
                recyclerView.refreshContent();
            }
        }
        // 显示和隐藏时均关闭FeedBackDialogFragment
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    FeedBackDialogFragment feedback = (FeedBackDialogFragment) fragmentManager.findFragmentByTag("FeedBackDialogFragment");
                    if (feedback != null) {
                        feedback.dismissAllowingStateLoss();
                    }
                }
            }
        });
    }

    /**
     * Only scenarioId goes into the Bundle. Everything else goes into an ISaveState that
     * IssueTransactionTooLargeException keeps under scenarioId, so onRestoreState must read
     * scenarioId before asking for it.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // 大对象通过IssueTransactionTooLargeException异步保存
        final ISaveState saveState = new ISaveState();
        saveState.scenarioId = scenarioId;
        saveState.scenarioName = scenarioName;
        saveState.dataList = dataList;
        saveState.offlineList = offlineList;
        saveState.cacheKey = cacheKey;
        saveState.cacheLoaded = cacheLoaded;
        saveState.netLoaded = netLoaded;
        saveState.resetRequested = resetRequested;
        saveState.listVersion = listVersion;
        saveState.listChanged = listChanged;
        saveState.lastPullType = lastPullType;
        saveState.videoChannel = videoChannel;
        saveState.needsRefresh = needsRefresh;
        saveState.listFooterState = footerState;
        saveState.isRecommendChannel = isRecommendChannel;
        saveState.myTopSubscription = myTopSubscription;
        saveState.subscriptionDirty = subscriptionDirty;
        saveState.lastAccountKey = lastAccountKey;
        // hotWordCardCount travels in adSpacePosition, circleCardCount in circleInsertPosition and
        // circleInsertPosition in footerState. onRestoreState reads the same slots back, so both
        // methods must change together.
        saveState.adSpacePosition = hotWordCardCount;
        saveState.hotWordInsertPosition = hotWordInsertPosition;
        saveState.circleInsertPosition = circleCardCount;
        saveState.footerState = circleInsertPosition;
        outState.putString("scenarioId", scenarioId);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, scenarioId, saveState);
    }

    @Override
    public String getListReportScenario() {
        return scenarioId;
    }

    /**
     * When no saved object is found, only scenarioId is set and dataList stays null, so initData
     * takes its first-start path.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        scenarioId = savedInstanceState.getString("scenarioId");
        ISaveState saveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, scenarioId);
        if (saveState != null) {
            scenarioId = saveState.scenarioId;
            scenarioName = saveState.scenarioName;
            dataList = saveState.dataList;
            offlineList = saveState.offlineList;
            cacheKey = saveState.cacheKey;
            cacheLoaded = saveState.cacheLoaded;
            netLoaded = saveState.netLoaded;
            resetRequested = saveState.resetRequested;
            listVersion = saveState.listVersion;
            listChanged = saveState.listChanged;
            lastPullType = saveState.lastPullType;
            videoChannel = saveState.videoChannel;
            needsRefresh = saveState.needsRefresh;
            footerState = saveState.listFooterState;
            isRecommendChannel = saveState.isRecommendChannel;
            myTopSubscription = saveState.myTopSubscription;
            subscriptionDirty = saveState.subscriptionDirty;
            lastAccountKey = saveState.lastAccountKey;
            hotWordCardCount = saveState.adSpacePosition;
            hotWordInsertPosition = saveState.hotWordInsertPosition;
            circleCardCount = saveState.circleInsertPosition;
            circleInsertPosition = saveState.footerState;
        }
    }

    /**
     * Runs once per view build. The first start reads the arguments and creates dataList. A
     * rebuild keeps the restored dataList, marks needsRefreshOnResume and takes over the parent's
     * subscription-changed flag. Both paths then rebuild the layout manager and the adapter around
     * the same dataList and listChanged.
     */
    private void initData() {

        if (dataList == null) {
            dataList = new ArrayList<>();
            cacheLoaded = false;
            netLoaded = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                scenarioId = bundle.getString("scenarioId");
                scenarioName = bundle.getString("scenarioName");
                videoChannel = bundle.getBoolean("isVideo");
                // Example: language code "en" and scenario "S1" give the key "en_channel_S1".
                // getActivity must be non-null here.
                cacheKey = String.format("%s_%s_%s", LanguageSetting.getLanguageCode(getActivity().getApplicationContext()), "channel", scenarioId);
            }
            isRecommendChannel = "0x010180".equals(scenarioId);
            lastAccountKey = CommonParams.getInstance().getAccountKey();

        } else { // 视图重建
            needsRefreshOnResume = true;
            // 同步外部的订阅状态变化，并重置
            subscriptionDirty |= refreshListener.isSubscriptionStatusChanged();
            if (subscriptionDirty) refreshListener.resetSubscriptionStatus();
        }

        if ("0x010125".equals(scenarioId) || "0x010130".equals(this.scenarioId)) {
            // The photo scenarios share this very dataList object with PhotosSingleInstance.
            PhotosSingleInstance.getInstance().setPhotos(scenarioId, dataList);
        }

        logTag = "ChannelFragment_" + scenarioId;

        adInsertIndex = SharedPreferenceStorage.getInt(
                BaseMainApplication.getInstance().getApplicationContext(),
                "adspace_position_" + scenarioId, // adspace位置存储
                1);

        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
            }
        };

        // -1 means no autoplay row is tracked, so the range check in onScrolled is skipped.
        lastAutoPlayIndex = -1;

        listAdapter = new ChannelListAdapter(getActivity(), dataList, listChanged, logTag, videoChannel, this);
        listAdapter.setCircleListener(new CircleListAdapterListenerImpl(scenarioId, this, listAdapter));
    }

    /**
     * The list starts INVISIBLE on a first build and becomes visible once cached rows are drawn in
     * onLazyLoad; a rebuilt view is visible at once. The banner container's height is set to about
     * 0.523 of the device width, roughly 565 px on a 1080 px screen.
     */
    private void initViews(final ViewGroup parentView, final LayoutInflater inflater) {
        recyclerView = (IRecyclerView) parentView.findViewById(R.id.channel_listView);
        recyclerView.setVisibility(needsRefreshOnResume ? View.VISIBLE : View.INVISIBLE);
        LinearLayout wrapper = (LinearLayout) inflater.inflate(R.layout.news_listview_headbanner, parentView, false);
        LinearLayout container = (LinearLayout) wrapper.findViewById(R.id.channel_ad_layoutContainer);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = (int) (DeviceConfig.getDeviceWidth() * 0.5231481F);
        container.setLayoutParams(params);
    }

    /**
     * Registers every event observer under scenarioId, then wires the recycler view: layout
     * manager, divider, pull callbacks, touch-direction tracking, scroll handling, attach and
     * detach reporting and the touch flag. The recommend, deep-link, hot-word and circle observers
     * are added only for their scenarios, and onDestroy mirrors these conditions.
     */
    private void registerObservers() {

        XZSDKManager.registerResetListener(scenarioId, resetListener); // 重置监听
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", scenarioId, flowNewsChangedObserver);
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", scenarioId, loadImageObserver);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId, negativeFeedbackObserver); // 负反馈删除新闻
        EventEye.registerObserver("ACTION_ON_AD_BACK", scenarioId, adRefreshObserver); // 注册广告刷新
        EventEye.registerObserver("ACTION_ON_PUSHNEWS_BACK", scenarioId, pushNewsObserver); // 注册消息推送观察者
        EventEye.registerObserver("ACTION_ON_GET_LIST", scenarioId, getListObserver); // 请求列表
        EventEye.registerObserver("ACTION_ON_OFFLINE_MODE_CHANGED", scenarioId, offlineModeObserver); // 注册离线下载通知
        EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", scenarioId, subscriptionObserver); // 订阅数据
        if (isRecommendChannel) {
            EventEye.registerObserver("ACTION_ON_GET_RECOMMEND_SUBSCRIPTION", scenarioId, recommendSubscriptionObserver); // 推荐订阅
        }
        if ("0x010100".equals(scenarioId)) {
            EventEye.registerObserver("ACTION_ON_DEEPLINK_BACK", scenarioId, deeplinkObserver);
            EventEye.registerObserver("ACTION_GET_HOT_WORD", scenarioId, hotWordObserver); // 热词卡片
            EventEye.registerObserver("ACTION_GET_CIRCLE", scenarioId, circleObserver); // 圈子卡片
        }
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);
        recyclerView.setLayoutManager(layoutManager);
        initItemDecoration(true);

        recyclerView.setPullCallBackListener(this);
        // Reports scroll direction to the parent from the finger's movement. dy is positive when
        // the finger moves up. A move longer than touchMoveThreshold decides the direction at
        // once; a shorter one compares the visible positions with the last ones seen.
        recyclerView.setTouchMoveDistanceChangedListener(new IRecyclerView.ITouchCoordinateChanged() {
            private float lastY = -1;

            @Override
            public void onTouchDown() {
                lastY = -1;
            }

            @Override
            public void onTouchMove(float actionDownY, float currentY) {
                // lastY starts at the finger-down point. After each report it goes back to
                // actionDownY, so each measurement is taken from the finger-down point.
                if (lastY == -1) {
                    lastY = actionDownY;
                }
                int dy = -(int) (currentY - lastY);
                if (refreshListener == null || refreshListener.isListScrolling() || dy == 0) {
                    return;
                }
                int result;
                if (Math.abs(dy) > touchMoveThreshold) {
                    result = dy > 0 ? 1 : 2;
                } else {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Both positions unchanged gives 0 (no report). Neither larger and one smaller
                    // gives 2 (backward). Any position larger gives 1 (forward), e.g. first 3 to 4
                    // with last 8 to 8.
                    if (firstVisibleItemPosition <= lastFirstVisible && lastVisibleItemPosition <= lastLastVisible) {
                        if (firstVisibleItemPosition >= lastFirstVisible && lastVisibleItemPosition >= lastLastVisible) {
                            result = 0;
                        } else {
                            result = 2;
                        }
                    } else {
                        result = 1;
                    }
                    if (result != 0) {
                        lastFirstVisible = firstVisibleItemPosition;
                        lastLastVisible = lastVisibleItemPosition;
                    }
                }

                if (result != 0) {
                    refreshListener.onListScrollChanged(result == 1);
                    lastY = actionDownY;
                }
            }

            @Override
            public void onTouchUp() {
                lastY = -1;
            }
        });

        // Remembers the visible range when a drag starts, so the idle state can tell how far the
        // list moved.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int scrollStartFirst = 0;
            int scrollEndFirst = 0;
            int scrollStartLast = 0;
            int scrollEndLast = 0;

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);

                // The adapter gets true while scrolling, or at rest when the first visible row is
                // past the drag-start row.
                listAdapter.onScrollStateChanged(view, newState, newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager.findFirstVisibleItemPosition() > scrollStartFirst);

                canAutoPlay = true;

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollStartFirst = layoutManager.findFirstVisibleItemPosition();
                    scrollStartLast = layoutManager.findLastVisibleItemPosition();

                    lastFirstVisible = scrollStartFirst;
                    lastLastVisible = scrollStartLast;

                    if (!videoChannel && refreshListener != null) {
                        refreshListener.onRefreshResetView();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollEndFirst = layoutManager.findFirstVisibleItemPosition();
                    scrollEndLast = layoutManager.findLastVisibleItemPosition();
                    if (!videoChannel && refreshListener != null) {
                        // Shows the click-to-refresh hint when a scroll ends higher up than it
                        // started, after starting past row 15, with a network and outside video
                        // channels.
                        if (NetworkUtil.isNetworkAvailable(getActivity()) && scrollEndLast < scrollStartLast && scrollStartLast > 15) {
                            refreshListener.onShowClickRefresh();
                        }
                    }
                    if (scrollEndFirst > scrollStartFirst) {
                        lastPullType = 2;
                    }

                    // 接近底部时预加载
                    if ((recyclerView.getAdapter().getItemCount() - recyclerView.getFooterViewsCount()) - recyclerView.getLastVisiblePosition()
                            < NewsCacheMgr.getPageSize()) {
                        isPreLoading = true;
                        recyclerView.loadMore();
                    }

                    autoPlayGif(recyclerView.isScrollingDown());
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    canAutoPlay = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (refreshListener != null && !refreshListener.isListScrolling() && dy != 0) {
                    int direction = dy > 0 ? 1 : 2;
                    if (Math.abs(dy) > scrollDeltaThreshold && (direction == 2 || recyclerView.getFirstVisiblePosition() > 1)) {
                        refreshListener.onListScrollChanged(direction == 1);
                    }
                }

                if (lastAutoPlayIndex > -1) {
                    if (lastAutoPlayIndex < (recyclerView.getFirstVisiblePosition() - recyclerView.getHeaderViewsCount())
                            || lastAutoPlayIndex >= (recyclerView.getLastVisiblePosition() - recyclerView.getHeaderViewsCount())) {
                        checkAutoPlay();
                    }
                }

                autoPlayGif(dy >= 0);
            }
        });

        // Each attach raises the row's displayCount. countUnreadItems and the processor treat a
        // row with displayCount 0 as never shown, so this is what marks rows as seen. Ads, circle
        // cards, hot-word cards and news also report impressions here.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

                int position = recyclerView.getChildAdapterPosition(view) - recyclerView.getHeaderViewsCount();
                if (view instanceof IListViewHeader || view instanceof IListViewFooter || position < 0 || position >= dataList.size()) {
                    return;
                }

                BaseObj obj = dataList.get(position);
                if (obj == null) return;
                obj.displayCount++;
                if (BaseObj.isItemType101(obj)) {

                    FlowNewsinfo newsinfo = (FlowNewsinfo) obj;
                    if (!newsinfo.isPush) {
                        AnalysisProxy.reportNewsShow(newsinfo, null, null);
                    }

                } else if (BaseObj.isItemType103Group(obj)) {

                    AdNews news = (AdNews) obj;
                    // Any holder other than "5" is looked up as "1" for the provider check. With
                    // no providers for that holder, nothing is reported.
                    String adHolder = "5".equals(news.adHolder) ? "5" : "1";
                    if (!AdSetting.getInstance().hasProviders(adHolder)) {
                        return;
                    }

                    boolean reportImp = false;
                    // A banner ad gets position 1 the first time it is attached and is reported
                    // once as a new impression.
                    if (news.adspace_position == 0 && "5".equals(news.adHolder)) {
                        news.adspace_position = 1;
                        reportImp = true;
                    }
                    // Inline ads are numbered in the order they first attach. Example:
                    // adInsertIndex 3 after a pull-down with no touch gives position -3 and next
                    // index 4; otherwise position 3 and next index 4, since Math.abs drops the
                    // sign.
                    if ("1".equals(news.adHolder) && news.adspace_position == 0) { // 修改广告位置统计
                        if (lastPullType == 1 && !userTouched) {
                            adInsertIndex *= -1;
                        }
                        news.adspace_position = adInsertIndex;
                        adInsertIndex = Math.abs(adInsertIndex) + 1;
                        reportImp = true;
                    }
                    // An ad with no adKey yet is reported again on every attach.
                    if (reportImp || !news.hasAdKey()) {
                        AdStatistics.reportImpression(news.adHolder, news.adspace_position);
                    }
                    if (view instanceof NewsAdContainer) {
                        ((NewsAdContainer) view).onShowAd();
                    }
                } else if (BaseObj.isItemType129(obj)) {
                    CircleCard card = (CircleCard) obj;
                    if (card.circleModel != null) {
                        CircleReportAgent.reportCircleVisit(card.circleModel, scenarioId);
                    }
                } else if (BaseObj.isItemType131(obj)) {
                    HotWordCard card = (HotWordCard) obj;
                    if (card != null && card.arrayList != null) {
                        XZReportAgent.reportListShow(card.scenario, card.hotWordId, card.cpack, 0L, null, null, null);
                    }
                } else if (BaseObj.isItemType113(obj)) {
                    // The first type-113 row attached after a pull-down reports this channel's
                    // cached news count, capped at the page size, only on scenario 0x010100.
                    if (!cacheSizeReported) {
                        if ("0x010100".equals(scenarioId)) {
                            int newsCacheSize = NewsCacheMgr.getInstance().getCachedCount(scenarioId);
                            refreshListener.onUpdateCacheSize(Math.min(newsCacheSize, NewsCacheMgr.getPageSize()));
                        }
                        cacheSizeReported = true;
                    }
                } else if (BaseObj.isItemType107(obj)) {
                    AnalysisProxy.onEvent(getContext(), "index_interest_show");
                } else if (BaseObj.isItemType133(obj) && obj.displayCount == 1) { // 首次展示时记录
                    SharedPreferenceStorage.putLongAsync(
                            BaseMainApplication.getInstance(),
                            "last_request_user_exchange_info_time_ms",
                            System.currentTimeMillis());
                }
            }

            // A detached ad with no adKey reports a fill timeout measured from adBindTime. If the
            // row has already left dataList, the ad is found through the data tag on the item
            // view.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int position = recyclerView.getChildAdapterPosition(view) - recyclerView.getHeaderViewsCount();
                if (view instanceof IListViewHeader || view instanceof IListViewFooter) {
                    return;
                }
                if (position < 0 || position >= dataList.size()) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                    if (viewHolder != null) {
                        Object data = viewHolder.itemView.getTag(R.id.channel_item_data);
                        if (!(data instanceof AdNews)) {
                            return;
                        }
                        AdNews news = (AdNews) data;
                        if (view instanceof NewsAdContainer) {
                            ((NewsAdContainer) view).onUnShowAd();
                        }
                        if (!news.hasAdKey()) {
                            AdStatistics.reportFillTimeout(
                                    news.adHolder,
                                    news.scenario,
                                    System.currentTimeMillis() - news.adBindTime,
                                    news.adDemandToken);
                        }
                    }
                    return;
                }

                AdNews news = null;
                if (BaseObj.isItemType103Group(dataList.get(position))) {
                    news = (AdNews) dataList.get(position);
                }

                if (news != null) {
                    if (view instanceof NewsAdContainer) {
                        ((NewsAdContainer) view).onUnShowAd();
                    }
                    if (!news.hasAdKey()) {
                        AdStatistics.reportFillTimeout(
                                news.adHolder,
                                news.scenario,
                                System.currentTimeMillis() - news.adBindTime,
                                news.adDemandToken);
                    }
                }
            }
        });

        // Returning false lets the list handle the touch as usual. The flag decides the sign of
        // the next inline ad position.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouched = true;
                return false;
            }
        });

        // For the photo scenarios, reading an item also marks its row as shown. Fewer than 4
        // unread rows with no preload running starts load more and announces it to the pictures
        // screen.
        if ("0x010125".equals(scenarioId) || "0x010130".equals(this.scenarioId)) {
            readObserver = new EventEye.IObserver() {
                @Override
                public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle extra) {
                    String scenario = extra.getString("scenario");
                    String contentId = extra.getString("content_id");
                    // Returns when the event's scenario is neither photo scenario, or when the
                    // content id is empty.
                    if (!"0x010125".equals(scenario) && !"0x010130".equals(scenario) || TextUtils.isEmpty(contentId)) {
                        return;
                    }
                    for (BaseObj obj : dataList) {
                        FlowNewsinfo info = null;
                        if (BaseObj.isItemType101(obj)) {
                            info = (FlowNewsinfo) obj;
                        }
                        if (info != null && scenario.equals(info.scenario) && contentId.equals(info.content_id)) {
                            obj.displayCount += 1;
                            break;
                        }
                    }
                    int unReadCount = countUnreadItems();

                    LogFactory.createLog("@@").i("  isPreLoading = " + isPreLoading + "  unReadCount = " + unReadCount + "   size = " + dataList.size());

                    if (unReadCount < 4 && !isPreLoading) {
                        isPreLoading = true;
                        recyclerView.loadMore();
                        if ("0x010130".equals(scenarioId) || "0x010125".equals(scenarioId)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isPreLoading", true);
                            EventEye.notifyObservers("com.hotoday.news.get.pics.data", null, bundle);
                        }
                    }
                }
            };
            EventEye.registerObserver("com.hotoday.news.item.read", logTag, readObserver);
        }
    }


    /**
     * Builds the divider from day or night drawables and this fragment as the line referee.
     * needSkin is true only on the first call, so onSkinChanged can rebuild the divider without
     * adding the skin listener again.
     */
    private void initItemDecoration(boolean needSkin) {
        int padding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        // The first argument is 2 for a vertically scrolling layout manager and 1 otherwise.
        divider = new CommonDividerLinearItemDecoration(
                layoutManager.canScrollVertically() ? 2 : 1,
                ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ?
                        R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration),
                false, false,
                padding,
                this);
        divider.setCustomDivider(ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ?
                R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(divider);
        if ("0x01010b".equalsIgnoreCase(scenarioId) ||
                videoChannel) {
            recyclerView.sendMessage(3, 3002, 0);
        }
        if (needSkin) {
            SkinManager.getInstance().addSkinChangedListener(skinListenerRef);
        }
        // With no item animator, inserts and removals are drawn at once.
        recyclerView.setItemAnimator(null);
    }

    /**
     * GIF autoplay state. playingContentId and playingGifY identify the GIF now playing and the
     * aim line it was started on. onPause clears playingContentId.
     */
    private String playingContentId;
    private int playingGifY;
    private String lastStoppedContentId;
    private long lastGifStopTime;
    private int lastAutoPlayIndex;

    /**
     * Plays the GIF of the first visible news row whose view spans the aim line. The line sits
     * 38.2% down the list when scrolling down and 61.8% when scrolling up, e.g. 382 or 618 px on a
     * 1000 px list. A visible position with no view holder ends the scan.
     */
    protected void autoPlayGif(final boolean isDown) {
        if (!canAutoPlayGif()) return;

        int start = recyclerView.getFirstVisiblePosition();
        int end = recyclerView.getLastVisiblePosition();
        int size = dataList.size();
        final int aimY = getGifAimY(isDown);
        for (int i = start; i <= end; i++) {
            // 更正位置
            int pos = i - recyclerView.getHeaderViewsCount();

            if (pos >= 0 && pos < size) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    return;
                }
                View view = holder.itemView;

                if (view == null) {
                    continue;
                }

                GifPlayerItemView videoView = (GifPlayerItemView) view.findViewById(R.id.news_gif_player);

                if (videoView != null) {
                    int top = view.getTop();
                    int bottom = view.getBottom();

                    FlowNewsinfo info = null;
                    if (BaseObj.isItemType101(dataList.get(pos))) {
                        info = (FlowNewsinfo) dataList.get(pos);
                    }

                    if (info != null) {
                        String playingId = info.content_id;
                        if (!TextUtils.isEmpty(lastStoppedContentId)
                                && lastStoppedContentId.equals(playingId)
                                && System.nanoTime() - lastGifStopTime < 400000000L) { // 最后一个停止播放的GIF
                            log.i("period between now and the last stopped time of this gif is too short, skip");
                            return;
                        }
                        // When a GIF is playing and the page is no longer resumed, the player is
                        // released and the scan stops.
                        if (!TextUtils.isEmpty(playingContentId) && !isResumed()) { // 不在前台
                            LogFactory.createLog().i("sendBroadcast ACTION_AUTO_STOP");
                            ExoplayControlMng.getInstance().releasePlayer();
                            log.i("stop the auto playing gif " + playingContentId);
                            return;
                        }
                        // The same GIF still spanning its old line is played again rather than
                        // restarted from another row.
                        if (!TextUtils.isEmpty(playingContentId) && playingContentId.equals(playingId)
                                && playingGifY > 0 && top < playingGifY && bottom > playingGifY) { // 正在播放同样的GIF且位置无变化
                            log.i("auto playing gif in aim height " + playingContentId);
                            ExoplayControlMng.getInstance().play(videoView, true);
                            return;
                        }
                        if (top < aimY && bottom > aimY) { // 在目标高度
                            playingGifY = aimY;
                            // A different GIF that was playing is released before the new one
                            // starts, so only one plays at a time.
                            if (!TextUtils.isEmpty(playingContentId)) {
                                if (playingContentId.equals(playingId)) { // gif与前个重合
                                    return;
                                }
                                log.i("sendBroadcast ACTION_AUTO_STOP");
                                ExoplayControlMng.getInstance().releasePlayer();
                            }
                            playingContentId = playingId;
                            log.i("sendBroadcast ACTION_AUTO_PLAY");
                            ExoplayControlMng.getInstance().play(videoView, true);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Autoplay needs a visible page, a list with rows, Wi-Fi and the canAutoPlay flag, and only
     * happens on scenarios 0x010126 and 0x010100.
     */
    private boolean canAutoPlayGif() {
        return recyclerView != null && getUserVisibleHint() && canAutoPlay
                && ("0x010126".equals(scenarioId)
                || "0x010100".equals(scenarioId)) && NetworkUtil.isWifiConnected(getActivity())
                && dataList != null && dataList.size() > 0;
    }

    private int getGifAimY(boolean isDown) {
        return isDown ? (int)(recyclerView.getHeight() * .382f) : (int)(recyclerView.getHeight() * .618f);
    }

    /**
     * Called before adapter notifications throughout this class. It reruns autoplay with the
     * downward aim line.
     */
    public void checkAutoPlay() {
        autoPlayGif(true);
    }

    /**
     * addFooterCard always reports an insert (param[0] is 2) with its index in param[1], so the
     * insert branch runs and the list is marked for saving.
     */
    private boolean insertFooterCard() {
        int[] param = new int[2];
        boolean ret = addFooterCard(param);
        if (ret) {
            listChanged.value = true;
            checkAutoPlay();
            log.i("notifyDataSetChanged");
            // param[0] == 1：需要刷新局部；否则局部插入
            if (param[0] == 1) {
                listAdapter.refreshItem(recyclerView, param[1]);
            } else {
                listAdapter.insertItems(recyclerView, param[1], 1);
            }
        }
        return ret;
    }

    /**
     * Attaches the adapter. On a rebuilt view it also sets the footer from the restored rows,
     * replays footerState, and in offline mode puts offline rows back unless needsRefresh is set.
     */
    private void setupAdapter() {
        recyclerView.setAdapter(listAdapter);
        if (needsRefreshOnResume) {
            if (dataList.size() == 0) {
                recyclerView.hideFooter();
            } else {
                recyclerView.showFooter();
                updateFooter();
            }
            if (!needsRefresh && isOfflineMode()) {
                // 显示离线下载数据
                loadOfflineData(false);
            }
        }
    }

    /**
     * Refreshes when the list is empty, expired, reset or locked in NewsCacheMgr. Otherwise it
     * keeps the rows, merges push history and tells the parent the list is filled. The network
     * receiver is registered in both cases.
     */
    private void requestInitialData() {
        boolean locked = NewsCacheMgr.getInstance().isLockedScenario(scenarioId);
        int size = dataList.size();

        if (size <= 0 || ExpireManager.getInstance().isExpired(scenarioId) || resetRequested || locked) {
            refreshChannel("auto");
            if (size == 0) {
                if (pendingReload) {
                    requestList(1);
                } else {
                    refreshChannel("auto");
                }
            }
        } else {
            if (refreshListener != null) refreshListener.onStartInitiateTask();
            mergePushedNews();
            if (refreshListener != null) refreshListener.onListFilled(true);
        }
        NetBroadReceiverUtil.registerNetBroadReceiver(scenarioId, netBroadObserver, BaseMainApplication.getInstance());
    }

    /**
     * Rebinds end - start rows from the first visible position, e.g. first 2 and last 7 rebinds 5
     * rows from 2. If either end lies past the list, every row is rebound.
     */
    public void refreshVisibleItems() {
        if (listAdapter != null) {
            int start = recyclerView.getFirstVisiblePosition();
            int end = recyclerView.getLastVisiblePosition();
            if (start < dataList.size() && end < dataList.size()) {
                listAdapter.refreshItems(recyclerView, start, end - start);
            } else {
                listAdapter.refreshAll(recyclerView);
            }
        }
    }

    /**
     * 获取列表
     *
     * @param pullType - 下拉刷新(1) or 加载更多(2)
     */
    private void requestList(final int pullType) { // 分页数据
        refreshSubscriptions();
        UidManger.getInstance(BaseMainApplication.getInstance());
        pendingReload = false;
        int total = NewsCacheMgr.getPageSize();
        int required = total - countUnreadItems();
        if (ExpireManager.getInstance().isExpired(scenarioId) || resetRequested || isPreLoading) {
            required = total;
        }

        if (required > 0) {
            loadStartTime = System.currentTimeMillis();

            // 用以避免并发请求的问题
            if (pullType == 1) {
                // The token is the request's start time. getListObserver drops replies carrying
                // any other token, so only the newest request per pull type is used.
                pullDownRequestToken = loadStartTime;
            } else {
                pullUpRequestToken = loadStartTime;
            }
            boolean expired = ExpireManager.getInstance().isExpired(scenarioId) || resetRequested;
            NewsCacheMgr.getInstance().requestFromCache(loadStartTime, expired, scenarioId, videoChannel, required, pullType);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetchData(pullType, 0, 3);
                }
            });
        }
    }

    /**
     * 计算数据列表中需要展示的未读条目总数, 删除空元素
     *
     * @return 未读条目总数
     */
    private int countUnreadItems() {
        int unReadCnt = 0, datSize = dataList.size();
        if (datSize > 0) {
            boolean removeNull = false;
            BaseObj obj;
            Iterator<BaseObj> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                if ((obj = iterator.next()) == null) {
                    iterator.remove();
                    removeNull = true;
                } else if (!BaseObj.isItemType103Group(obj) && obj.displayCount == 0) {
                    unReadCnt++;
                }
            }

            if (removeNull) {
                checkAutoPlay();
                listAdapter.notifyDataSetChanged();
            }
        }
        return unReadCnt;
    }

    private Dialog guideDialog;

    /**
     * Shows the quick-read tip only while its pending state is set, and clears that state right
     * after, so it appears once. Both buttons dismiss it: one turns the ongoing push off, the
     * other turns it on and shows the notification.
     */
    private void showQuickReadTip() {
        if (SettingManager.isPushOngoingTipsState(BaseMainApplication.getInstance())) {
            if (getActivity() != null) {
                guideDialog = DialogFactory.createBaseDialog(
                        getActivity(),
                        getString(R.string.notification_ongoing_tips_title),
                        getString(R.string.notification_ongoing_tips_message),
                        getString(R.string.notification_ongoing_tips_no),
                        getString(R.string.got_it),
                        new DialogFactory.IDialogOnClickListener() {
                            @Override
                            public void onDialogClick(View v, Dialog d) {
                                SettingManager.setPushOngoing(BaseMainApplication.getInstance(), false);
                                DialogFactory.dismissDialog(d);
                                DialogFactory.dismissDialog(guideDialog);
                            }
                        },
                        new DialogFactory.IDialogOnClickListener() {
                            @Override
                            public void onDialogClick(View v, Dialog d) {
                                PushDataHelper.getInstance().showNotification(BaseMainApplication.getInstance(), true);
                                SettingManager.setPushOngoing(BaseMainApplication.getInstance(), true);
                                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "quickread_tip_dialog_ok");
                                DialogFactory.dismissDialog(d);
                                DialogFactory.dismissDialog(guideDialog);
                            }
                        });
            }
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "quickread_appear");
            SettingManager.clearPushOngoingTipsState(BaseMainApplication.getInstance());
        }
    }

    /**
     * 将取得的数据交给列表处理
     *
     * @param pullType    - 下拉刷新 or 加载更多
     * @param pageSize    - 分页size
     * @param code        - 数据来源状态
     */
    public void fetchData(final int pullType,
                          final int pageSize,
                          final int code) {

        NetResponseProcessor processor;

        if (pullType == 1) {
            processor = refreshProcessor;
        } else {
            processor = loadMoreProcessor;
        }

        processor.pullType = pullType;
        processor.requestPosition = pageSize;
        processor.loadMode = code;

        recyclerView.postPullResult(pullType, processor);
    }

    private boolean isOfflineMode() {
        return OfflineManagerTools.isOfflineMode();
    }

    /**
     * Re-enters list reporting so the view_mode extra matches the new mode, and always drops
     * offlineList. With offline mode on, old offline rows are removed and offline data is reloaded
     * with a scroll to the top. With it off, offline rows stay until the next processor run
     * removes them.
     */
    @Override
    public void onOfflineModeChanged(boolean isEnable) {
        if (TextUtils.isEmpty(scenarioId)) {
            log.i("离线下载--频道没有scenarioId");
            return;
        }

        if (getUserVisibleHint()) {
            XZReportAgent.exitList(getListReportScenario());
            XZReportAgent.enterListWithExtra(getListReportScenario(), getXZReportExtra());
        }
        offlineList = null;
        if (isOfflineMode()) {
            if (dataList != null && removeOfflineItems(dataList)) {
                checkAutoPlay();
                log.i("notifyDataSetChanged");
                listAdapter.notifyDataSetChanged();
            }
            // 显示离线下载数据
            loadOfflineData(true);
        }
    }

    /**
     * Puts the remembered offline rows at the head. Returns false when there are none, so callers
     * do not set the offline bit.
     */
    private boolean addOfflineItemsToHead() {
        if (offlineList != null && offlineList.size() > 0) {
            dataList.addAll(0, offlineList);
            return true;
        }
        return false;
    }

    /**
     * Uses offlineList from memory when it exists, and only if the list already has rows;
     * otherwise it reads from disk. Both paths remove offline rows first, so offline news is never
     * listed twice.
     */
    private void loadOfflineData(final boolean scrollToTop) {
        if (TextUtils.isEmpty(scenarioId)) {
            return;
        }
        if (offlineList != null) {
            // 从内存中载入
            if (dataList.size() > 0) {
                removeOfflineItems(dataList);
                dataList.addAll(0, offlineList);
                checkAutoPlay();
                log.i("notifyDataSetChanged");
                listAdapter.notifyDataSetChanged();
                if (scrollToTop) {
                    scrollToTop();
                }
            }
            return;
        }
        // 从磁盘文件中载入
        OfflineManagerTools.fetchOfflineNews(scenarioId, new OfflineManager.OfflineManagerGetDataCallback() {
            @Override
            public void onDataLoaded(final ArrayList<FlowNewsinfo> list) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null || list.size() <= 0 || dataList == null) {
                            log.i("loadOfflineDataFromDisk() - Get offline data error:没有数据");
                        } else {
                            removeOfflineItems(dataList);
                            offlineList = list;
                            dataList.addAll(0, list);
                            checkAutoPlay();
                            log.i("notifyDataSetChanged");
                            listAdapter.notifyDataSetChanged();
                            if (scrollToTop) {
                                scrollToTop();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Null rows are dropped too, but the result is true only when an offline news row was removed.
     */
    private boolean removeOfflineItems(ArrayList<BaseObj> list) {
        Iterator<BaseObj> iterator = list.iterator();
        boolean removed = false;
        BaseObj baseObj;
        FlowNewsinfo info;
        while (iterator.hasNext()) {
            if ((baseObj = iterator.next()) == null) {
                iterator.remove();
            } else if (BaseObj.isItemType101(baseObj)) {
                info = (FlowNewsinfo) baseObj;
                if (info.isOffline) { // 移除离线新闻
                    iterator.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    private boolean pendingScrollToTop;

    /**
     * Scrolls smoothly when the page is visible, jumps when it is added but not visible, and
     * otherwise sets pendingScrollToTop for onResume to apply.
     */
    private void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        if (getUserVisibleHint()) {
            recyclerView.smoothScrollToPosition(0);
        } else if (isAdded()) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        } else { // 延迟到onResume时滚动
            pendingScrollToTop = true;
        }
    }

    @Override
    public void onPullUp() {
        requestList(2);
    }

    /**
     * Marks the refresh in progress before requesting, so onVisible and the push observers see it
     * until the processor clears it.
     */
    @Override
    public void onPullDown() {
        isRefreshing = true;
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "index_refresh", "total");
        if (refreshListener != null) {
            refreshListener.onRefreshStart();
            refreshListener.onRefreshShowToastAlter(null, 0);
        }
        requestList(1);
    }

    /**
     * Only an empty list shows an empty-state message: a timeout message when the network is
     * available, a no-network message otherwise.
     */
    private void showEmptyState() {
        if (dataList.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                recyclerView.sendMessage(2, 4002,
                        R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata);
            } else {
                recyclerView.sendMessage(2, 4002,
                        R.string.home_lb_no_net, R.drawable.lib_listview_network_error);
            }
        }
    }


    /**
     * 订阅频道中把关注卡片移动到列表顶部
     *
     * @see #refreshSubscriptions()
     */
    private void updateMySubscriptionCard() {

        if (!isRecommendChannel) return;

        boolean hasSubscription = dataList.size() > 0 && BaseObj.isItemType117(dataList.get(0));
        if (!hasSubscription) {

            // get the old card from the list
            MySubscription subscription = null;
            for (int i = 0; i < dataList.size(); i++) {
                if (BaseObj.isItemType117(dataList.get(i))) {
                    subscription = (MySubscription) dataList.remove(i);
                    listAdapter.removeItem(recyclerView, i);
                    break;
                }
            }

            if (myTopSubscription == null) {
                myTopSubscription = subscription;
            }

            if (myTopSubscription != null) {
                myTopSubscription.displayCount = 1;
                dataList.add(0, myTopSubscription);
                listAdapter.insertItem(recyclerView, 0);
            }
        }
    }

    /**
     * 向dataList数据头部插入push新闻
     */
    public void insertPushedNews() {

        int[] param = new int[2]; // 数据插入及刷新的信息
        boolean changed = insertPushedNewsItem(param);

        if (changed) {
            listChanged.value = true;
            checkAutoPlay();
            log.i("notifyDataSetChanged");
            // param[0] == 1：需要刷新局部；否则插入
            if (param[0] == 1)
                listAdapter.refreshItems(recyclerView, 0, param[1] + 1);
            else
                listAdapter.insertItems(recyclerView, 0, param[1]);
        }
    }

    private boolean insertPushedNewsItem(int[] param) {
        // The pending story is cleared even when it is rejected for having no content id, so it is
        // offered once only.
        FlowNewsinfo pushInfo = PushDataHelper.getPendingNews();
        PushDataHelper.clearPendingNews();
        if (pushInfo == null || !StringUtils.isNotEmpty(pushInfo.content_id)) return false;

        int margePosition = 0;
        boolean needRefresh;

        // When the pushed story is already in the list, it is moved to the top and the rows up to
        // its old position are rebound. Otherwise it is inserted at position 0 as a new item.
        for (needRefresh = false; margePosition < dataList.size(); margePosition++) {

            FlowNewsinfo listInfo = null;
            if (BaseObj.isItemType101(dataList.get(margePosition))) {
                listInfo = (FlowNewsinfo) dataList.get(margePosition);
            }

            if (listInfo != null && pushInfo.content_id.equals(listInfo.content_id)) {
                needRefresh = true;
                break;
            }
        }
        if (needRefresh) {
            BaseObj baseObj = dataList.remove(margePosition);
            dataList.add(0, baseObj);
        } else {
            dataList.add(0, pushInfo);
        }
        // param[0] is 1 for a rebind or 2 for an insert. param[1] is the story's old position,
        // the last row to rebind, or the count to insert.
        param[0] = needRefresh ? 1 : 2;
        param[1] = needRefresh ? margePosition : 1;

        return true;
    }

    /**
     * 合并push列表
     */
    public void mergePushedNews() {
        if (!ExpireManager.getInstance().isExpired(scenarioId) && !resetRequested) {
            ArrayList<FlowNewsinfo> pushNewsList = PushDataHelper.getInstance().removeHistoryByScenario(scenarioId);

            int[] params = new int[3]; // 数据插入及刷新的信息
            boolean changed = mergeNewsList(pushNewsList, params);

            if (changed) {
                listChanged.value = true;
                checkAutoPlay();
                log.i("notifyDataSetChanged");
                // params[0] == 1：需要整体刷新；否则插入
                if (params[0] == 1)
                    listAdapter.notifyDataSetChanged();
                else
                    listAdapter.insertItems(recyclerView, params[2], params[1]);
            }
        } else {
            log.d("需要刷新数据");
        }
    }

    /**
     * Each pushed story that is already listed is taken out of dataList, marked read and replaces
     * its push entry, so it is not listed twice. All push entries then go in before the first row
     * that is not a pinned news row, and the push list is emptied.
     */
    private boolean mergeNewsList(ArrayList<FlowNewsinfo> pushNewsList, int[] params) {
        if (pushNewsList == null || pushNewsList.size() <= 0 || dataList == null) return false;

        int pushSize = pushNewsList.size();
        int insertCount = pushSize, insertPos = 0;
        boolean merged = false;
        for (int i = 0; i < pushSize; i++) {
            FlowNewsinfo pushInfo = pushNewsList.get(i);
            if (pushInfo == null || TextUtils.isEmpty(pushInfo.content_id)) continue;

            for (int j = 0; j < dataList.size(); j++) {
                FlowNewsinfo listInfo = null;

                if (BaseObj.isItemType101(dataList.get(j))) {
                    listInfo = (FlowNewsinfo) dataList.get(j);
                }
                if (listInfo == null || TextUtils.isEmpty(listInfo.content_id)) continue;

                if (pushInfo.content_id.equals(listInfo.content_id)) {
                    dataList.remove(listInfo);
                    listInfo.ifread = 1;
                    pushNewsList.set(i, listInfo);
                    insertCount--;
                    merged = true;
                    break;
                }
            }
        }

        // Example: rows [pinned, pinned, news, ...] give insertPos 2. If every row is pinned or
        // the list is empty, insertPos stays 0 and the pushes go to the head.
        for (int i = 0; i < dataList.size(); i++) { // 寻找置顶新闻之后的插入位置
            FlowNewsinfo listInfo = null;

            if (BaseObj.isItemType101(dataList.get(i))) {
                listInfo = (FlowNewsinfo) dataList.get(i);
            }
            if (listInfo == null || listInfo.top != 1) {
                insertPos = i;
                break;
            }
        }
        dataList.addAll(insertPos, pushNewsList);
        pushNewsList.clear();
        // Any duplicate means rows were removed from other positions, so the caller redraws
        // everything. Otherwise params[1] rows are inserted at params[2].
        params[0] = merged ? 1 : 2;
        params[1] = insertCount;
        params[2] = insertPos;
        return true;
    }

    /**
     * 向列表添加footer卡片，列表已有时不再添加
     *
     * @return true added
     */
    private boolean addFooterCard(int[] param) {
        if (dataList == null || dataList.size() == 0) return false;
        for (BaseObj obj : dataList) {
            if (BaseObj.isItemType107(obj)) return false; // already has footer card
        }

        // generate footer card
        BaseObj footer = new BaseObj();
        footer.item_type = 107;
        int pos = Math.min(recyclerView.getLastVisiblePosition(), dataList.size());
        pos = Math.max(pos, 0);
        dataList.add(pos, footer);
        param[0] = 2;
        param[1] = pos;
        return true;
    }

    /**
     * 刷新频道
     *
     * @param reason refresh mode, e.g. auto
     */
    public void refreshChannel(String reason) {

        if (!NetworkUtil.isNetworkAvailable(getContext()) && this.dataList.size() > 0 && "auto".equals(reason)) {
            // 没有网络
            return;
        }
        if (!isRefreshing) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "index_refresh", reason);
        }
        if (recyclerView != null) {
            if (refreshListener != null && !refreshListener.isListScrolling()) {
                refreshListener.onListScrollChanged(false);
            }
            layoutManager.scrollToPositionWithOffset(0, 0);
            recyclerView.startRefresh(1L);
        }
    }

    /**
     * Empty messages are ignored. Otherwise the text goes to the recycler view as message 1/2001.
     */
    public void showToast(String msg) {
        if (recyclerView != null && !TextUtils.isEmpty(msg)) {
            recyclerView.sendMessage(1, 2001, msg);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * An empty ad row with only its holder and scenario set. AdInsertProcessor places it into
     * dataList.
     */
    private AdNews createBannerAd() {
        AdNews news = new AdNews();
        news.adHolder = "5";
        news.scenario = scenarioId;
        return news;
    }

    private AdNews createInlineAd() {
        AdNews news = new AdNews();
        news.adHolder = "1";
        news.scenario = scenarioId;
        return news;
    }

    /**
     * Places inline ads (holder "1") every freq rows after an offset, taken from AdSetting. In
     * banner mode on an ad-free list, it first places one banner (holder "5") and shifts the
     * inline start. A slot next to a type-113, 115 or 117 row moves one row down.
     */
    private final class AdInsertProcessor implements Runnable {

        private int lastAdIndex = -1;
        private boolean bannerAtTop = false;

        private void reset() {
            lastAdIndex = -1;
        }

        @Override
        public void run() {
            int iframeFreq = AdSetting.getInstance().getFrequency("1");
            int iframeOffset = AdSetting.getInstance().getOffset("1"); // 在第几条显示
            int bannerFreq = AdSetting.getInstance().getFrequency("5");
            int bannerOffset = AdSetting.getInstance().getOffset("5");

            // 防止offset比freq大的情况
            if (bannerOffset > bannerFreq) {
                bannerOffset = bannerFreq;
            }

            if (iframeOffset > iframeFreq) {
                iframeOffset = iframeFreq;
            }

            // lastAdIndex is taken from the last ad still in the list, so reset only matters when
            // the list holds no ads.
            for (int i = 0, size = dataList.size(); i < size; i++) {
                if (BaseObj.isItemType103Group(dataList.get(i))) { // 查找广告上一次插入的位置
                    lastAdIndex = i;
                }
            }


            if (bannerAtTop) {
                if (lastAdIndex < 0) {
                    // banner广告初始化展示
                    if (dataList.size() > bannerOffset && bannerOffset > 0 && bannerFreq > 0) {
                        for (int i = bannerOffset; dataList.size() > i; i++) {
                            if (canInsertBetween(dataList.get(i - 1), dataList.get(i))) {
                                dataList.add(i, createBannerAd());
                                checkAutoPlay();
                                listAdapter.insertItem(recyclerView, i);
                                lastAdIndex = i;
                                break;
                            }
                        }
                    }

                    // iframe广告初始化展示
                    if (iframeFreq > 0 && iframeOffset > 0) {
                        int adShowAt = iframeOffset;
                        // With a banner, the first inline ad is pushed back by bannerFreq + 1,
                        // e.g. inline offset 3 and banner freq 4 start inline ads at index 8.
                        if (bannerOffset > 0 && bannerFreq > 0) { // 有banner广告时需要往后推
                            adShowAt += bannerFreq + 1;
                        }

                        // Example with freq 5 and offset 3 on 20 ad-free rows: ads go in at 3, 9,
                        // 15 and 21, each pass adding freq + 1 to the slot as the list grows to
                        // 24.
                        while (dataList.size() > adShowAt) {
                            if (!canInsertBetween(dataList.get(adShowAt - 1), dataList.get(adShowAt))) {
                                adShowAt++;
                                continue;
                            }
                            dataList.add(adShowAt, createInlineAd());
                            checkAutoPlay();
                            listAdapter.insertItem(recyclerView, adShowAt);
                            lastAdIndex = adShowAt;
                            adShowAt = adShowAt + iframeFreq + 1;
                        }
                    }
                } else {
                    // Continues from the last ad: the next slot is lastAdIndex + freq + 1, e.g.
                    // last ad at 15 with freq 5 gives 21.
                    for (int i = lastAdIndex + iframeFreq + 1; dataList.size() > i; ) {
                        if (iframeFreq <= 0 || iframeOffset <= 0) {
                            break;
                        }
                        if (canInsertBetween(dataList.get(i - 1), dataList.get(i))) {
                            dataList.add(i, createInlineAd());
                            checkAutoPlay();
                            listAdapter.insertItem(recyclerView, i);
                            lastAdIndex = i;
                            i = i + iframeFreq + 1;
                        } else {
                            ++i;
                        }
                    }
                }
            } else {
                if (lastAdIndex < 0) { // 广告初始化展示
                    if (iframeFreq > 0 && iframeOffset > 0) {
                        int adShowAt = iframeOffset;
                        while (dataList.size() > adShowAt) {
                            if (!canInsertBetween(dataList.get(adShowAt - 1), dataList.get(adShowAt))) {
                                adShowAt++;
                                continue;
                            }
                            dataList.add(adShowAt, createInlineAd());
                            checkAutoPlay();
                            listAdapter.insertItem(recyclerView, adShowAt);
                            lastAdIndex = adShowAt;
                            adShowAt = adShowAt + iframeFreq + 1;
                        }
                    }
                } else {
                    for (int i = lastAdIndex + iframeFreq + 1; dataList.size() > i; ) {
                        if (iframeFreq <= 0 || iframeOffset <= 0) {
                            break;
                        }
                        if (canInsertBetween(dataList.get(i - 1), dataList.get(i))) {
                            dataList.add(i, createInlineAd());
                            checkAutoPlay();
                            listAdapter.insertItem(recyclerView, i);
                            lastAdIndex = i;
                            i = i + iframeFreq + 1;
                        } else {
                            ++i;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts video playback in every attached ad container. The first exception is logged and ends
     * the loop.
     */
    public void playVideoAds() {
        if (recyclerView == null) {
            return;
        }
        int size = recyclerView.getChildCount();
        View child;
        for (int i = 0; i < size; i++) {
            try {
                child = recyclerView.getChildAt(i);
                if (child instanceof NewsAdContainer) {
                    NewsAdContainer container = ((NewsAdContainer) child);
                    container.playVideoAd();
                }
            } catch (Exception e) {
                LogFactory.createLog().w(e);
                break;
            }
        }
    }

    /**
     * Stops video in every attached ad container, with the same stop-on-first-exception rule.
     */
    public void stopVideoAds() {
        if (recyclerView == null) {
            return;
        }
        int size = recyclerView.getChildCount();
        View child;
        for (int i = 0; i < size; i++) {
            try {
                child = recyclerView.getChildAt(i);
                if (child instanceof NewsAdContainer) {
                    NewsAdContainer container = ((NewsAdContainer) child);
                    container.stopVideoAd();
                }
            } catch (Exception e) {
                LogFactory.createLog().w(e);
                break;
            }
        }
    }

    public IRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The divider line is disabled below a feed card row and above one, i.e. when the row or the
     * next row is a feed card type.
     */
    @Override
    public boolean isDisableLine(int position) {
        return (position + 1 >= 0 && position + 1 < dataList.size()
                && BaseObj.isFeedCardType(dataList.get(position + 1)))
                ||

                (position >= 0 && position < dataList.size()
                        && BaseObj.isFeedCardType(dataList.get(position)));
    }

    /**
     * Rebuilds the divider with the new skin's drawables, without adding the skin listener again,
     * then rebinds the rows and replays the footer state.
     */
    @Override
    public void onSkinChanged() {
        if (divider != null && recyclerView != null) {
            recyclerView.removeItemDecoration(divider);
            initItemDecoration(false);
            listAdapter.refresh();
            updateFooter();
        }
    }

    /**
     * Replays footerState onto the footer view. State 2 sets its text and listener only when the
     * parent allows jumping to the for-you channel.
     */
    public void updateFooter() {
        if (footerState == 1) {
            recyclerView.sendMessage(3, 3003,
                    SkinHelper.isNightMode() ? R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
            recyclerView.setFootViewClickListener(null);
        } else if (footerState == 2) {
            if ((getParentFragment() instanceof IJumpToForYouEnable) && ((IJumpToForYouEnable) getParentFragment()).isJumpToForYouEnabled()) {
                recyclerView.sendMessage(3, 3001,
                        String.format(getString(R.string.jump_to_foryou), scenarioName),
                        ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.news_arrow_no_more_guide_to_foryou_night : R.drawable.news_arrow_no_more_guide_to_foryou));
                recyclerView.sendMessage(3, 3003,
                        SkinHelper.isNightMode() ? R.color.skin_color_jump_to_foryou_night : R.color.skin_color_jump_to_foryou);
                recyclerView.setFootViewClickListener(this);
            }
        } else if (footerState == 3) {
            recyclerView.sendMessage(3, 3003,
                    SkinHelper.isNightMode() ? R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
            recyclerView.setFootViewClickListener(null);
        }
    }

    @Override
    public void jumpToForYou() {
        EventEye.notifyObservers(videoChannel ? "ACTION_INTEREST_TO_FORYOU_VIDEO" : "ACTION_INTEREST_TO_FORYOU", null, null);
    }

    /**
     * An ad may not sit next to a type-113 separator, a type-115 subscription row or a type-117
     * follow card, nor next to a null row.
     */
    private boolean canInsertBetween(BaseObj before, BaseObj after) {
        return before != null && after != null && !BaseObj.isItemType113(before) && !BaseObj.isItemType115(before) && !BaseObj.isItemType117(before)
                && !BaseObj.isItemType113(after) && !BaseObj.isItemType115(after) && !BaseObj.isItemType117(after);
    }

    /**
     * Only the subscription channel fetches its follow list here, and only when dirty or when no
     * card exists yet. The card's list always starts with a "read more" entry followed by the
     * fetched subscriptions. Every call also asks SubscriptionCacheMgr to update its cache.
     */
    private void refreshSubscriptions() {
        if (isRecommendChannel) {
            if (subscriptionDirty || myTopSubscription == null) {
                subscriptionDirty = false;
                refreshListener.resetSubscriptionStatus();
                // 主动请求获取Subscription列表以更新header卡片
                XZDataAgent.loadSubscribeList(500, 1, new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject jsonObject) {
                        return Subscription.listFromJson(jsonObject.optJSONArray("data"));
                    }

                    @Override
                    public void onResult(Result result) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        ArrayList<Subscription> subList = (ArrayList<Subscription>) result.getData();
                        int pos = -1;
                        for (int i = 0; i < dataList.size(); i++) {
                            BaseObj item = dataList.get(i);
                            if (BaseObj.isItemType117(item)) {
                                pos = i;
                                myTopSubscription = (MySubscription) item;
                                myTopSubscription.displayCount = 1;
                                myTopSubscription.subscriptionArrayList = new ArrayList<>(subList.size() + 1);
                                Subscription sub = new Subscription();
                                sub.setSource(BaseMainApplication.getInstance().getString(R.string.lock_read_more));
                                myTopSubscription.subscriptionArrayList.add(sub);
                                if (subList.size() > 0) myTopSubscription.subscriptionArrayList.addAll(subList);
                                listAdapter.refreshItem(recyclerView, pos);
                                break;
                            }
                        }

                        // With no card in the list, the card is put at index 0, reusing the stored
                        // one when present.
                        if (pos == -1) {
                            // 列表中没有关注卡片时放到第一位
                            if (myTopSubscription == null) {
                                myTopSubscription = new MySubscription();
                            }
                            myTopSubscription.displayCount = 1;
                            myTopSubscription.subscriptionArrayList = new ArrayList<>(subList.size() + 1);
                            Subscription sub = new Subscription();
                            sub.setSource(BaseMainApplication.getInstance().getString(R.string.lock_read_more));
                            myTopSubscription.subscriptionArrayList.add(sub);
                            if (subList.size() > 0) myTopSubscription.subscriptionArrayList.addAll(subList);
                            dataList.add(0, myTopSubscription);
                            listAdapter.insertItem(recyclerView, 0);
                        }
                        listChanged.value = true; // 关注状态更新需要更新缓存
                        // An empty follow list asks for recommendations and turns pull-up off for
                        // this channel.
                        if (subList.size() <= 0) {
                            SubscriptionCacheMgr.getInstance().requestSubscriptions(true);
                            recyclerView.setPullUpEnabled(false);
                        }
                    }

                    // A failure keeps subscriptionDirty set so the next call refetches. With a
                    // network, a card holding only the "read more" entry is placed when none
                    // exists.
                    @Override
                    public void onError(int errorType, JSONObject jsonObject, String error) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        subscriptionDirty = true;
                        if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                            boolean hasMySubscription = false;
                            for (int i = 0; i < dataList.size(); i++) {
                                if (BaseObj.isItemType117(dataList.get(i))) {
                                    hasMySubscription = true;
                                    break;
                                }
                            }

                            if (!hasMySubscription) {
                                // 列表中没有关注卡片时放到第一位
                                if (myTopSubscription == null) {
                                    myTopSubscription = new MySubscription();
                                }
                                myTopSubscription.displayCount = 1;
                                myTopSubscription.subscriptionArrayList = new ArrayList<>(1);
                                Subscription sub = new Subscription();
                                sub.setSource(BaseMainApplication.getInstance().getString(R.string.lock_read_more));
                                myTopSubscription.subscriptionArrayList.add(sub);
                                dataList.add(0, myTopSubscription);
                                listAdapter.insertItem(recyclerView, 0);
                            }
                        }
                    }
                });
            }
            // 通知订阅缓存管理类更新订阅列表缓存
            SubscriptionCacheMgr.getInstance().requestSubscriptions(false);
        }
    }

    /**
     * On scenario 0x010100 only, places circle cards from getCardType2. Cards passed in (unshown
     * ones kept from the last refresh) go first: one at config.offset, the rest spaced by
     * findCircleInsertPos. New cards are then built until circleCardCount + 1 reaches impTimes.
     * Cards left after a break can still be used by the second loop.
     */
    private void insertCircleCards(ArrayList<CircleCard> circleList) {

        if (!"0x010100".equals(scenarioId)) return;

        ConfigCard.Card config = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType2();
        // A missing config, impTimes of 0 or less, or a negative offset disables the cards.
        // Several cards also need a positive freq.
        if (config == null || config.impTimes <= 0 || config.offset < 0) return;
        if (config.impTimes > 1 && config.freq <= 0) return;

        if (circleList != null && circleList.size() > 0) {
            int headerRemoved = 0;
            while (circleList.size() > 0) {
                CircleCard circleCard = circleList.remove(0);

                if (headerRemoved == 0) { // 第一张卡片放在offset位置

                    // Stops when the list is shorter than the offset, e.g. offset 5 with 3 rows.
                    if (dataList.size() < config.offset) break;

                    dataList.add(config.offset, circleCard);
                    listAdapter.insertItem(recyclerView, config.offset);
                    circleInsertPosition = config.offset;

                } else { // 之后的卡片间隔freq

                    int position = findCircleInsertPos(circleInsertPosition, config.freq);

                    if (dataList.size() < position) break;

                    dataList.add(position, circleCard);
                    listAdapter.insertItem(recyclerView, position);
                    circleInsertPosition = position;
                }

                ++headerRemoved;
            }
        }

        // Example: impTimes 3 and count -1 build cards number 0, 1 and 2, or fewer if the list
        // runs out of room.
        if (circleCardCount + 1 >= config.impTimes) return;

        while (circleCardCount + 1 < config.impTimes) {

            if (circleCardCount + 1 == 0) {

                if (dataList.size() < config.offset) break;

                ++circleCardCount;

                CircleCard card = null;
                if (circleList != null && circleList.size() != 0) {
                    card = circleList.remove(0);
                } else {
                    card = new CircleCard(this.scenarioId, circleCardCount);
                }
                dataList.add(config.offset, card);
                listAdapter.insertItem(recyclerView, config.offset);
                circleInsertPosition = config.offset;

            } else {

                int position = findCircleInsertPos(circleInsertPosition, config.freq);

                if (dataList.size() < position) break;

                ++circleCardCount;

                CircleCard card = null;
                if (circleList != null && circleList.size() != 0) {
                    card = circleList.remove(0);
                } else {
                    card = new CircleCard(this.scenarioId, circleCardCount);
                }
                dataList.add(position, card);
                listAdapter.insertItem(recyclerView, position);
                circleInsertPosition = position;
            }
        }
    }

    /**
     * Finds the next slot freq rows after position, skipping past circle cards already nearby.
     * Example: position 4, freq 6 and no circle cards in rows 5 to 16 returns 11; a card at 8
     * moves the search to start from 8. If the window runs past the list end it returns
     * Integer.MAX_VALUE, which makes the caller's size check stop.
     */
    private int findCircleInsertPos(int position, int freq) {

        while (true) {
            int start = position + 1;
            int end = start + freq;

            if (start < 0 || end > dataList.size()) {
                return Integer.MAX_VALUE;
            }

            // 跳过间隔内已有的圈子卡片，从其后重新计算
            boolean found = false;
            for (int i = start; i >= 0 && i < end; i++) {
                if (BaseObj.isItemType129(dataList.get(i))) {
                    position = i;
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }

            int max = Math.min(end + freq, dataList.size());
            for (int i = end; i >= 0 && i < max; i++) {
                if (BaseObj.isItemType129(dataList.get(i))) {
                    position = i;
                    found = true;
                    break;
                }
            }

            if (!found) {
                break;
            }
        }

        return position + freq + 1;
    }

    /**
     * Same placement as insertCircleCards, for type-131 hot-word cards with config getCardType1
     * and the hot-word counters.
     */
    private void insertHotWordCards(ArrayList<HotWordCard> hotWordList) {

        if (!"0x010100".equals(scenarioId)) return;

        ConfigCard.Card config = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType1();
        if (config == null || config.impTimes <= 0 || config.offset < 0) return;
        if (config.impTimes > 1 && config.freq <= 0) return;

        if (hotWordList != null && hotWordList.size() > 0) {
            int headerRemoved = 0;
            while (hotWordList.size() > 0) {
                HotWordCard hotWordCard = hotWordList.remove(0);

                if (headerRemoved == 0) { // 第一张卡片放在offset位置

                    if (dataList.size() < config.offset) break;

                    dataList.add(config.offset, hotWordCard);
                    listAdapter.insertItem(recyclerView, config.offset);
                    hotWordInsertPosition = config.offset;

                } else { // 之后的卡片间隔freq

                    int position = findHotWordInsertPos(hotWordInsertPosition, config.freq);

                    if (dataList.size() < position) break;

                    dataList.add(position, hotWordCard);
                    listAdapter.insertItem(recyclerView, position);
                    hotWordInsertPosition = position;
                }

                ++headerRemoved;
            }
        }

        if (hotWordCardCount + 1 >= config.impTimes) return;

        while (hotWordCardCount + 1 < config.impTimes) {

            if (hotWordCardCount + 1 == 0) {

                if (dataList.size() < config.offset) break;

                ++hotWordCardCount;

                HotWordCard card = null;
                if (hotWordList != null && hotWordList.size() != 0) {
                    card = hotWordList.remove(0);
                } else {
                    card = new HotWordCard(this.scenarioId, hotWordCardCount);
                }
                dataList.add(config.offset, card);
                listAdapter.insertItem(recyclerView, config.offset);
                hotWordInsertPosition = config.offset;

            } else {

                int position = findHotWordInsertPos(hotWordInsertPosition, config.freq);

                if (dataList.size() < position) break;

                ++hotWordCardCount;

                HotWordCard card = null;
                if (hotWordList != null && hotWordList.size() != 0) {
                    card = hotWordList.remove(0);
                } else {
                    card = new HotWordCard(this.scenarioId, hotWordCardCount);
                }
                dataList.add(position, card);
                listAdapter.insertItem(recyclerView, position);
                hotWordInsertPosition = position;
            }
        }
    }

    /**
     * Same search as findCircleInsertPos, looking for type-131 hot-word cards.
     */
    private int findHotWordInsertPos(int position, int freq) {

        while (true) {
            int start = position + 1;
            int end = start + freq;

            if (start < 0 || end > dataList.size()) {
                return Integer.MAX_VALUE;
            }

            // 跳过间隔内已有的热词卡片，从其后重新计算
            boolean found = false;
            for (int i = start; i >= 0 && i < end; i++) {
                if (BaseObj.isItemType131(dataList.get(i))) {
                    position = i;
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }

            int max = Math.min(end + freq, dataList.size());
            for (int i = end; i >= 0 && i < max; i++) {
                if (BaseObj.isItemType131(dataList.get(i))) {
                    position = i;
                    found = true;
                    break;
                }
            }

            if (!found) {
                break;
            }
        }

        return position + freq + 1;
    }

    /**
     * Takes the pending exchange card once and puts it at index 0. A true result stops the
     * processor's refreshed-count toast.
     */
    private boolean insertExchangeInfo() {

        ExchangeInfo infoCard = PushDataHelper.getExchangeInfo();
        if (infoCard == null)
            return false;
        PushDataHelper.clearExchangeInfo();
        dataList.add(0, infoCard);
        listAdapter.insertItem(recyclerView, 0);

        return true;
    }

    @Override
    public HashMap<String, String> getXZReportExtra() {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("view_mode", OfflineManagerTools.isOfflineMode() ? "2" : "1");
        return extra;
    }

    public String getPageName() {
        return scenarioName;
    }

    /**
     * Merges one pull result into dataList on the thread that runs it. Old rows are sorted into
     * kept, moved-to-head and dropped; new rows are deduplicated against them; the page-size cap
     * and the separator row are applied. Then follow-up insertions, ads, toasts, footer and parent
     * callbacks run in a fixed order.
     */
    private final class NetResponseProcessor implements Runnable {

        int pullType;
        int requestPosition;
        int loadMode;

        @Override
        public void run() {

            int startSize = 0;
            boolean isTopNewsAdded;
            int topNewsSize;
            int topSize;
            ArrayList<FlowNewsinfo> listNewsTemp;

            // 下拉刷新时读取置顶新闻
            if (pullType == 1) {
                isTopNewsAdded = NewsCacheMgr.getInstance().isNeedRefresh(scenarioId);
                topNewsSize = 0;
                for (int i = 0; i < dataList.size()
                        && BaseObj.isItemType101(dataList.get(i))
                        && ((FlowNewsinfo) dataList.get(i)).top == 1; i++) {
                    topNewsSize++;
                }
                listNewsTemp = NewsCacheMgr.getInstance().getTopNews(scenarioId);
                topSize = listNewsTemp != null ? listNewsTemp.size() : 0;
                if (topSize > 0 && topNewsSize > 0) { // 更新数据前更新之前的阅读状态
                    for (int j = 0; j < topNewsSize; j++) {
                        FlowNewsinfo newInfo = null;
                        if (BaseObj.isItemType101(dataList.get(j))) {
                            newInfo = (FlowNewsinfo) dataList.get(j);
                        }
                        if (newInfo != null) {
                            for (int i = 0; i < topSize; i++) {
                                if (newInfo.content_id.equals(listNewsTemp.get(i).content_id)) {
                                    listNewsTemp.get(i).ifread = newInfo.ifread;
                                }
                            }
                        }
                    }
                }
            } else {
                isTopNewsAdded = false;
                listNewsTemp = null;
                topNewsSize = 0;
                topSize = 0;
            }

            ArrayList<FlowNewsinfo> listNewsInfo = null;
            if (loadMode == 1) {
                // When new pinned news replaces old, the amount taken is adjusted by the
                // difference, e.g. 20 requested with 2 pinned listed and 3 new gives 19.
                int offset = pullType == 1 && isTopNewsAdded && topSize > 0
                        ? requestPosition + topNewsSize - topSize : requestPosition;
                listNewsInfo = NewsCacheMgr.getInstance().takeFromCache(
                        pullType == 1 ? pullDownRequestToken : pullUpRequestToken,
                        scenarioId, offset, videoChannel, pullType);
                OfflineDBSource.getInstance().updateNews(listNewsInfo);
            }

            lastPullType = pullType;

            // Offline rows are always removed first. They are added back at the head below only in
            // offline mode.
            boolean removed = removeOfflineItems(dataList);
            isPreLoading = false;
            int returnedCount = listNewsInfo != null ? listNewsInfo.size() : 0;
            int listSize = dataList.size();
            boolean wasReset = resetRequested;
            ArrayList<CircleCard> circleCards;
            ArrayList<HotWordCard> hotWordCards;
            ArrayList<BaseObj> topList;
            boolean changed;
            // With an empty reply, outside the subscription channel, the old rows stay but the ad
            // and card counters are still reset. Otherwise ads are dropped from the ad cache,
            // unshown news with link_type 2 are saved to the offline database, and the list is
            // cleared.
            if (resetRequested) {
                // 重置时清空原列表
                if (returnedCount <= 0 && !isRecommendChannel) {
                    changed = false;
                } else {
                    ArrayList<FlowNewsinfo> linkTypeList = null;
                    Iterator<BaseObj> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        BaseObj obj = iterator.next();
                        if (BaseObj.isItemType103Group(obj)) {
                            AdNews news = (AdNews) obj;
                            iterator.remove();
                            AlnedexAdCache.getInstance().removeShownAd(news.adHolder, news.adKey);
                            continue;
                        }
                        if (BaseObj.isItemType101(obj)) {
                            FlowNewsinfo info = (FlowNewsinfo) obj;
                            if (info.displayCount == 0 && info.link_type == 2) {
                                if (linkTypeList == null) {
                                    linkTypeList = new ArrayList<>();
                                }
                                linkTypeList.add(info);
                            }
                        }
                    }
                    if (linkTypeList != null && linkTypeList.size() > 0) { // 保存未读的link_type=2的数据
                        OfflineDBSource.getInstance().saveNewsForScenario(scenarioId, linkTypeList);
                    }
                    dataList.clear();
                    changed = true;
                }

                adInsertProcessor.reset();
                // Only scenario 0x010100 preloads a banner and turns on banner mode after a reset.
                if (resetRequested && "0x010100".equals(scenarioId)) {
                    AlnedexAdCache.getInstance().preLoadAd(BaseMainApplication.getInstance(), "", "5", "");
                    adInsertProcessor.bannerAtTop = true;
                }
                resetRequested = false;
                adInsertIndex = 1;
                hotWordCardCount = -1;
                hotWordInsertPosition = 0;
                circleCardCount = -1;
                circleInsertPosition = 0;
                circleCards = null;
                topList = null;
                hotWordCards = null;

            } else {
                adInsertProcessor.bannerAtTop = false;
                Iterator<BaseObj> iterator = dataList.iterator();
                ArrayList<String> removedDiffList = null;
                circleCards = null;
                hotWordCards = null;
                topList = null;
                changed = false;
                while (iterator.hasNext()) {
                    BaseObj obj = iterator.next();
                    if (obj == null) { // 删除非法item
                        iterator.remove();
                    } else if (pullType == 1 && BaseObj.isItemType103Group(obj)) { // 删除广告
                        AdNews news = (AdNews) obj;
                        iterator.remove();
                        AlnedexAdCache.getInstance().removeShownAd(news.adHolder, news.adKey);
                    } else if (pullType == 1 && BaseObj.isItemType129(obj)
                            && obj.displayCount == 0) { // 未展示的圈子卡片留待重新插入
                        iterator.remove();
                        if (circleCards == null) {
                            circleCards = new ArrayList<>();
                        }
                        circleCards.add((CircleCard) obj);
                    } else if (pullType == 1 && BaseObj.isItemType131(obj)
                            && obj.displayCount == 0) { // 未展示的热词卡片留待重新插入
                        iterator.remove();
                        if (hotWordCards == null) {
                            hotWordCards = new ArrayList<>();
                        }
                        hotWordCards.add((HotWordCard) obj);
                    } else if (pullType == 1 && BaseObj.isItemType133(obj)) { // 删除积分卡片
                        iterator.remove();
                    } else if (pullType == 1 && BaseObj.isItemType101(obj)
                            && ((FlowNewsinfo) obj).top == 1) { // 置顶新闻
                        // Old pinned rows are kept for the head when NewsCacheMgr needs a refresh
                        // but returned no pinned news; in every other case a pinned row is
                        // dropped.
                        if (isTopNewsAdded && topSize <= 0) {
                            if (topSize == 0) {
                                if (listNewsTemp == null) {
                                    listNewsTemp = new ArrayList<>();
                                }
                                listNewsTemp.add((FlowNewsinfo) obj);
                                iterator.remove();
                            }
                            continue;
                        }
                        iterator.remove();
                    } else if (BaseObj.isItemType103Group(obj)) {
                        AdNews news = (AdNews) obj;
                        if (news.displayCount == 0) {
                            iterator.remove();
                            AlnedexAdCache.getInstance().removeShownAd(news.adHolder, news.adKey);
                            changed = true;
                        }
                        continue;
                    } else if (BaseObj.isItemType101(obj)) {
                        FlowNewsinfo info = (FlowNewsinfo) obj;
                        if (info.displayCount == 0 && !info.isOffline) { // 未读新闻重新排到头部
                            iterator.remove();
                            if (topList == null) topList = new ArrayList<>(8);
                            topList.add(obj);
                            // New rows with the same id as an old row are dropped from the reply
                            // and their content ids collected for the duplicate report.
                            if (info.id > 0L && listNewsInfo != null && listNewsInfo.size() > 0) {
                                for (FlowNewsinfo tempInfo : listNewsInfo) {
                                    if (tempInfo != null && tempInfo.id == info.id) { // 新数据中的重复新闻
                                        listNewsInfo.remove(tempInfo);
                                        if (removedDiffList == null) {
                                            removedDiffList = new ArrayList<>(2);
                                        }
                                        removedDiffList.add(tempInfo.content_id);
                                        break;
                                    }
                                }
                            }
                            changed = true;
                            continue;
                        }
                        if (info.displayCount > 0 && info.id > 0L && listNewsInfo != null && listNewsInfo.size() > 0) {
                            for (FlowNewsinfo tempInfo : listNewsInfo) {
                                if (tempInfo != null && tempInfo.id == info.id) { // 新数据中的重复新闻
                                    listNewsInfo.remove(tempInfo);
                                    if (removedDiffList == null) {
                                        removedDiffList = new ArrayList<>(2);
                                    }
                                    removedDiffList.add(tempInfo.content_id);
                                    break;
                                }
                            }
                        }
                        continue;
                    } else {
                        if (obj.displayCount != 0) {
                            continue;
                        }
                        iterator.remove();
                        if (topList == null) topList = new ArrayList<>(8);
                        topList.add(obj);
                    }
                    changed = true;
                }

                // 统计从新数据中去掉的重复新闻
                if (removedDiffList != null) {
                    StringBuilder removedItems = new StringBuilder();
                    int removedCount = removedDiffList.size();
                    for (int i = 0; i < removedCount; i++) {
                        removedItems.append(removedDiffList.get(i));
                        if (i != removedCount - 1) {
                            removedItems.append("_");
                        }
                    }
                    try {
                        JSONObject removedInfo = new JSONObject();
                        removedInfo.put("server_return_num", returnedCount);
                        removedInfo.put("removed_num", removedCount);
                        removedInfo.put("scenario", scenarioId);
                        removedInfo.put("contentId", removedItems.toString());
                        XZReportAgent.reportCustomJsonEvent("NewsInfo_Duplication_removed_in_cache", removedInfo, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The old row count, taken after the offline rows were removed. A non-zero value
                // lets load more insert at the tail instead of redrawing everything.
                startSize = listSize;
            }
            // Unread old rows whose content id matches a new pinned story are dropped, so the
            // story is shown only once.
            if (topSize > 0 && listNewsTemp != null && (topList != null ? topList.size() : 0) > 0) { // 去掉与置顶新闻重复的缓存新闻
                for (FlowNewsinfo newsInfo2 : listNewsTemp) {
                    Iterator<BaseObj> iterator = topList.iterator();
                    while (iterator.hasNext()) {
                        BaseObj obj = iterator.next();
                        FlowNewsinfo info = null;
                        if (BaseObj.isItemType101(obj)) {
                            info = (FlowNewsinfo) obj;
                        }
                        if (info != null && info.content_id.equals(newsInfo2.content_id)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            // A pull-down puts pinned news before the unread old rows and then clears the pinned
            // news held by NewsCacheMgr.
            if (pullType == 1) {
                if (topList != null) {
                    if (listNewsTemp != null) {
                        topList.addAll(0, listNewsTemp);
                    }
                } else if (listNewsTemp != null) {
                    topList = new ArrayList<BaseObj>(listNewsTemp);
                }
                NewsCacheMgr.getInstance().clearTopNews(scenarioId);
            }

            ArrayList<FlowNewsinfo> otherDivs = null;
            if (listNewsInfo != null) {
                netLoaded = true;
                if (listNewsInfo.size() > 0) {
                    otherDivs = listNewsInfo;
                }
            }
            // 标记变化类型：1 本地未读数据，2 新数据，0x40 离线数据
            int cacheState;
            // Example: unread old rows plus new rows give 1 | 2 = 3.
            if (topList != null && topList.size() > 0) {
                cacheState = 1;
                changed = true;
            } else {
                cacheState = 0;
            }
            if (otherDivs != null && otherDivs.size() > 0) {
                cacheState |= 2;
                changed = true;
            }
            // 将两个列表结合
            if (topList == null) {
                if (otherDivs != null) {
                    topList = new ArrayList<BaseObj>(otherDivs);
                }
            } else if (otherDivs != null) {
                topList.addAll(otherDivs);
            }
            int bufferListSize = topList != null ? topList.size() : 0;
            int infoCount = NewsCacheMgr.getPageSize(); // 单次展示的最大容量

            ArrayList<BaseObj> infoList_temp;
            // A pull-down shows at most a page at the head. Example with page 20 and 26 buffered
            // rows: 20 go to the head and 6 to the tail, and the toast says 20.
            if (pullType == 1) { // 刷新
                if (bufferListSize > 0) {
                    if (bufferListSize > infoCount) { // 超出部分追加到末尾
                        infoList_temp = new ArrayList<BaseObj>(topList.subList(infoCount, bufferListSize));
                        topList.removeAll(infoList_temp);
                    } else {
                        infoCount = bufferListSize;
                        infoList_temp = null;
                    }

                    // Old type-113 and type-117 rows are removed. When old rows remain, a new
                    // type-113 row with displayCount 1 ends the head block, so it never counts as
                    // unread.
                    if (!wasReset) { // 删除旧的分割卡片和关注卡片
                        Iterator<BaseObj> itr = dataList.iterator();
                        while (itr.hasNext()) {
                            BaseObj obj = itr.next();
                            if (obj == null || BaseObj.isItemType113(obj)
                                    || BaseObj.isItemType117(obj)) {
                                itr.remove();
                                changed = true;
                            }
                        }
                        // 新旧数据之间插入分割卡片
                        if (dataList.size() > 0 && topList.size() > 0) {
                            BaseObj blank = new BaseObj();
                            blank.item_type = 113;
                            blank.displayCount = 1;
                            topList.add(blank);
                        }
                    }
                } else {

                    if (dataList.size() > 0 && BaseObj.isItemType113(dataList.get(0))) {
                        dataList.remove(0);
                        changed = true;
                    }

                    if (isRecommendChannel) {
                        boolean nearEnd = recyclerView.getAdapter().getItemCount() - recyclerView.getFooterViewsCount()
                                - recyclerView.getLastVisiblePosition() < NewsCacheMgr.getPageSize();
                        ArrayList<Subscription> cachedSubscriptions = SubscriptionCacheMgr.getInstance().takeCachedSubscriptions(nearEnd);

                        if (cachedSubscriptions != null && cachedSubscriptions.size() > 0) {
                            for (Subscription subscription : cachedSubscriptions) {
                                subscription.displayCount = 1;
                            }

                            if (topList == null) {
                                topList = new ArrayList<>(cachedSubscriptions.size());
                            }
                            topList.addAll(cachedSubscriptions);
                        }
                    }
                    infoCount = bufferListSize;
                    infoList_temp = null;
                }
            } else if (bufferListSize > 0) { // loadmore
                if (bufferListSize > infoCount) {
                    infoList_temp = new ArrayList<BaseObj>(topList.subList(infoCount, bufferListSize));
                    topList.removeAll(infoList_temp);
                    infoCount = 0;
                } else {
                    infoCount = 0;
                    infoList_temp = null;
                }
            } else {
                if (isRecommendChannel) {
                    boolean nearEnd = recyclerView.getAdapter().getItemCount() - recyclerView.getFooterViewsCount()
                            - recyclerView.getLastVisiblePosition() < NewsCacheMgr.getPageSize();
                    ArrayList<Subscription> cachedSubscriptions = SubscriptionCacheMgr.getInstance().takeCachedSubscriptions(nearEnd);

                    if (cachedSubscriptions != null && cachedSubscriptions.size() > 0) {
                        for (Subscription subscription : cachedSubscriptions) {
                            subscription.displayCount = 1;
                        }

                        if (topList == null) {
                            topList = new ArrayList<>(cachedSubscriptions.size());
                        }
                        topList.addAll(cachedSubscriptions);
                    }
                }
                infoCount = 0;
                infoList_temp = null;
            }

            if (topList != null && topList.size() > 0) {
                if (pullType == 1) {
                    dataList.addAll(0, topList);
                } else if (pullType == 2) {
                    dataList.addAll(topList);
                }
                changed = true;
            }
            if (infoList_temp != null && infoList_temp.size() > 0) {
                dataList.addAll(infoList_temp);
                changed = true;
            }

            // 离线数据追加到头部
            if (changed) {
                if (isOfflineMode() && addOfflineItemsToHead()) {
                    cacheState |= 0x40;
                    changed = true;
                }
            } else if ((removed || isOfflineMode()) && addOfflineItemsToHead()) {
                cacheState |= 0x40;
                changed = true;
            }
            // listChanged is set unless the only change was the offline bit (64), since offline
            // rows are never written to the file cache.
            if (changed || cacheState > 0) {
                listChanged.value = cacheState != 64;
                // A load more that only added new rows to a non-empty list inserts that tail
                // range; every other case redraws the whole adapter.
                if (pullType == 2 && !removed && startSize > 0 &&
                        (cacheState == 2 || cacheState == 3)) {
                    listSize = dataList.size(); // 最新长度
                    int insertCount = otherDivs.size(); // 插入的项

                    if (cacheState == 2) {
                        checkAutoPlay();
                        listAdapter.insertItems(recyclerView, listSize - insertCount, insertCount);
                    } else {
                        boolean headRemoved = false;
                        if (dataList.size() >= 1 && BaseObj.isItemType113(dataList.get(0))) {
                            dataList.remove(0);
                            headRemoved = true;
                        }
                        checkAutoPlay();
                        if (headRemoved) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            listAdapter.insertItems(recyclerView, listSize - insertCount, insertCount);
                        }
                    }
                } else {
                    checkAutoPlay();
                    listAdapter.notifyDataSetChanged();
                    canAutoPlay = true;
                }
            }
            // Follow-up steps run after the rows are in place: the follow card is moved to the
            // top, pending and history push news are placed, and the saved hot-word and circle
            // cards are put back.
            updateMySubscriptionCard();

            insertPushedNews();
            mergePushedNews();
            insertHotWordCards(hotWordCards);
            insertCircleCards(circleCards);

            boolean hasShowInfoCount;

            // 首页刷新时插入兴趣卡片和积分卡片
            if (changed && "0x010100".equals(scenarioId) && pullType == 1) {
                if (InterestKeywordsManager.getInstance().shouldShowPrompt(getActivity())) {
                    insertFooterCard();
                }
                InterestKeywordsManager.getInstance().onNewsRead();
                hasShowInfoCount = insertExchangeInfo();
            } else {
                hasShowInfoCount = false;
            }

            // A pull-down restarts ad numbering by touch and resets lastAdIndex. run then places
            // ads from the configured offset, or after the last ad still present.
            if (pullType == 1) {
                userTouched = false;
                adInsertProcessor.reset();
            }
            adInsertProcessor.run();

            // Outside offline mode, a pull-down toasts the number of rows added unless an exchange
            // card was placed. With nothing added, loadMode 2 gives a no-more toast.
            if (pullType == 1 && !isOfflineMode()) {
                if (infoCount > 0) {
                    if (!hasShowInfoCount) {
                        showToast(BaseMainApplication.getInstance().getString(R.string.info_count_refreshed, infoCount));
                    }
                } else if (loadMode == 2) {
                    showToast(BaseMainApplication.getInstance().getString(R.string.channel_pull_no_more));
                }
            } else if (pullType == 2) {
                // A load more with data shows the normal hint, or the all-loaded hint when nothing
                // was added. loadMode 2 on channels other than 0x010100, 0x01100b and 0x010180
                // sets footer state 2.
                if (listNewsInfo != null) {
                    recyclerView.sendMessage(3, 3001,
                            BaseMainApplication.getInstance().getString(bufferListSize <= 0 ?
                                    R.string.xlistview_footer_hint_all_no_click :
                                    R.string.xlistview_footer_hint_normal), null);
                    recyclerView.sendMessage(3, 3003,
                            SkinHelper.isNightMode() ? R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
                    recyclerView.setFootViewClickListener(null);
                    footerState = 1;
                } else if (loadMode == 2 && !"0x010100".equals(scenarioId) && !"0x01100b".equals(scenarioId)
                        && !"0x010180".equals(scenarioId)) {

                    if (getParentFragment() instanceof IJumpToForYouEnable && ((IJumpToForYouEnable) getParentFragment()).isJumpToForYouEnabled()) {
                        recyclerView.sendMessage(3, 3001,
                                String.format(getString(R.string.jump_to_foryou), scenarioName),
                                ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.news_arrow_no_more_guide_to_foryou_night : R.drawable.news_arrow_no_more_guide_to_foryou));
                        recyclerView.sendMessage(3, 3003,
                                SkinHelper.isNightMode() ? R.color.skin_color_jump_to_foryou_night : R.color.skin_color_jump_to_foryou);
                        recyclerView.setFootViewClickListener(ChannelFragment.this);
                    }
                    footerState = 2;
                } else {
                    recyclerView.sendMessage(3, 3001,
                            BaseMainApplication.getInstance().getString(R.string.xlistview_footer_hint_normal), null);
                    recyclerView.sendMessage(3, 3003,
                            SkinHelper.isNightMode() ? R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
                    recyclerView.setFootViewClickListener(null);
                    footerState = 3;
                }
            }
            if (dataList.size() == 0) {
                recyclerView.hideFooter();
            } else {
                recyclerView.showFooter();
            }

            showEmptyState();

            // The quick-read tip needs a pull-down that added rows on scenario 0x010100. It is
            // skipped the first time, because refreshCount is still 0.
            if (pullType == 1
                    && infoCount > 0
                    && scenarioId.equals("0x010100")
                    && SettingManager.isPushOngoingTipsState(BaseMainApplication.getInstance())) {

                if (refreshCount != 0) {
                    showQuickReadTip();
                }
                refreshCount++;
            }

            // The pull-down ends here, so isRefreshing goes false before the parent is told
            // whether the list has rows.
            if (pullType == 1) {
                isRefreshing = false;
                if (refreshListener != null) {
                    refreshListener.onRefreshStop(dataList.size() > 0);
                }
            }

            // The display time is reported only for a visible page that received new rows,
            // measured from loadStartTime.
            if (getUserVisibleHint() && !isHidden() && listNewsInfo != null && listNewsInfo.size() > 0) {
                NetTimeConsumeStatistics.reportListDisplay(scenarioId, System.currentTimeMillis() - loadStartTime);
            }

            if ("0x010125".equals(scenarioId) || "0x010130".equals(scenarioId)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPreLoading", false);
                EventEye.notifyObservers("com.hotoday.news.get.pics.data", null, bundle);
            }

            // A pull-down lets the next type-113 attach report the cache size again and sets the
            // parent's count to 0 on scenario 0x010100.
            if (pullType == 1) {
                cacheSizeReported = false;
                if ("0x010100".equals(scenarioId)) {
                    refreshListener.onUpdateCacheSize(0); // 重置缓存新闻个数
                }
            }

            if (refreshListener != null) {
                refreshListener.onStartInitiateTask();
            }
            PhotosSingleInstance.getInstance().setIndex(loadMode);

            // Reset so the processor can be reused for the next reply of the same pull type.
            this.pullType = 0;
            requestPosition = 0;
            loadMode = 3;
        }
    }

    /**
     * Parcelable holder for the fragment state that is too large for the Bundle. The constructor
     * taking a Parcel must read fields in exactly the order writeToParcel writes them. The extra
     * slots are written and read but not used by the fragment.
     */
    private static final class ISaveState implements Parcelable {

        private String scenarioId = "";
        private String scenarioName = "";
        private ArrayList<BaseObj> dataList;
        private ArrayList<FlowNewsinfo> offlineList;
        private String cacheKey = "";
        private boolean cacheLoaded = false;
        private boolean netLoaded = false;
        private boolean resetRequested = false; // 重置， 需要清空列表和广告缓存
        private int listVersion = 0;
        private int extraInt1;
        private int extraInt2;
        private int extraInt3;
        private int extraInt4;
        private int extraInt5;
        private MutableBoolean listChanged;
        private int lastPullType;
        private boolean videoChannel;
        private boolean needsRefresh;
        private boolean extraFlag;
        private long extraLong1;
        private long extraLong2;
        private int listFooterState;
        private boolean isRecommendChannel;
        private MySubscription myTopSubscription;
        private boolean subscriptionDirty; // 订阅状态有变化时，顶置关注模块需要刷新
        private String lastAccountKey;
        private int adSpacePosition;
        private int hotWordInsertPosition;
        private int circleInsertPosition;
        private int footerState;

        /**
         * These defaults only matter if fields are left unset, since onSaveState overwrites every
         * slot the fragment restores.
         */
        public ISaveState() {
            extraInt1 = 0;
            extraInt2 = -1;
            extraInt3 = -1;
            extraInt4 = -1;
            extraInt5 = -1;
            listChanged = new MutableBoolean(false);
            lastPullType = -1;
            isRecommendChannel = false;
            adSpacePosition = -1;
            hotWordInsertPosition = 0;
            circleInsertPosition = -1;
            footerState = 0;
        }

        protected ISaveState(Parcel parcel) {
            scenarioId = parcel.readString();
            scenarioName = parcel.readString();
            // The list travels inside a Bundle read with this class's loader, so the BaseObj
            // subclasses in it can be recreated.
            dataList = parcel.readBundle(getClass().getClassLoader()).getParcelableArrayList("data");
            offlineList = parcel.createTypedArrayList(FlowNewsinfo.CREATOR);
            cacheKey = parcel.readString();
            cacheLoaded = parcel.readByte() != 0;
            netLoaded = parcel.readByte() != 0;
            resetRequested = parcel.readByte() != 0;
            listVersion = parcel.readInt();
            extraInt1 = parcel.readInt();
            extraInt2 = parcel.readInt();
            extraInt3 = parcel.readInt();
            extraInt4 = parcel.readInt();
            extraInt5 = parcel.readInt();
            listChanged = (MutableBoolean) parcel.readParcelable(MutableBoolean.class.getClassLoader());
            lastPullType = parcel.readInt();
            videoChannel = parcel.readByte() != 0;
            needsRefresh = parcel.readByte() != 0;
            extraFlag = parcel.readByte() != 0;
            extraLong1 = parcel.readLong();
            extraLong2 = parcel.readLong();
            listFooterState = parcel.readInt();

            isRecommendChannel = parcel.readByte() != 0;
            myTopSubscription = (MySubscription) parcel.readParcelable(MySubscription.class.getClassLoader());
            subscriptionDirty = parcel.readByte() != 0;
            lastAccountKey = parcel.readString();
            adSpacePosition = parcel.readInt();
            hotWordInsertPosition = parcel.readInt();
            circleInsertPosition = parcel.readInt();
            footerState = parcel.readInt();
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

        /**
         * Any new field must be added here and in the Parcel constructor at the same position, or
         * every later field is read from the wrong bytes.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scenarioId);
            dest.writeString(scenarioName);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", dataList);
            dest.writeBundle(bundle);
            dest.writeTypedList(offlineList);
            dest.writeString(cacheKey);
            dest.writeByte((byte) (cacheLoaded ? 1 : 0));
            dest.writeByte((byte) (netLoaded ? 1 : 0));
            dest.writeByte((byte) (resetRequested ? 1 : 0));
            dest.writeInt(listVersion);
            dest.writeInt(extraInt1);
            dest.writeInt(extraInt2);
            dest.writeInt(extraInt3);
            dest.writeInt(extraInt4);
            dest.writeInt(extraInt5);
            dest.writeParcelable(listChanged, flags);
            dest.writeInt(lastPullType);
            dest.writeByte((byte) (videoChannel ? 1 : 0));
            dest.writeByte((byte) (needsRefresh ? 1 : 0));
            dest.writeByte((byte) (extraFlag ? 1 : 0));
            dest.writeLong(extraLong1);
            dest.writeLong(extraLong2);
            dest.writeInt(listFooterState);

            dest.writeByte((byte) (isRecommendChannel ? 1 : 0));
            dest.writeParcelable(myTopSubscription, flags);
            dest.writeByte((byte) (subscriptionDirty ? 1 : 0));
            dest.writeString(lastAccountKey);
            dest.writeInt(adSpacePosition);
            dest.writeInt(hotWordInsertPosition);
            dest.writeInt(circleInsertPosition);
            dest.writeInt(footerState);
        }
    }

    /**
     * A plain Handler subclass with no overrides; it only queues posted runnables.
     */
    private static class IHandler extends Handler {}
}
