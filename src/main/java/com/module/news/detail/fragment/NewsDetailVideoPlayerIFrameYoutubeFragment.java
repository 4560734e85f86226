/*
 * Shows one news article as a detail page, with an embedded YouTube player pinned above a
 * RecyclerView that lists the article, a poll, recommendations, comments and further
 * recommendations. initData reads the launch Intent and builds the presenters and DetailAdapter.
 * onLazyLoad or the retry button starts DetailPresenter, and onNewsInfoLoaded appends the title
 * and article rows and then starts the section loads. On Wi-Fi all four section loads start at
 * once and onDataReady waits for all four. Otherwise poll, recommendations, comments and more
 * recommendations load one after another, each appending its rows. contentItems is shared with the
 * adapter, and the int position fields record where each section starts and ends in it. The player
 * comes from YoutubeCache or is inflated fresh and goes back to the cache on release, while a
 * timer, a delayed message and scroll checks call tryCompleteReadTask to report the reading task.
 */
package com.module.news.detail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.AdModel;
import com.misadex.setting.AdSetting;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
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
import com.alnedex.datasdk.model.entity.news.DetailOriginal;
import com.alnedex.datasdk.model.entity.news.DetailTitle;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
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
import com.module.base.widget.IYouTubuRelativeLayout;
import com.module.base.widget.LoadingAnimationView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.IDetailAdapterListener;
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
import com.module.news.detail.ui.view.CustomRecyclerView;
import com.module.news.detail.ui.view.NewsAdView;
import com.module.news.detail.ui.view.NewsDetailFootView;
import com.module.news.detail.ui.view.NewsDetailHeader;
import com.module.news.detail.ui.view.NewsDetailPollView;
import com.module.news.detail.ui.view.NewsDetailTitleView;
import com.module.news.detail.ui.view.NewsDetailWebParent;
import com.module.news.detail.ui.view.barrage.BarrageFragment;
import com.module.news.detail.ui.view.barrage.BarrageSwitch;
import com.module.news.detail.ui.view.barrage.RefleshBarrageState2ParentPage;
import com.module.news.detail.ui.view.barrage.RefleshCommintState2Barrage;
import com.module.news.detail.youtube.YoutubeCache;
import com.module.news.history.HistoryNewsSource;
import com.module.news.list.adapter.ChannelListAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.util.PushDataHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NewsDetailVideoPlayerIFrameYoutubeFragment extends BaseFragment
        implements PlayerControlView.VisibilityListener, CommonDividerLinearItemDecoration.IDrawLineReferee,
        SlidingLayout.OnFinishListener, IDetailAdapterListener,
        IDataLoadProgressListener, IDetailOverdue, NewsDetailViewPagerLifeCycle, BottomPopPresenter.OnTextSizeChangedListener,
        CommentPresenter.ICommentActionListener, NewsDetailHeader.IHeadClickListener, BarrageSwitch,
        RefleshBarrageState2ParentPage, RefleshCommintState2Barrage {
    private NewsDetailHeader headerView; // 标题栏
    private NewsDetailWebParent webParent; // 网页
    private DetailPresenter detailPresenter; // 原文内容展示
    private PollPresenter pollPresenter;
    private RecommPresenter recommendPresenter; // 推荐阅读
    private CommentPresenter commentPresenter; // 评论
    private BottomPopPresenter bottomPopPresenter; // 底部弹窗
    private MoreRecommendPresenter moreRecommendPresenter;

    /**
     * Section data. initData hands these same list objects to the presenters it builds, and
     * onSaveState/onRestoreState carry them across recreation through ISaveState.
     */
    private Poll pollData;
    private ArrayList<FlowNewsinfo> recommendNews;
    private ArrayList<NewsDetailComment> hotCommentList;
    private ArrayList<NewsDetailComment> allCommentList;
    private ArrayList<FlowNewsinfo> moreRecommendNews;
    /**
     * Filled by commentPresenter.saveState in onSaveState and handed back to the presenter through
     * restoreState in initData and onRestoreState.
     */
    private CommentPresenter.ICommentPresenterSaveState commentSaveState;
    /**
     * The host activity when it implements IScrollListener; it stays null otherwise, and
     * onScrolled checks for null before using it.
     */
    private IScrollListener scrollCallback;
    // YouTube Player
    private String videoId;
    /**
     * Parent view the player is added to. onConfigurationChanged stretches it to full size with
     * resetDefaultRatio when not in portrait and calls restoreRatio when back in portrait.
     */
    private IYouTubuRelativeLayout playerContainer;
    /**
     * Either a view taken from YoutubeCache or one inflated from youtube_player_item. It is null
     * after releasePlayer, which is how initPlayer knows to attach a new one.
     */
    private YouTubePlayerView playerView;
    /**
     * Created once in initPlayer and kept across releasePlayer. Its currentSecond therefore
     * survives handing the view back to the cache and becomes the start time of the next
     * loadVideo.
     */
    private MyYouTubePlayerListener playerListener;
    private View networkTipView;
    private TextView continuePlayButton;
    /**
     * Comes from a pooled holder or, for a freshly inflated view, from the
     * getYouTubePlayerWhenReady callback, so it can still be null right after initPlayer returns.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Built lazily in initPlayer from the recycler and foot view. The fullscreen listener uses it
     * to hide and restore the surrounding page.
     */
    private FullScreenHelper fullScreenHelper;
    /**
     * One listener instance per fragment. setFullScreenListener removes it before adding it again,
     * so repeated video loads never register it twice on the same view.
     */
    private YouTubePlayerFullScreenListener fullScreenListener;

    /**
     * Static count of instances made by newInstance. Each new fragment copies the incremented
     * value into fragmentIndex.
     */
    public static int instanceCount;
    /**
     * Appended to the SUBSCRIPTION_CHANGED observer key, so each instance registers and
     * unregisters its own subscription observer. Example: the third instance created uses the key
     * suffix 3.
     */
    public int fragmentIndex = 0;
    private static boolean restoreFromCache = true;

    private String url;
    private boolean isVideo;
    private DeepLinkInfo deepLinkInfo;

    /**
     * The article being shown. It is set by parseArguments or onRestoreState, and initData treats
     * an already non-null value as a restored instance and skips argument parsing.
     */
    FlowNewsinfo newsInfo;
    /**
     * Optional article this page was opened from. reportReadEnd sends its content_id and hex
     * content type as the from-fields.
     */
    private FlowNewsinfo sourceNewsInfo = null;
    private int position;
    /**
     * Read from extra_src with 1 as default. The value 3 adds the article to the push history,
     * forces the non-Wi-Fi sequential loading path and changes the analytics sent in onDestroy.
     */
    private int srcType = 0;
    /**
     * Class name of the list that opened the page. When it is non-null, closeWithResult broadcasts
     * the read state back with it and position.
     */
    private String extraClass = "";
    private boolean fromLock;
    /**
     * When it is 1, the Wi-Fi path asks for more recommendations with the article's own scenario
     * instead of the fixed default scenario.
     */
    private int pageFrom;

    private RelativeLayout rootView;
    private CustomRecyclerView recyclerView;
    private CommonDividerLinearItemDecoration dividerDecoration;
    private LoadingAnimationView loadingView;
    private LinearLayoutManager layoutManager;
    private DetailAdapter detailAdapter;
    private NewsDetailFootView footView; //底部
    private boolean loadCompleted = false;
    private boolean isReadReported = false;
    /**
     * Highest last-visible adapter position seen so far; updateMaxVisiblePosition only ever raises
     * it.
     */
    private int maxVisiblePos = -1;
    /**
     * Set true when initData finds newsInfo already present, that is, on a restored instance.
     */
    private boolean isDetailLoaded = false;

    // -- Content
    private ArrayList<BaseObj> contentItems;
    /**
     * Adapter index of the article row. It is 1 when a DetailTitle row comes first and 0 when the
     * title row is skipped for web pages, and read progress, image reloads, text size and skin
     * changes all look the row up by this index.
     */
    private int contentPosition = 0;
    /**
     * Index just past the article row. onScrolled compares the last visible position with it to
     * fire one extra progress check.
     */
    private int contentEndPosition = 0;

    // -- Poll
    private int pollPosition = 0;
    /**
     * Index of the poll header row once the poll section has been appended.
     */
    private int pollItemPosition = 0;

    // -- Recommendations
    private int recommendPosition = 0;
    /**
     * Section boundaries are indexes into contentItems. A value of 0 means the section was never
     * built, which is why several checks require a value greater than 0.
     */
    private int recommendEndPosition = 0;
    /**
     * Start of the hot-comment block. It stays at its old value, initially 0, when only
     * all-comments exist, and onLoadMore then falls back to allCommentPosition.
     */
    private int hotCommentPosition = 0;
    private int allCommentPosition = 0;
    private int commentEndPosition = 0;
    /**
     * Start of the more-recommendations header. onLoadMore shifts it when the comment block above
     * it changes size, and onDestroy scans from it.
     */
    private int moreRecommendPosition = 0;

    /**
     * Wi-Fi state sampled once in onNewsInfoLoaded. It selects parallel loading with onDataReady
     * or sequential loading in each callback, and srcType 3 forces it to false.
     */
    private boolean isWifi = false;

    // --
    private boolean isLoading = false;
    /**
     * Cleared when the article's title row scrolls out of the window. Once false, onAdLoaded no
     * longer scrolls the list back to the top.
     */
    private boolean titleVisible = true;
    /**
     * One-shot latch: the first scroll that shows contentEndPosition runs checkReadProgress and
     * sets it, and onClickViewMore clears it so the check can run once more.
     */
    boolean isLoadingComments = false;

    // -- User Interests
    ArrayList<UserInterest> userInterests;
    ArrayList<UserInterest> candidateInterests;
    View subscriptionView;

    /**
     * Bit set filled by onDataReady: 1 poll, 2 recommendations, 4 comments, 8 more
     * recommendations. Sections are built only when all four bits, 0x0F, are present.
     */
    private int loadedTypeFlags;

    // -- Task
    private boolean playCompleted = false;
    /**
     * Makes tryCompleteReadTask report at most once. The onError callbacks clear it so that a
     * later trigger can try again.
     */
    private boolean taskReported = false;
    /**
     * Once set, checkReadProgress keeps measuring the article row but stops computing the
     * percentage and calling the task.
     */
    private boolean taskInProgress = false;
    private PiAccountManager accountManager = null;
    private boolean isFromDeepLink = false;
    /**
     * Measured height of the article row. While it is still 0, onScrolled for native pages and
     * onProgressStart for web pages keep calling checkReadProgress to get a measurement.
     */
    private int contentHeight;
    /**
     * Pixels of the article row from its top to the bottom of the recycler. It equals
     * contentHeight once the row has scrolled above the first visible position.
     */
    private int visibleHeight;

    /**
     * One timer for the fragment's lifetime. startPlayTimer replaces its task on each resume, and
     * onDestroy cancels it and sets it to null, after which startPlayTimer does nothing.
     */
    private Timer playTimer = new Timer();
    private TimerTask playTimerTask = createPlayTimerTask();
    /**
     * Set when the comment page is opened. The next onResume rebuilds the comment rows once and
     * clears it.
     */
    private boolean needRefreshComments = false;

    /**
     * Built without an explicit Looper, so it uses the Looper of the thread that creates the
     * fragment. It is also passed to moreRecommendPresenter.loadRecommend.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by registerListeners after getPlayDelayMillis. It marks playback complete
                // whatever the real position is, so the reading task can finish on time alone.
                case 10000:
                    playCompleted = true;
                    tryCompleteReadTask();
                    break;
                // Forwards the message's data Bundle unchanged to the TOAST_READ_FINISH
                // integration service.
                case 10001:
                    DispatcherUtils.callIntegrationService("TOAST_READ_FINISH", msg.getData());
                    break;
            }
        }
    };

    // 实时更新收藏数据
    private Observer collectObserver = new Observer(){
        @Override
        public void update(Observable o, Object data) {
            if (data == null) {
                log.i("date is null !!!");
                return;
            }

            Bundle userData = (Bundle) data;
            String articleID = userData.getString("id");
            boolean isCollected = userData.getBoolean("isCollect");

            // articleID is checked for null before the comparison, and equalsIgnoreCase returns
            // false for any other article, so other articles' updates are ignored.
            if (articleID != null && articleID.equalsIgnoreCase(newsInfo.content_id)) {
                newsInfo.setCollected(isCollected);
                if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                    newsInfo.newsDetailInfo.favorite = isCollected ? 1 : 0;
                }

                // 更新界面
                footView.setCollectState(isCollected);
            }
        }
    };

    // 实时更新图集页的图片加载状态
    private EventEye.IObserver loadImageObserver = new EventEye.IObserver() {
        // Expects "data" as [scenario, content id] and "data2" as an image index. It forces that
        // image to load on the article row and on the matching recommendation row.
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle userData) {
            log.d("onLoadingOriginalImageListener()");
            String[] datas = userData.getStringArray("data");
            int currentIndex  = userData.getInt("data2");
            // Arrays with fewer than two entries are ignored. The index must also be inside
            // list_images, so an index equal to the image count does nothing.
            if (datas != null && datas.length >= 2) {
                // The article matches only when both scenario and content id match; the content
                // row is then asked to reload its images if it is currently bound.
                if (newsInfo.scenario.equals(datas[0]) && newsInfo.content_id.equals(datas[1]) && newsInfo.list_images != null && newsInfo.list_images.size() > currentIndex) {
                    newsInfo.list_images.get(currentIndex).isForceLoad = true;
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                    if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
                        ((DetailAdapter.DetailContentHolder) viewHolder).contentView.loadImage();
                    }
                }

                // 通知推荐图集加载原图
                if (recommendPosition > 0 && hotCommentPosition > 0) {
                    int recommendCount = recommendNews.size();
                    // Recommendations are matched by offset from recommendPosition. The loop
                    // stops at hotCommentPosition or when the list runs out, whichever comes
                    // first. The refreshed row is looked up in contentItems, past the header and
                    // any ad rows.
                    for (int position = recommendPosition; position < hotCommentPosition; position++) {
                        // Example: recommendPosition 10, hotCommentPosition 18 and 5
                        // recommendations. Positions 10 to 14 read list entries 0 to 4, and at
                        // position 15 the offset 5 reaches the count and the loop exits.
                        if (position - recommendPosition >= recommendCount) {
                            break;
                        }

                        FlowNewsinfo info = recommendNews.get(position - recommendPosition);
                        if (info != null && info.content_id.equals(datas[1])) {
                            if (info.list_images != null && info.list_images.size() > currentIndex) {
                                info.list_images.get(currentIndex).isForceLoad = true;
                                if (detailAdapter != null) {
                                    // indexOf finds the row's real adapter index, which can differ
                                    // from the loop position because of the header row and the ad
                                    // rows inserted into the section.
                                    detailAdapter.notifyItemChanged(contentItems.indexOf(info));
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    // 监听广告返回
    private EventEye.IObserver adObserver = new EventEye.IObserver() {
        // Fills empty ad rows of the recommendation section when an ad arrives. It acts only when
        // the fragment is visible to the user, and only on rows currently on screen.
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle userData) {
            if (detailAdapter != null) {
                // A hidden page in a pager skips the update entirely, so ads that arrive while it
                // is offscreen are not put into its rows.
                boolean needRefreshUI = getUserVisibleHint();
                if (!needRefreshUI) {
                    return;
                }

                String adPlaceHolder = userData.getString("adPlaceHolder");
                int adCount = userData.getInt("AdCount");
                // Only broadcasts for the ad placeholder "15" are handled, the same placeholder
                // used for the ad rows inserted into the recommendation section.
                if ("15".equals(adPlaceHolder)) {
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    int totalCount = contentItems.size();

                    // Visible positions can be RecyclerView.NO_POSITION (-1) when nothing is laid
                    // out; the range check below skips those and any index past contentItems.
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        if (i < 0 || i >= totalCount) {
                            continue;
                        }
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        final AdNews adNews;
                        if (BaseObj.isItemType103Group(contentItems.get(i))) {
                            adNews = (AdNews) contentItems.get(i);
                        } else {
                            adNews = null;
                        }
                        // A row is filled only when it is bound as an AdX holder, is an AdNews row
                        // and has no adKey yet. Example: adCount 2 with three such rows on screen
                        // fills the first two and returns.
                        if (viewHolder instanceof ChannelListAdapter.ViewHolderAdX && adNews != null && TextUtils.isEmpty(adNews.adKey)) {
                            detailAdapter.addAdNews(adNews);
                            detailAdapter.notifyItemChanged(i);
                            // The return happens only when the count reaches exactly 0, so a
                            // starting count of 0 or less fills every matching visible row.
                            adCount--;
                            if (adCount == 0) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    // 监听WiFi和网络状态
    private EventEye.IObserver networkObserver = new EventEye.IObserver() {
        // Image-loading permission captured when the observer is created. It is updated only on
        // events that report Wi-Fi connected.
        private boolean canLoadImage = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());

        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle userData) {
            // The event Bundle carries the Wi-Fi flag under "ret"; a null Bundle counts as not
            // connected.
            boolean wifiConnected = (null != userData) && userData.getBoolean("ret");

            if (wifiConnected) {
                boolean canLoad = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
                // Only a change in permission is acted on. The article images reload only when
                // loading has just become allowed, so a switch to not allowed only updates the
                // stored flag.
                if(canLoadImage != canLoad) {
                    canLoadImage = canLoad;
                    if(canLoadImage) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
                            ((DetailAdapter.DetailContentHolder) viewHolder).contentView.loadImage();
                        }
                    }
                }
            }

            // Runs on every network event, so the cellular warning over the video can appear or
            // disappear whatever the image logic did.
            updateVideoNetworkState(getActivity());
        }
    };
    /**
     * Corner of the barrage area that is broadcast as the no-intercept point, with -1 meaning
     * none. showBarrageNoIntercept sets both values.
     */
    private float noInterceptX = -1;
    private float noInterceptY = -1;
    /**
     * Handles subscription changes for the article's t_source. A detailed Subscription that
     * changes state updates the stored status, and a simple flag only triggers a refresh; either
     * way the matching rows and subscriptionView are redrawn.
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle userData) {
            if (null == userData || null == newsInfo) {
                return;
            }
            boolean needRefreshUI = false;
            SubscriptionStatus subscription = newsInfo.subscriptionStatus;
            if (null == subscription) {
                return;
            }
            // A missing source key defaults to an empty string, which then fails the comparison
            // with the article's t_source unless that is also empty.
            String source = userData.getString("SUBSCRIPTION_SOURCE", "");
            if (!source.equals(newsInfo.t_source)) {
                return;
            }
            // The detailed form wins when a Bundle carries both keys, because the simple key is
            // checked only in the else branch.
            if (userData.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                boolean oldSubscribe = subscription.isSubscribed();
                Subscription update = userData.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                if (null == update || update.isSubscribed() == oldSubscribe) { // no data or no change
                    return;
                }
                // Follower count is copied together with the new state so the count text and the
                // follow buttons stay consistent.
                subscription.setSubscribed(update.isSubscribed());
                subscription.setFollowerCount(update.getFollowersCount());
                updateSubscriptionView(subscription);
                needRefreshUI = true;
            } else if (userData.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                needRefreshUI = true;
                boolean simpleSubscribed = userData.getBoolean("SUBSCRIPTION_STATUS_SIMPLE", false);
                log.d(" subscribed " + subscription.isSubscribed() + " getBoolean " + simpleSubscribed);
            }
            // Rows whose item_type is 1 are rebound, then the subscription view is refreshed again
            // with the current status.
            if (needRefreshUI) {
                // 刷新用户
                for (int i = 0; i < contentItems.size(); i++) {
                    if (contentItems.get(i).item_type == 1) {
                        detailAdapter.notifyItemChanged(i);
                    }
                }
                updateSubscriptionView(subscription);
            }
        }


    };

    /**
     * Decides whether the cellular-data warning covers the video. On Wi-Fi, or on mobile data
     * after the user has chosen to continue, the warning is hidden. On mobile data without that
     * choice it is shown and playback paused, and with no network it is hidden.
     */
    private void updateVideoNetworkState(Context context) {
        // Wi-Fi is tested before general availability, because a Wi-Fi connection would also pass
        // the availability check below.
        if(NetworkUtil.isWifiConnected(context)) {
            if (networkTipView != null) {
                networkTipView.setVisibility(View.GONE);
            }
        } else if (NetworkUtil.isNetworkAvailable(context)) {
            // A persisted choice, so a user who has pressed continue once is not warned again on
            // mobile data.
            boolean isContinuePlayWithNoWifi = SharedPreferenceStorage.getBoolean(context, "is_video_continue_play_with_non_wifi");
            if (isContinuePlayWithNoWifi) {
                if (networkTipView != null) {
                    networkTipView.setVisibility(View.GONE);
                }
            } else {
                // The warning is inflated from its ViewStub only the first time. After inflate the
                // stub is no longer in the layout, so a second lookup would not find it; later
                // calls reuse networkTipView.
                if (networkTipView == null) {
                    ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.video_playing_with_network_changed_dialog);
                    networkTipView = viewStub.inflate();
                    continuePlayButton = (TextView) networkTipView.findViewById(R.id.video_play_continue_btn);
                    continuePlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing the choice first means that later network events take the
                            // hide branch above instead of pausing again.
                            SharedPreferenceStorage.putBoolean(context, "is_video_continue_play_with_non_wifi", true);
                            networkTipView.setVisibility(View.GONE);
                            if (youTubePlayer != null) {
                                youTubePlayer.play();
                            }
                        }
                    });
                }

                // Runs whenever the warning applies, including calls made from loadVideo, so a
                // newly loaded video is paused at once on mobile data.
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }
            }
        } else if(networkTipView != null) {
            networkTipView.setVisibility(View.GONE);
        }

    }

    /**
     * Safe to call repeatedly: helpers and the listener are created once, and a player view is
     * attached only while playerView is null. It returns early without an activity, because every
     * branch needs one for inflation and lifecycle observing.
     */
    private void initPlayer() {
        if (getActivity() == null) {
            return;
        }

        // Must exist before any video loads, because the fullscreen listener installed by
        // loadVideo calls into it.
        if (fullScreenHelper == null) {
            fullScreenHelper = new FullScreenHelper(getActivity(), recyclerView, footView);
        }

        if (playerListener == null) {
            playerListener = new MyYouTubePlayerListener();
        }

        // A pooled holder already has a ready player, so the video is loaded immediately. A new
        // view has to wait for its player, which is why that branch loads from onReady instead.
        if (playerView == null) {
            YoutubeCache.YouTubeViewHolder holder = YoutubeCache.getInstance().obtainHolder();
            if (holder != null) {
                playerView = holder.playerView;
                youTubePlayer = holder.player;
                // The pooled view resumes through the lifecycle observer added below.

                playerContainer.addView(playerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Registering with the activity's lifecycle lets the view follow pause and resume;
                // releasePlayer removes this observer before the view goes back to the cache.
                getActivity().getLifecycle().addObserver(playerView);
                youTubePlayer.addListener(playerListener);

                // Starts at the listener's last reported second, so a view returned by pauseVideo
                // and taken again continues where it stopped.
                loadVideo(youTubePlayer, videoId, playerListener.currentSecond);
            } else {
                // With no holder available, youtube_player_item is inflated straight into
                // playerContainer and the view is found by id.
                LayoutInflater.from(getActivity()).inflate(R.layout.youtube_player_item, playerContainer, true);

                playerView = playerContainer.findViewById(R.id.youtube_player_view);
                getActivity().getLifecycle().addObserver(playerView);

                // onReady starts the first video for a fresh view. At that time youTubePlayer may
                // not yet be set, so the player passed to the callback is used.
                playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                        loadVideo(youTubePlayer, videoId, playerListener.currentSecond);
                    }
                });

                // Stores the player for later calls and attaches the progress listener that
                // records current second, duration and state.
                playerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                    @Override
                    public void onYouTubePlayer(YouTubePlayer play) {
                        youTubePlayer = play;
                        youTubePlayer.addListener(playerListener);
                    }
                });
            }
        }
    }

    /**
     * Returns the current view and player to YoutubeCache and detaches them from this fragment.
     * Nothing happens unless both view and player are set, so a fresh view whose player has not
     * reported ready stays attached.
     */
    private void releasePlayer() {
        // Requires an attached activity, since the lifecycle observer is removed from
        // getActivity() below.
        if (playerView != null && youTubePlayer != null) {
            YoutubeCache.YouTubeViewHolder holder = new YoutubeCache.YouTubeViewHolder();
            holder.playerView = playerView;
            holder.player = youTubePlayer;
            // The holder is handed back before the cleanup below, which stops playback and
            // detaches listeners, view and lifecycle observer from this fragment.
            YoutubeCache.getInstance().recycleHolder(holder);

            youTubePlayer.cueVideo("", 0);
            // Paused as the view's own lifecycle would on stop, since it stops observing here.
            youTubePlayer.pause();

            getActivity().getLifecycle().removeObserver(playerView);
            youTubePlayer.removeListener(playerListener);
            if (fullScreenListener != null) {
                playerView.removeFullScreenListener(fullScreenListener);
            }
            // The view is removed from this fragment's container so it can be added to another
            // parent when taken again.
            playerContainer.removeView(playerView);

            playerView = null;
            youTubePlayer = null;
        }
    }

    /**
     * Does nothing without a player or an id. It also sets the fullscreen listener on every load,
     * replacing any earlier one on a reused view.
     */
    private void loadVideo(YouTubePlayer youTubePlayer, String id, float time) {
        if (youTubePlayer != null && !TextUtils.isEmpty(id)) {
            youTubePlayer.loadVideo(id, time);
            setFullScreenListener();
            // Runs right after each load so a video started on mobile data without the user's
            // consent is paused at once.
            updateVideoNetworkState(getActivity());
        }
    }

    /**
     * Installs the shared fullscreen listener on the current view. Entering fullscreen locks the
     * activity to landscape and lets fullScreenHelper hide the page; exiting does the reverse in
     * portrait.
     */
    private void setFullScreenListener() {
        if (playerView == null) {
            return;
        }

        // The anonymous listener is created once and reused for every view the fragment attaches.
        if (fullScreenListener == null) {
            fullScreenListener = new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullScreenHelper.enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullScreenHelper.exitFullScreen();
            }
            };
        }
        // Removing before adding keeps exactly one registration even when this runs on each load
        // of the same view.
        playerView.removeFullScreenListener(fullScreenListener);
        playerView.addFullScreenListener(fullScreenListener);
    }

    /**
     * Per-row answer for the divider decoration, which receives this fragment as its
     * IDrawLineReferee. In-range rows that are not special types return true; special rows and any
     * index outside contentItems return false.
     */
    @Override
    public boolean isDisableLine(int i) {
        if(0 <= i && i < contentItems.size() && !BaseObj.isSpecialType(contentItems.get(i)) ) {
            return true;
        }
        return false;
    }

    /**
     * Sets the static restore flag that every instance shares, then builds the fragment as the
     * single-argument overload does. The logger returned by LogFactory.createLog is not kept.
     */
    public static NewsDetailVideoPlayerIFrameYoutubeFragment newInstance(Intent intent, boolean restore) {
        LogFactory.createLog();
        restoreFromCache = restore;
        return newInstance(intent);
    }

    /**
     * The whole launch Intent is stored as the "data" argument, and initData later unpacks it
     * through parseArguments.
     */
    public static NewsDetailVideoPlayerIFrameYoutubeFragment newInstance(Intent data) {
        NewsDetailVideoPlayerIFrameYoutubeFragment fragment = new NewsDetailVideoPlayerIFrameYoutubeFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);

        fragment.setArguments(args);
        // Incremented before being copied, so indexes start at 1 for the first fragment of the
        // process.
        instanceCount++;
        fragment.fragmentIndex = instanceCount;
        return fragment;
    }

    /**
     * Reads the host activity as a scroll listener. An activity that does not implement
     * IScrollListener throws ClassCastException, which is caught here and leaves scrollCallback
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast result is used only by onScrolled, which checks for null first.
            scrollCallback = (IScrollListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view hierarchy is built once per fragment instance and returned again when the view is
     * recreated, so data and listeners are not set up twice.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView stays set when the view is destroyed and recreated, so only the first call
        // inflates and initialises.
        if(rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.news_detail_native_fragment_video_iframe_youtube, container, false);

            // Order matters: initData creates the adapter and layout manager, initViews finds the
            // views, registerListeners needs loadingView and recyclerView, and initAdapter
            // attaches the adapter with its decoration.
            if(initData()) {
                initViews(rootView);
                registerListeners();
                initAdapter();
            } else {
                // Without a usable article the whole activity is finished instead of showing an
                // empty page.
                getActivity().finish();
            }
        }

        // Runs on every call, so onLazyLoad can start loading once the view exists.
        setFragmentViewCreated(true);

        return rootView;
    }

    /**
     * Returns the last non-empty video_id found among the article's paragraphs, or info.videoId
     * when none has one. Example: paragraphs with ids "a", none, "b" give "b". Null info returns
     * "".
     */
    public String resolveVideoId(FlowNewsinfo info) {
        String videoId = "";
        if (info == null) {
            return videoId;
        }

        if (info.newsDetailInfo != null && info.newsDetailInfo.paragraphs != null) {
            List<NewsDetailParagraph> paragraphs = info.newsDetailInfo.paragraphs;
            for (int i = 0; i < paragraphs.size(); i++) {
                NewsDetailParagraph paragraph = paragraphs.get(i);
                if (paragraph != null && paragraph.paragraph_video != null) {
                    // For srcType 3, each paragraph that has a video also becomes the article's
                    // list_video and refreshes its push history entry, so with several video
                    // paragraphs the last one stays.
                    if (srcType == 3) {
                        info.list_video = paragraph.paragraph_video;
                        PushDataHelper.getInstance().addOrUpdateHistory(info, info.list_images);
                    }

                    // An empty paragraph id leaves the earlier candidate in place.
                    if (!TextUtils.isEmpty(paragraph.paragraph_video.video_id)) {
                        videoId = paragraph.paragraph_video.video_id;
                    }
                }
            }
        }

        // Fallback for articles whose video id is stored only on the news item itself.
        if (TextUtils.isEmpty(videoId)) {
            videoId = info.videoId;
        }

        return videoId;
    }

    /**
     * Finds the page's views and sets up the header buttons. The back button first leaves
     * fullscreen video and only closes the page when the player was not fullscreen.
     */
    private void initViews(ViewGroup rootView) {
        // -- Recycler: news, poll, comments
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.news_detail_native_recyclerView);
        // Fires on every layout pass. attachWebView does real work only until webParent is set, so
        // later passes return at once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                attachWebView();
            }
        });

        // -- Footer: comment location, comment button etc.
        footView = (NewsDetailFootView) rootView.findViewById(R.id.news_detail_native_foot_view);

        loadingView = (LoadingAnimationView) rootView.findViewById(R.id.news_detail_native_loading_view);
        headerView = (NewsDetailHeader) rootView.findViewById(R.id.news_detail_native_header);
        headerView.setHeadClickListener(this);
        headerView.setHeadLineInvisible();
        // Header icons follow the night-mode skin here and again in onSkinChanged.
        leftButton = (ImageButton) rootView.findViewById(R.id.left_btn);
        rightButton = (ImageButton) rootView.findViewById(R.id.right_btn);
        leftButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_back_video_night : R.drawable.skin_header_back_video);
        rightButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_more_video_night : R.drawable.skin_header_more_video);
        barrageContainer = rootView.findViewById(R.id.detail_barrage);

        playerContainer = rootView.findViewById(R.id.youtube_player_view_parent);

        // A back tap while the video is fullscreen only exits fullscreen, so closing the page
        // takes a second tap.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitFullScreen()) {
                    return;
                }
                onLeftBtnClick(v);
            }
        });
    }

    /**
     * Captures the web view row for web-page articles the first time it is bound at
     * contentPosition. It wires the page's loading progress into the header and resumes and
     * focuses the web view.
     */
    private void attachWebView() {
        if(isWebPage() && webParent == null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
            if(viewHolder instanceof DetailAdapter.DetailWebHolder) {
                // Once set, the web view gets onResume, onPause, onDestroy and skin changes from
                // this fragment's own lifecycle calls.
                webParent = (NewsDetailWebParent) ((DetailAdapter.DetailWebHolder) viewHolder).itemView;
                webParent.setIProgressListener(new IProgressBarListener() {
                    @Override
                    public void onProgressChanged(int count) {
                        if (headerView != null) {
                            headerView.setProgress(count);
                        }
                    }

                    @Override
                    public void onProgressStart() {
                        // Web pages never report scroll-based height in onScrolled, so the first
                        // page progress event triggers the first read-progress measurement.
                        if(contentHeight == 0) {
                            checkReadProgress();
                        }

                        if (headerView != null) {
                            headerView.dismissProgressbar();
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
     * Link types 1 and 8192 count as web pages. They use a web view row and onNewsInfoLoaded adds
     * no title row for them.
     */
    private boolean isWebPage() {
        return newsInfo != null && (newsInfo.link_type == 1 || newsInfo.link_type == 8192);
    }

    private ImageButton leftButton;
    private ImageButton rightButton;
    private View barrageContainer;
    /**
     * Passed to BottomPopPresenter as a method reference so the more-options dialog can show or
     * hide the comment barrage.
     */
    public void setBarrageVisible(boolean isVisble) {
        switchBarrageView(isVisble);
    }

    /**
     * Hooks everything that runs while the page is open: the play-delay message, the event
     * observers, the retry button, scroll handling and child attach tracking. onDestroy
     * unregisters each observer with the identical action and key.
     */
    private void registerListeners() {
        // A delay of 0, when no matching task rule exists, means no message is posted and playback
        // never counts as complete on time alone.
        long delayMill = getPlayDelayMillis();
        if (uiHandler != null && delayMill > 0) {
            uiHandler.sendEmptyMessageDelayed(10000, delayMill);
        }

        // The keys here must equal those used in onDestroy, otherwise the observers stay
        // registered after the fragment is gone.
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailVideoPlayerIFrameYoutubeFragment", loadImageObserver);
        EventEye.registerObserver("ACTION_ON_AD_BACK", "NewsDetailVideoPlayerIFrameYoutubeFragment", adObserver);
        // This observer alone uses a per-instance key, so several article fragments can each
        // receive subscription changes.
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "NewsDetailVideoPlayerIFrameYoutubeFragment" + fragmentIndex, subscriptionObserver);
        NetBroadReceiverUtil.registerNetBroadReceiver("NewsDetailVideoPlayerIFrameYoutubeFragment", networkObserver, BaseMainApplication.getInstance());

        loadingView.setClickListener(new LoadingAnimationView.RefreshListener() {
            @Override
            public void refresh() {
                // Retry only when no load is running and nothing has been shown yet, the same
                // guard as onLazyLoad, so one tap cannot start two loads.
                if (!isLoading && contentItems != null && contentItems.size() == 0) {
                    footView.setVisibility(View.GONE);
                    loadingView.showAnimation(0);
                    detailPresenter.loadDetail();
                    isLoading = true;
                }
            }
        });

        // No item animations, so rows inserted by the section loaders appear in place at once.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // On idle the read progress is measured again. When commentPresenter.hasMore is
                // false and the last fully visible row is within 8 of the end, loadMore is called;
                // example: 40 items and last visible row 32 qualifies, since 32 >= 40 - 8.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkReadProgress();

                    if (!commentPresenter.hasMore) {
                        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (detailAdapter != null && lastPosition >= detailAdapter.getItemCount() - 8) {
                            commentPresenter.loadMore();
                            detailAdapter.notifyItemChanged(lastPosition);
                        }
                    }
                }

                updateMaxVisiblePosition();
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (scrollCallback != null && !scrollCallback.canScroll()){
                    // Scroll direction is handed to the activity only when it reports it cannot
                    // scroll itself and the step exceeds ChannelFragment.scrollDeltaThreshold, so
                    // small jitters are ignored.
                    if (dy != 0 && Math.abs(dy) > ChannelFragment.scrollDeltaThreshold) {
                        boolean goingDown = dy > 0;
                        scrollCallback.handleScroll(goingDown);
                    }
                }

                // Native pages keep measuring on each scroll until the article row has a non-zero
                // height.
                if (contentHeight == 0 && !isWebPage()) {
                    checkReadProgress();
                }

                // The first scroll past the article row triggers one progress check. onClickViewMore
                // clears the flag again.
                if (!isLoadingComments
                        && recyclerView.getLastVisiblePosition() >= contentEndPosition) {
                    isLoadingComments = true;
                    checkReadProgress();
                }
            }
        });

        // Poll rows are resumed on attach and stopped on detach. Each attached FlowNewsinfo row
        // has its displayCount raised, and onDestroy uses that count to find more-recommendation
        // rows that were never shown.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if(view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).resume();
                }

                if(detailAdapter != null) {
                    detailAdapter.onRecyclerItemShow(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                }

                int position = recyclerView.getChildAdapterPosition(view);
                // Positions outside contentItems, such as NO_POSITION for a view being removed,
                // are skipped.
                if (position >= 0 && position < contentItems.size()) {
                    if (contentItems.get(position) instanceof FlowNewsinfo) {
                        ((FlowNewsinfo) contentItems.get(position)).displayCount++;
                    }
                } else {
                    return;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if(view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).stop();
                }
                if(detailAdapter != null) {
                    detailAdapter.onRecyclerItemHide(recyclerView, view, recyclerView.getChildAdapterPosition(view));

                    // Only counts when the article has a title. After the title row first
                    // detaches, titleVisible stays false for the rest of this fragment's life.
                    boolean hasTitle = newsInfo != null && !TextUtils.isEmpty(newsInfo.title);
                    if(view != null && view instanceof  NewsDetailTitleView && hasTitle) {
                        titleVisible = false;
                        LogFactory.createLog().i("Seiya onChildViewDetachedFromWindow");
                    }
                }
            }
        });

        prepareHook();
    }

    /**
     * Adds the divider decoration with skin-dependent drawables and the list padding, passing this
     * fragment as IDrawLineReferee so isDisableLine decides each row.
     */
    private void initItemDecoration() {
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        // The first argument depends on whether the layout manager scrolls vertically; initAdapter
        // sets the layout manager just before this runs.
        dividerDecoration = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ? 2 : 1,
                ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, paddingSize, this);
        dividerDecoration.setCustomDivider(ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Records the deepest row reached; the value never goes down.
     */
    private void updateMaxVisiblePosition() {
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if(maxVisiblePos < lastPosition) {
            maxVisiblePos = lastPosition;
        }
    }

    /**
     * Attaches the layout manager, decoration and adapter created by initData. It also installs
     * the ad callback that scrolls back to the top when a banner with placeholder "13" loads while
     * the title row is still showing.
     */
    private void initAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        initItemDecoration();

        detailAdapter.setAdLoadCallBack(new NewsAdView.AdLoadCallBack() {
            @Override
            public void onAdLoaded(AdModel adModel) {
                // Ads for any other placeholder leave the scroll position alone.
                if (!"13".equals(adModel.getShowPlaceHolder())) {
                    return;
                }

                // Once the user has scrolled the title away, or the view is gone, a late ad does
                // not pull the list back up.
                if(getView() == null || !titleVisible) {
                    return;
                }

                // The smooth scroll is delayed 80 ms so it starts after the ad row's own layout
                // has been applied.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, 80);

                View view = adModel.getAdView();
                // Only ads from one named origin source that supply a view get the extra jump
                // below, for a late size change of the view.
                if (!"Adtiming".equals(adModel.getOriginSource()) || view == null) {
                    return;
                }

                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        recyclerView.scrollToPosition(0);
                        // The listener removes itself, so only the first layout change after load
                        // forces the jump to the top.
                        v.removeOnLayoutChangeListener(this);
                    }
                });
            }
        });

        // View mode 1 is set on the adapter before it is attached to the recycler.
        detailAdapter.setViewMode(1);
        recyclerView.setAdapter(detailAdapter);
    }

    /**
     * Requires the fragment to be attached; it replaces the host activity's Intent.
     */
    public void setIntent(android.content.Intent intent) {
        getActivity().setIntent(intent);
    }

    private void prepareHook() {
    }

    public void cleanupHook() {

    }

    /**
     * Attaches a player if needed and loads the current id from the saved second. A pooled player
     * was already loaded by initPlayer and gets the same call again; a fresh view has no player
     * yet, so this call does nothing and onReady does the load.
     */
    public void resumeVideo() {
        initPlayer();
        loadVideo(youTubePlayer, videoId, playerListener.currentSecond);
    }

    public void pauseVideo() {
        // Up to API 23 the player is released at once, on later versions after a short delay
        if (Util.SDK_INT <= 23) {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
            releasePlayer();
        } else {
            // On later versions the delayed pauseRunnable does the pause and release.
            uiHandler.postDelayed(pauseRunnable, 50);
        }
    }

    /**
     * Pauses and releases at once on API levels above 23; on 23 and below pauseVideo has already
     * done it.
     */
    public void stopVideo() {
        uiHandler.removeCallbacksAndMessages(pauseRunnable);
        if (Util.SDK_INT > 23) {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
            releasePlayer();
        }
    }

    /**
     * Pausing records the listener's current state, and resuming plays only if that recorded state
     * was PLAYING. Example: a video paused by the user before toggling off stays paused when
     * toggled back on.
     */
    public void toggleVideoPlayback(boolean resume) {
        if (resume) {
            if (youTubePlayer != null && playerState == PlayerConstants.PlayerState.PLAYING) {
                youTubePlayer.play();
            }
        } else {
            if (playerListener != null) {
                // The snapshot is taken before pause() so that the pause itself does not overwrite
                // the state being recorded.
                playerState = playerListener.playerState;
            }
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        }
    }

    /**
     * In landscape the header shows and hides together with the player controls; in portrait it
     * stays visible.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            headerView.setVisibility(visibility);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the first detail load only when the view exists, the page is visible and not hidden,
     * nothing is loading and no rows exist yet, so swiping back to a loaded page does nothing.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden() && !isLoading && contentItems != null && contentItems.size() == 0) {
            footView.setVisibility(View.GONE);
            loadingView.showAnimation(0);
            detailPresenter.loadDetail();
            isLoading = true;
        }
    }

    /**
     * Any orientation other than portrait hides everything except the player and makes its
     * container fill the screen; portrait restores the page and the player's aspect ratio. Poll
     * animations are paused while the page is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.v("NewsDetailVideoPlayerIFrameYoutubeFragment", "Fragment --- onConfigurationChanged " + config.orientation);
        // The loading view is hidden in both branches, so a configuration change during the first
        // load hides the spinner.
        if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
            footView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            barrageContainer.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);

            // The existing layout params are modified in place, so no setLayoutParams call
            // follows; resetDefaultRatio is relied on to apply the new size.
            RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
            oldParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            oldParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.resetDefaultRatio();

            // Polls on screen are stopped while hidden behind the fullscreen player and resumed in
            // the portrait branch.
            setPollsPaused(true);
        } else {
            footView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            barrageContainer.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);

            playerContainer.restoreRatio();
            setPollsPaused(false);
        }
    }

    /**
     * Finds the first visible poll row and stops or resumes it. The scan ends at the first
     * position without a bound holder, and after the first poll row found, so at most one poll
     * view is affected.
     */
    public void setPollsPaused(boolean paused) {
        if(layoutManager != null && recyclerView != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            for(int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                // A missing holder ends the scan instead of skipping to the next position.
                if(holder == null) {
                    break;
                }
                View view = holder.itemView;

                if(!(view instanceof NewsDetailPollView)) {
                    continue;
                }

                if(paused) {
                    ((NewsDetailPollView) view).stop();
                } else {
                    ((NewsDetailPollView) view).resume();
                }
                // Only one poll row is expected on the page, so the scan stops after handling it.
                break;
            }
        }
    }

    /**
     * Returns true when it actually left fullscreen, which lets the back button use the tap up for
     * that alone.
     */
    public boolean exitFullScreen() {
        if (playerView != null && playerView.isFullScreen()) {
            playerView.exitFullScreen();
            return true;
        }

        return false;
    }

    /**
     * Bundles the article, launch parameters and loaded section data into one ISaveState. The
     * saved Bundle itself only receives the key string "scenario", the article's content_id; the
     * state object is handed to IssueTransactionTooLargeException under that key.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState state = new ISaveState();
        state.newsInfo = this.newsInfo;
        state.sourceNewsInfo = this.sourceNewsInfo;
        state.srcType = this.srcType;
        state.url = this.url;
        state.extraClass = this.extraClass;
        state.position = this.position;
        state.fromLock = this.fromLock;
        state.isVideo = this.isVideo;
        state.pageFrom = this.pageFrom;
        state.deepLinkInfo = this.deepLinkInfo;
        state.poll = this.pollData;
        state.recommendNews = this.recommendNews;
        state.hotCommentList= this.hotCommentList;
        state.allCommentList = this.allCommentList;
        state.moreRecommendNews = this.moreRecommendNews;
        // The presenter writes into commentSaveState before it is put in the state object, so the
        // saved copy holds the latest comment paging state.
        if (commentPresenter != null) {
            commentPresenter.saveState(commentSaveState);
        }
        state.commentSaveState = this.commentSaveState;

        String scenario = null;
        if(newsInfo != null) {
            scenario = newsInfo.content_id;
        }
        // A null article stores a null key, and onRestoreState reads the same key back to look the
        // state up.
        outState.putString("scenario", scenario);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, scenario, state);
    }

    /**
     * Looks the saved state up by the "scenario" key and copies it back into the fields. A
     * non-null restored newsInfo makes initData reuse these lists instead of parsing arguments
     * again.
     */
    @Override
    protected void onRestoreState(Bundle saved) {
        super.onRestoreState(saved);
        // A null result, when nothing is found under the key, leaves every field as it was.
        ISaveState state = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(saved, saved.getString("scenario"));
        if (state != null) {
            this.newsInfo = state.newsInfo;
            this.sourceNewsInfo = state.sourceNewsInfo;
            this.srcType = state.srcType;
            this.url = state.url;
            this.extraClass = state.extraClass;
            this.position = state.position;
            this.fromLock      = state.fromLock;
            this.isVideo       = state.isVideo;
            this.pageFrom = state.pageFrom;
            this.deepLinkInfo = state.deepLinkInfo;
            this.pollData = state.poll;
            this.recommendNews = state.recommendNews;
            this.hotCommentList= state.hotCommentList;
            this.allCommentList = state.allCommentList;
            this.moreRecommendNews = state.moreRecommendNews;
            this.commentSaveState = state.commentSaveState;
            // The presenter gets the restored paging state only if it already exists; otherwise
            // initData passes commentSaveState to it when it is created.
            if (commentPresenter != null) {
                commentPresenter.restoreState(commentSaveState);
            }
        }
    }

    /**
     * Resumes the web view, restarts the completion timer, reloads comments after a return from
     * the comment page and starts read-time tracking, in that order.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webParent != null) {
            webParent.onResume();
        }
        startPlayTimer();

        // Does anything only after openCommentActivity set needRefreshComments.
        refreshCommentsOnResume();

        // Paired with reportReadEnd in onPause, so each visible period is reported as a separate
        // read span.
        reportReadStart();
    }

    /**
     * Stops tracking before the fragment pauses: the play-time figures and read end are sent, then
     * the timer stops and one last completion attempt is made, before super.onPause.
     */
    @Override
    public void onPause() {
        if (webParent != null) {
            webParent.onPause();
        }
        if (commentPresenter != null) {
            commentPresenter.hideSoftInput();
        }
        // Sent before the timer stops so the figures reflect the last position the listener
        // recorded.
        reportPlayProgress();
        reportReadEnd();

        log.d("PlayerFragment ----------------------------------------------------");
        stopPlayTimer();
        // A final attempt covers a completion rate reached since the last timer tick.
        tryCompleteReadTask();

        super.onPause();
    }

    /**
     * Before teardown, more-recommendation rows the user never saw are given back to the list
     * cache for the article's scenario. Then the timer, handler messages, observers, presenters,
     * adapter ads and share dialog are released.
     */
    @Override
    public void onDestroy() {
        if (contentItems != null && moreRecommendPosition > 0) {
            ArrayList<FlowNewsinfo> list = new ArrayList<>();
            // Walks from moreRecommendPosition up to the second-to-last row. Example: 20 rows with
            // the section starting at 14 checks rows 14 to 18.
            for (int i = moreRecommendPosition; i > 0 && i < contentItems.size() - 1; i++) {
                if (BaseObj.isSpecialType(contentItems.get(i)) && ((FlowNewsinfo) contentItems.get(i)).displayCount == 0) {
                    // Rows are retagged with item_type 101 before they are put in the list cache.
                    contentItems.get(i).item_type = 101;
                    list.add((FlowNewsinfo) contentItems.get(i));
                }
            }
            // Runs even when no row qualifies, passing an empty list.
            NewsCacheMgr.getInstance().prependToCache(newsInfo.scenario, list);
        }

        // After cancel the Timer cannot be reused, so it is set to null and startPlayTimer checks
        // for that.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer.purge();
            playTimer = null;
        }

        if(webParent != null) {
            webParent.onDestroy();
        }
        // A null token removes every pending message and callback, including the delayed
        // completion message and pauseRunnable.
        uiHandler.removeCallbacksAndMessages(null);

        // Same action names and keys as in registerListeners.
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailVideoPlayerIFrameYoutubeFragment", loadImageObserver);
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", "NewsDetailVideoPlayerIFrameYoutubeFragment", adObserver);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", "NewsDetailVideoPlayerIFrameYoutubeFragment" + fragmentIndex, subscriptionObserver);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver("NewsDetailVideoPlayerIFrameYoutubeFragment", networkObserver, BaseMainApplication.getInstance());
        if(detailPresenter != null) {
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

        // Ad views are released and the adapter reference dropped; other code checks detailAdapter
        // for null before use.
        if (detailAdapter != null) {
            detailAdapter.releaseAdViews();
            detailAdapter = null;
        }

        if(srcType == 3) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "push_back2channel", newsInfo.title);
        }

        // The push-back statistics flag is set only when the app is not in the foreground as the
        // page is destroyed.
        if(!BaseMainApplication.getInstance().isForeground()) {
            if (srcType == 3) {
                NetTimeConsumeStatistics.setRefreshPushBack(true);
            } else {
                NetTimeConsumeStatistics.setRefreshPushBack(false);
            }
        }
        if(accountManager != null) {
            accountManager.unRegister("NewsDetailVideoPlayerIFrameYoutubeFragment");
        }
        // A share dialog still open is dismissed so it does not outlive the page.
        DialogFactory.dismissDialog(shareDialog);
        shareDialog = null;

        super.onDestroy();
    }

    /**
     * Fills the article and launch fields from the Intent extras. It returns true only when an
     * article was found; a null Intent or missing extra_info returns false and makes onCreateView
     * finish the activity.
     */
    public boolean parseArguments(Intent data) {
        boolean success = false;

        if(data != null) {
            Bundle extras = data.getExtras();
            if(extras != null) {
                // The class loader is set so the app's Parcelable types can be read out of the
                // extras.
                extras.setClassLoader(getClass().getClassLoader());
                newsInfo = extras.getParcelable("extra_info");
                sourceNewsInfo = extras.getParcelable("extra_info_from");
                position = extras.getInt("extra_position", 0);
                extraClass = extras.getString("extra_class");
                srcType = extras.getInt("extra_src", 1);

                url = extras.getString("url");
                fromLock  = extras.getBoolean("isFromLock");
                isVideo = extras.getBoolean("extra_is_video");
                pageFrom = extras.getInt("extra_page_from");
                deepLinkInfo = extras.getParcelable("extra_external_link_info");

                // A non-empty url extra overrides the article's own url.
                if(!TextUtils.isEmpty(url) && newsInfo != null) {
                    newsInfo.url = url;
                }

                if(newsInfo != null) {
                    // Counts as a deep link when link info was passed; otherwise the integration
                    // service's answer for the scenario is used, and a null answer leaves it
                    // false.
                    isFromDeepLink = deepLinkInfo != null;
                    if(!isFromDeepLink) {
                        // A non-null result is cast to Boolean, so the service must return a
                        // Boolean for this key.
                        Object result = DispatcherUtils.callIntegrationService("getFromSatisfy", newsInfo.scenario);
                        if (result != null) {
                            isFromDeepLink = (Boolean) result;
                        }
                    }
                }

                if(deepLinkInfo != null) {
                    AnalysisProxy.onEvent(getContext(), "task_h5share_click");
                }
            }

            // srcType 3 adds or updates the article in the push history before the page shows it.
            if(newsInfo != null) {
                if(srcType == 3) {
                    PushDataHelper.getInstance().addOrUpdateHistory(newsInfo, newsInfo.list_images);
                }

                success = true;
            }
        }

        return success;
    }

    /**
     * Prepares data and presenters before any views exist. A fresh instance parses its arguments
     * and creates empty section lists, while a restored one keeps the lists onRestoreState filled;
     * both paths then build the presenters around the same list objects.
     */
    private boolean initData() {
        // A non-null newsInfo here means onRestoreState already ran, so arguments are not parsed
        // again.
        if(newsInfo == null) {
            Bundle arguments = getArguments();
            // Missing arguments skip parsing and setup continues; only a failed parse makes this
            // return false.
            if(arguments != null && !parseArguments((Intent) arguments.getParcelable("data"))) {
                return false;
            }

            // The recommendation list starts with capacity 5; it still grows as needed.
            pollData = new Poll();
            recommendNews = new ArrayList<>(5);
            hotCommentList = new ArrayList<>();
            allCommentList = new ArrayList<>();
            moreRecommendNews = new ArrayList<>();
            commentSaveState = new CommentPresenter.ICommentPresenterSaveState();
        } else {
            isDetailLoaded = true;
        }

        // The video id is resolved before the player exists, so initPlayer can load at once when a
        // pooled player is available.
        videoId = resolveVideoId(newsInfo);

        // 创建数据加载器
        detailPresenter = new DetailPresenter(getActivity(), newsInfo, this, this);
        pollPresenter = new PollPresenter(getActivity(), newsInfo, pollData, this);
        recommendPresenter = new RecommPresenter(getActivity(), newsInfo, recommendNews, this);
        commentPresenter = new CommentPresenter(getActivity(), newsInfo, hotCommentList, allCommentList, this, this);
        // Set right after construction, before any load is started.
        commentPresenter.hotOnlyMode = true;

        moreRecommendPresenter = new MoreRecommendPresenter(this);
        bottomPopPresenter = new BottomPopPresenter(getActivity(), this, newsInfo, this::setBarrageVisible);

        // 加载适配器
        contentItems = new ArrayList<>();
        // The adapter renders contentItems directly, so every later add or remove on that list has
        // to be followed by a matching notify call.
        detailAdapter = new DetailAdapter(getActivity(), contentItems, newsInfo, extraClass, pollPresenter, commentPresenter, this, this);

        layoutManager = new LinearLayoutManager(getContext());

        // A fresh instance passes the empty state it just created; a restored one passes the saved
        // paging state.
        commentPresenter.restoreState(commentSaveState);

        return true;
    }

    /**
     * Binds the foot bar to the article and wires its comment, collect, comment-count and share
     * actions. It requires newsInfo.newsDetailInfo, which onNewsInfoLoaded sets just before
     * calling this.
     */
    private void initFootView() {
        footView.setData(newsInfo, newsInfo.newsDetailInfo, new NewsDetailFootView.FootViewCallBack() {
            @Override
            public void onCommentEditClick() {
                if (null != newsInfo && null != newsInfo.newsDetailInfo) {
                    // The comment dialog opens only when allow_comment is 0; any other value shows
                    // the not-allowed toast.
                    if (0 == newsInfo.newsDetailInfo.allow_comment) {
                        commentPresenter.showCommentDialog();
                    } else {
                        ToastUtils.show(BaseMainApplication.getInstance(),
                                BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_not_comment), 1000);
                    }
                }
            }

            @Override
            public void onCollectClick() {
                if(bottomPopPresenter != null) {
                    bottomPopPresenter.toggleCollection();
                }
            }

            @Override
            public void onCommentCountClick() {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_comments");
                // With no comments yet, the count scrolls to the comment section if one was built;
                // otherwise the full comment page opens.
                if(ListUtils.isEmpty(hotCommentList) && ListUtils.isEmpty(allCommentList)) {
                    if(hotCommentPosition > 0) {
                        layoutManager.scrollToPositionWithOffset(hotCommentPosition, 0);
                    }
                } else {
                    openCommentActivity(false);
                }
            }

            @Override
            public void onShareClick(View view) {
                // Analytics failures are caught and logged so they cannot stop the dialog from
                // opening.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("from", "article_bottom_share");
                    jsonObject.put("content_id", newsInfo.content_id);
                    jsonObject.put("content_type", StringUtils.intToHexString(newsInfo.content_type, 8));
                    jsonObject.put("scenario", newsInfo.scenario);

                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any earlier dialog is dismissed and replaced, so only one share dialog exists at
                // a time.
                DialogFactory.dismissDialog(shareDialog);
                shareDialog = null;
                shareDialog = new NewsSharedDialog.Builder(getContext(),
                        new NewsSharedDialog.OnWhichOneChoose() {

                            @Override
                            public void onChoose(Dialog dialog, int indexTag) {
                                try {
                                    // Under CommonUtil.isNoticias() the chosen index is shifted
                                    // down by one before it is used as the share channel.
                                    if (CommonUtil.isNoticias()) {
                                        indexTag--;
                                    }
                                    dialog.dismiss();
                                    boolean isFromSatisfy = false;
                                    // isFromSatisfy is computed only for index 0, from the
                                    // article's scenario; every other index passes false.
                                    if (indexTag == 0) {
                                        isFromSatisfy = "0x010125".equals(newsInfo.scenario);
                                    }
                                    ShareUtil.shareNews((Activity) getContext(), indexTag, newsInfo,
                                            newsInfo.share_url, isFromSatisfy, "article_bottom_share");
                                    NewsSharedDialog.reportShareWithScenario(getContext(), indexTag,
                                            "article_bottom_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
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
                    boolean isFromSatisfy = "0x010125".equals(newsInfo.scenario);
                    // Channel 0, or -1 under CommonUtil.isNoticias(), is passed straight to
                    // ShareUtil and the share report.
                    int channel = 0;
                    if (CommonUtil.isNoticias()) {
                        channel = -1;
                    }
                    ShareUtil.shareNews((Activity) getContext(), channel, newsInfo,
                            newsInfo.share_url, isFromSatisfy, "article_bottom_facebook_share");
                    NewsSharedDialog.reportShareWithScenario(getContext(), channel,
                            "article_bottom_facebook_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Starts read-time tracking for the article.
     */
    private void reportReadStart() {
        int pageMode = getPageMode();
        HashMap<String, String> extra = null;
        // getPageMode returns only 1 or 2, so the page_mode extra is always attached.
        if (pageMode != 0) {
            extra = new HashMap<>();
            extra.put("page_mode", String.valueOf(pageMode));
        }
        log.i("阅读时长统计 原生页 start pageMode:"+pageMode);
        AnalysisProxy.onReadStart(newsInfo, 1, extra);
    }

    /**
     * Ends read-time tracking, adding the source article's content_id and hex content type when
     * the page was opened from one, or nulls otherwise.
     */
    private void reportReadEnd() {
        String fScenario = null;
        String fContentType = null;

        // The content type is converted with StringUtils.intToHexString before sending.
        if (sourceNewsInfo != null) {
            fScenario = sourceNewsInfo.content_id;
            fContentType = StringUtils.intToHexString(sourceNewsInfo.content_type, 8);
        }
        log.i("阅读时长统计 原生页 end");
        AnalysisProxy.onReadEnd(newsInfo, fScenario, fContentType);
    }

    /**
     * Link type 256 reports mode 2 and every other link type mode 1.
     */
    private int getPageMode() {
        if (newsInfo.link_type == 256) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Measures how much of the article row has been scrolled into view and, when the percentage
     * reaches the task's rule, marks reading done and calls tryCompleteReadTask. That call still
     * needs playback to qualify, so reading alone only stops further checks.
     */
    private void checkReadProgress() {
        if (layoutManager == null || recyclerView == null) {
            return;
        }

        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // Returns until the article row has been reached on screen.
        if (lastPosition < contentPosition) {
            return; //未阅读到原文
        }

        // Once the row has scrolled completely above the window and its height is known, it counts
        // as fully read without measuring again.
        if (contentPosition < firstPosition && contentHeight > 0) {
            visibleHeight = contentHeight;
            taskInProgress = true;
            tryCompleteReadTask();
            return;
        }

        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if (viewHolder == null || viewHolder.itemView == null) {
            return;
        }

        // Height and visible part are updated on every call, even after taskInProgress is set.
        contentHeight = viewHolder.itemView.getHeight();
        visibleHeight = recyclerView.getHeight() - viewHolder.itemView.getTop();
        // After the rule has been met once, the percentage is not computed again.
        if (taskInProgress) {
            return;
        }

        // Example: recycler height 1800, row top 300 and row height 3000 give visibleHeight 1500
        // and progress 50. A zero height gives 0.
        int progress = contentHeight > 0 ? (int) (visibleHeight * 100f / contentHeight) : 0;

        int chTaskProgress = 0;
        // The rule comes from initial task "4" while it is unfinished and otherwise from daily
        // task "6"; a missing task leaves the rule at 0, which never qualifies.
        TaskInfoInitial initTask = TaskInfo.getInstance().findInitialTask("4");
        if (initTask != null && !initTask.isFinish) {
            chTaskProgress = initTask.ruleCompletionDegree;
        } else {
            TaskInfoDaily chTask = TaskInfo.getInstance().findDailyTask("6");
            if (chTask != null) {
                chTaskProgress = chTask.ruleCompletionDegree;
            }
        }

        LogFactory.createLog().i("Seiya length : " + chTaskProgress);
        LogFactory.createLog().i("Seiya proportion : " + progress);

        // Example: with a rule of 60, progress 50 waits and progress 60 qualifies.
        if (chTaskProgress > 0 && progress >= chTaskProgress) {
            taskInProgress = true;
            tryCompleteReadTask();
        }
    }

    /**
     * Sends play time in milliseconds and the played percentage, but only once both the current
     * second and the duration are positive.
     */
    private void reportPlayProgress() {
        if (playerListener.getCurrentSecond() > 0 && playerListener.getVideoDuration() > 0) {
            AnalysisProxy.onVideoPlayTime(newsInfo, (int) (playerListener.getCurrentSecond() * 1000));
            // Example: 30 s of a 120 s video sends 30000 ms and 30000 * 100 / 120000 = 25. The
            // products are ints, so very long times would overflow.
            AnalysisProxy.onVideoPlayRate(newsInfo, (int) (playerListener.getCurrentSecond() * 1000) * 100 / (int) (playerListener.getVideoDuration() * 1000));
        }
    }

    private Dialog shareDialog;


    /**
     * The header's back action goes through closeWithResult, like the swipe-back finish.
     */
    @Override
    public void onLeftBtnClick(View view) {
        closeWithResult();
    }

    /**
     * Hides the keyboard and closes any open comment dialog before the more-options dialog opens,
     * so the two dialogs are not shown together.
     */
    @Override
    public void onRightBtnClick(View view) {
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_more_option");
        InputMethodManager imm = (InputMethodManager) BaseMainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // commentPresenter is created in initData, so this needs initData to have succeeded.
        commentPresenter.dismissCommentDialog();
        bottomPopPresenter.showMoreDialog();
    }

    /**
     * Applies a new text size to the article row if it is bound, as native content or web view.
     * Otherwise the adapter is told to check the size when it binds the row.
     */
    @Override
    public void onTextSizeChanged() {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if(viewHolder instanceof DetailAdapter.DetailContentHolder) {
            ((DetailAdapter.DetailContentHolder) viewHolder).contentView.checkSize();
        } else if(viewHolder instanceof DetailAdapter.DetailWebHolder) {
            ((NewsDetailWebParent) ((DetailAdapter.DetailWebHolder) viewHolder).itemView).checkSize();
        } else {
            detailAdapter.setNeedCheckSize(true);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ---- Load Callback
    // ----------------------------------------------------------------------------------------------

    @Override
    public void onNewsInfoLoaded(FlowNewsinfo data) {
        // Called when the detail request ends. Clearing isLoading first lets the retry button work
        // after a failure, because its guard requires no load running.
        isLoading = false;

        // On failure no rows are added, so contentItems stays empty and both onLazyLoad and the
        // retry button can load again.
        if (data == null || data.newsDetailInfo == null) {
            if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                loadingView.showNetworkError();
            } else {
                loadingView.showLoadDataFailStatus();
            }
            return;
        } else if (data.list_video == null && data.newsDetailInfo != null ) {
            if (data.newsDetailInfo.paragraphs != null) {
                List<NewsDetailParagraph> paragraphs = data.newsDetailInfo.paragraphs;
                for (int i = 0; i < paragraphs.size(); i++) {
                    NewsDetailParagraph paragraph = paragraphs.get(i);
                    if (paragraph != null && paragraph.paragraph_video != null) {
                        data.list_video = paragraph.paragraph_video;
                        break;
                    }
                }
            }
        }

        // A different id from the loaded detail replaces the one guessed from the launch data and
        // restarts playback from second 0.
        String fetchVideoId = resolveVideoId(data);
        if (fetchVideoId != null && !fetchVideoId.equals(videoId)) {
            videoId = fetchVideoId;
            loadVideo(youTubePlayer, videoId, 0);
        }

        boolean isCollect = "0x0308ff".equals(data.scenario) || "0x0712ff".equals(data.scenario);

        // Two scenarios mark the article as a collection entry in history; any other scenario does
        // not.
        HistoryNewsSource.getInstance().saveNews(data, isCollect, null);
        // The detail is copied into the existing newsInfo instead of replacing it, because the
        // adapter and presenters keep references to that object.
        newsInfo.newsDetailInfo = data.newsDetailInfo;
        newsInfo.subscriptionStatus = data.subscriptionStatus;

        loadingView.hideAnimation();
        footView.setVisibility(View.VISIBLE);

        initFootView();

        int startPosition;
        int endPosition;

        // -- Title Config
        if (data.link_type != 1 && data.link_type != 8192){
            // Web-page link types skip the title row, so the article row starts at index 0.
            contentItems.add(new DetailTitle(data));
        }

        // -- News Content
        startPosition = contentItems.size();
        // Example: with a title row, contentPosition is 1 and contentEndPosition 2; without one, 0
        // and 1.
        contentPosition = startPosition;

        contentItems.add(new DetailOriginal(data));
        endPosition = contentItems.size();
        contentEndPosition = endPosition;

        // Only the range from startPosition onward is reported as inserted.
        if(detailAdapter != null) {
            detailAdapter.notifyItemRangeInserted(startPosition, contentItems.size() - startPosition);
        }

        // The network type is sampled once here and decides how all following sections load.
        isWifi = NetworkUtil.isWifiConnected(BaseMainApplication.getInstance());
        if(srcType == 3) { // 如果是push数据，直接按流量请求
            isWifi = false;
        }

        // On Wi-Fi all four requests go out together and each callback goes to onDataReady.
        // Otherwise only the poll starts here, and each callback starts the next request after
        // adding its own rows.
        if(isWifi) {
            pollPresenter.loadPoll();
            recommendPresenter.loadRecommendations();
            commentPresenter.loadComments();

            // The more-recommendation scenario defaults to a fixed value; pageFrom 1 uses the
            // article's own scenario.
            String scenario = "0x010100";
            if(pageFrom == 1) {
                scenario = data.scenario;
            }

            moreRecommendPresenter.loadRecommend(scenario, true, uiHandler);
        } else {
            // The non-Wi-Fi chain is poll, then recommendations, then comments, then more
            // recommendations.
            pollPresenter.loadPoll();
        }
    }

    /**
     * Adds the interest with scenario "0x010180" to the user's channels when the user does not
     * already have it and it is among the candidates. The server is updated first, and the local
     * lists, storage and broadcast change only on success. userInterests and candidateInterests
     * must both be set before this is called.
     */
    final void addUserInterest() {
        // Check if already subscribed
        for (UserInterest userInterest : userInterests) {
            if ("0x010180".equals(userInterest.scenario)) {
                return;
            }
        }

        // The first candidate with that scenario is used; without one nothing is sent.
        UserInterest candidate = null;
        for (UserInterest userInterest : candidateInterests) {
            if ("0x010180".equals(userInterest.scenario)) {
                candidate = userInterest;
                break;
            }
        }
        // The request carries a copy of the user's list plus the candidate, so the local list is
        // untouched until the server accepts.
        if (null != candidate) {
            List<UserInterest> interests = new ArrayList<UserInterest>(userInterests);
            interests.add(candidate);
            final UserInterest selected = candidate;
            XZDataAgent.updateUserChannels(
                    InterestTools.toChannelJson(interests),
                    new IRequestCallback() {
                        @Override
                        public void onResult(Result result) {
                            // A result that arrives after the activity finished changes nothing.
                            if(getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            userInterests.add(selected);
                            candidateInterests.remove(selected);
                            SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), InterestTools.getUserChannelTimeKey(BaseMainApplication.getInstance()),
                                    System.currentTimeMillis());
                            InterestTools.saveUserChannels(BaseMainApplication.getInstance(), userInterests);

                            Bundle extra = new Bundle();
                            extra.putString("data", "ACTION_UPDATE_INTEREST_USER");
                            extra.putParcelableArrayList("data2", userInterests);
                            EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER",
                                    null, extra);
                        }

                        // Errors are ignored, so local state stays as before the request.
                        @Override
                        public void onError(int code, JSONObject obj, String desc) {
                        }

                        @Override
                        public Object parseResponse(JSONObject jsonObj) {
                            return jsonObj;
                        }
                    });
        }

    }

    /**
     * Shows the follower count and one of the follow and following labels; it does nothing while
     * subscriptionView is unset.
     */
    private void updateSubscriptionView(SubscriptionStatus subscriptionStatus) {
        if (null == subscriptionView) {
            return;
        }
        TextView fansCountTV = subscriptionView.findViewById(R.id.subscribeFollowerCountTV);
        TextView followTV = subscriptionView.findViewById(R.id.subscriptionFollowTV);
        TextView followingTV = subscriptionView.findViewById(R.id.subscriptionFollowingTV);

        // Needs an attached context for the formatted follower-count string.
        fansCountTV.setText(getContext().getString(R.string.subscription_follower_count, subscriptionStatus.getFollowerCount()));
        if(subscriptionStatus.isSubscribed()) {
            followTV.setVisibility(View.GONE);
            followingTV.setVisibility(View.VISIBLE);
        } else {
            followTV.setVisibility(View.VISIBLE);
            followingTV.setVisibility(View.GONE);
        }
    }

    /**
     * Poll callback. On Wi-Fi it only records flag 1, and onDataReady then reads this.pollData,
     * the object handed to PollPresenter in initData. Otherwise it appends the poll rows at once
     * and starts the recommendation load.
     */
    @Override
    public void onPollLoaded(Poll data) {
        // The data argument goes to onDataReady, which does not use it; this.pollData is used
        // instead.
        if(isWifi) {
            onDataReady(1, data,
                    null, null, null, 0, false, null);
        } else {
            // The poll is added only when it has a model array; either way the next load starts
            // below.
            if (pollData != null && pollData.mPollModelArr != null) {
                int startPosition;//显示位置
                int endPosition;
                // -- Poll Header
                startPosition = contentItems.size();
                pollItemPosition = startPosition;
                DetailModule pollHeaderModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_poll_header_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_title),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
                pollHeaderModule.item_type = 4;
                contentItems.add(pollHeaderModule);

                // -- Poll List
                pollData.item_type = 5;
                contentItems.add(pollData);
                endPosition = contentItems.size();

                if(detailAdapter != null) {
                    detailAdapter.notifyItemRangeInserted(startPosition, contentItems.size() - startPosition);
                }
            }

            // Runs even when no poll was added, so the chain always continues.
            recommendPresenter.loadRecommendations();
        }
    }

    /**
     * Recommendation callback. Off Wi-Fi it appends a module row, the recommendations, ad rows
     * spread through them and a closing row, then starts the comment load.
     */
    @Override
    public void onNewsListLoaded(ArrayList<FlowNewsinfo> data) {
        if(isWifi) {
            onDataReady(2, null, data,
                    null, null, 0, false, null);
        } else {
            // New results are added to the list already saved, so a restored list is not lost.
            if (data != null && data.size() > 0) {
                recommendNews.addAll(data);
            }

            int startPosition;//显示位置
            int endPosition;
            LogFactory.createLog().i("recommendBottomAdIndex mRecommendList.size(): " + recommendNews.size());

            if (recommendNews.size() > 0) {
                // -- Module
                startPosition = contentItems.size();
                recommendPosition = startPosition;
                DetailModule recommendHeaderModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                        "", "");
                recommendHeaderModule.item_type = 4;
                contentItems.add(recommendHeaderModule);

                // -- Recommend List
                contentItems.addAll(recommendNews);

                // Ad rows are inserted only when providers exist for placeholder "15" and its
                // frequency is positive.
                if (AdSetting.getInstance().hasProviders("15")) {
                    int frequency = AdSetting.getInstance().getFrequency("15"); //一屏间隔
                    int offset = AdSetting.getInstance().getOffset("15");
                    if (frequency > 0) {
                        // The first ad goes offset rows after the first recommendation, and each
                        // next one frequency + 1 rows later. Example: recommendPosition 5, offset
                        // 2, frequency 3 and 7 items give ads at 8 and 12.
                        int i = recommendPosition + 1 + offset;
                        // Because the test is >=, an ad can also be appended exactly at the end of
                        // the list.
                        while (contentItems.size() >= i) {
                            AdNews adNews = new AdNews();
                            adNews.scenario = "0x050cff";
                            adNews.adHolder = "15";
                            adNews.item_type = 12;
                            contentItems.add(i, adNews);
                            i += frequency + 1;
                        }
                    }
                }

                // The closing row is added after the ad loop, so no ad can be inserted after it.
                BaseObj emptyObj = new BaseObj();
                emptyObj.item_type = 13;
                contentItems.add(emptyObj);

                endPosition = contentItems.size();
                recommendEndPosition = endPosition;

                if(detailAdapter != null) {
                    detailAdapter.notifyItemRangeInserted(startPosition, contentItems.size() - startPosition);
                }
            }

            // Comments load even when no recommendation was returned.
            commentPresenter.loadComments();
        }
    }

    /**
     * Comment callback. On Wi-Fi it records flag 4; otherwise it appends the comment section and
     * starts the more-recommendation load.
     */
    @Override
    public void onCommentsLoaded(List<NewsDetailComment> hotCommentList, List<NewsDetailComment> allCommentList,
                                 int commentTotal, boolean hasMore) {
        // onDataReady receives the totals and hasMore passed here.
        if(isWifi) {
            onDataReady(4, null, null,
                    hotCommentList, allCommentList, commentTotal, hasMore, null);
        } else {
            // The lists can be null after a restore that held none, so they are created before
            // adding.
            if(this.hotCommentList == null) {
                this.hotCommentList = new ArrayList<NewsDetailComment>();
            }

            if(this.allCommentList == null) {
                this.allCommentList = new ArrayList<NewsDetailComment>();
            }

            if (hotCommentList != null && hotCommentList.size() > 0) {
                this.hotCommentList.addAll(hotCommentList);
            }
            if (allCommentList != null && allCommentList.size() > 0) {
                this.allCommentList.addAll(allCommentList);
            }
            int commentStart = contentItems.size();
            // addCommentSection returns the end index, so subtracting the old size gives the rows
            // it added. Example: start 20, header plus 3 comments plus end marker give end 25 and
            // count 5.
            int count = addCommentSection(commentTotal, hasMore) - commentStart;

            if(count > 0 && detailAdapter != null) {
                // Only the rows added by the comment section are reported as inserted.
                detailAdapter.notifyItemRangeInserted(commentStart, count);
            }

            // Off Wi-Fi the more-recommendation request uses an empty scenario.
            moreRecommendPresenter.loadRecommend("", true, uiHandler);
        }
    }

    /**
     * More-recommendation callback. Off Wi-Fi it appends a titled module row and the items, with
     * no ad rows, and ends the load chain.
     */
    @Override
    public void onMoreNewsLoaded(ArrayList<FlowNewsinfo> data) {
        if(isWifi) {
            onDataReady(8, null, null,
                    null, null, 0, false, data);
        } else {
            if (data != null && data.size() > 0) {
                moreRecommendNews.addAll(data);
            }
            int startPosition;
            int endPosition;

            LogFactory.createLog().i("mMoreRecommendList.size(): " + moreRecommendNews.size());

            // No header is added when the list is empty, so moreRecommendPosition stays 0 and
            // onDestroy skips the re-caching.
            if (moreRecommendNews.size() > 0) {
                // -- Module
                startPosition = contentItems.size();
                moreRecommendPosition = startPosition;
                DetailModule recommendHeaderModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
                recommendHeaderModule.item_type = 4;
                contentItems.add(recommendHeaderModule);

                // -- Recommend List
                contentItems.addAll(moreRecommendNews);
                endPosition = contentItems.size();

                if(detailAdapter != null) {
                    detailAdapter.notifyItemRangeInserted(startPosition, contentItems.size() - startPosition);
                }
            }
        }
    }

    /**
     * Collects the Wi-Fi results by flag and builds every section at once only after poll,
     * recommendations, comments and more recommendations have all reported, then notifies one
     * inserted range.
     */
    public void onDataReady(int type, final Poll pollData,
                            final ArrayList<FlowNewsinfo> recommendList,
                            final List<NewsDetailComment> hotNewsComments,
                            final List<NewsDetailComment> allNewsComments,
                            int commentTotal, boolean hasMore,
                            final ArrayList<FlowNewsinfo> moreRecommendNews) {
        // Example: after the poll (1) and comments (4) the flags are 5 and nothing is built;
        // recommendations (2) and more (8) then make 15, 0x0F.
        loadedTypeFlags |= type;

        // -- 收集数据
        if(type == 2) {
            // Each type adds to the list saved in the field, so data restored from state is kept
            // ahead of new data.
            if(recommendList != null && recommendList.size() > 0) {
                this.recommendNews.addAll(recommendList);
            }
        } else if(type == 4) {
            if(hotNewsComments != null && hotNewsComments.size() > 0) {
                this.hotCommentList.addAll(hotNewsComments);
            }
            if(allNewsComments != null && allNewsComments.size() > 0) {
                this.allCommentList.addAll(allNewsComments);
            }
        } else if(type == 8) {
            if(moreRecommendNews != null && moreRecommendNews.size() > 0) {
                this.moreRecommendNews.addAll(moreRecommendNews);
            }
        }

        // -- 判断数据是否全部到齐
        boolean isDataReady = (loadedTypeFlags & 0x0F) == 0x0F;
        // Until all four flags are present the data is only stored; no rows are added or notified.
        if(!isDataReady) {
            return;
        }

        // Start of everything built below; the single notify at the end covers from here to the
        // new end.
        int from = contentItems.size();

        // -- Poll
        if (this.pollData != null && this.pollData.mPollModelArr != null) {
            // Same poll rows as the non-Wi-Fi path: a module row followed by the poll itself.
            int startPosition;//显示位置
            int endPosition;
            // -- Poll Header
            startPosition = contentItems.size();
            pollItemPosition = startPosition;
            DetailModule pollHeaderModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_poll_header_color),
                    BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_title),
                    BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
            pollHeaderModule.item_type = 4;
            contentItems.add(pollHeaderModule);

            // -- Poll List
            this.pollData.item_type = 5;
            contentItems.add(this.pollData);
            endPosition = contentItems.size();
        }

        // -- Recommend News
        if (this.recommendNews.size() > 0) {
            // -- 推荐
            int startPosition;//显示位置
            int endPosition;

            startPosition = contentItems.size();
            recommendPosition = startPosition;
            DetailModule recModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                    "", "");
            recModule.item_type = 4;
            contentItems.add(recModule);

            contentItems.addAll(this.recommendNews);

            // Same ad placement as in onNewsListLoaded, counted from this section's
            // recommendPosition.
            if (AdSetting.getInstance().hasProviders("15")) {
                int frequency = AdSetting.getInstance().getFrequency("15"); //一屏间隔
                int offset = AdSetting.getInstance().getOffset("15");
                if (frequency > 0) {
                    int i = recommendPosition + 1 + offset;
                    while (contentItems.size() >= i) {
                        AdNews adNews = new AdNews();
                        adNews.scenario = "0x050cff";
                        adNews.adHolder = "15";
                        adNews.item_type = 12;
                        contentItems.add(i, adNews);
                        i += frequency + 1;
                    }
                }
            }

            BaseObj emptyObj = new BaseObj();
            emptyObj.item_type = 13;
            contentItems.add(emptyObj);

            endPosition = contentItems.size();
            recommendEndPosition = endPosition;
        }

        // -- 将评论标签加入到新闻详情的adapter 中
        addCommentSection(commentTotal, commentPresenter.hasMore);

        // -- 更多推荐
        if (this.moreRecommendNews.size() > 0) {
            // -- 推荐
            int startPosition;//显示位置
            int endPosition;

            startPosition = contentItems.size();
            moreRecommendPosition = startPosition;
            DetailModule moreRecModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                    BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
            moreRecModule.item_type = 4;
            contentItems.add(moreRecModule);

            contentItems.addAll(this.moreRecommendNews);

            endPosition = contentItems.size();
        }

        // Reports one inserted range covering the poll, recommendations, comments and more
        // recommendations together.
        int count = contentItems.size() - from;
        if(count > 0 && detailAdapter != null) {
            detailAdapter.notifyItemRangeInserted(from, contentItems.size() - from);
        }
    }

    /**
     * Appends the comment section at the end of contentItems and returns the new end index, which
     * is also stored in commentEndPosition. With no comments it adds only an empty-state block;
     * with comments it adds the hot block, the all block and an end marker when there are no more
     * pages.
     */
    private int addCommentSection(int commentTotal, boolean hasMore) {
        int startPosition;//显示位置
        int endPosition;

        startPosition = contentItems.size();

        // With no comments at all, both comment positions point at the section start, so later
        // taps can scroll there.
        if (this.hotCommentList.size() == 0 && this.allCommentList.size() == 0) {
            allCommentPosition = startPosition;
            hotCommentPosition = startPosition;
            // The empty-state block is shown only with a network connection and, when the new-UI
            // config exists, only if it enables comment display; otherwise the section adds no
            // rows.
            boolean isCommentCountShow = NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance());
            if (isCommentCountShow) {
                ConfigNewUI confNewUI = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
                if (confNewUI != null) {
                    isCommentCountShow = confNewUI.commentDisplay;
                }
            }
            // The module row is followed by a placeholder row of item_type 7.
            if (isCommentCountShow) {
                DetailModule allCommentModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                allCommentModule.item_type = 4;
                contentItems.add(allCommentModule);

                BaseObj emptyObj = new BaseObj();
                emptyObj.item_type = 7;
                contentItems.add(emptyObj);
            }
        } else{
            // hotCommentPosition is updated only when hot comments exist; otherwise it keeps its
            // earlier value.
            if (this.hotCommentList.size() > 0) {
                hotCommentPosition = startPosition;
                DetailModule hotCommentModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_hot_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_hot_comment), "");
                hotCommentModule.item_type = 4;
                contentItems.add(hotCommentModule);
                contentItems.addAll(this.hotCommentList);
            }

            // The all-comments block starts wherever the hot block ended.
            if (this.allCommentList.size() > 0) {
                allCommentPosition = contentItems.size();
                DetailModule allCommentModule = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                allCommentModule.item_type = 4;
                contentItems.add(allCommentModule);
                contentItems.addAll(this.allCommentList);
            }

            // The end marker is added only when hasMore is false.
            if (!hasMore) {
                BaseObj noMoreObj = new BaseObj();
                noMoreObj.item_type = 8;
                contentItems.add(noMoreObj);
            }
            // Each rebuild hands both comment lists to the barrage, which appends them to
            // barrageComments.
            setCommentLists(this.hotCommentList, this.allCommentList);

            footView.showCommentCount(StringUtils.getNum(newsInfo.comment_count));
        }
        // The returned end is also what onLoadMore later uses as the start of the rows that follow
        // the comments.
        endPosition = contentItems.size();
        commentEndPosition = endPosition;

        return endPosition;
    }

    // ----------------------------------------------------------------------------------------------
    // ---- Comment Actions
    // ----------------------------------------------------------------------------------------------

    @Override
    public void onLoadMore(List<NewsDetailComment> comments, int count, boolean hasMore) {
        // Rebuilds the comment block after more comments arrive or the lists change. Rows after
        // the block are saved, everything from the block start onward is removed, the block is
        // rebuilt from the full lists and the saved rows are appended, followed by a full refresh.
        log.i("onCommentLoadMore() - Load more...");
        // The old end is kept so the size change of the block can be applied to
        // moreRecommendPosition below.
        int commentStartPos = commentEndPosition;

        int commentModelStartPos;
        // The block starts at the hot header when one exists, otherwise at the all-comments
        // header.
        if(hotCommentPosition > 0) {
            commentModelStartPos = hotCommentPosition;
        } else {
            commentModelStartPos = allCommentPosition;
        }
        // A value of 0 means no comment section was ever built, so there is nothing to rebuild.
        if (commentModelStartPos <= 0) return;

        ArrayList<BaseObj> tailCommentLists = null;
        // Skipped when the section had no rows, in which case the new block is appended after the
        // existing rows.
        if(commentEndPosition > commentModelStartPos) {
            // Rows after the comment block, such as more recommendations, are copied before the
            // removal so they can be put back.
            if(contentItems.size() >= commentEndPosition) {
                List<BaseObj> tailList = contentItems.subList(commentEndPosition, contentItems.size());
                tailCommentLists = new ArrayList<BaseObj>(tailList);
            }
            List<BaseObj> removeList = contentItems.subList(commentModelStartPos, contentItems.size());
            contentItems.removeAll(new ArrayList<BaseObj>(removeList));
        }

        // Added to the end of allCommentList, so newly loaded pages follow the comments already
        // shown.
        if (comments != null && comments.size() > 0) {
            allCommentList.addAll(comments);
        }
        // The rebuild starts at contentItems.size(), which after the removal equals the old block
        // start.
        addCommentSection(count, hasMore);

        // Shifts the stored more-recommendations start, if any, by however much the comment
        // block grew.
        // Example: the old end was 30 and the new end is 35, so the start moves up by 5.
        if (moreRecommendPosition > 0) {
            moreRecommendPosition += commentEndPosition - commentStartPos;
        }

        // The saved tail returns after the rebuilt comments, in its original order.
        if(tailCommentLists != null) {
            contentItems.addAll(tailCommentLists);
        }

        // Positions changed for the block and everything after it, so the whole adapter is
        // refreshed instead of one range.
        detailAdapter.notifyDataSetChanged();
        // Only newly loaded comments are passed to the barrage; a rebuild with null comments adds
        // nothing there.
        if (comments != null && comments.size() > 0) {
            loadMoreBarrage(new ArrayList<NewsDetailComment>(comments));
        }
    }

    @Override
    public void onCommentSubmitted(NewsDetailComment reCommentData) {
        log.d("onCommentReply() - hasComment=" + (reCommentData != null));
        if (reCommentData != null) {
            // The new comment is tagged item_type 6 and put first in the all list, so the rebuild
            // shows it at the top of that block.
            reCommentData.item_type = 6;
            allCommentList.add(0, reCommentData);

            // Passes null comments, so this only rebuilds the rows from the lists; the counters
            // are raised afterwards.
            onLoadMore(null, commentPresenter.commentTotal, commentPresenter.hasMore);
            ++newsInfo.comment_count;
            ++commentPresenter.commentTotal;
            footView.showCommentCount(StringUtils.getNum(newsInfo.comment_count));
            // For a reply the barrage shows the first sub-comment; otherwise the comment itself.
            if (reCommentData.subCommentList != null && reCommentData.subCommentList.size() > 0) {
                NewsDetailComment subComment = reCommentData.subCommentList.get(0);
                updateBarrageComments(subComment);
            } else {
                updateBarrageComments(reCommentData);
            }
            // Opens the comment page with loadLatest true, which also sets needRefreshComments for
            // the return.
            openCommentActivity(true);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ---- Other Callbacks
    // ----------------------------------------------------------------------------------------------
    @Override
    public void onFinish() {
        closeWithResult();
    }

    /**
     * Broadcasts the article's read state back to the opening list, then finishes the activity.
     */
    public void closeWithResult() {
        // extraClass defaults to "" but can be null when the extra was missing; only then is
        // nothing broadcast. Before broadcasting, ifread is set to 1.
        if (extraClass != null) {
            newsInfo.ifread = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the expired-news state on the loading view when the detail presenter reports it.
     */
    @Override
    public void onDetailOverdue() {
        if(loadingView != null) {
            loadingView.showNewsOverdue();
        }
    }

    /**
     * The article is added to the reply Bundle, and the reply page opens only when the host
     * activity implements ICommentReply.
     */
    @Override
    public void onClickReply(Bundle bundle) {
        bundle.putParcelable("extra_info", newsInfo);
        // Other activities leave the tap without effect.
        if(getActivity() instanceof ICommentReply) {
            ((ICommentReply)getActivity()).openReplyPage(bundle);
        }
    }

    /**
     * Opens the full comment page without asking it to load the latest comments first.
     */
    @Override
    public void onClickViewMoreComment() {
        log.d("onClickViewMoreComment()");
        openCommentActivity(false);
    }

    /**
     * Clears the one-shot latch so the next scroll past the article row measures again, and
     * measures right away.
     */
    @Override
    public void onClickViewMore() {
        isLoadingComments = false;
        checkReadProgress();
    }

    /**
     * The adapter returns how many replies it updated, and that many is added to the article's
     * comment count, the presenter total and the foot label.
     */
    public void updateCommentCount(NewsDetailComment reCommentData) {
        int count = detailAdapter.updateReplyPosition(reCommentData);
        if(count > 0) {
            newsInfo.comment_count += count;
            commentPresenter.commentTotal += count;
            footView.showCommentCount(StringUtils.getNum(newsInfo.comment_count));
        }
    }

    /**
     * Rebuilds the comment rows once after the user returns from the comment page, since
     * openCommentActivity handed that page both comment lists.
     */
    public void refreshCommentsOnResume() {
        if(!needRefreshComments) {
            return;
        }

        // Cleared before the rebuild, so a second resume does not repeat it.
        needRefreshComments = false;
        onLoadMore(null, commentPresenter.commentTotal, commentPresenter.hasMore);
    }

    /**
     * Opens the full comment page with the current lists and presenter; loadLatest is passed on
     * unchanged.
     */
    private void openCommentActivity(boolean loadLatest) {
        log.d("openCommentActivity() - isFromSubmitComment=" + loadLatest);
        // Set before the page opens, so the next onResume rebuilds the comment rows.
        needRefreshComments = true;

        NewsDetailController.openCommentPage(
                getActivity(),
                newsInfo,
                hotCommentList,
                allCommentList,
                commentPresenter,
                loadLatest);
    }

    // ----------------------------------------------------------------------------------------------
    // ---- UI
    // ----------------------------------------------------------------------------------------------
    public void onSkinChanged() {
        // Applies the new skin to the web view, the article row if bound, and the header icons.
        if (webParent != null) {
            webParent.changeSkin();
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
            ((DetailAdapter.DetailContentHolder) viewHolder).contentView.onSkinChange();
        }
        leftButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_back_video_night : R.drawable.skin_header_back_video);
        rightButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_more_video_night : R.drawable.skin_header_more_video);
    }

    // ----------------------------------------------------------------------------------------------
    // ---- 任务
    // ----------------------------------------------------------------------------------------------
    private float getPlayCompletionRate() {
        // Returns position divided by duration, clamped to at most 1, or 0 when the listener,
        // position or duration is missing. Example: 45 s of 60 s gives 0.75, and 70 s of 60 s
        // gives 1.
        float currentSecond = 0;
        float videoDuration = 0;
        if (playerListener != null) {
            currentSecond = playerListener.getCurrentSecond();
            videoDuration = playerListener.getVideoDuration();
            log.i("getPlayCompletionRate() - currentTime=" + currentSecond + ", videoDuration=" + videoDuration);

            // The listener keeps only positive values, so before the first report these are 0 and
            // the rate is 0.
            if(currentSecond < 0 || videoDuration <= 0) {
                log.i("getPlayCompletionRate() - return default value 0");
                return 0f;
            }

            float result = currentSecond / videoDuration;
            log.i("getPlayCompletionRate() - playCompletionRate=" + result);
            // The clamp stops a position reported past the end from producing a rate above 1.
            return Math.min(result, 1.f);
        }
        log.i("getPlayCompletionRate() - return default value 0");
        return 0f;
    }

    /**
     * Delay for the completion message. Deep-link launches use the video read time of daily task
     * "10", others the read time of daily task "9"; it returns 0 when no rule exists.
     */
    private long getPlayDelayMillis() {
        long delayMills = 0;
        // The value goes straight to sendEmptyMessageDelayed, so it is treated as milliseconds.
        if (deepLinkInfo != null) {
            TaskInfoDaily taskInfo = TaskInfo.getInstance().findDailyTask("10");
            if (taskInfo != null && taskInfo.ruleVideo != null) {
                delayMills = taskInfo.ruleVideo.readTime;
            }
        } else {
            TaskInfoDaily taskInfo = TaskInfo.getInstance().findDailyTask("9");
            if (taskInfo != null && taskInfo.ruleReadTime > 0) {
                delayMills = taskInfo.ruleReadTime;
            }
        }

        return delayMills;
    }

    /**
     * Required completion percentage, from the same task choice as getPlayDelayMillis; 0 means no
     * rule.
     */
    private int getCompletionRateRule() {
        int ruleCompletionRate = 0;
        if (deepLinkInfo != null) {
            TaskInfoDaily taskInfo = TaskInfo.getInstance().findDailyTask("10");
            if (taskInfo != null && taskInfo.ruleVideo != null) {
                ruleCompletionRate = taskInfo.ruleVideo.completionDegree;
            }
        } else {
            TaskInfoDaily taskInfo = TaskInfo.getInstance().findDailyTask("9");
            if (taskInfo != null && taskInfo.ruleCompletionDegree > 0) {
                ruleCompletionRate = taskInfo.ruleCompletionDegree;
            }
        }

        return ruleCompletionRate;
    }

    /**
     * True when a rule exists and the played share, as a percent, reaches it. Example: rule 80 and
     * rate 0.85 give 85 >= 80.
     */
    private boolean isCompletionRateSatisfied() {
        boolean isSatisfy = false;
        int ruleCompletionRate = getCompletionRateRule();
        // A rule of 0 can never be satisfied, so without a task only the delayed message can
        // complete playback.
        if (ruleCompletionRate > 0 && getPlayCompletionRate() * 100 >= ruleCompletionRate) {
            isSatisfy = true;
        }
        log.i("isPlayCompletionRateSatisfy() - isSatisfy=" + isSatisfy + ", ruleCompletionRate=" + ruleCompletionRate);

        return isSatisfy;
    }

    /**
     * Schedules a new completion check every 500 ms, starting 500 ms from now.
     */
    private void startPlayTimer() {
        if (playTimer == null) {
            return;
        }

        // A TimerTask cannot be scheduled twice, so the old one is cancelled and a new one created
        // on each resume.
        if (playTimerTask != null) {
            playTimerTask.cancel();
        }
        playTimerTask = createPlayTimerTask();
        // Runs on the Timer's own background thread, not the main thread.
        playTimer.schedule(playTimerTask, 500, 500);
    }

    /**
     * Cancels the current task and purges it from the timer queue while keeping the Timer for the
     * next resume.
     */
    private void stopPlayTimer() {
        if (playTimerTask != null) {
            playTimerTask.cancel();
        }
        if (playTimer != null) {
            // purge drops cancelled tasks from the queue so they do not build up over repeated
            // pause and resume.
            playTimer.purge();
        }
    }

    /**
     * Each tick checks the completion rate and, once it is met, tries the task and cancels itself,
     * so it stops after the first success.
     */
    private TimerTask createPlayTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Called from the timer thread, which is why tryCompleteReadTask is synchronized.
                if (isCompletionRateSatisfied()) {
                    tryCompleteReadTask();
                    cancel();
                }
            }
        };
    }

    /**
     * Reports the reading task once playback is complete, by the delay message or by the
     * completion rate. Deep-link pages finish the share task for another user; other pages finish
     * task "9" when the integration service says the article qualifies. Synchronized because the
     * timer thread and the main thread can both call it.
     */
    private synchronized void tryCompleteReadTask() {
        // Either condition is enough: playCompleted set by the delayed message, or the completion
        // rate.
        if ((!playCompleted && !isCompletionRateSatisfied()) || taskReported) {
            return;
        }

        // Set before any request, so parallel triggers cannot send twice; only the onError
        // callbacks clear it.
        taskReported = true;
        // Deep-link pages never go on to the normal task below, whatever the share request does.
        if (deepLinkInfo != null) {
            // Only another user's non-empty uid gets credit; opening one's own shared link sends
            // nothing but still keeps taskReported set.
            if(!TextUtils.isEmpty(deepLinkInfo.uid) && !deepLinkInfo.uid.equals(CommonParams.getInstance().getUid()) ) {
                IRequestCallback callback = new IRequestCallback() {
                    @Override
                    public void onError(int code, JSONObject obj, String desc) {
                        taskReported = false;
                    }

                    @Override
                    public void onResult(Result data) {

                    }

                    @Override
                    public Object parseResponse(JSONObject jsonObject) {
                        return jsonObject;
                    }
                };

                XZDataAgent.finishShareTask("10", deepLinkInfo.uid, callback);
            }
            return;
        }

        // The account manager is kept so onDestroy can unregister it.
        accountManager = PiAccountManager.getInstance(getActivity(), "NewsDetailVideoPlayerIFrameYoutubeFragment");
        User user = accountManager.getUser();
        // A user who is not logged in only gets a login hint; the rest of the method still runs.
        if (user == null || user.loginToken == null || user.loginToken.length() == 0) {
            DispatcherUtils.callIntegrationService("integration_task_to_login_toast");
        }

        String taskId = "";
        String taskType = "";

        // The service's answer must be a Boolean, because it is unboxed directly.
        boolean isFinishTask = (Boolean) DispatcherUtils.callIntegrationService("isFinishTask", newsInfo.content_id);
        if(isFinishTask) {
            taskId = "9";
            taskType = "4";
        }

        LogFactory.createLog().i("Task Read taskId: " + taskId);
        LogFactory.createLog().i("Task Read taskType: " + taskType);
        // Without a task id nothing is sent and taskReported stays true, so later triggers do not
        // ask again.
        if(TextUtils.isEmpty(taskId)) {
            return;
        }

        String finalTaskId = taskId;
        String finalTaskType = taskType;
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public void onError(int code, JSONObject obj, String desc) {
                // A failed request clears the flag so the next trigger can retry.
                taskReported = false;
            }

            @Override
            public void onResult(Result data) {
                // A result after the activity finished shows no completion toast.
                if(getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("task_id", finalTaskId);
                bundle.putString("task_type", finalTaskType);
                DispatcherUtils.callIntegrationService("TOAST_READ_FINISH", bundle);
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                // The response is parsed as the shared TaskInfo instance.
                return TaskInfo.getInstance();
            }

        };

        XZDataAgent.finishTask(taskId, callback);
    }

    // ----------------------------------------------------------------------------------------------
    // ---- 弹幕
    // ----------------------------------------------------------------------------------------------

    private BarrageFragment barrageFragment = null;
    /**
     * Comments shown by the barrage overlay, null until first filled. Filling continues while the
     * barrage is switched off, so the comments are available when it is turned on.
     */
    private ArrayList<NewsDetailComment> barrageComments = null;

    /**
     * Called when the barrage finishes; removes its fragment and clears the no-intercept area. The
     * reference is kept, so switchBarrageView can add the same fragment again.
     */
    @Override
    public void onBarrageFinished() {
        if (barrageFragment == null || isDetached() || !isAdded()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(barrageFragment);
        // commitAllowingStateLoss lets the removal run even after the state has been saved, at the
        // cost of the change not being restored.
        transaction.commitAllowingStateLoss();

        hideBarrageNoIntercept();
    }

    /**
     * Marks the comment liked in the presenter, refreshes its list row and may show the login
     * guide for this article.
     */
    @Override
    public void onBarrageComment(NewsDetailComment commit) {
        commentPresenter.setCommentLiked(commit, true);
        refreshCommentLikeState(commit);

        GuideLoginManager.showGuideLoginIfNeeded(getActivity(),
                newsInfo.content_id, 1);
    }

    /**
     * Finds the list row holding the given comment and rebinds it. A missing id, an empty list or
     * no adapter returns early.
     */
    private void refreshCommentLikeState(NewsDetailComment comment) {
        // 更新对应的点赞数量
        if (comment == null || TextUtils.isEmpty(comment.commId)
                || contentItems == null || contentItems.size() <= 0 ||
                detailAdapter == null) {
            log.i("commint list is error !!!");
            return;
        }

        // The scan starts at hotCommentPosition and runs to the end, so it also passes through
        // rows after the comment block.
        int
                newsCommint = -1,
                index = hotCommentPosition,
                maxIndex = contentItems.size();
        for (int i = index; i < maxIndex; i++) {
            if (contentItems.get(i) == null) {
                continue;
            }
            NewsDetailComment newsDetailComment;
            // Rows that are not comments throw ClassCastException on the cast and are skipped; the
            // last matching row wins.
            try {
                newsDetailComment = (NewsDetailComment) contentItems.get(i);
                // 取得评论索引
                if (comment.commId.equals(newsDetailComment.commId)) {
                    newsCommint = i;
                }
            } catch (ClassCastException e) {
                log.i("ClassCastException e, it's not commint item !!!");
                continue;
            }
        }
        // Comments are never at index 0, which holds the title or article row, so the > 0 test
        // only rejects "not found".
        if (newsCommint > 0) {
            log.i("刷新对应位置 点赞状态");
            detailAdapter.notifyItemChanged(newsCommint);
        }
    }

    /**
     * Sends a comment's updated like state to the barrage, but only while the barrage fragment is
     * in the child fragment manager under its tag.
     */
    @Override
    public void onCommentUpdated(NewsDetailComment commit) {
        if (commit == null || TextUtils.isEmpty(commit.commId)) {
            log.i("comment is null !!!");
            return;
        }

        log.i("refesh comments agree state to barrage...");
        if (barrageFragment == null || isDetached() || !isAdded()) {
            return;
        }

        FragmentManager manager = getChildFragmentManager();
        manager.beginTransaction();

        // The tag lookup makes sure a removed barrage is not updated.
        if (manager.findFragmentByTag("BarrageFragment") != null) {
            barrageFragment.onCommentUpdated(commit);
        }
    }

    /**
     * 显示 评论弹幕
     */
    public void switchBarrageView(boolean visible) {
        // Shows the barrage by reusing, re-adding or creating its fragment, or hides it by
        // removing the fragment. Nothing happens while the fragment is detached.
        log.i("switchBarrageView isVisible: " + visible);

        // Child fragment transactions need an attached fragment, so a detached page returns here.
        if (isDetached() || !isAdded()) {
            log.i("This fragment is  Detached !!!");
            return;
        }
        if (visible) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // A kept fragment gets the latest comments and is shown if it is still added,
            // otherwise added again under the tag.
            if (barrageFragment != null) {
                barrageFragment.setCommentList(barrageComments);
                if (manager.findFragmentByTag("BarrageFragment") != null) {
                    log.i("show barrage ...");
                    transaction.show(barrageFragment);
                } else {
                    log.i("add barrage ...");
                    transaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                }
            } else {
                // A first show with no comments does nothing, so an empty barrage is never
                // created.
                if (barrageComments != null && barrageComments.size() > 0) {
                    log.i("barrageFragment is null, new one !!!");
                    barrageFragment = BarrageFragment.newInstance(barrageComments);
                    transaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                    showBarrageNoIntercept();
                } else {
                    log.i("barrageCommintList is null !!!");
                    return;
                }
            }
            // Commits even after the state was saved; the change is then not restored.
            transaction.commitAllowingStateLoss();
        } else {
            // Hiding removes the fragment but keeps the reference, so the next show re-adds the
            // same instance.
            if (barrageFragment != null) {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(barrageFragment);
                transaction.commitAllowingStateLoss();

                hideBarrageNoIntercept();
            } else {
                log.i("barrageFragment is null!!! ");
            }
        }
    }

    /**
     * 设置弹幕不拦截按钮
     */
    private void showBarrageNoIntercept(){
        // Broadcasts the top-right corner of the barrage area, so touches there are not
        // intercepted.
        if (rootView == null) {
            return;
        }
        View barrageView = rootView.findViewById(R.id.detail_barrage);
        // x is the area's left edge plus the detail_barrage_with dimension; y is its top. Example:
        // left 0 and a 300 px width give (300, top).
        float right = getResources().getDimensionPixelSize(R.dimen.detail_barrage_with);
        noInterceptY = barrageView.getY();
        noInterceptX = barrageView.getX() + right;

        Bundle bundle = new Bundle();
        bundle.putFloat("no_intercept_x", noInterceptX);
        bundle.putFloat("no_intercept_y", noInterceptY);
        EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
    }

    /**
     * 隐藏 弹幕不拦截按钮
     */
    private void hideBarrageNoIntercept(){
        // -1 for both values, the same as the field defaults, reports that no area exists.
        Bundle bundle = new Bundle();
        bundle.putFloat("no_intercept_x", -1);
        bundle.putFloat("no_intercept_y", -1);
        EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
    }

    /**
     * 加载更多 弹幕数据
     */
    private void loadMoreBarrage(ArrayList<NewsDetailComment> barrageCommints){
        // Feeds newly loaded comments to the barrage. The "hide_danmaku" preference defaults to
        // true, so by default comments are only stored. Otherwise they are sent to the running
        // barrage, or a barrage is created or re-added with them.
        if (barrageCommints == null) {
            log.i("mAllNewsComments is null, can`t load more !!!");
            return;
        }

        if (barrageComments == null) {
            barrageComments = new ArrayList<>();
        }

        // Stored even while hidden, so switching the barrage on later shows everything loaded so
        // far.
        boolean closeBarrage = SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true);
        if (closeBarrage) {
            barrageComments.addAll(barrageCommints);
            log.i("Not need to show barrage !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        log.i("Load more commint !!! mAllNewsComments.size(): " + barrageCommints.size());
        // A running barrage just receives the extra comments; a kept but removed one is re-added
        // with the combined list.
        if (barrageFragment != null) {
            if (manager.findFragmentByTag("BarrageFragment") != null) {
                log.i("Load more commint1 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.loadMoreData(barrageCommints);
                barrageComments.addAll(barrageCommints);
                log.i("Load more commint11 !!! barrageCommintList.size(): " + barrageComments.size());
            } else {
                // The new comments come first, followed by the older ones, and this combined list
                // replaces barrageComments.
                barrageCommints.addAll(barrageComments);
                barrageComments = barrageCommints;
                log.i("Load more commint2 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.loadInitData(barrageComments);
                transaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                transaction.commitAllowingStateLoss();
            }
        } else {
            // Without a fragment a new one is created from barrageComments; the comments passed in
            // are not added to that list here.
            log.i("***********Load more commint3 !!!");
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            transaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            transaction.commitAllowingStateLoss();
            showBarrageNoIntercept();
        }
    }

    /**
     * 更新 弹幕数据
     */
    private void updateBarrageComments(NewsDetailComment newsDetailComment) {
        // Rebuilds the barrage from both comment lists after a comment is posted. When the barrage
        // is enabled, its fragment is replaced with a new one showing the full list.
        if (newsDetailComment == null) {
            log.i("newsDetailComment is null !!!");
            return;
        }

        // The first time, the list is created and the barrage hidden before being filled.
        if (barrageComments == null) {
            barrageComments = new ArrayList<>();
            setBarrageVisible(false);
        }
        // The list is rebuilt instead of appended, so the posted comment, already in
        // allCommentList, appears once.
        barrageComments.clear();
        barrageComments.addAll(hotCommentList);
        barrageComments.addAll(allCommentList);

        boolean closeBarrage = SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true);
        if (closeBarrage) {
            log.i("The user need not show barrage !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The old fragment is removed and a new one put in its place in the same transaction.
        if (barrageFragment != null) {
            transaction.remove(barrageFragment);
        }
        barrageFragment = BarrageFragment.newInstance(barrageComments);
        transaction.replace(R.id.detail_barrage, barrageFragment, "BarrageFragment");

        // The no-intercept area is broadcast before the commit, using the container's current
        // position.
        showBarrageNoIntercept();

        transaction.commitAllowingStateLoss();
    }

    /**
     * 设置评论数据
     */
    public void setCommentLists(List<NewsDetailComment> hotNewsComments, List<NewsDetailComment> allNewsComments) {
        // Stores the comments for the barrage, then shows it unless the user has hidden it.
        mergeBarrageComments(hotNewsComments, allNewsComments);

        // Hidden by default, since the preference defaults to true.
        boolean closeBarrage = SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true);
        if (closeBarrage) {
            return;
        }
        log.i("init barrage fragment...");
        showBarrageFragment();
    }

    /**
     * Appends both lists to barrageComments, creating it if needed; it does not remove duplicates.
     */
    private void mergeBarrageComments(List<NewsDetailComment> hotNewsComments, List<NewsDetailComment> allNewsComments) {
        if (barrageComments == null) {
            barrageComments = new ArrayList<>();
        }
        if (hotNewsComments != null) {
            barrageComments.addAll(hotNewsComments);
        }
        if (allNewsComments != null) {
            barrageComments.addAll(allNewsComments);
        }
    }

    /**
     * 显示弹幕
     */
    private void showBarrageFragment() {
        // Nothing is shown without comments; otherwise the tagged fragment is reused and shown, or
        // a new one added.
        if (barrageComments == null || barrageComments.size() <= 0) {
            log.i("barrageCommintList is null !!!");
            return;
        }

        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // After recreation the child manager may already hold a barrage fragment, so that instance
        // is reused instead of adding a second one.
        if (manager.findFragmentByTag("BarrageFragment") != null) {
            barrageFragment = (BarrageFragment) manager.findFragmentByTag("BarrageFragment");
        }
        if (barrageFragment == null) {
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            transaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            showBarrageNoIntercept();
        } else {
            transaction.show(barrageFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * State saved by onSaveState so a recreated fragment can restore the article and loaded
     * sections without reloading them.
     */
    static final class ISaveState implements Parcelable {
        private FlowNewsinfo newsInfo;
        private FlowNewsinfo sourceNewsInfo = null;
        private int position;
        private int srcType = 0;
        private String extraClass = "";
        private String url;
        private boolean fromLock;
        private boolean isVideo;
        private int pageFrom;
        private DeepLinkInfo deepLinkInfo;
        private Poll poll;
        private ArrayList<FlowNewsinfo> recommendNews;
        private ArrayList<NewsDetailComment> hotCommentList;
        private ArrayList<NewsDetailComment> allCommentList;
        private ArrayList<FlowNewsinfo> moreRecommendNews;
        private CommentPresenter.ICommentPresenterSaveState commentSaveState;

        public ISaveState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the Parcel constructor exactly, field for field, or restored
         * values land in the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.newsInfo, flags);
            dest.writeParcelable(this.sourceNewsInfo, flags);
            dest.writeInt(this.srcType);
            dest.writeString(this.extraClass);
            dest.writeInt(this.position);
            dest.writeString(this.url);
            dest.writeByte(this.fromLock ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
            dest.writeInt(this.pageFrom);
            dest.writeParcelable(this.deepLinkInfo, flags);
            dest.writeParcelable(this.poll, flags);
            dest.writeTypedList(this.recommendNews);
            dest.writeTypedList(this.hotCommentList);
            dest.writeTypedList(this.allCommentList);
            dest.writeTypedList(this.moreRecommendNews);
            dest.writeParcelable(this.commentSaveState, flags);
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them; lists are rebuilt through
         * each element type's CREATOR.
         */
        protected ISaveState(Parcel in) {
            this.newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.sourceNewsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.srcType = in.readInt();
            this.extraClass = in.readString();
            this.position = in.readInt();
            this.url = in.readString();
            this.fromLock = in.readByte() != 0;
            this.isVideo = in.readByte() != 0;
            this.pageFrom = in.readInt();
            this.deepLinkInfo = in.readParcelable(DeepLinkInfo.class.getClassLoader());
            this.poll = in.readParcelable(Poll.class.getClassLoader());
            this.recommendNews = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            this.hotCommentList = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.allCommentList = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.moreRecommendNews = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            this.commentSaveState = in.readParcelable(CommentPresenter.ICommentPresenterSaveState.class.getClassLoader());
        }

        /**
         * Required by Parcelable so the restore path can recreate ISaveState from a Parcel.
         */
        public static final Parcelable.Creator<ISaveState> CREATOR = new Parcelable.Creator<ISaveState>() {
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

    /**
     * Records the player's progress for resuming, completion checks and analytics. Values of zero
     * or less are ignored, so a reset to 0 by a reused player does not erase the resume position.
     */
    public class MyYouTubePlayerListener extends AbstractYouTubePlayerListener {
        public float currentSecond;
        public float videoDuration;
        public PlayerConstants.PlayerState playerState;

        public float getCurrentSecond() {
            return currentSecond;
        }

        public float getVideoDuration() {
            return videoDuration;
        }

        @Override
        public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
            super.onCurrentSecond(youTubePlayer, second);

            // Only positive seconds are kept, so the last real position remains after cueing or
            // reloading.
            if (second > 0) {
                currentSecond = second;
            }
        }

        @Override
        public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
            super.onStateChange(youTubePlayer, state);

            // Reports play time when the video ends, in addition to the report made in onPause.
            if (state == PlayerConstants.PlayerState.ENDED) {
                reportPlayProgress();
            }

            playerState = state;
        }

        @Override
        public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
            super.onVideoDuration(youTubePlayer, duration);

            // Zero or negative durations are ignored, which keeps getPlayCompletionRate from
            // dividing by zero.
            if (duration > 0) {
                videoDuration = duration;
            }
        }
    }

    /**
     * Snapshot taken by toggleVideoPlayback when pausing. It starts as UNKNOWN, so resuming before
     * any pause does not start playback.
     */
    private PlayerConstants.PlayerState playerState = PlayerConstants.PlayerState.UNKNOWN;
    /**
     * Posted by pauseVideo on API levels above 23, 50 ms later; it pauses and returns the player
     * to the cache.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
            releasePlayer();
        }
    };
}
