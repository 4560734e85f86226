package com.module.news.detail.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.AdModel;
import com.misadex.setting.AdSetting;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.DetailContent;
import com.alnedex.datasdk.model.entity.news.DetailOriginal;
import com.alnedex.datasdk.model.entity.news.DetailTitle;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.animation.AnimationUtils;
import com.module.base.animation.AnimatorEndListener;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.common.CommonUtil;
import com.module.base.common.GuideLoginManager;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.main.callbacks.IScrollListener;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsSharedDialog;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.user.model.User;
import com.module.base.widget.LoadingAnimationView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.IDetailAdapterListener;
import com.module.news.detail.IDetailModuleReferee;
import com.module.news.detail.adapter.DetailAdapter;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.model.DetailModule;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.IDetailOverdue;
import com.module.news.detail.model.NewsDetailViewPagerLifeCycle;
import com.module.news.detail.model.Poll;
import com.module.news.detail.presenter.BottomPopPresenter;
import com.module.news.detail.presenter.CommentPresenter;
import com.module.news.detail.presenter.DetailPresenter;
import com.module.news.detail.presenter.MoreRecommendPresenter;
import com.module.news.detail.presenter.PollPresenter;
import com.module.news.detail.presenter.RecommPresenter;
import com.module.news.detail.ui.IProgressBarListener;
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.detail.ui.view.CustomRecyclerView;
import com.module.news.detail.ui.view.NewsAdView;
import com.module.news.detail.ui.view.NewsDetailContent;
import com.module.news.detail.ui.view.NewsDetailFootView;
import com.module.news.detail.ui.view.NewsDetailHeader;
import com.module.news.detail.ui.view.NewsDetailPollView;
import com.module.news.detail.ui.view.NewsDetailTitleView;
import com.module.news.detail.ui.view.NewsDetailWebParent;
import com.module.news.detail.ui.view.barrage.BarrageFragment;
import com.module.news.detail.ui.view.barrage.BarrageSwitch;
import com.module.news.detail.ui.view.barrage.RefleshBarrageState2ParentPage;
import com.module.news.detail.ui.view.barrage.RefleshCommintState2Barrage;
import com.module.news.history.HistoryNewsSource;
import com.module.news.list.adapter.ChannelListAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;
import com.module.news.util.PushDataHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 原生详情页
 */
public class NewsDetailNativeFragment extends BaseFragment implements CommonDividerLinearItemDecoration.IDrawLineReferee,
                                                                     SlidingLayout.OnFinishListener,
                                                                     IDetailAdapterListener, IDetailModuleReferee,
                                                                     IDataLoadProgressListener, IDetailOverdue,
                                                                     NewsDetailViewPagerLifeCycle,
                                                                     BottomPopPresenter.OnTextSizeChangedListener,
                                                                     CommentPresenter.ICommentActionListener,
                                                                     NewsDetailHeader.IHeadClickListener,
                                                                     BarrageSwitch, RefleshBarrageState2ParentPage,
                                                                     RefleshCommintState2Barrage {
    /**
     * Static counter bumped by newInstance; each new fragment copies its value into instanceId,
     * which is appended to the subscription observer's registration tag so several detail
     * fragments alive at once register under different keys.
     */
    public  static int instanceCounter;
    /**
     * Stays 0 unless the fragment was built through newInstance, which assigns the incremented
     * instanceCounter; registerListeners and onDestroy both build the subscription observer tag
     * from it, so the value must not change between them.
     */
    public  int instanceId = 0;

    /**
     * Inflated once in onCreateView and kept; a later onCreateView on the same instance returns
     * this view without binding views, registering listeners or setting up the adapter again.
     */
    private RelativeLayout                    rootView;
    private CustomRecyclerView                recyclerView;
    /**
     * Built in setupDivider; onSkinChanged removes it and calls setupDivider again so the divider
     * drawables follow the current night or day skin.
     */
    private CommonDividerLinearItemDecoration itemDecoration;
    private NewsDetailFootView                footView;
    private LoadingAnimationView              loadingView;
    private LinearLayoutManager               layoutManager;
    private DetailAdapter                     adapter;

    /**
     * The same list object is handed to DetailAdapter in initPresenters, so every insert or
     * removal here must be followed by a matching adapter notify call, and all module index fields
     * below are indices into it.
     */
    private ArrayList<BaseObj> items;

    private NewsDetailHeader header;
    private NewsDetailWebParent webParent;
    private DetailPresenter detailPresenter;
    private PollPresenter pollPresenter;
    private RecommPresenter recommPresenter;
    private CommentPresenter commentPresenter;
    private MoreRecommendPresenter moreRecommendPresenter;
    private BottomPopPresenter bottomPopPresenter;

    /**
     * Static, so a value set by newInstanceWithFlag for one fragment stays in effect for every
     * fragment created afterwards until it is set again.
     */
    private static boolean keepOriginalFlag = true;

    /**
     * 外部参数
     */
    private FlowNewsinfo newsInfo;      // 跳转至该页面的详情信息数据
    /**
     * Row of the article in the list that opened it; finishWithResult sends it back with
     * "extra_position" so that list can update the row's read state.
     */
    private int  listPosition;
    /**
     * Read from the "url" extra; when non-empty it replaces newsInfo.url during parseArguments.
     */
    private String url;
    private boolean fromLock;
    private boolean isVideo;
    /**
     * Read from "extra_page_from"; when it is 1, more-recommendation requests use the article's
     * own scenario instead of the default "0x010100".
     */
    private int  pageFrom;
    /**
     * Non-null when the page was opened from an external link; it marks the article as task news,
     * picks the daily task "10" rules for read time and progress, sends reports through
     * finishShareTask, and for link types 64 and 32768 makes onNewsInfoLoaded hand the article to
     * another detail page.
     */
    private DeepLinkInfo deepLinkInfo;

    /**
     * 内部参数
     */
    // 上个页面的新闻数据
    private FlowNewsinfo fromNewsInfo = null;
    /**
     * From "extra_src", defaulting to 1. The value 3 is the push source: parseArguments records
     * push history, wifi batch mode is turned off, and onDestroy drops the detail info and records
     * a back event.
     */
    private int  sourceType = 0;
    /**
     * From "extra_class"; it may end up null when the extra is absent, and finishWithResult only
     * sends the read-state event when it is non-null.
     */
    private String sourceClass = "";
    private boolean reservedFlag = false;
    private boolean reservedState = false;
    /**
     * Largest last-visible row index seen so far; raised by updateMaxVisiblePosition on each
     * scroll state change and never lowered.
     */
    private int  maxVisiblePosition = -1;
    /**
     * Set by initPresenters when newsInfo is already filled before argument parsing, which happens
     * when onRestoreState ran before the view was created.
     */
    private boolean restored = false;

    // 各模块在列表中的位置
    private int contentPosition = 0;        // 详情模块起始位置
    /**
     * Each of these indices is recorded as items.size() just before or just after a module is
     * appended, and 0 means the module is absent; that test works because, once the detail loads,
     * at least one row (top placeholder or title) precedes the content, so later modules never
     * start at index 0.
     */
    private int detailEndPosition = 0;      // 详情模块(含版权声明)结束位置
    private int pollPosition = 0;           // 调查问卷模块起始位置
    private int recommendPosition = 0;      // 相关推荐模块起始位置
    private int recommendEndPosition = 0;   // 相关推荐模块结束位置
    private int hotCommentPosition = 0;     // 评论模块-热门评论起始位置
    private int allCommentPosition = 0;     // 评论模块-所有评论起始位置
    private int commentEndPosition = 0;     // 评论模块结束位置
    private int moreRecommendPosition = 0;  // 更多推荐模块起始位置

    /**
     * Created empty in initPresenters and passed to PollPresenter; onPollLoaded and
     * loadPendingData read this shared object rather than their poll argument, so only data
     * written into this instance reaches the list.
     */
    private Poll pollData = null;
    /**
     * Same instance passed to RecommPresenter; both the chained and batch paths append new results
     * to it and then copy the whole list into items.
     */
    private ArrayList<FlowNewsinfo> recommendList = null;
    private ArrayList<NewsDetailComment> hotComments = null;  // 热门评论
    private ArrayList<NewsDetailComment> allComments = null;  // 所有评论
    private ArrayList<FlowNewsinfo> moreRecommendList = null; // 更多推荐
    /**
     * CommentPresenter writes into it in onSaveState and reads it back through restoreState, both
     * at restore time and at the end of initPresenters.
     */
    private CommentPresenter.ICommentPresenterSaveState commentSaveState = null;

    /**
     * Decided once in onNewsInfoLoaded; it selects whether module callbacks insert rows at once or
     * go through loadPendingData.
     */
    private boolean wifiBatchMode = false; // wifi 且非推送来源时, 所有 Module 数据到齐后统一添加
    /**
     * Bitmask of modules that have answered: 1 poll, 2 related recommendations, 4 comments, 8 more
     * recommendations. 0x0f means all four arrived; that gates batch assembly and also loading
     * more recommendations when the list is scrolled to the end.
     */
    private int  loadedFlags = 0;     // 用于判断当前 Module 是否都已完成
    private                 boolean                            isLoadingDetail       = false;    // 新闻详情是否正在加载
    /**
     * Cleared when the title row is detached with a non-empty title, so an ad that loads later in
     * slot "13" no longer scrolls the list back to the top after the reader has moved down.
     */
    private                 boolean                            autoScrollToTop       = true;     // 用于检测是否需要自动滚动到顶部
    private                 IScrollListener                    scrollListener        = null;
    /**
     * Milliseconds read before the last pause, summed by pauseReadTimer. Example: with a 30000 ms
     * rule, reading 12000 ms then pausing stores 12000, and resumeReadTimer posts the finish
     * message after the remaining 18000 ms.
     */
    private                 long                               readTaskDuration      = 0;        // 阅读时间统计
    /**
     * Start time of the current reading stretch; set when listeners are registered and again on
     * each resume, and subtracted from the current time on pause.
     */
    private                 long                               readTaskBeginTime     = 0;        // 阅读时间统计
    /**
     * Set once in onScrolled when the last visible row reaches detailEndPosition, which triggers
     * one read-progress check; onClickViewMore clears it so that expanding the content checks
     * again.
     */
    boolean detailEndReached = false; // 是否已滑动到详情模块末尾
    private                 boolean                            readDurationReached   = false;    // 是否阅读时长任务已完成
    private                 boolean                            readProgressReached   = false;    // 是否阅读进度任务已完成
    /**
     * Set before the request is sent so reportTaskIfReady submits once; the error callbacks clear
     * it, letting a later trigger retry.
     */
    private                 boolean                            taskSubmitted         = false;    // 是否提交阅读任务到服务器
    /**
     * Decided in parseArguments: true for any deep link, otherwise the answer of the
     * "getFromSatisfy" integration call for the article's scenario.
     */
    private                 boolean                            isTaskNews            = false;    // 是否为需要任务的新闻
    private PiAccountManager accountManager;
    /**
     * At most one share dialog is kept; the share click dismisses the previous one before building
     * a new dialog, and onDestroy dismisses the last.
     */
    private                 Dialog                             shareDialog;
    /**
     * Pixel height of the content row or of its reported content, whichever is larger, measured in
     * checkReadTask; 0 means not yet measured, which keeps onScrolled and the web progress start
     * calling checkReadTask.
     */
    private                 int                                contentMaxHeight      = 0;    // 页面最大高度
    /**
     * Pixel height from the content row's top down to the lower of its bottom and the list's
     * height; divided by contentMaxHeight it gives the read percent.
     */
    private                 int                                contentReadHeight     = 0;    // 页面阅读高度
    /**
     * Inflated from a ViewStub only when the source can be subscribed; onScrolled cross-fades it
     * against the subscription container inside the list row just above the content.
     */
    private                 View                               subscriptionHeader    = null; // 订阅头
    /**
     * Filled asynchronously by InterestTools callbacks started in bindSubscriptionHeader; until
     * those arrive both lists are empty and subscribeInterestIfNeeded finds nothing to add.
     */
    private                 ArrayList<UserInterest>            userInterests         = null; // 已关注频道
    private                 ArrayList<UserInterest>            availableInterests    = null; // 可关注频道

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the fragment. Message 10000 is sent when the required read time has passed;
     * 10001 forwards its data to the "TOAST_READ_FINISH" integration call. It is also handed to
     * the more-recommendation presenter.
     */
    private Handler                        uiHandler              = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    // The duration half of the read task is met; reportTaskIfReady still waits for
                    // the progress half and the other conditions.
                    readDurationReached = true;
                    reportTaskIfReady();
                    break;
                case 10001:
                    DispatcherUtils.callIntegrationService("TOAST_READ_FINISH", msg.getData());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Listens for "ACTION_COLLECT" events; the Bundle carries "id" and "isCollect", and only an id
     * matching this article's content_id, ignoring case, updates the collected flag, the detail
     * favorite value (1 or 0) and the foot bar.
     */
    private                 Observer                           collectObserver      = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg == null) {
                log.i("date is null !!!");
                return;
            }
            Bundle bundle = (Bundle) arg;
            String id = bundle.getString("id");
            boolean favorite = bundle.getBoolean("isCollect");
            int nfavorite = (favorite ? 1 : 0);
            if (id != null && id.equalsIgnoreCase(newsInfo.content_id)) {
                newsInfo.setCollected(nfavorite != 0);
                if (null != newsInfo) {
                    if (null != newsInfo.newsDetailInfo) {
                        newsInfo.newsDetailInfo.favorite = nfavorite;
                    }
                }
                // 通知底部栏刷新收藏状态
                footView.setCollectState(nfavorite != 0);
            }
        }
    };
    /**
     * Handles "ACTION_ON_LOADING_ORIGINIMAGE". The Bundle's "data" array holds a scenario and a
     * content id, and "data2" holds an image index; the matching image is flagged for forced
     * loading in the article and in the related recommendation it belongs to, and the rows that
     * show them are refreshed.
     */
    private                 EventEye.IObserver                 loadImageObserver    = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle bundle) {
            log.d("onLoadingOriginalImageListener()");
            String[] oldData = bundle.getStringArray("data");
            int index = bundle.getInt("data2");
            if (null != oldData && oldData.length >= 2) {
                // Both scenario and content id must match the opened article, and the index must
                // lie inside its image list, before the image is forced to load.
                if (newsInfo.scenario.equals(oldData[0])
                        && newsInfo.content_id.equals(oldData[1])
                        && null != newsInfo.list_images && newsInfo.list_images.size() > index) {
                    newsInfo.list_images.get(index).isForceLoad = true;
                    // 刷新详情页
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                    if (holder instanceof DetailAdapter.DetailContentHolder) {
                        DetailAdapter.DetailContentHolder detailHolder = (DetailAdapter.DetailContentHolder) holder;
                        detailHolder.contentView.loadImage();
                    }
                }

                // 刷新推荐页
                if (recommendPosition > 0 && hotCommentPosition > 0) {
                    int size = recommendList.size();
                    for (int i = recommendPosition; i < hotCommentPosition; i++) {
                        if ((i - recommendPosition) >= size) {
                            break;
                        }
                        FlowNewsinfo newsinfo = recommendList.get(i - recommendPosition);
                        if (null != newsinfo && newsinfo.content_id.equals(oldData[1])) {
                            if (null != newsinfo.list_images
                                    && newsinfo.list_images.size() > index) {
                                (newsinfo.list_images.get(index)).isForceLoad = true;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(items.indexOf(newsinfo));
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    };
    private                 EventEye.IObserver                 adBackObserver       = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle bundle) {
            // Ads are attached only while the page is the visible one and the adapter is still
            // alive; onDestroy sets the adapter to null.
            if (adapter != null && getUserVisibleHint()) {
                String adHolder = bundle.getString("adPlaceHolder");
                int adCount = bundle.getInt("AdCount");
                int index;
                // 相关推荐的列表广告
                if ("15".equals(adHolder)) {
                    int firstVisiable = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiable = layoutManager.findLastVisibleItemPosition();
                    int totalSize = items.size();
                    // The visible range can be -1 when nothing is laid out; the bounds check skips
                    // such indices.
                    for (index = firstVisiable; index <= lastVisiable; index++) {
                        if (index < 0 || index >= totalSize) {
                            continue;
                        }
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                        AdNews adObj = null;
                        if (BaseObj.isItemType103Group(items.get(index))) {
                            adObj = (AdNews) items.get(index);
                        }
                        // A row is filled only when its item is an ad placeholder, its holder is
                        // the ad view holder type and the placeholder has no adKey yet. Example:
                        // AdCount 2, visible rows 5 to 12, empty slots at 7 and 10, so both are
                        // filled and the loop breaks after 10.
                        if (holder instanceof ChannelListAdapter.ViewHolderAdX && null != adObj && TextUtils.isEmpty(adObj.adKey)) {
                            adapter.addAdNews(adObj);
                            adapter.notifyItemChanged(index);
                        } else {
                            continue;
                        }
                        adCount--;
                        // 广告数据列表已经遍历完成
                        if (0 == adCount) {
                            break;
                        }
                    }
                }
            }
        }
    };
    private                 EventEye.IObserver                 netChangeObserver    = new EventEye.IObserver() {
        // Image permission as it stood when the observer was built; only a change of this value on
        // a network-up event causes work.
        private boolean imageLoadAllowed = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());

        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle bundle) {
            boolean network = false;
            if (bundle != null) {
                network = bundle.getBoolean("ret");
            }
            if (network) {
                boolean tempImageLoadAllowed = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
                // Only a switch from not allowed to allowed reloads the content row's images; a
                // switch the other way just updates the stored value.
                if (imageLoadAllowed != tempImageLoadAllowed) {
                    imageLoadAllowed = tempImageLoadAllowed;
                    if (imageLoadAllowed) {
                        // 刷新详情页
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                        if (holder instanceof DetailAdapter.DetailContentHolder) {
                            DetailAdapter.DetailContentHolder detailHolder = (DetailAdapter.DetailContentHolder) holder;
                            detailHolder.contentView.loadImage();
                        }
                    }
                }
            }
        }
    };
    /**
     * Barrage area corner published by updateBarrageBounds; -1 means no area, as
     * resetBarrageBounds broadcasts.
     */
    private                 float                              barrageX         = -1;
    private                 float                              barrageY         = -1;
    /**
     * Handles "SUBSCRIPTION_CHANGED" for this instance's tag. Events for another source, or when
     * the article has no subscription status, are ignored. The detail form carries a Subscription
     * and is applied only when its subscribed state differs from the local one. The simple form,
     * which this page's own follow button sends after it has already updated the status, only
     * logs. Both forms refresh the rows with item_type 1 and the header.
     */
    private                 EventEye.IObserver                 subscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle bundle) {
            if (null != bundle && null != newsInfo) {
                boolean result = false;
                SubscriptionStatus status = newsInfo.subscriptionStatus;
                if (status == null) {
                    return;
                }
                if (!bundle.getString("SUBSCRIPTION_SOURCE", "").equals(newsInfo.t_source)) {
                    return;
                }
                if (bundle.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                    result = true;
                    boolean wasSubscribed = status.isSubscribed();
                    Subscription subscription = bundle.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                    // When the incoming state equals the local one the event is dropped without
                    // refreshing anything.
                    if (subscription != null && subscription.isSubscribed() != wasSubscribed) {
                        status.setSubscribed(subscription.isSubscribed());
                        status.setFollowerCount(subscription.getFollowersCount());
                        refreshSubscriptionCount(status);
                    } else {
                        return;
                    }
                } else if (bundle.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                    result = true;
                    log.d(" subscribed " + status.isSubscribed() + " getBoolean " + bundle.getBoolean("SUBSCRIPTION_STATUS_SIMPLE", false));
                }

                if (result) {
                    // Rows with item_type 1 are refreshed one by one; the header count is
                    // refreshed again after them.
                    for (int i = 0; i < items.size(); i++) {
                        int type = items.get(i).item_type;
                        if (type == 1) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                    refreshSubscriptionCount(status);
                }
            }
        }
    };
    /**
     * Child fragment added under the tag "BarrageFragment" into the R.id.detail_barrage container.
     */
    private                 BarrageFragment                    barrageFragment  = null;   // 弹幕fragment
    private                 ArrayList<NewsDetailComment>       barrageComments  = null;   // 弹幕数据

    /**
     * Sets the shared static flag before delegating, so the flag is in place before the instance
     * is built.
     */
    public static NewsDetailNativeFragment newInstanceWithFlag(Intent data, boolean keepOriginal) {
        LogFactory.createLog();
        keepOriginalFlag = keepOriginal;
        return newInstance(data);
    }

    /**
     * The whole opening Intent is stored as the "data" argument; parseArguments reads its extras
     * later, from initPresenters, while the view is created.
     */
    public static NewsDetailNativeFragment newInstance(Intent data) {
        NewsDetailNativeFragment fragment = new NewsDetailNativeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        fragment.setArguments(bundle);
        instanceCounter++;
        fragment.instanceId = instanceCounter;
        return fragment;
    }

    /**
     * The host activity is cast to IScrollListener; a host that does not implement it throws, the
     * exception is caught, and scrollListener stays null so onScrolled does not forward scroll
     * direction.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            scrollListener = (IScrollListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Setup runs only on the first view creation. When initPresenters fails because no article
        // could be read, the host activity is finished, but rootView is still returned without
        // views bound.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.news_detail_native_fragment, container, false);
            if (initPresenters()) {
                bindViews(rootView);
                registerListeners();
                setupAdapter();
            } else {
                getActivity().finish();
            }
        }

        // onLazyLoad checks this flag, so the detail request cannot start before the view exists.
        setFragmentViewCreated(true);
        return rootView;
    }

    /**
     * Order on resume: resume the web view, rebuild comments if the comment page was opened,
     * restart the read timer with the time still owed, then start read tracking.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webParent != null) {
            webParent.onResume();
        }
        resumeAfterComment();
        resumeReadTimer();                // 恢复阅读打点
        reportReadStart();
    }

    /**
     * The timer is paused before progress and end are reported, and super.onPause runs last so the
     * reports still have the page's state.
     */
    @Override
    public void onPause() {
        if (webParent != null) {
            webParent.onPause();
        }
        if (commentPresenter != null) {
            commentPresenter.hideSoftInput();
        }
        pauseReadTimer();                // 停止阅读打点
        reportReadProgress();
        reportReadEnd();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (commentPresenter != null) {
            commentPresenter.dismissCommentDialog();
        }
    }

    /**
     * Tears down in a fixed order: for push sources the detail info is dropped, unseen
     * more-recommendation items are pushed back into the news cache, the web view is destroyed,
     * pending handler messages are cleared, each observer is removed with the same key used in
     * registerListeners, presenters and ad views are released, and the share dialog is dismissed.
     */
    @Override
    public void onDestroy() {
        if (newsInfo != null && sourceType == 3) {
            newsInfo.newsDetailInfo = null;
        }
        if (items != null) {
            if (moreRecommendPosition > 0) {
                ArrayList<FlowNewsinfo> list = new ArrayList<>();
                // Walks from the more-recommendation header up to, but not including, the last row
                // (the trailing placeholder), keeping only news rows that were never attached to
                // the window (displayCount 0).
                for (int i = moreRecommendPosition; i > 0 && i < items.size() - 1; i++) {
                    if (BaseObj.isSpecialType(items.get(i)) && ((FlowNewsinfo) items.get(i)).displayCount == 0) {
                        // Such items are re-typed 101 before being prepended to the cache for the
                        // article's scenario.
                        items.get(i).item_type = 101;
                        list.add((FlowNewsinfo) items.get(i));
                    }
                }
                NewsCacheMgr.getInstance().prependToCache(newsInfo.scenario, list);
            }
        }
        if (webParent != null) {
            webParent.onDestroy();
        }
        // Clears both the pending read-time message and anything else queued, so no callback
        // reaches a destroyed fragment.
        uiHandler.removeCallbacksAndMessages(null);
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", loadImageObserver);
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", adBackObserver);
        // 订阅 有关广播
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", "NewsDetailNativeFragment" + instanceId,
                subscriptionObserver);
        // Removed with the same name and application context used when it was registered.
        NetBroadReceiverUtil.unRegisterNetBroadReceiver("NewsDetailNativeFragment", netChangeObserver, BaseMainApplication.getInstance());
        if (detailPresenter != null) {
            detailPresenter.release();
        }
        if (pollPresenter != null) {
            pollPresenter.release();
        }
        if (commentPresenter != null) {
            commentPresenter.release();
        }
        if (bottomPopPresenter != null) {
            bottomPopPresenter.release();
        }
        // The adapter is set to null after its ad views are released; the observers and scroll
        // helpers check for null before touching it.
        if (null != adapter) {
            adapter.releaseAdViews();
            adapter = null;
        }
        if (sourceType == 3) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "push_back2channel", newsInfo.title);
        }

        // Records whether the page being left came from push, but only when the app is no longer
        // in the foreground.
        if (!BaseMainApplication.getInstance().isForeground()) {
            NetTimeConsumeStatistics.setRefreshPushBack(sourceType == 3);
        }

        if (accountManager != null) {
            accountManager.unRegister("NewsDetailNativeFragment");
        }
        DialogFactory.dismissDialog(shareDialog);
        shareDialog = null;
        super.onDestroy();
    }

    /**
     * Pager lifecycle hooks: they mirror the read tracking done in onResume and onPause but leave
     * the read timer alone.
     */
    public void onPageShow() {
        reportReadStart();
    }

    public void onPageHide() {
        reportReadProgress();
        reportReadEnd();
    }

    /**
     * Two paths. On a fresh start the Intent argument is parsed and empty module containers are
     * created; on restore newsInfo and the containers were already set by onRestoreState, so
     * parsing is skipped. Either way the presenters receive these containers so they fill the same
     * lists this fragment reads. Returns false only when parsing found no article.
     */
    private boolean initPresenters() {
        if (newsInfo == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Intent intent = bundle.getParcelable("data");
                if (!parseArguments(intent)) {
                    return false;
                }
            }
            // Each module container is a new empty object so the presenters and later callbacks
            // always have a list to append to on a fresh start.
            pollData = new Poll();
            recommendList = new ArrayList<>(5);
            hotComments = new ArrayList<>();
            allComments = new ArrayList<>();
            moreRecommendList = new ArrayList<>();
            commentSaveState = new CommentPresenter.ICommentPresenterSaveState();
        } else {
            // 视为是否已经从内存恢复数据的标记
            restored = true;
        }

        detailPresenter = new DetailPresenter(getActivity(), newsInfo, this, this);
        pollPresenter = new PollPresenter(getActivity(), newsInfo, pollData, this);
        recommPresenter = new RecommPresenter(getActivity(), newsInfo, recommendList, this);
        commentPresenter = new CommentPresenter(getActivity(), newsInfo, hotComments, allComments, this, this);
        commentPresenter.hotOnlyMode = true;
        moreRecommendPresenter = new MoreRecommendPresenter(this);
        bottomPopPresenter = new BottomPopPresenter(getActivity(), this, newsInfo, this::toggleBarrage);
        // The list of rows is always rebuilt empty, even after a restore; rows come back only when
        // the detail is loaded again through onLazyLoad.
        items = new ArrayList<>();
        adapter = new DetailAdapter(getActivity(), items, newsInfo, sourceClass, pollPresenter, commentPresenter, this, this, this);
        layoutManager = new LinearLayoutManager(getContext());
        // Restore is replayed here because during onRestoreState the comment presenter did not
        // exist yet, so that call was skipped.
        commentPresenter.restoreState(commentSaveState);
        return true;
    }

    /**
     * Runs on every global layout of the list but does work only for web link types and only until
     * webParent is found. It takes the web container from the content row's holder, feeds load
     * progress into the header, and on the first progress start measures the read task if no
     * height is known yet.
     */
    private void attachWebView() {
        if (isWebLinkType() && webParent == null) {
            // The content row may not be laid out yet; the next global layout tries again.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
            if (holder instanceof DetailAdapter.DetailWebHolder) {
                DetailAdapter.DetailWebHolder webViewHolder = (DetailAdapter.DetailWebHolder) holder;
                webParent = (NewsDetailWebParent) webViewHolder.itemView;
                webParent.setIProgressListener(new IProgressBarListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        if (header != null) {
                            header.setProgress(progress);
                        }
                    }

                    @Override
                    public void onProgressStart() {
                        if (contentMaxHeight == 0) {
                            checkReadTask();
                        }
                        if (header != null) {
                            header.dismissProgressbar();
                        }
                    }
                });
                webParent.onResume();
                webParent.setFocusable(true);
                webParent.requestFocus();
                LogFactory.createLog().i("getWebview1");
            } else {
                LogFactory.createLog().i("getWebview2");
            }
        }
    }

    /**
     * Link types 1 and 8192 are the ones onNewsInfoLoaded gives a top placeholder and no title
     * row.
     */
    private boolean isWebLinkType() {
        return newsInfo != null &&
                (newsInfo.link_type == 1 || newsInfo.link_type == 8192);
    }

    private void bindViews(ViewGroup viewgroup) {
        recyclerView = viewgroup.findViewById(R.id.news_detail_native_recyclerView);
        // The listener stays registered for the view's life; attachWebView returns at once after
        // webParent has been set, so later layouts cost little.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                NewsDetailNativeFragment.this.attachWebView();
            }
        });
        footView = viewgroup.findViewById(R.id.news_detail_native_foot_view);
        loadingView = viewgroup.findViewById(R.id.news_detail_native_loading_view);
        header = viewgroup.findViewById(R.id.news_detail_native_header);
        header.setHeadClickListener(this);
    }

    /**
     * Passed as a method reference to BottomPopPresenter, whose menu can show or hide the barrage.
     */
    public void toggleBarrage(boolean isVisible) {
        switchBarrageView(isVisible);
    }

    /**
     * Starts the read timer at view creation: the begin time is recorded and message 10000 is
     * scheduled after the rule's read time. getReadDurationMs returns 0 or -1 when no task
     * applies, in which case nothing is scheduled.
     */
    private void registerListeners() {
        readTaskBeginTime = System.currentTimeMillis();
        long delayMillis = getReadDurationMs();
        if (uiHandler != null && delayMillis > 0) {
            uiHandler.sendEmptyMessageDelayed(10000, delayMillis);
        }
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", loadImageObserver);
        EventEye.registerObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", adBackObserver);
        // 订阅 有关广播
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "NewsDetailNativeFragment" + instanceId,
                subscriptionObserver);
        NetBroadReceiverUtil.registerNetBroadReceiver("NewsDetailNativeFragment", netChangeObserver, BaseMainApplication.getInstance());
        // The retry button on the loading view uses the same guard as onLazyLoad: only when no
        // load is running and the list is empty.
        loadingView.setClickListener(new LoadingAnimationView.RefreshListener() {
            @Override
            public void refresh() {
                if (!isLoadingDetail && items != null && items.size() == 0) {
                    footView.setVisibility(View.GONE);
                    loadingView.showAnimation(0);
                    detailPresenter.loadDetail();
                    isLoadingDetail = true;
                }
            }
        });
        recyclerView.setItemAnimator(null);    // RecyclerView 有局部刷新时（例如 RecyclerView中 调用 notifyItemChanged()） 默认动画会影响效果，屏蔽掉
        // Scroll handling: on idle it checks the read task, snaps the subscription bar into full
        // view and loads more recommendations at the end; on every scroll it fades the
        // subscription header, forwards direction to the host and tracks the end of the detail
        // module.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkReadTask();
                    int index = layoutManager.findFirstVisibleItemPosition();
                    // The row just above the content holds the in-list subscription container.
                    // When it is partly off the top, the list scrolls by visible height minus full
                    // height, which is zero or negative and so moves back up. Example: container
                    // 120 px, 40 px visible, scroll by -80 to show all of it.
                    if (index == contentPosition - 1) {
                        // 让吸顶栏显示完
                        View itemView = layoutManager.findViewByPosition(contentPosition - 1);
                        if (itemView != null) {
                            View subs = itemView.findViewById(R.id.subscription_container);
                            if (subs != null) {
                                Rect rect = new Rect();
                                subs.getGlobalVisibleRect(rect);
                                recyclerView.smoothScrollBy(0, rect.height() - subs.getHeight());
                            }
                        }
                    }
                    if (!loadingMoreRecommend) {
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        boolean needLoadMore;
                        // More recommendations load only after all four modules have answered and
                        // the last visible row is the final adapter row. Example: 40 rows, last
                        // visible 39, so a request starts.
                        needLoadMore = ((loadedFlags & 0x0f) == 0x0f) && adapter != null && lastVisible >= adapter.getItemCount() - 1;
                        // The last row's refresh is posted rather than run in place, because
                        // RecyclerView throws if the adapter is notified from inside a scroll
                        // callback.
                        if (needLoadMore) {
                            // 滑到底部时加载更多推荐
                            view.post(() -> notifyItemAt(lastVisible));
                            // Set before the request so onMoreNewsLoaded takes the append path and
                            // no second request starts until the first answers.
                            loadingMoreRecommend = true;
                            String scenario = "0x010100";
                            if (pageFrom == 1) {
                                scenario = newsInfo.scenario;
                            }
                            moreRecommendPresenter.loadRecommend(scenario, isVideo, uiHandler);
                        }
                    }
                }

                // Runs on every scroll state change, not only on idle.
                updateMaxVisiblePosition();

            }

            // The adapter is checked for null because onDestroy clears it and this call arrives
            // later through post.
            private void notifyItemAt(int position) {
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // 订阅栏状态
                if (subscriptionHeader != null) {
                    // Cross-fade between the in-list subscription container and the pinned header,
                    // based on where the row above the content sits.
                    int index = layoutManager.findFirstVisibleItemPosition();
                    View itemView = layoutManager.findViewByPosition(contentPosition - 1);
                    if (itemView != null) {
                        View subscriptionLL = itemView.findViewById(R.id.subscription_container);
                        if (subscriptionLL != null) {
                            // Above that row, only the in-list container shows; below it, only the
                            // pinned header.
                            if (index < contentPosition - 1) {
                                subscriptionLL.setAlpha(1);
                                subscriptionHeader.setAlpha(0);
                            } else if (index == contentPosition - 1) {
                                // While that row is the first visible one, alpha follows the
                                // visible share of the container. Example: 30 of 100 px visible
                                // gives 0.3 for the container and 0.7 for the header.
                                Rect rect = new Rect();
                                subscriptionLL.getGlobalVisibleRect(rect);
                                float i = ((float) rect.height()) / subscriptionLL.getHeight();
                                subscriptionLL.setAlpha(i);
                                subscriptionHeader.setAlpha(1 - i);
                            } else {
                                subscriptionLL.setAlpha(0);
                                subscriptionHeader.setAlpha(1);
                            }
                        }
                    } else {
                        // The row is not laid out, so only the header is set: hidden above the
                        // row, fully shown past it, and left as is when the first visible index
                        // equals it.
                        if (index < contentPosition - 1) {
                            subscriptionHeader.setAlpha(0);
                        } else if (index != contentPosition - 1) {
                            subscriptionHeader.setAlpha(1);
                        }
                    }
                }

                // Direction is forwarded only when the host says it cannot scroll itself and the
                // move is larger than the channel list's threshold; true means a downward finger
                // swipe of the content (dy > 0).
                if (scrollListener != null  && !scrollListener.canScroll()) {
                    if (dy != 0 && Math.abs(dy) > ChannelFragment.scrollDeltaThreshold) {
                        int direction = dy > 0 ? 1 : 2;
                        scrollListener.handleScroll(direction == 1);
                    }
                }
                // For native content the read measure is retried on each scroll until a height has
                // been measured; web content is measured from the web progress start instead.
                if (contentMaxHeight == 0 && !isWebLinkType()) {
                    checkReadTask();
                }
                if (!detailEndReached && recyclerView.getLastVisiblePosition() >= detailEndPosition) {
                    detailEndReached = true;
                    checkReadTask();
                }
            }
        });

        /* 监听单个 item view 的显示与隐藏 */
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            // On attach: poll views resume, the adapter gets its show callback, and news rows
            // count how often they were attached; onDestroy uses a count of 0 to find unseen
            // items.
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).resume();
                }
                if (adapter != null) {
                    adapter.onRecyclerItemShow(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                }

                // The position is checked against items because the view can belong to a row that
                // was just removed.
                int position = recyclerView.getChildAdapterPosition(view);
                if (position >= 0 && position < items.size()) {
                    if (items.get(position) instanceof FlowNewsinfo) {
                        ((FlowNewsinfo) items.get(position)).displayCount++;
                    }
                }
            }

            // On detach: poll views stop, the adapter gets its hide callback, and the title row
            // leaving while it has text stops any later automatic scroll to the top.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).stop();
                }
                if (adapter != null) {
                    adapter.onRecyclerItemHide(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                    boolean hasTitle = newsInfo != null && !TextUtils.isEmpty(newsInfo.title);
                    if (view != null && view instanceof NewsDetailTitleView
                            && hasTitle) {
                        autoScrollToTop = false;
                        LogFactory.createLog().i("Alder onChildViewDetachedFromWindow");
                    }
                }
            }
        });
    }

    /**
     * Order matters: the layout manager must be set before setupDivider reads its orientation, and
     * the ad callback and view mode are set before the adapter is attached.
     */
    private void setupAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        setupDivider();

        // 监听广告加载，用于决定列表滚动位置
        adapter.setAdLoadCallBack(new NewsAdView.AdLoadCallBack() {
            @Override
            public void onAdLoaded(AdModel model) {
                // An ad in slot "13" that loads while automatic scroll is still allowed scrolls
                // the list to the top after 80 ms; for one particular origin source whose ad view
                // exists, a one-shot layout listener also jumps to the top on the view's next
                // layout and then removes itself.
                if ("13".equals(model.getShowPlaceHolder())
                        && null != getView() && autoScrollToTop) {
                    getView().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }, 80);
                    View view = model.getAdView();
                    if ("Adtiming".equals(model.getOriginSource())
                            && null != view) {
                        final View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {

                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                       int oldLeft, int oldTop, int oldRight,
                                                       int oldBottom) {
                                recyclerView.scrollToPosition(0);
                                v.removeOnLayoutChangeListener(this);
                            }
                        };
                        view.addOnLayoutChangeListener(listener);
                    }
                }
            }
        });

        // A host activity whose isShowAd is false puts the adapter in view mode 1, the same mode
        // onNewsInfoLoaded sets when the detail says not to show detail ads.
        if (getActivity() instanceof NewsDetailNativeActivity) {
            if (! ((NewsDetailNativeActivity) getActivity()).isShowAd) {
                adapter.setViewMode(1);
            }
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts the detail request only when the view exists, the page is the visible one and not
     * hidden, nothing is loading and the list is still empty, so repeated lazy-load calls do not
     * request it twice.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (isFragmentViewCreated() && getUserVisibleHint()) {
            if (!isHidden()) {
                if (!isLoadingDetail && items != null && items.size() == 0) {
                    footView.setVisibility(View.GONE);
                    loadingView.showAnimation(0);
                    detailPresenter.loadDetail();
                    isLoadingDetail = true;
                }
            }
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Module containers are stored by reference together with the opening arguments; the
        // comment presenter writes its own state into commentSaveState first.
        ISaveState iSaveState = new ISaveState();
        iSaveState.newsInfo = newsInfo;
        iSaveState.fromNewsInfo = fromNewsInfo;
        iSaveState.sourceType = sourceType;
        iSaveState.url = url;
        iSaveState.sourceClass = sourceClass;
        iSaveState.listPosition = listPosition;
        iSaveState.fromLock = fromLock;
        iSaveState.isVideo = isVideo;
        iSaveState.pageFrom = pageFrom;
        iSaveState.deepLinkInfo = deepLinkInfo;
        iSaveState.poll = pollData;
        iSaveState.recommendList = recommendList;
        iSaveState.hotCommentList = hotComments;
        iSaveState.allCommentList = allComments;
        iSaveState.moreRecommendList = moreRecommendList;
        if (commentPresenter != null) {
            commentPresenter.saveState(commentSaveState);
        }
        iSaveState.commentSaveState = commentSaveState;
        // Example key input "id=123&hash=45678", Base64-encoded after the "detail_" prefix. Only
        // this key goes into outState under "scenario"; the state object itself is handed to
        // IssueTransactionTooLargeException's async save under the same key.
        String key = "detail_" + Base64Code.encode("id=" + (newsInfo != null ? newsInfo.content_id : null) + "&hash=" + hashCode());
        outState.putString("scenario", key);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, key, iSaveState);
    }

    /**
     * Looks up the saved object by the key stored under "scenario". A null result leaves every
     * field as it was, so initPresenters falls back to parsing the Intent; a restored newsInfo
     * makes initPresenters skip parsing and mark the fragment as restored.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // 必须要早于 presenter 初始化之前赋值
        ISaveState iSaveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState,
                savedInstanceState.getString("scenario"));
        if (iSaveState != null) {
            newsInfo = iSaveState.newsInfo;
            fromNewsInfo = iSaveState.fromNewsInfo;
            sourceType = iSaveState.sourceType;
            url = iSaveState.url;
            sourceClass = iSaveState.sourceClass;
            listPosition = iSaveState.listPosition;
            fromLock = iSaveState.fromLock;
            isVideo = iSaveState.isVideo;
            pageFrom = iSaveState.pageFrom;
            deepLinkInfo = iSaveState.deepLinkInfo;
            pollData = iSaveState.poll;
            recommendList = iSaveState.recommendList;
            hotComments = iSaveState.hotCommentList;
            allComments = iSaveState.allCommentList;
            moreRecommendList = iSaveState.moreRecommendList;
            commentSaveState = iSaveState.commentSaveState;
            // Usually false here, because onRestoreState runs before the presenters exist;
            // initPresenters replays the state once they do.
            if (commentPresenter != null) {
                commentPresenter.restoreState(commentSaveState);
            }
        }
    }

    /**
     * Reads the opening extras into fields. Returns true only when an article was found; a null
     * Intent or missing "extra_info" returns false, which makes onCreateView finish the host
     * activity.
     */
    public boolean parseArguments(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Parcelables from the app's own classes need the app class loader; without it,
                // reading "extra_info" can fail to find those classes.
                extras.setClassLoader(this.getClass().getClassLoader());
                newsInfo = extras.getParcelable("extra_info");
                fromNewsInfo = extras.getParcelable("extra_info_from");
                listPosition = extras.getInt("extra_position", 0);
                sourceClass = extras.getString("extra_class");
                sourceType = extras.getInt("extra_src", 1);
                url = extras.getString("url");
                fromLock = extras.getBoolean("isFromLock");
                isVideo = extras.getBoolean("extra_is_video", false);
                pageFrom = extras.getInt("extra_page_from");
                deepLinkInfo = extras.getParcelable("extra_external_link_info");
                // A non-empty "url" extra overrides the article's own url.
                if (!TextUtils.isEmpty(url) && newsInfo != null) {
                    newsInfo.url = url;
                }
                if (newsInfo != null) {
                    // Any deep link makes the article task news; otherwise the integration call
                    // decides, and a null answer leaves it false.
                    isTaskNews = (deepLinkInfo != null);
                    if (!isTaskNews) {
                        // The result is cast to boolean, so the integration call must return a
                        // Boolean or null.
                        Object obj = DispatcherUtils.callIntegrationService("getFromSatisfy", newsInfo.scenario);
                        if (obj != null) {
                            isTaskNews = (boolean) obj;
                        }
                    }
                }
                if (deepLinkInfo != null) {
                    AnalysisProxy.onEvent(getContext(), "task_h5share_click");
                }
            }
            // A push source records the article in push history before returning true.
            if (newsInfo != null) {
                if (sourceType == 3) {
                    PushDataHelper.getInstance().addOrUpdateHistory(newsInfo, newsInfo.list_images);
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /* 底部悬浮栏加载 */
    private void setupFootView() {
        // Needs the loaded detail info, so it is only called from onNewsInfoLoaded after a
        // successful load.
        footView.setData(newsInfo, newsInfo.newsDetailInfo, new NewsDetailFootView.FootViewCallBack() {
            @Override
            public void onCommentEditClick() {
                if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                    // allow_comment 0 opens the comment dialog; any other value shows the
                    // "comments not allowed" toast.
                    if (newsInfo.newsDetailInfo.allow_comment == 0) {
                        commentPresenter.showCommentDialog();
                    } else {
                        ToastUtils.show(BaseMainApplication.getInstance(), BaseMainApplication.getInstance().getResources().
                                getString(R.string.news_detail_not_comment), 1000);
                    }
                }
            }

            @Override
            public void onCollectClick() {
                if (null != bottomPopPresenter) {
                    bottomPopPresenter.toggleCollection();
                }
            }

            @Override
            public void onCommentCountClick() {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_comments");
                // With no comments loaded at all the list jumps to the comment module, when one
                // was built; with any comment loaded the comment page opens instead.
                if (ListUtils.isEmpty(hotComments) && ListUtils.isEmpty(allComments)) {
                    if (hotCommentPosition > 0) {
                        layoutManager.scrollToPositionWithOffset(hotCommentPosition, 0);
                    }
                } else {
                    openCommentActivity(false);
                }
            }

            @Override
            public void onShareClick(View view) {
                // The share event is reported before the dialog opens; a failure while building
                // the JSON is printed and the dialog still opens.
                JSONObject param = new JSONObject();
                try {
                    param.put("from", "article_bottom_share");
                    param.put("content_id", newsInfo.content_id);
                    param.put("content_type", StringUtils.intToHexString(newsInfo.content_type, 8));
                    param.put("scenario", newsInfo.scenario);
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share", param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any earlier share dialog is dismissed first so only one is ever open.
                DialogFactory.dismissDialog(shareDialog);
                shareDialog = null;
                shareDialog = new NewsSharedDialog.Builder(getContext(), new NewsSharedDialog.OnWhichOneChoose() {
                    @Override
                    public void onChoose(Dialog dialog, int which) {
                        try {
                            // When isNoticias returns true, the picked dialog index is shifted
                            // down by one before it reaches ShareUtil and the share report.
                            if (CommonUtil.isNoticias()) {
                                which--;
                            }
                            dialog.dismiss();
                            // The extra dialog flag is set only for the first option on articles
                            // with scenario "0x010125".
                            boolean stairDialog = which == 0 && "0x010125".equals(newsInfo.scenario);
                            ShareUtil.shareNews((Activity) getContext(), which, newsInfo, newsInfo.share_url, stairDialog, "article_bottom_share");
                            // 分享的统计
                            NewsSharedDialog.reportShareWithScenario(getContext(), which, "article_bottom_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).build();
                shareDialog.show();
            }

            @Override
            public void onFacebookShareClick(View view) {
                try {
                    // The direct share button uses index 0, shifted to -1 under isNoticias, the
                    // same shift the share dialog applies to its indices.
                    boolean stairDialog = "0x010125".equals(newsInfo.scenario);
                    int type = 0;
                    if (CommonUtil.isNoticias()) {
                        type = -1;
                    }
                    ShareUtil.shareNews((Activity) getContext(), type, newsInfo, newsInfo.share_url, stairDialog, "article_bottom_facebook_share");
                    // 分享的统计
                    NewsSharedDialog.reportShareWithScenario(getContext(), type, "article_bottom_facebook_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Night covers hours 0 to 6 and 22 to 23 inclusive. Example: 06:59 is hour 6 and counts; 07:00
     * does not; 22:00 counts.
     */
    private boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        return currentHour <= 6 || currentHour >= 22;
    }

    /**
     * Shown at most once: the "night_guide" preference is set after the guide appears, and nothing
     * happens while night mode is already on.
     */
    public void showNightGuideIfNeeded() {
        if (!SkinHelper.isNightMode() && isNightTime() && !SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "night_guide")) {
            uiHandler.post(() -> showNightGuideView());
        }
    }

    /**
     * A ViewStub is replaced by its layout when inflated, so a second call finds no stub and
     * returns early.
     */
    private void showNightGuideView() {
        ViewStub viewStub = rootView.findViewById(R.id.nightModeGuideView);
        if (viewStub == null) {
            return;
        }
        final View guideView = viewStub.inflate();
        AnimationUtils.fadeOut(guideView, 2000, 3000, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                guideView.setVisibility(View.GONE);
            }
        });
        // The flag is written as soon as the guide is inflated, not when the fade ends.
        SharedPreferenceStorage.putBoolean(BaseMainApplication.getInstance().getApplicationContext(), "night_guide", true);
    }

    /*************************************** Begin : 原生详情页阅读统计 *****************************************/
    private void reportReadStart() {
        // getPageMode returns 2 for link type 256 and 1 otherwise, never 0, so "page_mode" is
        // always sent.
        int pageMode = getPageMode();
        HashMap<String, String> params = null;
        if (pageMode != 0) {
            params = new HashMap<String, String>();
            params.put("page_mode", String.valueOf(pageMode));
        }
        log.i("阅读时长统计 原生页 start pageMode:" + pageMode);
        AnalysisProxy.onReadStart(newsInfo, 1, params);
    }

    /**
     * The opening article's content id and its content type as eight hex digits are passed along;
     * both stay null when the page was not opened from another article.
     */
    private void reportReadEnd() {
        String satisfyScenario = null;
        String trScenario = null;
        if (fromNewsInfo != null) {
            satisfyScenario = fromNewsInfo.content_id;
            trScenario = StringUtils.intToHexString(fromNewsInfo.content_type, 8);
        }
        log.i("阅读时长统计 原生页 end");
        AnalysisProxy.onReadEnd(newsInfo, satisfyScenario, trScenario);
    }

    /**
     * Dereferences newsInfo, so it must only be called once an article exists.
     */
    private int getPageMode() {
        if (newsInfo.link_type == 256) {
            return 2;
        }

        return 1;

    }


    /**
     * Measures how far the content row has been read and compares the percent with the task's
     * threshold; crossing it marks progress reached and tries to report.
     */
    private void checkReadTask() {
        if (layoutManager == null || recyclerView == null) {
            return;
        }
        // Returns until the content row is at least partly on screen, keeping the last measured
        // heights.
        if (layoutManager.findLastVisibleItemPosition() < contentPosition) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if (holder != null && holder.itemView != null) {
            int max = 0;
            if (holder.itemView instanceof NewsDetailContent) {
                max = ((NewsDetailContent) holder.itemView).getMaxContentHeight();
            } else if (holder.itemView instanceof NewsDetailWebParent) {
                max = ((NewsDetailWebParent) holder.itemView).getMaxContentHeight();
            }
            // The content view can report a height taller than its row, as web content may; the
            // larger value is the full height.
            contentMaxHeight = Math.max(holder.itemView.getHeight(), max);
            // When the row's top is above the list, the part scrolled past counts as read.
            // Example: top -2000, bottom 1000, list height 1800 gives 1000 - (-2000) = 3000 px.
            contentReadHeight = Math.min(holder.itemView.getBottom(), recyclerView.getHeight()) - holder.itemView.getTop();
        }

        // Once reached, progress is not measured against the threshold again.
        if (!readProgressReached) {
            int proportion = 0;
            int task_length = 0;
            // Example: 900 px read of 3000 px gives 30, which meets a threshold of 30.
            if (contentMaxHeight > 0) {
                proportion = (int) ((contentReadHeight * 100.0f) / contentMaxHeight);
            }
            // The threshold follows the same rule choice as getReadDurationMs: deep links use
            // daily task "10" split by scenario, others use initial task "4" while unfinished,
            // then daily task "6".
            if (deepLinkInfo != null) {
                TaskInfoDaily info = TaskInfo.getInstance().findDailyTask("10");
                if (info != null) {
                    if ("0x010126".equals(newsInfo.scenario)) {
                        task_length = info.ruleGif != null ? info.ruleGif.completionDegree : 0;
                    } else if ("0x010125".equals(newsInfo.scenario)
                            || "0x010130".equals(newsInfo.scenario)) {
                        task_length = info.ruleMem != null ? info.ruleMem.completionDegree : 0;
                    } else {
                        task_length = info.ruleText != null ? info.ruleText.completionDegree : 0;
                    }
                }
            } else {
                TaskInfoInitial infoInitial = TaskInfo.getInstance().findInitialTask("4");
                if (infoInitial != null && !infoInitial.isFinish) {
                    task_length = infoInitial.ruleCompletionDegree;
                } else {
                    TaskInfoDaily info = TaskInfo.getInstance().findDailyTask("6");
                    task_length = info != null ? info.ruleCompletionDegree : 0;
                }
            }
            LogFactory.createLog().i("Task proportion : " + proportion + " Task length : " + task_length);
            // A threshold of 0, such as when no task info is found, means progress is never marked
            // reached.
            if (task_length > 0 && proportion >= task_length) {
                readProgressReached = true;
                reportTaskIfReady();
            }
        }
    }

    /**
     * Uses the last heights measured in checkReadTask; 0 is reported when nothing was measured.
     */
    private void reportReadProgress() {
        int progress = 0;
        if (contentMaxHeight > 0) {
            progress = (int) ((contentReadHeight * 100.0f) / contentMaxHeight);
        }
        AnalysisProxy.onReadProgress(newsInfo, progress);
    }
    /*************************************** End : 原生详情页阅读统计 *****************************************/

    @Override
    public void onLeftBtnClick(View v) {
        // The left header button leaves through finishWithResult so the source list still gets the
        // read state.
        finishWithResult();
    }

    @Override
    public void onRightBtnClick(View v) {
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_more_option");
        // The keyboard and comment dialog are closed before the more-options dialog opens over
        // them.
        InputMethodManager imm = (InputMethodManager) BaseMainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        commentPresenter.dismissCommentDialog();
        bottomPopPresenter.showMoreDialog();
    }

    /* 字体修改 OnTextSizeChangedListener */
    @Override
    public void onTextSizeChanged() {
        // Text size change reaches whichever content holder is bound: native content, web content,
        // or, when neither is laid out, a flag left on the adapter.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if (holder instanceof DetailAdapter.DetailContentHolder) {
            DetailAdapter.DetailContentHolder contentHolder = (DetailAdapter.DetailContentHolder) holder;
            contentHolder.contentView.checkSize();
        } else if (holder instanceof DetailAdapter.DetailWebHolder) {
            DetailAdapter.DetailWebHolder webHolder = (DetailAdapter.DetailWebHolder) holder;
            ((NewsDetailWebParent) webHolder.itemView).checkSize();
        } else {
            // 页面没数据时, 交由 adapter 稍后检查
            adapter.setNeedCheckSize(true);
        }
    }

    /*========================================= NewsDetailView ===================================*/
    @Override
    public void onNewsInfoLoaded(FlowNewsinfo newsinfo) {
        // Cleared first so a failed load lets the retry button and onLazyLoad start another
        // request.
        isLoadingDetail = false;
        // A missing article or missing detail shows a network error when offline and a load
        // failure otherwise.
        if (newsinfo == null || newsinfo.newsDetailInfo == null) {
            if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                loadingView.showNetworkError();
            } else {
                loadingView.showLoadDataFailStatus();
            }
            return;
        } else {
            // 外部链接进入且为特定链接类型时, 交由其他详情页打开
            if (deepLinkInfo != null && (newsinfo.link_type == 64 || newsinfo.link_type == 32768)) {
                // For deep links with link types 64 or 32768 the article is opened by another
                // detail page and this one closes.
                NewsDetailController.openNewsDetailFromPage(getActivity(),
                        newsinfo,
                        0,
                        null,
                        true,
                        2);
                finishWithResult();
                return;
            }
        }

        // This flag is passed to the history save for the two listed scenarios only.
        boolean satisfy_share_satisfy = "0x0308ff".equals(newsinfo.scenario)
                || "0x0712ff".equals(newsinfo.scenario);
        HistoryNewsSource.getInstance().saveNews(newsinfo, satisfy_share_satisfy, null);

        // The loaded detail and subscription status are copied into the fragment's own article
        // object, the one the presenters and adapter already hold.
        newsInfo.newsDetailInfo = newsinfo.newsDetailInfo;
        newsInfo.subscriptionStatus = newsinfo.subscriptionStatus;

        // A detail that says not to show detail ads switches the adapter to view mode 1.
        if (newsinfo.displayDetailAd == 0) {
            adapter.setViewMode(1);
        }
        // 数据加载成功, 加载动画隐藏
        loadingView.hideAnimation();
        footView.setVisibility(View.VISIBLE);
        setupFootView();

        ////////////////////////////////////////////////////////// data change ///////////////////////////////////////////////////////
        // 顶部占位
        if (newsinfo.link_type == 2 || newsinfo.link_type == 4 || newsinfo.link_type == 256
                || newsinfo.link_type == 1 || newsinfo.link_type == 8192 || newsinfo.link_type == 4096) {
            // Top placeholder row (type 10) for the listed link types, including the two web
            // types.
            BaseObj markObj = new BaseObj();
            markObj.item_type = 10;
            items.add(markObj);
        }

        // item_type_title
        if (newsinfo.link_type != 1
                && newsinfo.link_type != 8192) {
            // Web link types get no title row.
            items.add(new DetailTitle(newsinfo));
        }

        // item_type_content
        {
            contentPosition = items.size();
            if (newsinfo.link_type != 64) {
                items.add(new DetailContent(newsinfo));
            }

            // 版权声明
            items.add(new DetailOriginal(newsinfo));
            detailEndPosition = items.size();
        }

        // 详情模块之后的占位
        BaseObj baseObj = new BaseObj();
        baseObj.item_type = 11;
        items.add(baseObj);

        // 数据改变
        if (adapter != null) {
            // The inserted range is announced from contentPosition to the end of the list.
            adapter.notifyItemRangeInserted(contentPosition, items.size() - contentPosition);
        }

        ////////////////////////////////////////////////////////     wifi条件     ///////////////////////////////////////////////////////
        wifiBatchMode = (((NetworkUtil.isWifiConnected(BaseMainApplication.getInstance())) && (sourceType != 3))); // wifi条件下且来自非push源
        // Cleared when in batch mode and set otherwise, before any module request goes out.
        adapter.skipNextAdInit = !wifiBatchMode;
        // In batch mode all four module requests go out together; otherwise only the poll is
        // requested and each callback asks for the next.
        if (wifiBatchMode) {
            // 调查问卷模块数据获取
            pollPresenter.loadPoll();
            // 相关推荐模块数据获取
            recommPresenter.loadRecommendations();
            commentPresenter.loadComments();                            // 获取评论数据
            String scenario = "0x010100";
            if (pageFrom == 1) {
                scenario = newsinfo.scenario;
            }
            moreRecommendPresenter.loadRecommend(scenario, isVideo, uiHandler);
        } else {
            // 加载调查问卷模块
            pollPresenter.loadPoll();
        }
        // Both run after the first rows are in place: the night guide posts itself, and the
        // subscription header needs the loaded status.
        showNightGuideIfNeeded();
        // 加载文章订阅
        loadSubscriptionStatus();
    }

    private void loadSubscriptionStatus() {
        // Articles with scenario "0x010180" or marked offline get no subscription header.
        if ("0x010180".equals(newsInfo.scenario) || newsInfo.isOffline) {
            return;
        }
        SubscriptionStatus status = newsInfo.subscriptionStatus;
        // 订阅状态
        if (!TextUtils.isEmpty(newsInfo.t_source) && status != null && status.isCanBeSubscribed()) {
            // The repository's subscribed state for this source replaces whatever the loaded
            // status said before the header is drawn.
            status.setSubscribed(
                    SubscriptionRepository.getInstance(
                            SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                            .isSubscribed(newsInfo.t_source));
            bindSubscriptionHeader(status);
        }
    }

    /**
     * Starts asynchronous loads of the user's channels and of all channels, inflates the pinned
     * header, fills logo, source name, follower count and the follow or following button, and
     * wires one click listener to both buttons and to the header itself.
     */
    private void bindSubscriptionHeader(SubscriptionStatus status) {
        userInterests = new ArrayList<>();
        availableInterests = new ArrayList<>();
        InterestTools.loadUserChannels(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onUserChannels(ArrayList<UserInterest> datas) {
                if (datas != null) {
                    userInterests.addAll(datas);
                }
            }
        });
        InterestTools.loadAllChannels(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onAllChannels(ArrayList<UserInterest> datas) {
                if (datas != null) {
                    availableInterests.addAll(datas);
                }
            }
        });

        // ViewStub.inflate replaces the stub, so this works once per fragment view.
        ViewStub stub = rootView.findViewById(R.id.subscriptionStub_header);
        subscriptionHeader = stub.inflate();
        ImageView logo = subscriptionHeader.findViewById(R.id.subscribeLogoIV);
        TextView source = subscriptionHeader.findViewById(R.id.subscribeSourceTV);
        TextView count = subscriptionHeader.findViewById(R.id.subscribeFollowerCountTV);
        TextView follow = subscriptionHeader.findViewById(R.id.subscriptionFollowTV);
        TextView following = subscriptionHeader.findViewById(R.id.subscriptionFollowingTV);
        GlideImageLoader.getInstance().loadImage(getContext(), logo, status.getLogoUrl(), R.drawable.media_logo_default, null);
        source.setText(newsInfo.t_source);
        count.setText(getContext().getString(R.string.subscription_follower_count, status.getFollowerCount()));
        if (status.isSubscribed()) {
            follow.setVisibility(View.GONE);
            following.setVisibility(View.VISIBLE);
        } else {
            follow.setVisibility(View.VISIBLE);
            following.setVisibility(View.GONE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Clicks not on a follow button open the source's media page, but only when the
                // click is on the subscription container and the header is at least partly shown.
                if (id != R.id.subscriptionFollowTV && id != R.id.subscriptionFollowingTV) {
                    if (id == R.id.subscription_container && subscriptionHeader.getAlpha() > 0) {
                        SubscriptionMediaPageActivity.start(getContext(), newsInfo.t_source);
                    }
                } else {
                    // Offline taps only log; the buttons stay enabled.
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        LogFactory.createLog().i("Alder NetWorkAvailable");
                        return;
                    }
                    // Both buttons are disabled during the request so a second tap cannot start
                    // another one; either callback enables them again.
                    follow.setEnabled(false);
                    following.setEnabled(false);
                    if (status.isSubscribed()) {
                        AnalysisProxy.onEvent(getContext(), "subscription_detail_unsubscribe");
                    } else {
                        AnalysisProxy.onEvent(getContext(), "subscription_detail_subscribe");
                    }
                    // 2 is sent when the source is currently subscribed and 1 otherwise, so the
                    // request always flips the state.
                    int controlStatus = status.isSubscribed() ? 2 : 1;
                    SubscriptionRepository.getInstance(
                            SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                            .handleSubscription(newsInfo.t_source, controlStatus, new SubscriptionSource.HandleSubscriptionCallback() {
                                @Override
                                public void onSuccess() {
                                    follow.setEnabled(true);
                                    following.setEnabled(true);
                                    // On success the state is flipped locally and the follower
                                    // count moves by one, never below zero. Example: count 0 and
                                    // unsubscribing gives -1, clamped to 0.
                                    boolean subscribed = !status.isSubscribed();
                                    status.setSubscribed(subscribed);
                                    int fans = status.getFollowerCount() + (subscribed ? 1 : -1);
                                    if (fans < 0) {
                                        fans = 0;
                                    }
                                    status.setFollowerCount(fans);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("SUBSCRIPTION_SOURCE", newsInfo.t_source);
                                    bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", subscribed);
                                    // This simple event also reaches this page's own observer,
                                    // which refreshes the type-1 rows and the header count.
                                    EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                                    // Subscribing also adds the subscription channel to the user's
                                    // channels when it is missing.
                                    if (subscribed) {
                                        subscribeInterestIfNeeded();
                                    }
                                }

                                @Override
                                public void onError() {
                                    follow.setEnabled(true);
                                    following.setEnabled(true);
                                }
                            });
                }
            }
        };
        follow.setOnClickListener(listener);
        following.setOnClickListener(listener);
        subscriptionHeader.setOnClickListener(listener);
    }

    /**
     * Add the subscription interest channel if it is not followed yet
     */
    private void subscribeInterestIfNeeded() {
        // If channel subscribed
        for (UserInterest userInterest : userInterests) {
            // Nothing to do when the user already follows the channel with scenario "0x010180".
            if ("0x010180".equals(userInterest.scenario)) {
                return;
            }
        }

        // The channel must be found among all available channels; while the asynchronous channel
        // loads have not answered, both lists are empty and the method returns.
        UserInterest userInterest = null;
        for (UserInterest item : availableInterests) {
            if ("0x010180".equals(item.scenario)) {
                userInterest = item;
                break;
            }
        }
        if (userInterest == null) {
            return;
        }

        final UserInterest finalResult = userInterest;
        // The server gets the current channels plus the new one; the local lists change only after
        // it answers, so a failure leaves them as they were.
        ArrayList<UserInterest> subscribeList = new ArrayList<>(userInterests);
        subscribeList.add(finalResult);
        String channels = InterestTools.toChannelJson(subscribeList);
        XZDataAgent.updateUserChannels(channels, new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                // Only while the host activity is alive: the channel moves from available to
                // followed, the channel timestamp and saved list are updated, and
                // "ACTION_UPDATE_INTEREST_USER" is broadcast with the new list.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    userInterests.add(finalResult);
                    availableInterests.remove(finalResult);
                    SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(),
                            InterestTools.getUserChannelTimeKey(BaseMainApplication.getInstance()),
                            System.currentTimeMillis());

                    InterestTools.saveUserChannels(BaseMainApplication.getInstance(), userInterests);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    bundle.putParcelableArrayList("data2", userInterests);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
                }
            }

            // Errors are ignored; the local channel lists stay unchanged.
            @Override
            public void onError(int status, JSONObject essage, String msg) {

            }

            @Override
            public Object parseResponse(JSONObject response) {
                return response;
            }
        });
    }

    /**
     * Does nothing when the pinned header was never inflated, which happens when the source cannot
     * be subscribed.
     */
    private void refreshSubscriptionCount(SubscriptionStatus status) {
        if (subscriptionHeader == null) {
            return;
        }
        TextView count = subscriptionHeader.findViewById(R.id.subscribeFollowerCountTV);
        TextView follow = subscriptionHeader.findViewById(R.id.subscriptionFollowTV);
        TextView following = subscriptionHeader.findViewById(R.id.subscriptionFollowingTV);
        count.setText(getContext().getString(R.string.subscription_follower_count, status.getFollowerCount()));
        if (status.isSubscribed()) {
            follow.setVisibility(View.GONE);
            following.setVisibility(View.VISIBLE);
        } else {
            follow.setVisibility(View.VISIBLE);
            following.setVisibility(View.GONE);
        }
    }

    /* 获取到调查问卷数据, 刷新 */
    @Override
    public void onPollLoaded(Poll poll) {
        // In batch mode the arrival is only recorded; otherwise bit 1 is set and the module is
        // added at once.
        if (wifiBatchMode) {
            loadPendingData(1, poll, null, null, null, 0, false, null);
            return;
        } else {
            loadedFlags |= 1;
        }

        // The poll module is added only when the shared pollData has models: a header row of type
        // 4 and the poll itself retyped 5.
        if (pollData != null && pollData.mPollModelArr != null) {
            pollPosition = items.size();
            DetailModule moduleHeader = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(),
                    R.color.news_detail_poll_header_color),
                    BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_title),
                    BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
            moduleHeader.item_type = 4;
            items.add(moduleHeader);
            // The poll object itself becomes a list row, so the presenter's Poll instance must
            // stay the one held in pollData.
            pollData.item_type = 5;

            items.add(pollData);
            // 数据改变
            if (adapter != null) {
                adapter.notifyItemRangeInserted(pollPosition, items.size() - pollPosition);
            }
        }

        // 加载相关推荐
        recommPresenter.loadRecommendations();
    }

    /* 获取到相关推荐数据, 刷新 */
    @Override
    public void onNewsListLoaded(ArrayList<FlowNewsinfo> newsLists) {
        // In batch mode the results are merged by loadPendingData; otherwise bit 2 is set and the
        // module is built here.
        if (wifiBatchMode) {
            loadPendingData(2, null, newsLists, null, null, 0, false, null);
            return;
        } else {
            loadedFlags |= 2;
        }

        if (newsLists != null && newsLists.size() > 0) {
            recommendList.addAll(newsLists);
        }
        // The module is built from the whole recommendList, including anything restored into it,
        // and skipped when it is empty.
        if (recommendList.size() > 0) {
            recommendPosition = items.size();
            // 相关推荐标题
            DetailModule moduleHeader = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                    "", "");
            moduleHeader.item_type = 4;
            items.add(moduleHeader);
            /*相关推荐*/
            items.addAll(recommendList);

            // 相关推荐插入广告
            if (AdSetting.getInstance().hasProviders("15")) {
                // Ads for slot "15" go first at recommendPosition + 1 + offset, then every
                // frequency + 1 rows; a frequency of 0 or less adds none.
                int frequency = AdSetting.getInstance().getFrequency("15");
                int offset = AdSetting.getInstance().getOffset("15");
                if (frequency > 0) {
                    int position = recommendPosition + 1 + offset;
                    int index = 0;
                    // Ads are only inserted before an existing row, never at the end. Example:
                    // header at 8, six news at 9 to 14, offset 2, frequency 3: ads land at 11 and
                    // 15, and the next position 19 is past the end.
                    while (items.size() > position) {
                        AdNews adNews = new AdNews();
                        adNews.scenario = "0x050cff";
                        adNews.adHolder = "15";
                        adNews.item_type = 12;
                        adNews.index = (++index);
                        items.add(position, adNews);
                        position += frequency + 1;
                    }
                }
            }

            // 添加相关推荐结尾占位
            BaseObj recommObj = new BaseObj();
            // Closing placeholder of type 13; recommendEndPosition then points just after it.
            recommObj.item_type = 13;
            items.add(recommObj);
            recommendEndPosition = items.size();

            // 数据改变
            if (adapter != null) {
                adapter.notifyItemRangeInserted(recommendPosition, items.size() - recommendPosition);
            }
        }
        // 加载评论并组装评论模块
        commentPresenter.loadComments();
    }

    /* 获取到评论数据, 刷新 */
    @Override
    public void onCommentsLoaded(List<NewsDetailComment> hotComment, List<NewsDetailComment> allComment, int total, boolean hasMore) {
        // In batch mode the comments are merged by loadPendingData; otherwise bit 4 is set and the
        // section is built here.
        if (wifiBatchMode) {
            loadPendingData(4, null, null, hotComment, allComment, total, hasMore, null);
            return;
        } else {
            loadedFlags |= 4;
        }

        // The shared lists can be null after a restore that saved none, so they are recreated
        // before merging.
        if (hotComments == null) {
            hotComments = new ArrayList<>();
        }
        if (allComments == null) {
            allComments = new ArrayList<>();
        }
        if (hotComment != null && hotComment.size() > 0) {
            hotComments.addAll(hotComment);
        }
        if (allComment != null && allComment.size() > 0) {
            allComments.addAll(allComment);
        }
        // 组装评论模块
        int oldSize = items.size();
        // Nothing is announced when no rows were added, for example when there are no comments and
        // commenting is unavailable.
        int count = buildCommentSection(total, hasMore);
        if (count > oldSize && adapter != null) {
            // count is the list size after building, so the added rows run from oldSize to count.
            adapter.notifyItemRangeInserted(oldSize, count - oldSize);
        }

        // Chained mode asks for more recommendations last, with the default scenario unless the
        // page came from pageFrom 1.
        String scenario = "0x010100";
        if (pageFrom == 1) {
            scenario = newsInfo.scenario;
        }
        moreRecommendPresenter.loadRecommend(scenario, isVideo, uiHandler);
    }

    /* 按需加载获取更多推荐 */
    private boolean loadingMoreRecommend = false;

    /**
     * Two paths: while a scroll-triggered request is pending (loadingMoreRecommend set in the
     * scroll listener), the results are appended to the end of the list; otherwise this is the
     * fourth module of the first load.
     */
    @Override
    public void onMoreNewsLoaded(ArrayList<FlowNewsinfo> newsLists) {
        if (loadingMoreRecommend) {
            int oldSize = items.size();
            if (newsLists != null && newsLists.size() > 0) {
                moreRecommendList.addAll(newsLists);
                // The first appended page creates the more-recommendation header at the old end
                // when no module exists yet.
                if (moreRecommendPosition == 0) {
                    moreRecommendPosition = oldSize;
                    DetailModule moduleHeader = new DetailModule(
                            ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                            BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title),
                            "");
                    moduleHeader.item_type = 4;
                    items.add(moduleHeader);
                }
                int insertPosition = oldSize;
                boolean padding = false;
                // When the list ends with the type-9 placeholder, new items go before it so it
                // stays last; otherwise the items are appended and a new placeholder is added
                // after them.
                if (oldSize - 1 >= 0 && items.get(oldSize - 1).item_type == 9) {
                    padding = true;
                    insertPosition = oldSize - 1;

                }
                if (padding) {
                    items.addAll(insertPosition, newsLists);
                } else {
                    items.addAll(newsLists);
                }

                // 更多推荐的列表广告
                if (AdSetting.getInstance().hasProviders("23")) {
                    // Ads for slot "23" continue from the last ad already placed in this module,
                    // so numbering and spacing carry across pages.
                    int frequency = AdSetting.getInstance().getFrequency("23");
                    int offset = AdSetting.getInstance().getOffset("23");
                    if (frequency > 0) {
                        int lastAdPosition = -1;
                        int tempIndex = 0;
                        int startIndex = items.size() - newsLists.size();
                        // Scans back from the start of the newly added rows to just after the
                        // header for the nearest ad; its index continues the count.
                        for (int i = startIndex; i > moreRecommendPosition; i--) {
                            if (BaseObj.isItemType103Group(items.get(i))) {
                                // 继续上一个广告的序号
                                tempIndex = ((AdNews) items.get(i)).index;
                                lastAdPosition = i;
                                break;
                            }
                        }
                        int position;
                        // With no earlier ad, the first goes at header + 1 + offset; otherwise it
                        // goes frequency + 1 rows after the last ad. Example: last ad at 30,
                        // frequency 4, next at 35.
                        if (-1 == lastAdPosition) {
                            position = moreRecommendPosition + 1 + offset;
                        } else {
                            position = lastAdPosition + frequency + 1;
                        }
                        while (items.size() > position) {

                            BaseObj previous = items.get(position - 1);
                            BaseObj current = items.get(position);
                            // An ad goes only between two news rows; any other neighbour, such as
                            // a header, placeholder or another ad, moves the position on by one
                            // row.
                            if (areBothContent(previous, current)) {
                                AdNews adNews = new AdNews();
                                adNews.scenario = "0x0121ff";
                                adNews.adHolder = "23";
                                adNews.item_type = 14;
                                adNews.index = (++tempIndex);
                                items.add(position, adNews);
                                position += frequency + 1;
                            } else {
                                position++;
                            }

                        }
                    }
                }

                if (!padding) {
                    BaseObj baseObj = new BaseObj();
                    baseObj.item_type = 9;
                    items.add(baseObj);
                }
                // 数据改变
                if (adapter != null) {
                    // The range starts at insertPosition and counts every row added, including
                    // header, ads and the new placeholder.
                    adapter.notifyItemRangeInserted(insertPosition, items.size() - oldSize);
                }
            }

            // 最后一项为加载更多时, 恢复其普通状态
            int position = layoutManager.findLastVisibleItemPosition();
            // After an append, the last visible row is the type-9 placeholder, and a load-more
            // footer in it is set back to its normal state.
            boolean displayUnread = position >= 0 && position < items.size() && items.get(position).item_type == 9;
            if (displayUnread) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(layoutManager.findLastVisibleItemPosition());
                if (holder instanceof DetailAdapter.DetailCommentLoadMoreHolder) {
                    ((DetailAdapter.DetailCommentLoadMoreHolder) holder).loadMoreFooter.normal();
                }
            }
            // Cleared even for empty or null results, so the next scroll to the end can ask again.
            loadingMoreRecommend = false;
            return;
        }
        // First-load path: in batch mode the results are merged by loadPendingData; otherwise bit
        // 8 is set and the module is built here.
        if (wifiBatchMode) {
            loadPendingData(8, null, null, null, null, 0, false, newsLists);
            return;
        } else {
            loadedFlags |= 8;
        }

        if (newsLists != null && newsLists.size() > 0) {
            moreRecommendList.addAll(newsLists);
        }
        LogFactory.createLog().i("mMoreRecommendList.size(): " + moreRecommendList.size());
        // The module is added only when there is data; its type-9 placeholder row is where later
        // appends are inserted before.
        if (moreRecommendList.size() > 0) {
            moreRecommendPosition = items.size();
            // 更多推荐标题
            DetailModule moduleHeader = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                    BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title),
                    "");
            moduleHeader.item_type = 4;
            items.add(moduleHeader);
            /*更多推荐*/
            items.addAll(moreRecommendList);

            if (AdSetting.getInstance().hasProviders("23")) {
                int frequency = AdSetting.getInstance().getFrequency("23");
                int offset = AdSetting.getInstance().getOffset("23");
                if (frequency > 0) {
                    // Same slot "23" rule as the append path, starting after the header plus
                    // offset with numbering from 1.
                    int position = moreRecommendPosition + 1 + offset;

                    int index = 0;
                    while (items.size() > position) {

                        BaseObj previous = items.get(position - 1);
                        BaseObj current = items.get(position);
                        if (areBothContent(previous, current)) {
                            AdNews adNews = new AdNews();
                            adNews.scenario = "0x0121ff";
                            adNews.adHolder = "23";
                            adNews.item_type = 14;
                            adNews.index = (++index);
                            items.add(position, adNews);
                            position += frequency + 1;
                        } else {
                            position++;
                        }

                    }
                }

            }

            // 添加一个占位
            BaseObj padding = new BaseObj();
            padding.item_type = 9;
            items.add(padding);
            // 数据改变
            if (adapter != null) {
                adapter.notifyItemRangeInserted(moreRecommendPosition, items.size() - moreRecommendPosition);
            }
        }
    }

    /**
     * 记录各模块数据, 全部到齐后按顺序统一添加到列表
     */
    public void loadPendingData(int flag, Poll poll, ArrayList<FlowNewsinfo> newsLists, List<NewsDetailComment> hotComment, List<NewsDetailComment> allComment, int total, boolean hasMore, ArrayList<FlowNewsinfo> moreNews) {
        // Records the module's bit and merges its data into the shared lists; poll data needs no
        // copy because the presenter already filled pollData. Whatever the arrival order, assembly
        // waits for the fourth bit. Example: arrivals 4, 1, 8, 2 give flags 4, 5, 13, 15, and
        // assembly runs on the last.
        loadedFlags |= flag;
        switch (flag) {
            case 1:
                break;
            case 2:
                if (newsLists != null && newsLists.size() > 0) {
                    recommendList.addAll(newsLists);
                }
                break;
            case 4:
                if (hotComment != null && hotComment.size() > 0) {
                    hotComments.addAll(hotComment);
                }
                if (allComment != null && allComment.size() > 0) {
                    allComments.addAll(allComment);
                }
                break;
            case 8:
                if (moreNews != null && moreNews.size() > 0) {
                    moreRecommendList.addAll(moreNews);
                }
                break;
            default:
                break;
        }

        // 只有当全部数据到齐后, 才统一添加
        if ((loadedFlags & 0x0f) == 0x0F) {
            // Modules are assembled in a fixed order: poll, related recommendations, comments,
            // more recommendations; all rows are then announced in one insert.
            int oldSize = items.size();
            /*调查问卷*/
            if (pollData != null && pollData.mPollModelArr != null) {
                pollPosition = items.size();
                DetailModule moduleHeader = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_poll_header_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_title),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
                moduleHeader.item_type = 4;
                items.add(moduleHeader);
                pollData.item_type = 5;
                items.add(pollData);
            }

            /*相关推荐*/
            if (recommendList.size() > 0) {
                recommendPosition = items.size();
                // 相关推荐标题
                DetailModule moduleHeader = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                        "", "");
                moduleHeader.item_type = 4;
                items.add(moduleHeader);
                /*相关推荐*/
                items.addAll(recommendList);

                // 相关推荐插入广告
                if (AdSetting.getInstance().hasProviders("15")) {
                    // Same slot "15" ad rule as in onNewsListLoaded, applied to the batch.
                    int frequency = AdSetting.getInstance().getFrequency("15");
                    int offset = AdSetting.getInstance().getOffset("15");
                    if (frequency > 0) {
                        int position = recommendPosition + 1 + offset;
                        int index = 0;
                        while (items.size() > position) {
                            AdNews adNews = new AdNews();
                            adNews.scenario = "0x050cff";
                            adNews.adHolder = "15";
                            adNews.item_type = 12;
                            adNews.index = (++index);
                            items.add(position, adNews);
                            position += frequency + 1;
                        }
                    }

                }
                // 添加一个占位
                BaseObj recommendP = new BaseObj();
                recommendP.item_type = 13;
                items.add(recommendP);
                recommendEndPosition = items.size();
            }

            /*评论*/
            // 组装评论模块
            buildCommentSection(total, commentPresenter.hasMore);

            /*更多推荐*/
            if (moreRecommendList.size() > 0) {
                // Same layout as the first-load path of onMoreNewsLoaded: header, items, slot "23"
                // ads between news rows, and a type-9 placeholder.
                moreRecommendPosition = items.size();
                // 更多推荐标题
                DetailModule moduleHeader = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title),
                        "");
                moduleHeader.item_type = 4;
                items.add(moduleHeader);
                /*更多推荐*/
                items.addAll(moreRecommendList);

                if (AdSetting.getInstance().hasProviders("23")) {
                    int frequency = AdSetting.getInstance().getFrequency("23");
                    int offset = AdSetting.getInstance().getOffset("23");
                    if (frequency > 0) {
                        int position = moreRecommendPosition + 1 + offset;
                        int index = 0;
                        while (items.size() > position) {

                            BaseObj previous = items.get(position - 1);
                            BaseObj current = items.get(position);
                            if (areBothContent(previous, current)) {
                                AdNews adNews = new AdNews();
                                adNews.scenario = "0x0121ff";
                                adNews.adHolder = "23";
                                adNews.item_type = 14;
                                adNews.index = (++index);
                                items.add(position, adNews);
                                position += frequency + 1;
                            } else {
                                position++;
                            }

                        }
                    }

                }

                // 添加一个占位
                BaseObj recommendP = new BaseObj();
                recommendP.item_type = 9;
                items.add(recommendP);
            }

            // 数据改变
            if (items.size() > oldSize && adapter != null) {
                adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);
            }
        }
    }

    /**
     * Both rows must be non-null news rows of the special type; the same type test drives
     * isDisableLine and the unseen-item scan in onDestroy.
     */
    private boolean areBothContent(BaseObj first, BaseObj second) {
        return first != null && second != null && BaseObj.isSpecialType(first) && BaseObj.isSpecialType(second);
    }

    /**
     * 组装评论模块, 返回组装后的列表长度
     */
    private int buildCommentSection(int total, boolean hasMore) {
        // Appends the comment module at the end of items and returns the new list size, also
        // stored as commentEndPosition.
        int oldItemSize = items.size();

        // With no comments, both comment starts point at the current end, and a header plus a
        // type-7 row are added only when online and the remote config allows comments.
        if (hotComments.size() == 0 && allComments.size() == 0) {
            // 无评论
            allCommentPosition = oldItemSize;
            hotCommentPosition = oldItemSize;

            // Offline hides the empty comment module; online, a present config can still turn it
            // off through commentDisplay.
            boolean canComment = NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance());
            if (canComment) {
                ConfigNewUI configNewUI = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
                if (null != configNewUI) {
                    canComment = configNewUI.commentDisplay;
                }
            }
            if (canComment) {
                DetailModule head = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(),
                        R.color.news_detail_all_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment),
                        "");
                head.item_type = 4;
                items.add(head);
                BaseObj comment = new BaseObj();
                comment.item_type = 7;
                items.add(comment);
            }
        } else {
            // Only one list is shown: hot comments when there are any, otherwise all comments.
            ConfigNewUI configNewUI = ConfigMgr.getInstance(getContext()).getNewUI();
            // Shown count comes from the config's commentNum when positive, else 3. Example: 10
            // hot comments and commentNum 0 show 3.
            int commentVisibleLimit = configNewUI != null && configNewUI.commentNum > 0 ? configNewUI.commentNum : 3;
            // 有评论
            if (hotComments.size() > 0) {
                //热门评论数据
                hotCommentPosition = oldItemSize;
                DetailModule head = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(),
                        R.color.news_detail_hot_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_hot_comment),
                        "");
                head.item_type = 4;
                items.add(head);

                int size;
                if (hotComments.size() <= commentVisibleLimit) {
                    size = hotComments.size();
                } else {
                    size = commentVisibleLimit;
                }
                items.addAll(hotComments.subList(0, size));
            } else {
                //所有评论数据
                allCommentPosition = items.size();
                DetailModule head = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(),
                        R.color.news_detail_all_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment),
                        "");
                head.item_type = 4;
                items.add(head);

                int size;
                if (allComments.size() <= commentVisibleLimit) {
                    size = allComments.size();
                } else {
                    size = commentVisibleLimit;
                }
                items.addAll(allComments.subList(0, size));
            }

            // A type-29 row follows the shown comments; the barrage and the foot bar count are
            // updated only when comments exist.
            BaseObj btnCommentMore = new BaseObj();
            btnCommentMore.item_type = 29;
            items.add(btnCommentMore);

            // 初始化弹幕
            initBarrage(hotComments, allComments);

            footView.showCommentCount(StringUtils.getNum(newsInfo.comment_count));  // 设置评论数目
        }
        // Stored so onLoadMore can find where the comment module ends.
        commentEndPosition = items.size();
        return commentEndPosition;
    }

    /**
     * Rebuilds the comment module in place: rows after it are kept aside, everything from its
     * start to the end is removed, the section is rebuilt with the merged comments, the
     * more-recommendation start is shifted by the change in size, the kept rows are put back, and
     * the whole list is refreshed.
     */
    @Override
    public void onLoadMore(List<NewsDetailComment> loadMore, int total, boolean hasMore) {
        log.i("onCommentLoadMore() - Load more...");
        int oldCount = commentEndPosition;
        // The hot comment start is used when set, otherwise the all comment start.
        int startIndex = hotCommentPosition > 0 ? hotCommentPosition : allCommentPosition;
        // A start of 0 or less means no comment module has been built yet, so nothing is rebuilt.
        if (startIndex <= 0) {
            return;
        }
        ArrayList<BaseObj> commentTotalList = null;
        if (commentEndPosition > startIndex) {
            // 暂存其他模块数据, 避免加载更多评论时数据紊乱
            if (items.size() >= commentEndPosition) {
                // Rows after the comment module, such as more recommendations, are kept aside so
                // they come back after the rebuilt section.
                commentTotalList = new ArrayList<BaseObj>(items.subList(commentEndPosition, items.size()));
            }
            // 删除评论数据
            ArrayList<BaseObj> arrayList = new ArrayList<BaseObj>(items.subList(startIndex, items.size()));
            items.removeAll(arrayList);
        }

        // 添加评论数据
        if (loadMore != null && loadMore.size() > 0) {
            allComments.addAll(loadMore);
        }
        buildCommentSection(total, hasMore);

        // 更多推荐起始位置
        if (moreRecommendPosition > 0) {
            // Example: comments ended at 26 and now end at 27, so a more-recommendation start of
            // 26 becomes 27.
            moreRecommendPosition += (commentEndPosition - oldCount);
        }
        // 恢复其他模块数据
        if (commentTotalList != null) {
            items.addAll(commentTotalList);
        }

        // A full refresh is used because rows in the middle of the list moved.
        adapter.notifyDataSetChanged();
        // 弹幕评论更新
        if (loadMore != null && loadMore.size() > 0) {
            // Only new comments are passed to the barrage, as a copy.
            loadBarrageComments(new ArrayList<NewsDetailComment>(loadMore));
        }
    }


    /**
     * A submitted comment is retyped 6, put first in all comments, the section is rebuilt, both
     * counts grow by one, the barrage shows it, and the comment page opens; that sets
     * commentPageOpened, so the section is rebuilt again on return.
     */
    @Override
    public void onCommentSubmitted(NewsDetailComment newsDetailComment) {
        log.d("onCommentReply() - hasComment=" + (newsDetailComment != null));
        if (newsDetailComment != null) {
            newsDetailComment.item_type = 6;
            allComments.add(0, newsDetailComment);
            onLoadMore(null, commentPresenter.commentTotal, commentPresenter.hasMore);
            newsInfo.comment_count++;
            commentPresenter.commentTotal++;
            footView.showCommentCount(StringUtils.getNum(newsInfo.comment_count));  // 评论数目更新
            // 弹出评论
            if (null != newsDetailComment.subCommentList && newsDetailComment.subCommentList.size() > 0) {
                // For a reply, the first sub-comment is shown in the barrage rather than the
                // parent.
                showBarrageForComment(newsDetailComment.subCommentList.get(0));
            } else {
                showBarrageForComment(newsDetailComment);
            }

            // 进入评论页
            openCommentActivity(true);
        }
    }

    /**
     * Closing from the sliding layout also goes through finishWithResult.
     */
    @Override
    public void onFinish() {
        finishWithResult();
    }
    /*========================================== NewsDetailView ==================================*/


    /*================================================= 弹幕 ======================================================*/
    // 初始化弹幕
    public void initBarrage(List<NewsDetailComment> hotComment, List<NewsDetailComment> ALLComment) {
        // Comments are always collected; the barrage shows only when "hide_danmaku" is explicitly
        // false, since it defaults to true.
        appendBarrageComments(hotComment, ALLComment);
        if (!SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true)) {
            log.i("init barrage fragment...");
            showBarrageFragment();
        }
    }

    /**
     * Adds to the existing barrage list, creating it on first use; null lists are skipped.
     */
    private void appendBarrageComments(List<NewsDetailComment> hotComment, List<NewsDetailComment> ALLComment) {
        if (barrageComments == null) {
            barrageComments = new ArrayList<>();
        }
        if (hotComment != null) {
            barrageComments.addAll(hotComment);
        }
        if (ALLComment != null) {
            barrageComments.addAll(ALLComment);
        }
    }

    /**
     * Needs comments and an attached fragment. It reuses a fragment already registered under the
     * tag, otherwise adds a new one and broadcasts its bounds; commitAllowingStateLoss avoids an
     * exception when state was already saved.
     */
    private void showBarrageFragment() {
        if (barrageComments == null || barrageComments.size() <= 0) {
            log.i("barrageCommintList is null !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
        if (childFragmentManager.findFragmentByTag("BarrageFragment") != null) {
            barrageFragment = (BarrageFragment) childFragmentManager.findFragmentByTag("BarrageFragment");
        }
        if (barrageFragment == null) {
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            beginTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            updateBarrageBounds();
        } else {
            beginTransaction.show(barrageFragment);
        }
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Three cases: barrage hidden, so comments are only stored; a fragment registered under the
     * tag gets the new comments appended; a known but unregistered fragment is re-added with new
     * comments ahead of the old; with no fragment a new one is created from the stored list.
     */
    private void loadBarrageComments(ArrayList<NewsDetailComment> newsDetailComments) {
        if (newsDetailComments == null) {
            log.i("mAllNewsComments is null, can`t load more !!!");
            return;
        }

        if (barrageComments == null) {
            barrageComments = new ArrayList<>();
        }
        // With the barrage hidden by preference the comments are still stored, so turning it on
        // later shows them.
        if (SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true)) {
            barrageComments.addAll(newsDetailComments);
            log.i("Not need to show barrage !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
        log.i("Load more commint !!! mAllNewsComments.size(): " + newsDetailComments.size());
        if (barrageFragment != null) {
            if (childFragmentManager.findFragmentByTag("BarrageFragment") != null) {
                log.i("Load more commint1 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.loadMoreData(newsDetailComments);
                barrageComments.addAll(newsDetailComments);
                log.i("Load more commint11 !!! barrageCommintList.size(): " + barrageComments.size());
            } else {
                newsDetailComments.addAll(barrageComments);
                barrageComments = newsDetailComments;
                log.i("Load more commint2 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.loadInitData(barrageComments);
                beginTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                beginTransaction.commitAllowingStateLoss();
            }
        } else {
            log.i("***********Load more commint3 !!!");
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            beginTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            beginTransaction.commitAllowingStateLoss();
            updateBarrageBounds();
        }
    }

    /**
     * Rebuilds the barrage list from hot and all comments and replaces the fragment with a new
     * instance, unless the barrage is hidden by preference or the fragment is detached.
     */
    private void showBarrageForComment(NewsDetailComment newsDetailComment) {
        if (newsDetailComment == null) {
            log.i("newsDetailComment is null !!!");
            return;
        }
        // The first time the list exists here, any barrage is switched off before the list is
        // filled.
        if (barrageComments == null) {
            barrageComments = new ArrayList<>();
            toggleBarrage(false);
        }
        barrageComments.clear();
        barrageComments.addAll(hotComments);
        barrageComments.addAll(allComments);

        if (SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true)) {
            log.i("The user need not show barrage !!!");
            return;
        }

        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        if (barrageFragment != null) {
            beginTransaction.remove(barrageFragment);
        }
        barrageFragment = BarrageFragment.newInstance(barrageComments);
        beginTransaction.replace(R.id.detail_barrage, barrageFragment, "BarrageFragment");
        updateBarrageBounds();
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * The finished barrage is removed and the touch area cleared; the reference is kept so
     * switchBarrageView or loadBarrageComments can reuse it.
     */
    @Override
    public void onBarrageFinished() {
        if (barrageFragment != null && !isDetached() && isAdded()) {
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            beginTransaction.remove(barrageFragment);
            beginTransaction.commitAllowingStateLoss();
            resetBarrageBounds();
        }
    }

    /**
     * A like from the barrage is applied through the comment presenter, the matching list row is
     * refreshed, and a login guide may appear for this article.
     */
    @Override
    public void onBarrageComment(NewsDetailComment newsDetailComment) {
        commentPresenter.setCommentLiked(newsDetailComment, true);
        refreshCommentLike(newsDetailComment);
        GuideLoginManager.showGuideLoginIfNeeded(getActivity(), newsInfo.content_id, 1);
    }

    /**
     * Scans from the hot comment start to the end; rows that are not comments are skipped through
     * the caught cast error, and the last row with the same comment id is refreshed when its index
     * is above 0.
     */
    private void refreshCommentLike(NewsDetailComment newsDetailComment) {
        if (newsDetailComment == null || TextUtils.isEmpty(newsDetailComment.commId)
                || items == null || items.size() <= 0 || adapter == null) {
            log.i("commint list is error !!!");
            return;
        }
        int size = items.size();
        int indexSize = -1;
        for (int i = hotCommentPosition; i < size; i++) {
            if (items.get(i) != null) {
                NewsDetailComment item = null;
                try {
                    item = (NewsDetailComment) items.get(i);
                } catch (ClassCastException e) {
                    log.i("ClassCastException e, it's not commint item !!!");
                    continue;
                }
                if (newsDetailComment.commId.equals(item.commId)) {
                    indexSize = i;
                }
            }
        }
        if (indexSize > 0) {
            log.i("刷新对应位置 点赞状态");
            adapter.notifyItemChanged(indexSize);
        }
    }

    /**
     * Like changes made elsewhere reach the barrage only when a fragment exists and is registered
     * under the tag.
     */
    @Override
    public void onCommentUpdated(NewsDetailComment newsDetailComment) {
        if (newsDetailComment == null || TextUtils.isEmpty(newsDetailComment.commId)) {
            log.i("comment is null !!!");
            return;
        }
        log.i("refesh comments agree state to barrage...");
        if (barrageFragment == null || isDetached() || !isAdded()) {
            return;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        childFragmentManager.beginTransaction();
        if (childFragmentManager.findFragmentByTag("BarrageFragment") != null) {
            barrageFragment.onCommentUpdated(newsDetailComment);
        }
    }

    /**
     * Showing builds a fresh barrage from hot and all comments, but only once the barrage list
     * exists, which needs comments to have been loaded; hiding removes the fragment and clears the
     * touch area.
     */
    public void switchBarrageView(boolean isVisible) {
        log.i("switchBarrageView isVisible: " + isVisible);
        if (isDetached() || !isAdded()) {
            log.i("This fragment is  Detached !!!");
            return;
        }
        if (isVisible) {
            if (barrageComments == null) {
                return;
            }
            barrageComments.clear();
            barrageComments.addAll(hotComments);
            barrageComments.addAll(allComments);
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            beginTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            updateBarrageBounds();
            beginTransaction.commitAllowingStateLoss();
        } else if (barrageFragment != null) {
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            beginTransaction.remove(barrageFragment);
            beginTransaction.commitAllowingStateLoss();
            resetBarrageBounds();
        } else {
            log.i("barrageFragment is null!!! ");
        }
    }

    /**
     * The area's x is the container's left plus the barrage width dimension and its y is the
     * container's top; both are broadcast under "no_intercept_action".
     */
    private void updateBarrageBounds() {
        if (rootView != null) {
            View barrear = rootView.findViewById(R.id.detail_barrage);
            float barrageWith = (float) (getResources().getDimensionPixelSize(R.dimen.detail_barrage_with));
            barrageY = barrear.getY();
            barrageX = barrear.getX() + barrageWith;
            Bundle bundle = new Bundle();
            bundle.putFloat("no_intercept_x", barrageX);
            bundle.putFloat("no_intercept_y", barrageY);
            EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
        }
    }

    /**
     * Broadcasts -1 for both values, the same "no area" value the fields start with.
     */
    private void resetBarrageBounds() {
        Bundle bundle = new Bundle();
        bundle.putFloat("no_intercept_x", -1);
        bundle.putFloat("no_intercept_y", -1);
        EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
    }

    /*================================================= 弹幕 ======================================================*/

    public void finishWithResult() {
        // Marks the article read and sends it back with its class and position so the source list
        // can update the row, then finishes the host activity when there is one.
        if (null != sourceClass) {   // 将已读状态通知给来源频道
            newsInfo.ifread = 1;
            Bundle data = new Bundle();
            data.putString("extra_class", sourceClass);
            data.putInt("extra_position", listPosition);
            data.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, data);
        }

        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    /**
     * 新闻详情过期
     */
    @Override
    public void onDetailOverdue() {
        // Shows the expired-detail state on the loading view when it exists.
        if (null != loadingView) {
            loadingView.showNewsOverdue();
        }
    }

    /**
     * Adds the article to the reply data and passes it to the host only when the host implements
     * ICommentReply.
     */
    @Override
    public void onClickReply(Bundle data) {
        data.putParcelable("extra_info", newsInfo);
        // 启动页面通知父节点处理
        if (getActivity() instanceof ICommentReply) {
            ((ICommentReply) getActivity()).openReplyPage(data);
        }
    }

    /*****************************  列表模块控制  *****************************/

    @Override
    public void onClickViewMoreComment() {
        // The "view more comments" row opens the comment page without the submit flag.
        log.d("onClickViewMoreComment()");
        openCommentActivity(false);
    }

    @Override
    public void onClickViewMore() {
        // Expanding the content can change its height, so the end marker is cleared and the read
        // progress checked again.
        detailEndReached = false;
        checkReadTask();
    }

    public void addCommentCount(NewsDetailComment newsDetailComment) {
        // The adapter returns how many replies it added; counts and the foot bar change only when
        // that is positive.
        int replyCount = adapter.updateReplyPosition(newsDetailComment);
        if (replyCount > 0) {
            newsInfo.comment_count += replyCount;
            commentPresenter.commentTotal += replyCount;
            footView.showCommentCount(StringUtils.getNum(newsInfo.comment_count));
        }

    }

    /**
     * Called from onResume: after the comment page was opened, the comment section is rebuilt from
     * the lists that page was given.
     */
    public void resumeAfterComment() {
        if (commentPageOpened) {
            commentPageOpened = false;
            onLoadMore(null, commentPresenter.commentTotal, commentPresenter.hasMore);
        }
    }

    /**
     * Set by openCommentActivity and cleared on the next resume.
     */
    private boolean commentPageOpened = false;

    /**
     * Sets the flag before opening so the section is rebuilt when the page returns.
     */
    private void openCommentActivity(boolean fromSubmitComment) {
        log.d("openCommentActivity() - isFromSubmitComment="
                + fromSubmitComment);
        commentPageOpened = true;
        NewsDetailController.openCommentPage(getActivity(),
                newsInfo, hotComments, allComments, commentPresenter, fromSubmitComment);
    }
    /*****************************  列表模块控制  *****************************/

    /*****************************  IDetailModuleReferee - 广告位统计  *****************************/
    @Override
    public int resolveModuleCode(int adapterPosition) {
        // Example: more recommendations start at 30, so position 29 gives 1 and 30 gives 2; with
        // no such module every position gives 1.
        return (adapterPosition < moreRecommendPosition || moreRecommendPosition <= 0) ? 1 : 2;
    }

    /**
     * Applies a new skin: the web view and native content restyle, and the divider is rebuilt with
     * night or day drawables before all items are refreshed.
     */
    public void onSkinChanged() {
        if (webParent != null) {
            webParent.changeSkin();
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if (holder instanceof DetailAdapter.DetailContentHolder) {
            DetailAdapter.DetailContentHolder contentHolder = (DetailAdapter.DetailContentHolder) holder;
            contentHolder.contentView.onSkinChange();
        }

        if (itemDecoration != null
                && recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            setupDivider();
            adapter.refreshAllItems();
        }
    }

    /**
     * 创建分割线 - 注意适配夜间模式
     */
    private void setupDivider() {
        // Orientation is passed as 2 when the layout manager scrolls vertically and 1 otherwise;
        // the decoration asks this fragment, through isDisableLine, where to skip lines.
        int padding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        int orientation = layoutManager.canScrollVertically() ? 2 : 1;
            itemDecoration = new CommonDividerLinearItemDecoration(orientation,
                    ContextCompat.getDrawable(getContext(),
                            SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, padding, this);

        itemDecoration.setCustomDivider(ContextCompat.getDrawable(getContext(),
                SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(null);  // 有局部刷新时默认动画会影响效果，屏蔽掉
    }
    /*****************************  IDetailModuleReferee - 广告位统计  *****************************/

    // 记录滑动到的最远可见位置
    private void updateMaxVisiblePosition() {
        // Keeps the furthest row ever shown, not the current one.
        int pos = layoutManager.findLastVisibleItemPosition();
        if (maxVisiblePosition < pos) {
            maxVisiblePosition = pos;
        }
    }

    /**
     * Returns true for in-range rows that are not news rows; positions outside the list return
     * false.
     */
    @Override
    public boolean isDisableLine(int position) {
        return position >= 0 && position < items.size() && !BaseObj.isSpecialType(items.get(position));
    }

    /*****************************  阅读任务  *****************************/
    private void resumeReadTimer() {
        // Only runs after a pause stored some time; a remaining delay of zero or less is delivered
        // at once, since Handler treats negative delays as zero.
        if (readTaskDuration > 0) {
            long delayMillis = getReadDurationMs();
            if (delayMillis > 0) {
                delayMillis = delayMillis - readTaskDuration;
                uiHandler.sendEmptyMessageDelayed(10000, delayMillis);
                readTaskBeginTime = System.currentTimeMillis();
                log.i("Task-Read, readTaskStart(): readTaskBeginTime=" + readTaskBeginTime + ", delayedTime=" + delayMillis);
            }
        }
    }

    /**
     * Adds the time since the last start and cancels the pending message; resumeReadTimer
     * schedules what is left.
     */
    private void pauseReadTimer() {
        if (uiHandler != null) {
            readTaskDuration += System.currentTimeMillis() - readTaskBeginTime;
            log.i("Task-Read, readTaskPause(): readTaskBeginTime=" + readTaskBeginTime + ", readTaskDuration=" + readTaskDuration);
            uiHandler.removeMessages(10000);
        }
    }

    /**
     * Deep links use daily task "10" split by scenario, returning 0 when no rule exists. Other
     * pages start from -1, then use initial task "4" while unfinished, else daily task "6" while
     * unfinished. Any value of 0 or less means no timer.
     */
    private long getReadDurationMs() {
        long delayMillis = 0L;
        if (deepLinkInfo != null) {
            TaskInfoDaily info = TaskInfo.getInstance().findDailyTask("10");
            if (info != null) {
                if ("0x010126".equals(newsInfo.scenario)) {
                    delayMillis = info.ruleGif != null ? info.ruleGif.readTime : 0;
                } else if ("0x010125".equals(newsInfo.scenario)
                        || "0x010130".equals(newsInfo.scenario)) {
                    delayMillis = info.ruleMem != null ? info.ruleMem.readTime : 0;
                } else {
                    delayMillis = info.ruleText != null ? info.ruleText.readTime : 0;
                }
            }
        } else {
            delayMillis = -1L;
            TaskInfoInitial infoInitial = TaskInfo.getInstance().findInitialTask("4");
            if (infoInitial != null && !infoInitial.isFinish) {
                delayMillis = infoInitial.ruleReadTime;
            } else {
                TaskInfoDaily info = TaskInfo.getInstance().findDailyTask("6");
                if (info != null && !info.isFinish) {
                    delayMillis = info.ruleReadTime;
                }
            }
            log.i("Task-Read, getRuleReadTime(): return=" + delayMillis);
        }
        return delayMillis;
    }

    /**
     * Synchronized because it is called both from the read-time message and from scroll checks. It
     * reports once when the article is task news and both read time and progress are met.
     */
    private synchronized void reportTaskIfReady() {
        if (isTaskNews && readDurationReached && readProgressReached && !taskSubmitted) {
            // Set before any request; only the error callbacks clear it, so the early return for
            // an empty task id leaves it set.
            taskSubmitted = true;
            if (null != deepLinkInfo) {
                // 外部链接分享来源的任务上报
                if (!TextUtils.isEmpty(deepLinkInfo.uid) && !deepLinkInfo.uid.equals(CommonParams.getInstance().getUid())) {
                    // Share-task report for deep links, only when the link's uid is non-empty and
                    // differs from the current user's.
                    XZDataAgent.finishShareTask("10", deepLinkInfo.uid, new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject response) {
                            return response;
                        }

                        @Override
                        public void onResult(Result result) {
                        }

                        @Override
                        public void onError(int error, JSONObject message, String msg) {
                            taskSubmitted = false;
                        }
                    });
                }
            } else {
                // The account manager is kept in a field so onDestroy can unregister it.
                accountManager = PiAccountManager.getInstance(getActivity(), "NewsDetailNativeFragment");
                User user = accountManager.getUser();
                // Without a logged-in user a login toast is requested, but the report still goes
                // on.
                if (null == user || user.userId == null || user.userId.length() == 0) {
                    DispatcherUtils.callIntegrationService("integration_task_to_login_toast");
                }
                // 提交阅读任务进度
                String taskId = "";
                String taskType = "";
                // Once task "4" is finished, the "isFinishTask" check selects task 6 of type 4;
                // before that, "isFinishTask3" selects task 4 of type 3.
                if (TaskInfo.getInstance().isTaskFinished("4")) {
                    Object obj = DispatcherUtils.callIntegrationService("isFinishTask", newsInfo.content_id);
                    if (obj != null && (boolean) obj) {
                        taskId = "6";
                        taskType = "4";
                    }
                } else {
                    Object obj = DispatcherUtils.callIntegrationService("isFinishTask3", newsInfo.content_id);
                    if (obj != null && (boolean) obj) {
                        taskId = "4";
                        taskType = "3";
                    }
                }
                LogFactory.createLog().i("Task Read taskId: " + taskId);
                LogFactory.createLog().i("Task Read taskType: " + taskType);

                // No qualifying task means nothing is sent.
                if (TextUtils.isEmpty(taskId)) {
                    return;
                }
                final String finalTaskId = taskId;
                final String finalTaskType = taskType;
                XZDataAgent.finishTask(taskId, new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject response) {
                        return TaskInfo.getInstance();
                    }

                    @Override
                    public void onResult(Result result) {
                        // Results are applied only while the host activity is alive; type "3" also
                        // broadcasts "ACTION_ON_TASK_FINISH", and the read-finish toast is
                        // requested in both cases.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("task_id", finalTaskId);
                            bundle.putString("task_type", finalTaskType);
                            if ("3".equals(finalTaskType)) {
                                EventEye.notifyObservers("ACTION_ON_TASK_FINISH", null, bundle);
                            }
                            DispatcherUtils.callIntegrationService("TOAST_READ_FINISH", bundle);
                        }
                    }

                    @Override
                    public void onError(int error, JSONObject message, String msg) {
                        taskSubmitted = false;
                    }
                });
            }
        }
    }
    /*****************************  阅读任务  *****************************/

    static final class ISaveState implements Parcelable {
        /**
         * Parcelable holder for the fragment's arguments and module containers, saved by
         * onSaveState and read back by onRestoreState; the constructor must read fields in exactly
         * the order writeToParcel writes them.
         */
        private FlowNewsinfo newsInfo = null;
        private FlowNewsinfo fromNewsInfo = null;
        private int sourceType = 0;
        private String url = null;
        private String sourceClass = "";
        private int listPosition = 0;
        private boolean fromLock = false;
        private boolean isVideo = false;
        private int pageFrom;
        private DeepLinkInfo deepLinkInfo;
        private Poll poll;
        private ArrayList<FlowNewsinfo> recommendList;
        private ArrayList<NewsDetailComment> hotCommentList;
        private ArrayList<NewsDetailComment> allCommentList;
        private ArrayList<FlowNewsinfo> moreRecommendList;
        private CommentPresenter.ICommentPresenterSaveState commentSaveState;

        /**
         * Empty constructor used by onSaveState before fields are set one by one.
         */
        public ISaveState() {
        }

        /**
         * Read order: two articles, source type, source class, list position, url, two flags, page
         * source, deep link, poll, four lists, comment state.
         */
        protected ISaveState(Parcel in) {
            this.newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.fromNewsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.sourceType = in.readInt();
            this.sourceClass = in.readString();
            this.listPosition = in.readInt();
            this.url = in.readString();
            // Booleans are stored as single bytes, any non-zero byte reading as true.
            this.fromLock = in.readByte() != 0;
            this.isVideo = in.readByte() != 0;
            this.pageFrom = in.readInt();
            this.deepLinkInfo = in.readParcelable(DeepLinkInfo.class.getClassLoader());
            this.poll = in.readParcelable(Poll.class.getClassLoader());
            // A null list is written as length -1 by writeTypedList and read back as null by
            // createTypedArrayList.
            this.recommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            this.hotCommentList = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.allCommentList = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.moreRecommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            this.commentSaveState = in.readParcelable(CommentPresenter.ICommentPresenterSaveState.class.getClassLoader());
        }

        /**
         * Write order must stay the same as the read order in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.newsInfo, flags);
            dest.writeParcelable(this.fromNewsInfo, flags);
            dest.writeInt(this.sourceType);
            dest.writeString(this.sourceClass);
            dest.writeInt(this.listPosition);
            dest.writeString(this.url);
            dest.writeByte(this.fromLock ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
            dest.writeInt(this.pageFrom);
            dest.writeParcelable(this.deepLinkInfo, flags);
            dest.writeParcelable(this.poll, flags);
            dest.writeTypedList(this.recommendList);
            dest.writeTypedList(this.hotCommentList);
            dest.writeTypedList(this.allCommentList);
            dest.writeTypedList(this.moreRecommendList);
            dest.writeParcelable(this.commentSaveState, flags);
        }

        /**
         * No file descriptors are held, so no flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the Android Parcelable framework to rebuild the holder from a Parcel.
         */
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
    }
}
