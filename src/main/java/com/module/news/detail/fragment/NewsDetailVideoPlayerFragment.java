/*
 * Runs a news detail screen that plays the article's video at the top and shows the article body,
 * a poll, recommendations, comments and more recommendations in a RecyclerView below it.
 * onCreateView parses the launch Intent, builds presenters that share this fragment's lists, wires
 * views and listeners, and prepares an ExoPlayer instance. The detail load then fills dataList
 * section by section. Section start and end indexes are kept in int fields that later handlers use
 * to find rows. A 500 ms timer, a delayed handler message and scroll checks decide when a reading
 * task is reported. Global event observers are registered once in registerListeners and removed in
 * onDestroy.
 */
package com.module.news.detail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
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
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.model.entity.news.VideoInfo;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.exoplayer.cache.VideoCacheMgr;
import com.alnedex.exoplayer.view.ILoadControl;
import com.alnedex.exoplayer.view.IPlayerView;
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
import com.module.news.history.HistoryNewsSource;
import com.module.news.list.adapter.ChannelListAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.util.PushDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NewsDetailVideoPlayerFragment extends BaseFragment
  implements PlaybackPreparer, PlayerControlView.VisibilityListener, CommonDividerLinearItemDecoration.IDrawLineReferee, SlidingLayout.OnFinishListener, IDetailAdapterListener, IDataLoadProgressListener, IDetailOverdue, NewsDetailViewPagerLifeCycle, BottomPopPresenter.OnTextSizeChangedListener, CommentPresenter.ICommentActionListener, NewsDetailHeader.IHeadClickListener, BarrageSwitch, RefleshBarrageState2ParentPage, RefleshCommintState2Barrage
{
  /**
   * Shared by every instance through the static initialiser. It is passed to the media data source
   * factory only for chunk and progressive loading, not for manifest loading.
   */
  private static final DefaultBandwidthMeter bandwidthMeter;
  private ILoadControl loadControl;
  private DataSource.Factory dataSourceFactory;
  private SimpleExoPlayer player;
  private MediaSource mediaSource;
  private DefaultTrackSelector trackSelector;
  private DefaultTrackSelector.Parameters trackParameters;
  /**
   * Whether playback should start as soon as the player is ready. resetPlaybackPosition sets it to
   * true, and savePlaybackPosition copies it back from the player.
   */
  private boolean autoPlay;
  /**
   * Window to resume in. -1 means no saved position, so preparePlayer lets the player start from
   * its default position instead of seeking.
   */
  private int windowIndex;
  private long positionMs;
  private long durationMs;
  /**
   * Set on the first STATE_READY and cleared by releasePlayer. updatePlaybackState uses it to
   * choose when the thumbnail shows.
   */
  private boolean playbackStarted = false;
  private IPlayerView playerView;
  private ImageView thumbnailView;
  private ImageView fullscreenButton;
  private ProgressBar bufferingView;
  private TextView networkErrorView;
  private View networkChangeView;
  private TextView continuePlayButton;
  private Dialog shareDialog;
  private PiAccountManager accountManager;
  /**
   * Height of the content row the last time checkReadProgress measured it. 0 means it has not been
   * measured yet, and several callbacks retry the measurement while it stays 0.
   */
  private int itemHeight;
  private int visibleHeight;
  /**
   * Static, so newInstanceWithFlag changes it for all instances of this fragment, not only the one
   * it creates.
   */
  private static boolean useSavedFlag = true;
  /**
   * Per-instance number taken from instanceCount. It is appended to the subscription observer key
   * so each open detail page registers under its own name.
   */
  public int fragmentId = 0;
  public static int instanceCount;
  private RelativeLayout rootLayout;
  private ImageButton leftButton;
  private ImageButton rightButton;
  private View barrageView;
  private CustomRecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private NewsDetailFootView footView;
  private LoadingAnimationView loadingView;
  private NewsDetailHeader header;
  private DetailAdapter detailAdapter;
  /**
   * Flat row list that DetailAdapter renders. Sections are appended in this order: title, original
   * content, poll, recommendations with ads, comments, more recommendations. The int position
   * fields below hold indexes into it.
   */
  private ArrayList<BaseObj> dataList;
  private IScrollListener scrollListener;
  private CommonDividerLinearItemDecoration itemDecoration;
  private DetailPresenter detailPresenter;
  private PollPresenter pollPresenter;
  private RecommPresenter recommPresenter;
  private CommentPresenter commentPresenter;
  private MoreRecommendPresenter moreRecommendPresenter;
  private BottomPopPresenter bottomPopPresenter;
  private Poll poll;
  private ArrayList<FlowNewsinfo> recommendList;
  private ArrayList<NewsDetailComment> hotCommentList;
  private ArrayList<NewsDetailComment> allCommentList;
  private ArrayList<FlowNewsinfo> moreRecommendList;
  private CommentPresenter.ICommentPresenterSaveState commentSaveState;
  /**
   * Article shown by this page. It comes from the Intent extras or from restored state, and
   * onNewsInfoLoaded copies the loaded detail, subscription state and possibly a video into it.
   */
  FlowNewsinfo newsInfo;
  private FlowNewsinfo fromNewsInfo = null;
  /**
   * Defaults to 1 when the Intent carries none. The value 3 turns on extra history, analytics and
   * push-back handling, and it disables the parallel load path in onNewsInfoLoaded.
   */
  private int sourceType = 0;
  private String sourceClass = "";
  private int listPosition;
  private String url;
  private boolean fromLock;
  private boolean isVideo;
  private int pageFrom;
  private DeepLinkInfo deepLinkInfo;
  
  private boolean hasReportedEnd = false;
  private boolean hasReportedRead = false;
  
  /**
   * Highest last-visible adapter position reached so far. updateLastVisiblePosition only raises
   * it.
   */
  private int lastVisiblePosition = -1;
  private boolean hasExistingNews = false;
  
  /**
   * Indexes into dataList recorded as each section is appended. A value of 0 means that section
   * was never added; code such as onLoadMore, onDestroy and loadImageObserver tests for a positive
   * value before using it.
   */
  private int contentPosition = 0;
  private int originalEndPosition = 0;
  private int unusedPosition = 0;
  private int pollPosition = 0;
  private int recommendStart = 0;
  private int recommendEnd = 0;
  private int hotCommentStart = 0;
  private int allCommentStart = 0;
  private int commentEnd = 0;
  private int moreRecommendStart = 0;
  private boolean isWifiLoad = false;
  private boolean isRefreshing = false;
  private boolean shouldScrollOnAdLoad = true;
  
  /**
   * Becomes true the first time the last visible row reaches originalEndPosition. onClickViewMore
   * clears it so the check can run again after the content grows.
   */
  boolean hasReachedEnd = false;
  /**
   * Bit set of sections that arrived on the parallel load path: 1 poll, 2 recommendations, 4
   * comments, 8 more recommendations. loadPendingData builds the rows only once all four bits are
   * set.
   */
  private int loadedFlags;
  /**
   * Set when the delayed read-time message fires. checkReadTask accepts this in place of a
   * satisfied video completion rate.
   */
  private boolean readTimerFired = false;
  private boolean readTaskDone = false;
  /**
   * Guards checkReadTask against sending the task request twice. Only the request error callbacks
   * clear it again.
   */
  private boolean taskInFlight = false;
  /**
   * Background timer for the completion poll. onDestroy cancels it and sets it to null, after
   * which startReadTimer does nothing.
   */
  private Timer timer = new Timer();
  /**
   * Replaced by a fresh task on every startReadTimer call, since java.util.TimerTask cannot be
   * scheduled again once cancelled.
   */
  private TimerTask timerTask = createReadTimerTask();
  private boolean isExternalShare = false;
  
  View subscriptionHeaderView;
  
  ArrayList<UserInterest> subscribedInterests;
  ArrayList<UserInterest> allInterests;
  /**
   * Main-thread handler. Message 10000 is posted by registerListeners after the task read delay.
   * Message 10001 forwards its data bundle to the integration service as a read-finish toast, and
   * this handler is passed to the more-recommend presenter.
   */
  private Handler uiHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      // The read delay has run out. checkReadTask may now report the task even if the video has
      // not reached the completion rate.
      case 10000: 
        NewsDetailVideoPlayerFragment.this.readTimerFired = true;
        NewsDetailVideoPlayerFragment.this.checkReadTask();
        break;
      case 10001: 
        DispatcherUtils.callIntegrationService("TOAST_READ_FINISH", msg.getData());
      }
    }
  };
  /**
   * Reacts to collect (favourite) changes made anywhere in the app. The bundle carries an id and
   * an isCollect flag, and only a bundle whose id matches this article's content_id, ignoring
   * case, updates the article, its detail info and the footer button.
   */
  private Observer collectObserver = new Observer()
  {
    @Override
    public void update(Observable observable, Object o)
    {
      if (o == null)
      {
        NewsDetailVideoPlayerFragment.this.log.i("date is null !!!");
        return;
      }
      Bundle bundle = (Bundle)o;
      String id = bundle.getString("id");
      // The flag is turned into 1 or 0 because newsDetailInfo.favorite stores an int while the
      // other two targets take a boolean.
      int isCollected = bundle.getBoolean("isCollect") ? 1 : 0;
      if ((id == null) || (!id.equalsIgnoreCase(NewsDetailVideoPlayerFragment.this.newsInfo.content_id))) {
        return;
      }
      NewsDetailVideoPlayerFragment.this.newsInfo.setCollected(isCollected != 0);
      if ((NewsDetailVideoPlayerFragment.this.newsInfo != null) && (NewsDetailVideoPlayerFragment.this.newsInfo.newsDetailInfo != null)) {
        NewsDetailVideoPlayerFragment.this.newsInfo.newsDetailInfo.favorite = isCollected;
      }
      NewsDetailVideoPlayerFragment.this.footView.setCollectState(isCollected != 0);
    }
  };
  /**
   * Handles a request to load an original image for one article. The bundle's string array holds
   * the scenario at index 0 and the content id at index 1, and data2 is the image index. A
   * matching image on this article, or on a recommended article, is marked for forced loading and
   * redrawn.
   */
  private EventEye.IObserver loadImageObserver = new EventEye.IObserver()
  {
    @Override
    public void onUpdate(String actionId, EventEye.CustomObservable o, Bundle bunlde)
    {
      NewsDetailVideoPlayerFragment.this.log.d("onLoadingOriginalImageListener()");
      String[] idsArray = bunlde.getStringArray("data");
      int index = bunlde.getInt("data2");
      if ((idsArray == null) || (idsArray.length < 2)) {
        return;
      }
      // Both the scenario and the content id must match, and the image index must be inside the
      // list. For example, index 2 needs at least three images.
      if ((NewsDetailVideoPlayerFragment.this.newsInfo.scenario.equals(idsArray[0])) && (NewsDetailVideoPlayerFragment.this.newsInfo.content_id.equals(idsArray[1])) && 
        (NewsDetailVideoPlayerFragment.this.newsInfo.list_images != null) && (NewsDetailVideoPlayerFragment.this.newsInfo.list_images.size() > index))
      {
        NewsDetailVideoPlayerFragment.this.newsInfo.list_images.get(index).isForceLoad = true;
        
        RecyclerView.ViewHolder holder = NewsDetailVideoPlayerFragment.this.recyclerView.findViewHolderForAdapterPosition(NewsDetailVideoPlayerFragment.this.contentPosition);
        if ((holder instanceof DetailAdapter.DetailContentHolder))
        {
          DetailAdapter.DetailContentHolder detailContentHolder = (DetailAdapter.DetailContentHolder)holder;
          detailContentHolder.contentView.loadImage();
        }
      }
      // Recommendations exist only if both starts are positive. The loop walks the section's rows
      // in dataList after the header, skipping rows that are not news items, such as ads.
      if ((NewsDetailVideoPlayerFragment.this.recommendStart <= 0) || (NewsDetailVideoPlayerFragment.this.hotCommentStart <= 0)) {
        return;
      }
      for (int i = NewsDetailVideoPlayerFragment.this.recommendStart + 1; (i < NewsDetailVideoPlayerFragment.this.hotCommentStart) && (i < NewsDetailVideoPlayerFragment.this.dataList.size()); i++)
      {
        if (!(NewsDetailVideoPlayerFragment.this.dataList.get(i) instanceof FlowNewsinfo)) {
          continue;
        }
        FlowNewsinfo info = (FlowNewsinfo)NewsDetailVideoPlayerFragment.this.dataList.get(i);
        if ((info != null) && (idsArray[1].equals(info.content_id)))
        {
          if ((info.list_images == null) || (info.list_images.size() <= index)) {
            // The matching row is found but has too few images, so the search stops without
            // redrawing anything.
            break;
          }
          info.list_images.get(index).isForceLoad = true;
          if (NewsDetailVideoPlayerFragment.this.detailAdapter != null) {
            NewsDetailVideoPlayerFragment.this.detailAdapter.notifyItemChanged(i);
          }
          return;
        }
      }
    }
  };
  /**
   * Called when ads for a placeholder become available. For placeholder "15" it fills visible ad
   * slots that are still empty, at most AdCount of them, and redraws each one. The page must be
   * the visible one and the adapter must still exist.
   */
  private EventEye.IObserver adBackObserver = new EventEye.IObserver()
  {
    @Override
    public void onUpdate(String actionId, EventEye.CustomObservable o, Bundle bundle)
    {
      if ((NewsDetailVideoPlayerFragment.this.detailAdapter == null) || (!NewsDetailVideoPlayerFragment.this.getUserVisibleHint())) {
        return;
      }
      String adHolder = bundle.getString("adPlaceHolder");
      int adCount = bundle.getInt("AdCount");
      // Only the visible range is scanned, so an empty ad row that is off screen stays empty until
      // a later callback.
      if ("15".equals(adHolder))
      {
        int firstPos = NewsDetailVideoPlayerFragment.this.layoutManager.findFirstVisibleItemPosition();
        int lastPos = NewsDetailVideoPlayerFragment.this.layoutManager.findLastVisibleItemPosition();
        int size = NewsDetailVideoPlayerFragment.this.dataList.size();
        for (int i = firstPos; i <= lastPos; i++) {
          if ((i >= 0) && (i < size))
          {
            RecyclerView.ViewHolder viewHolder = NewsDetailVideoPlayerFragment.this.recyclerView.findViewHolderForAdapterPosition(i);
            AdNews adNews = null;
            if (BaseObj.isItemType103Group(NewsDetailVideoPlayerFragment.this.dataList.get(i))) {
              adNews = (AdNews)NewsDetailVideoPlayerFragment.this.dataList.get(i);
            }
            // A slot counts as empty when its AdNews row has no adKey and is bound to the ad view
            // holder. The countdown stops once AdCount slots are filled. A starting count of 0 or
            // less never hits 0, so every visible empty slot is filled.
            if (((viewHolder instanceof ChannelListAdapter.ViewHolderAdX)) && (adNews != null) && (TextUtils.isEmpty(adNews.adKey)))
            {
              NewsDetailVideoPlayerFragment.this.detailAdapter.addAdNews(adNews);
              NewsDetailVideoPlayerFragment.this.detailAdapter.notifyItemChanged(i);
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
  /**
   * Network change receiver. It reloads the article's images once image loading becomes allowed,
   * then updates the non-Wi-Fi playback prompt on every change.
   */
  private EventEye.IObserver netChangeObserver = new EventEye.IObserver()
  {
    // The image-loading permission seen last time. Images reload only when it switches from not
    // allowed to allowed, not on every network event.
    private boolean canLoad = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
    
    @Override
    public void onUpdate(String actionId, EventEye.CustomObservable o, Bundle bundle)
    {
      boolean networkUsable = false;
      if ((bundle != null) && (bundle.getBoolean("ret"))) {
        networkUsable = true;
      }
      if (networkUsable)
      {
        boolean canLoadImages = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
        if (this.canLoad != canLoadImages)
        {
          this.canLoad = canLoadImages;
          if (this.canLoad)
          {
            RecyclerView.ViewHolder holder = NewsDetailVideoPlayerFragment.this.recyclerView.findViewHolderForAdapterPosition(NewsDetailVideoPlayerFragment.this.contentPosition);
            if ((holder instanceof DetailAdapter.DetailContentHolder))
            {
              DetailAdapter.DetailContentHolder detailContentHolder = (DetailAdapter.DetailContentHolder)holder;
              detailContentHolder.contentView.loadImage();
            }
          }
        }
      }
      // This runs even when the network reports unusable. updateNetworkState then checks Wi-Fi and
      // availability itself.
      NewsDetailVideoPlayerFragment.this.updateNetworkState(NewsDetailVideoPlayerFragment.this.getActivity());
    }
  };
  /**
   * Right edge and top of the barrage area as last broadcast by updateBarrageBounds. -1 means not
   * set.
   */
  private float barrageX = -1.0F;
  private float barrageY = -1.0F;
  /**
   * Keeps the follow state of this article's source in sync with the rest of the app. Only events
   * whose SUBSCRIPTION_SOURCE equals the article's t_source count. A detailed Subscription updates
   * the follow flag and follower count. A simple flag only forces a redraw.
   */
  private EventEye.IObserver subscriptionObserver = new EventEye.IObserver()
  {
    @Override
    public void onUpdate(String actionId, EventEye.CustomObservable observable, Bundle data)
    {
      if ((data == null) || (NewsDetailVideoPlayerFragment.this.newsInfo == null)) {
        return;
      }
      SubscriptionStatus status = NewsDetailVideoPlayerFragment.this.newsInfo.subscriptionStatus;
      if (status == null) {
        return;
      }
      String source = data.getString("SUBSCRIPTION_SOURCE", "");
      if (!source.equals(NewsDetailVideoPlayerFragment.this.newsInfo.t_source)) {
        return;
      }
      boolean dataChanged = false;
      if (data.containsKey("SUBSCRIPTION_STATUS_DETAIL"))
      {
        boolean oldSubscribed = status.isSubscribed();
        Subscription subscription = (Subscription)data.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
        // When the incoming follow state equals the stored one, nothing is updated and no rows are
        // redrawn.
        if ((subscription == null) || (subscription.isSubscribed() == oldSubscribed)) {
          return;
        }
        status.setSubscribed(subscription.isSubscribed());
        status.setFollowerCount(subscription.getFollowersCount());
        
        dataChanged = true;
        NewsDetailVideoPlayerFragment.this.bindSubscriptionHeader(status);
      }
      else if (data.containsKey("SUBSCRIPTION_STATUS_SIMPLE"))
      {
        // The simple form does not change the stored status. It only marks the data as changed so
        // the rows and header are redrawn.
        NewsDetailVideoPlayerFragment.this.log.d(" subscribed " + status.isSubscribed() + " getBoolean " + data.getBoolean("SUBSCRIPTION_STATUS_SIMPLE", false));
        dataChanged = true;
      }
      if (dataChanged)
      {
        // Rows tagged item_type 1 are redrawn so they pick up the new follow state.
        for (int i = 0; i < NewsDetailVideoPlayerFragment.this.dataList.size(); i++) {
          if (NewsDetailVideoPlayerFragment.this.dataList.get(i).item_type == 1) {
            NewsDetailVideoPlayerFragment.this.detailAdapter.notifyItemChanged(i);
          }
        }
        NewsDetailVideoPlayerFragment.this.bindSubscriptionHeader(status);
      }
    }
  };
  /**
   * Posted with a 50 ms delay by onPauseVideo on newer API levels. onResumeVideo removes it, so a
   * quick pause and resume keeps the same player.
   */
  private Runnable releaseRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      NewsDetailVideoPlayerFragment.this.releasePlayer();
    }
  };
  
  private BarrageFragment barrageFragment = null;
  private ArrayList<NewsDetailComment> barrageComments = null;
  
  /**
   * Called by the player listener on every state or play-when-ready change. It records the
   * duration, toggles the thumbnail, leaves landscape at the end, passes the play flag to the load
   * control and manages the keep-screen-on flag.
   */
  private void updatePlaybackState(boolean playWhenReady, int playbackState)
  {
    // The duration is captured only once, at the first ready state with a positive duration. It is
    // the denominator for the completion rate and the play-rate report.
    if ((playbackState == Player.STATE_READY) && (this.durationMs == 0L) && (this.player != null) && (this.player.getDuration() > 0L)) {
      this.durationMs = this.player.getDuration();
    }
    // Once the player has reached the ready state, the flag stays set until releasePlayer
    // clears it. This keeps the thumbnail from coming back on later buffering.
    this.playbackStarted |= playbackState == Player.STATE_READY;
    if (!this.playbackStarted) {
      // Before playback has started, the thumbnail shows while the player is idle, buffering
      // or ended. After that, it shows only at the end, so rebuffering mid-video does
      // not cover the picture.
      this.thumbnailView.setVisibility((playbackState == Player.STATE_IDLE) || (playbackState == Player.STATE_BUFFERING) ? View.VISIBLE : playbackState == Player.STATE_IDLE ? View.VISIBLE : playbackState == Player.STATE_ENDED ? View.VISIBLE : View.GONE);
    } else {
      this.thumbnailView.setVisibility(playbackState == Player.STATE_ENDED ? View.VISIBLE : View.GONE);
    }
    // When playback ends in landscape, the screen goes back to portrait so the detail list
    // is visible again.
    if ((playbackState == Player.STATE_ENDED) && (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    if ((this.loadControl != null) && (this.player != null)) {
      this.loadControl.setPlayWhenReady(this.player.getPlayWhenReady());
    }
    if (getActivity() == null) {
      return;
    }
    // The keep-screen-on flag is held only while the player is active and set to play. It is
    // cleared when paused, idle or ended, so the screen can sleep.
    if ((playbackState != Player.STATE_IDLE) && (playbackState != Player.STATE_ENDED))
    {
      if (!playWhenReady) {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
    else {
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  
  /**
   * Divider callback for the item decoration. It returns true only for in-range rows for which
   * BaseObj.isSpecialType is false, and false for any out-of-range index.
   */
  @Override
  public boolean isDisableLine(int currentPosition)
  {
    return (currentPosition >= 0) && (currentPosition < this.dataList.size()) && (!BaseObj.isSpecialType(this.dataList.get(currentPosition)));
  }
  
  /**
   * Pauses playback on a mobile network until the user accepts it once. The choice is stored in
   * preferences, so after acceptance the prompt stays hidden. On Wi-Fi, or with no network at all,
   * only the prompt is hidden.
   */
  private void updateNetworkState(final Context context)
  {
    // The prompt case needs a usable network that is not Wi-Fi. With no network, playback errors
    // are handled by the network error view instead.
    if ((!NetworkUtil.isWifiConnected(context)) && (NetworkUtil.isNetworkAvailable(context)))
    {
      boolean isContinuePlay = SharedPreferenceStorage.getBoolean(context, "is_video_continue_play_with_non_wifi");
      if (isContinuePlay)
      {
        if (this.networkChangeView != null) {
          this.networkChangeView.setVisibility(View.GONE);
        }
      }
      else
      {
        // The prompt is inflated from its ViewStub on first use only. Later calls reuse the
        // inflated view, because a ViewStub can inflate only once.
        if (this.networkChangeView == null)
        {
          ViewStub viewStub = (ViewStub)this.rootLayout.findViewById(R.id.video_playing_with_network_changed_dialog);
          this.networkChangeView = viewStub.inflate();
          this.continuePlayButton = ((TextView)this.networkChangeView.findViewById(R.id.video_play_continue_btn));
          this.continuePlayButton.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              SharedPreferenceStorage.putBoolean(context, "is_video_continue_play_with_non_wifi", true);
              NewsDetailVideoPlayerFragment.this.networkChangeView.setVisibility(View.GONE);
              
              // Pressing the controller's play button, rather than calling the player, keeps the
              // controller UI in step with the state.
              NewsDetailVideoPlayerFragment.this.playerView.findViewById(R.id.exo_play).performClick();
            }
          });
        }
        // Pauses through the controller's pause button each time a mobile network is seen and the
        // user has not accepted it.
        this.playerView.findViewById(R.id.exo_pause).performClick();
      }
    }
    else if (this.networkChangeView != null) {
      this.networkChangeView.setVisibility(View.GONE);
    }
  }
  
  /**
   * Sets the static saved flag before creating the fragment, so the value applies to every
   * instance, including ones already created.
   */
  public static NewsDetailVideoPlayerFragment newInstanceWithFlag(Intent intent, boolean isSaved)
  {
    LogFactory.createLog(); NewsDetailVideoPlayerFragment.useSavedFlag = isSaved;
    return newInstance(intent);
  }
  
  /**
   * Wraps the launch Intent as the "data" argument, which parseArguments unpacks later. It also
   * gives the new fragment the next number from the static counter.
   */
  public static NewsDetailVideoPlayerFragment newInstance(Intent intent)
  {
    NewsDetailVideoPlayerFragment commentFragment = new NewsDetailVideoPlayerFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("data", intent);
    commentFragment.setArguments(bundle);
    instanceCount += 1;
    commentFragment.fragmentId = instanceCount;
    return commentFragment;
  }
  
  /**
   * The host activity is treated as the scroll listener. If it does not implement IScrollListener,
   * the cast fails, the error is printed, and scrollListener stays null, which onScrolled checks.
   */
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    try
    {
      this.scrollListener = ((IScrollListener)getActivity());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * The root layout is kept in a field, so when the view is recreated the same tree is returned
   * and setup does not run again.
   */
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootLayout == null)
    {
      this.rootLayout = ((RelativeLayout)inflater.inflate(R.layout.news_detail_native_fragment_video, container, false));
      // Setup order matters: parseArguments creates the adapter and layout manager that bindViews,
      // registerListeners and setupAdapter use, and preparePlayer needs the player view found in
      // bindViews.
      if (parseArguments())
      {
        bindViews(this.rootLayout);
        registerListeners();
        setupAdapter();
        preparePlayer();
      }
      else
      {
        // Without a readable article there is nothing to show, so the hosting activity is closed.
        getActivity().finish();
      }
    }
    setFragmentViewCreated(true);
    
    return this.rootLayout;
  }
  
  /**
   * Each resume restarts the completion timer, rebuilds comments if the comment page was opened,
   * and starts a new read-time session for analytics.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if (this.webParent != null) {
      this.webParent.onResume();
    }
    startReadTimer();
    onResumeAfterComment();
    reportReadStart();
  }
  
  /**
   * Play time and play rate are reported before the read session ends. The timer is then stopped,
   * and checkReadTask runs once more so progress made just before pausing still counts.
   */
  @Override
  public void onPause()
  {
    if (this.webParent != null) {
      this.webParent.onPause();
    }
    if (this.commentPresenter != null) {
      this.commentPresenter.hideSoftInput();
    }
    reportPlaybackStats();
    reportReadEnd();
    this.log.d("PlayerFragment ----------------------------------------------------");
    stopReadTimer();
    checkReadTask();
    super.onPause();
  }
  
  /**
   * Before teardown, more-recommend rows that were never attached to the window are retagged 101
   * and put at the front of the channel cache for the article's scenario. Then the timer, web
   * view, handler messages, observers, presenters, ad views, account registration and share dialog
   * are released.
   */
  @Override
  public void onDestroy()
  {
    if ((this.dataList != null) && (this.moreRecommendStart > 0))
    {
      ArrayList<FlowNewsinfo> unribRecommList = new ArrayList();
      // The scan starts at the more-recommend header and stops before the last row. displayCount
      // is raised by the child-attach listener, so 0 means the row was never on screen.
      for (int i = this.moreRecommendStart; (i > 0) && (i < this.dataList.size() - 1); i++) {
        if ((BaseObj.isSpecialType(this.dataList.get(i))) && (((FlowNewsinfo)this.dataList.get(i)).displayCount == 0))
        {
          this.dataList.get(i).item_type = 101;
          unribRecommList.add((FlowNewsinfo)this.dataList.get(i));
        }
      }
      NewsCacheMgr.getInstance().prependToCache(this.newsInfo.scenario, unribRecommList);
    }
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer.purge();
      this.timer = null;
    }
    if (this.webParent != null) {
      this.webParent.onDestroy();
    }
    // A null token removes every pending message and callback, including the delayed read message
    // and releaseRunnable.
    this.uiHandler.removeCallbacksAndMessages(null);
    NotificationMgr.removeObserver("ACTION_COLLECT", this.collectObserver);
    EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", this.loadImageObserver);
    EventEye.unRegisterObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", this.adBackObserver);
    EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", "NewsDetailNativeFragment" + this.fragmentId, this.subscriptionObserver);
    NetBroadReceiverUtil.unRegisterNetBroadReceiver("NewsDetailNativeFragment", this.netChangeObserver, BaseMainApplication.getInstance());
    if (this.detailPresenter != null) {
      this.detailPresenter.release();
    }
    if (this.pollPresenter != null) {
      this.pollPresenter.release();
    }
    if (this.commentPresenter != null) {
      this.commentPresenter.release();
    }
    if (this.bottomPopPresenter != null) {
      this.bottomPopPresenter.release();
    }
    if (this.detailAdapter != null)
    {
      this.detailAdapter.releaseAdViews();
      this.detailAdapter = null;
    }
    // Only pages opened with sourceType 3 log the return to the channel with the article title.
    if (this.sourceType == 3) {
      AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "push_back2channel", this.newsInfo.title);
    }
    if (!BaseMainApplication.getInstance().isForeground()) {
      NetTimeConsumeStatistics.setRefreshPushBack(this.sourceType == 3);
    }
    if (this.accountManager != null) {
      this.accountManager.unRegister("NewsDetailNativeFragment");
    }
    DialogFactory.dismissDialog(this.shareDialog);
    this.shareDialog = null;
    super.onDestroy();
  }
  
  /**
   * Reads the Intent only when no article was restored. On a restore, the restored lists and
   * comment state are kept and only the presenters and adapter are rebuilt around them. Returns
   * false only when an Intent was present but held no article.
   */
  private boolean parseArguments()
  {
    if (this.newsInfo == null)
    {
      Bundle arguments = getArguments();
      if ((arguments != null) && 
        (!parseIntentExtras((Intent)arguments.getParcelable("data")))) {
        return false;
      }
      this.poll = new Poll();
      this.recommendList = new ArrayList(5);
      this.hotCommentList = new ArrayList();
      this.allCommentList = new ArrayList();
      this.moreRecommendList = new ArrayList();
      this.commentSaveState = new CommentPresenter.ICommentPresenterSaveState();
    }
    else
    {
      this.hasExistingNews = true;
    }
    // The presenters receive the same list objects this fragment later copies into dataList. Rows
    // built in the section builders and the presenters' own data therefore share those lists.
    this.detailPresenter = new DetailPresenter(getActivity(), this.newsInfo, this, this);
    this.pollPresenter = new PollPresenter(getActivity(), this.newsInfo, this.poll, this);
    this.recommPresenter = new RecommPresenter(getActivity(), this.newsInfo, this.recommendList, this);
    this.commentPresenter = new CommentPresenter(getActivity(), this.newsInfo, this.hotCommentList, this.allCommentList, this, this);
    // Set right after construction, so the presenter starts in hot-only mode.
    this.commentPresenter.hotOnlyMode = true;
    this.moreRecommendPresenter = new MoreRecommendPresenter(this);
    this.bottomPopPresenter = new BottomPopPresenter(getActivity(), this, this.newsInfo, this::toggleBarrage);
    this.dataList = new ArrayList();
    this.detailAdapter = new DetailAdapter(getActivity(), this.dataList, this.newsInfo, this.sourceClass, this.pollPresenter, this.commentPresenter, this, this);
    this.layoutManager = new LinearLayoutManager(getContext());
    // On a fresh start this restores an empty state object. On a restore it reapplies the saved
    // comment presenter state.
    this.commentPresenter.restoreState(this.commentSaveState);
    
    return true;
  }
  
  /**
   * Web container of the content row for web-link articles. It is found lazily by attachWebView
   * once that row is laid out.
   */
  private NewsDetailWebParent webParent;
  
  /**
   * Runs on every global layout of the list. It binds the web container once, when the content row
   * is laid out as a web holder, and then returns at once on later layouts.
   */
  private void attachWebView()
  {
    if ((isWebLinkType()) && (this.webParent == null))
    {
      final RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.contentPosition);
      if ((holder instanceof DetailAdapter.DetailWebHolder))
      {
        this.webParent = ((NewsDetailWebParent)((DetailAdapter.DetailWebHolder)holder).itemView);
        this.webParent.setIProgressListener(new IProgressBarListener()
        {
          @Override
          public void onProgressStart()
          {
            // For web content the row height is often unknown until the page starts loading, so
            // the read check is retried here while itemHeight is still 0.
            if (NewsDetailVideoPlayerFragment.this.itemHeight == 0) {
              NewsDetailVideoPlayerFragment.this.checkReadProgress();
            }
            if (NewsDetailVideoPlayerFragment.this.header != null) {
              NewsDetailVideoPlayerFragment.this.header.dismissProgressbar();
            }
          }
          
          @Override
          public void onProgressChanged(int currentProgress)
          {
            if (NewsDetailVideoPlayerFragment.this.header != null) {
              NewsDetailVideoPlayerFragment.this.header.setProgress(currentProgress);
            }
          }
        });
        this.webParent.onResume();
        this.webParent.setFocusable(true);
        this.webParent.requestFocus();
        LogFactory.createLog().i("getWebview1");
      }
      else
      {
        LogFactory.createLog().i("getWebview2");
      }
    }
  }
  
  /**
   * Link types 1 and 8192 are shown as web content. onNewsInfoLoaded also skips the title row for
   * these types, and onScrolled leaves their read check to the web progress callbacks.
   */
  private boolean isWebLinkType()
  {
    return (this.newsInfo != null) && ((this.newsInfo.link_type == 1) || (this.newsInfo.link_type == 8192));
  }
  
  /**
   * Finds all views, sets the skin-dependent header icons, and wires the player controls. The
   * error view retries playback, the fullscreen button flips orientation, and the back button
   * leaves landscape before it finishes.
   */
  private void bindViews(ViewGroup rootLayout)
  {
    this.recyclerView = ((CustomRecyclerView)rootLayout.findViewById(R.id.news_detail_native_recyclerView));
    this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        NewsDetailVideoPlayerFragment.this.attachWebView();
      }
    });
    this.footView = ((NewsDetailFootView)rootLayout.findViewById(R.id.news_detail_native_foot_view));
    this.loadingView = ((LoadingAnimationView)rootLayout.findViewById(R.id.news_detail_native_loading_view));
    this.header = ((NewsDetailHeader)rootLayout.findViewById(R.id.news_detail_native_header));
    this.header.setHeadClickListener(this);
    this.header.setHeadLineInvisible();
    this.leftButton = ((ImageButton)rootLayout.findViewById(R.id.left_btn));
    this.rightButton = ((ImageButton)rootLayout.findViewById(R.id.right_btn));
    this.leftButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_back_video_night : R.drawable.skin_header_back_video);
    this.rightButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_more_video_night : R.drawable.skin_header_more_video);
    this.barrageView = rootLayout.findViewById(R.id.detail_barrage);
    this.playerView = ((IPlayerView)rootLayout.findViewById(R.id.player_view));
    
    this.playerView.hideController();
    this.thumbnailView = ((ImageView)this.playerView.findViewById(R.id.thumbnail));
    this.bufferingView = ((ProgressBar)this.playerView.findViewById(R.id.exo_buffering));
    this.networkErrorView = ((TextView)this.playerView.findViewById(R.id.net_work_error));
    // Tapping the error text restores the controller, re-enables play and prepares the player
    // again through the same path the controller's retry uses.
    this.networkErrorView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        NewsDetailVideoPlayerFragment.this.playerView.setControllerAutoShow(true);
        NewsDetailVideoPlayerFragment.this.playerView.showController();
        NewsDetailVideoPlayerFragment.this.networkErrorView.setVisibility(View.GONE);
        NewsDetailVideoPlayerFragment.this.setPlayerEnabled(true);
        NewsDetailVideoPlayerFragment.this.preparePlayback();
      }
    });
    this.fullscreenButton = ((ImageView)this.playerView.findViewById(R.id.exo_fullscreen));
    // Only the requested orientation changes here. The layout switch itself happens in
    // onConfigurationChanged.
    this.fullscreenButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (NewsDetailVideoPlayerFragment.this.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
          NewsDetailVideoPlayerFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
          NewsDetailVideoPlayerFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    });
    // In landscape, back first returns to portrait. Only a press in portrait finishes the page
    // through onLeftBtnClick.
    this.leftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (NewsDetailVideoPlayerFragment.this.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
          NewsDetailVideoPlayerFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
          NewsDetailVideoPlayerFragment.this.onLeftBtnClick(v);
        }
      }
    });
    AspectRatioFrameLayout aspectRatioFrameLayout = (AspectRatioFrameLayout)rootLayout.findViewById(R.id.exo_content_frame);
    // 1.777 is close to 16:9, so the video frame keeps that shape in portrait whatever the
    // stream's own size.
    aspectRatioFrameLayout.setAspectRatio(1.777F);
  }
  
  /**
   * Callback given to BottomPopPresenter for its barrage switch. It forwards to switchBarrageView.
   */
  public void toggleBarrage(boolean visible)
  {
    switchBarrageView(visible);
  }
  
  /**
   * Schedules the read-time message, registers the global observers that onDestroy removes, and
   * installs the loading-view retry and the list scroll and attach listeners. The observer keys
   * must match the ones used in onDestroy, or the observers stay registered.
   */
  private void registerListeners()
  {
    // With no read-time rule the delay is 0 and no message is sent, so only the video completion
    // path can report the task.
    long delay = getReadDelayMs();
    if ((this.uiHandler != null) && (delay > 0L)) {
      this.uiHandler.sendEmptyMessageDelayed(10000, delay);
    }
    NotificationMgr.addObserver("ACTION_COLLECT", this.collectObserver);
    EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", this.loadImageObserver);
    EventEye.registerObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", this.adBackObserver);
    EventEye.registerObserver("SUBSCRIPTION_CHANGED", "NewsDetailNativeFragment" + this.fragmentId, this.subscriptionObserver);
    NetBroadReceiverUtil.registerNetBroadReceiver("NewsDetailNativeFragment", this.netChangeObserver, BaseMainApplication.getInstance());
    // A retry starts the detail load only when nothing is loading and the list is still empty.
    // This keeps it from running twice or reloading a page that already has rows.
    this.loadingView.setClickListener(new LoadingAnimationView.RefreshListener()
    {
      @Override
      public void refresh()
      {
        if ((NewsDetailVideoPlayerFragment.this.isRefreshing) || (NewsDetailVideoPlayerFragment.this.dataList == null) || (NewsDetailVideoPlayerFragment.this.dataList.size() != 0)) {
          return;
        }
        NewsDetailVideoPlayerFragment.this.footView.setVisibility(View.GONE);
        NewsDetailVideoPlayerFragment.this.loadingView.showAnimation(0);
        NewsDetailVideoPlayerFragment.this.detailPresenter.loadDetail();
        NewsDetailVideoPlayerFragment.this.isRefreshing = true;
      }
    });
    // With no item animator, the range inserts and notifyItemChanged calls used throughout redraw
    // rows directly.
    this.recyclerView.setItemAnimator(null);
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        // The read check runs when scrolling stops. Loading more comments is attempted only while
        // the comment presenter's hasMore flag is false, once the last fully visible row is within
        // 8 of the end. For example, with 50 rows, that means row 42 or later.
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
        {
          NewsDetailVideoPlayerFragment.this.checkReadProgress();
          if (!NewsDetailVideoPlayerFragment.this.commentPresenter.hasMore)
          {
            int lastItem = NewsDetailVideoPlayerFragment.this.layoutManager.findLastCompletelyVisibleItemPosition();
            if ((NewsDetailVideoPlayerFragment.this.detailAdapter != null) && (lastItem >= NewsDetailVideoPlayerFragment.this.detailAdapter.getItemCount() - 8))
            {
              NewsDetailVideoPlayerFragment.this.commentPresenter.loadMore();
              NewsDetailVideoPlayerFragment.this.detailAdapter.notifyItemChanged(lastItem);
            }
          }
        }
        NewsDetailVideoPlayerFragment.this.updateLastVisiblePosition();
      }
      
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        // Large vertical moves are passed to the activity while it reports it cannot scroll. A
        // positive dy (content moving up) is reported as true.
        if ((NewsDetailVideoPlayerFragment.this.scrollListener != null) && (!NewsDetailVideoPlayerFragment.this.scrollListener.canScroll()) && 
          (dy != 0) && (Math.abs(dy) > ChannelFragment.scrollDeltaThreshold))
        {
          int direction = dy > 0 ? 1 : 2;
          
          NewsDetailVideoPlayerFragment.this.scrollListener.handleScroll(direction == 1);
        }
        // For native content, every scroll retries the measurement while the content height is
        // still unknown.
        if ((NewsDetailVideoPlayerFragment.this.itemHeight == 0) && (!NewsDetailVideoPlayerFragment.this.isWebLinkType())) {
          NewsDetailVideoPlayerFragment.this.checkReadProgress();
        }
        // The first time the last visible row reaches the end of the original content, a read
        // check runs. The flag keeps this from repeating on every scroll.
        if ((!NewsDetailVideoPlayerFragment.this.hasReachedEnd) && 
          (NewsDetailVideoPlayerFragment.this.recyclerView.getLastVisiblePosition() >= NewsDetailVideoPlayerFragment.this.originalEndPosition))
        {
          NewsDetailVideoPlayerFragment.this.hasReachedEnd = true;
          NewsDetailVideoPlayerFragment.this.checkReadProgress();
        }
      }
    });
    // Poll animations run only while their view is attached. The adapter is told about each row
    // shown or hidden, and each news row counts how often it appeared, which onDestroy reads.
    this.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
    {
      @Override
      public void onChildViewDetachedFromWindow(View view)
      {
        if ((view instanceof NewsDetailPollView)) {
          ((NewsDetailPollView)view).stop();
        }
        if (NewsDetailVideoPlayerFragment.this.detailAdapter != null)
        {
          NewsDetailVideoPlayerFragment.this.detailAdapter.onRecyclerItemHide(NewsDetailVideoPlayerFragment.this.recyclerView, view, NewsDetailVideoPlayerFragment.this.recyclerView.getChildAdapterPosition(view));
          
          // Once a title row with a real title scrolls off, the user has moved into the article.
          // Later ad loads in setupAdapter then stop jumping back to the top.
          boolean hasTitle = (NewsDetailVideoPlayerFragment.this.newsInfo != null) && (!TextUtils.isEmpty(NewsDetailVideoPlayerFragment.this.newsInfo.title));
          if ((view != null) && ((view instanceof NewsDetailTitleView)) && (hasTitle))
          {
            NewsDetailVideoPlayerFragment.this.shouldScrollOnAdLoad = false;
            LogFactory.createLog().i("Tracer onChildViewDetachedFromWindow");
          }
        }
      }
      
      @Override
      public void onChildViewAttachedToWindow(View view)
      {
        if ((view instanceof NewsDetailPollView)) {
          ((NewsDetailPollView)view).resume();
        }
        if (NewsDetailVideoPlayerFragment.this.detailAdapter != null) {
          NewsDetailVideoPlayerFragment.this.detailAdapter.onRecyclerItemShow(NewsDetailVideoPlayerFragment.this.recyclerView, view, NewsDetailVideoPlayerFragment.this.recyclerView.getChildAdapterPosition(view));
        }
        // Every attach increases the row's displayCount, including re-attaches after scrolling
        // back.
        int position = NewsDetailVideoPlayerFragment.this.recyclerView.getChildAdapterPosition(view);
        if ((position >= 0) && (position < NewsDetailVideoPlayerFragment.this.dataList.size()))
        {
          if ((NewsDetailVideoPlayerFragment.this.dataList.get(position) instanceof FlowNewsinfo)) {
            ((FlowNewsinfo)NewsDetailVideoPlayerFragment.this.dataList.get(position)).displayCount += 1;
          }
        }
      }
    });
    initOnce();
  }
  
  /**
   * Adds the divider decoration, skinned for night mode, and passes this fragment as the referee
   * that decides per row through isDisableLine.
   */
  private void setupDivider()
  {
    int leftRightPadding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
    
    this.itemDecoration = new CommonDividerLinearItemDecoration(this.layoutManager.canScrollVertically() ? 2 : 1, ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, leftRightPadding, this);
    
    this.itemDecoration.setCustomDivider(ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
    
    this.recyclerView.addItemDecoration(this.itemDecoration);
    this.recyclerView.setItemAnimator(null);
  }
  
  /**
   * Tracks the deepest row reached. Scrolling back up never lowers the stored value.
   */
  private void updateLastVisiblePosition()
  {
    int position = this.layoutManager.findLastVisibleItemPosition();
    if (this.lastVisiblePosition < position) {
      this.lastVisiblePosition = position;
    }
  }
  
  /**
   * Connects the layout manager, divider and adapter. The ad callback set here reacts to ads
   * loaded for placeholder "13".
   */
  private void setupAdapter()
  {
    this.recyclerView.setLayoutManager(this.layoutManager);
    
    setupDivider();
    
    this.detailAdapter.setAdLoadCallBack(new NewsAdView.AdLoadCallBack()
    {
      @Override
      public void onAdLoaded(AdModel adModel)
      {
        // The jump to the top is posted with an 80 ms delay so it runs after the ad row has been
        // laid out. It happens only while shouldScrollOnAdLoad is still true.
        if (("13".equals(adModel.getShowPlaceHolder())) && (NewsDetailVideoPlayerFragment.this.getView() != null) && (NewsDetailVideoPlayerFragment.this.shouldScrollOnAdLoad))
        {
          NewsDetailVideoPlayerFragment.this.getView().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              NewsDetailVideoPlayerFragment.this.recyclerView.smoothScrollToPosition(0);
            }
          }, 80L);
          View adView = adModel.getAdView();
          // Ads of the "Adtiming" source can change size after loading, so the list is snapped to
          // the top again on their first layout change. The listener then removes itself so it
          // runs only once.
          if (("Adtiming".equals(adModel.getOriginSource())) && (adView != null)) {
            adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
              @Override
              public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
              {
                NewsDetailVideoPlayerFragment.this.recyclerView.scrollToPosition(0);
                v.removeOnLayoutChangeListener(this);
              }
            });
          }
        }
      }
    });
    this.detailAdapter.setViewMode(1);
    this.recyclerView.setAdapter(this.detailAdapter);
  }
  
  /**
   * Builds the player once and then prepares it, seeking to the saved window and position if there
   * is one. It does nothing without a video or when another activity is in front, so a page left
   * in the back stack does not start playing.
   */
  private void preparePlayer()
  {
    if ((this.newsInfo == null) || (this.newsInfo.list_video == null)) {
      return;
    }
    Activity top = BaseMainApplication.getInstance().getCurrentActivity();
    if (top != getActivity()) {
      return;
    }
    if (this.player == null)
    {
      // Track parameters are null only before the first build. On that first build the position is
      // also reset, so playback starts fresh and auto-plays.
      if (this.trackParameters == null)
      {
        this.trackParameters = new DefaultTrackSelector.ParametersBuilder(getContext()).build();
        
        resetPlaybackPosition();
      }
      this.playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
      this.playerView.setControllerVisibilityListener(this);
      this.playerView.requestFocus();
      loadCoverImage(this.newsInfo);
      AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
      this.trackSelector = new DefaultTrackSelector(getContext(), videoTrackSelectionFactory);
      this.trackSelector.setParameters(this.trackParameters);
      this.loadControl = new ILoadControl();
      this.loadControl.setPlayWhenReady(this.autoPlay);
      this.player = new SimpleExoPlayer.Builder(getContext(), new DefaultRenderersFactory(getContext()))
        .setTrackSelector(this.trackSelector).setLoadControl(this.loadControl).build();
      // The read timer polls the position from its own thread, as the 2.8 player allowed.
      this.player.setThrowsWhenUsingWrongThread(false);
      this.player.addListener(new PlayerEventListener());
      this.player.setPlayWhenReady(this.autoPlay);
      
      this.playerView.setPlayer(this.player);
      this.playerView.setPlaybackPreparer(this);
      // The bandwidth meter is used for media chunks. buildMediaSource creates a separate factory
      // without it for manifests.
      this.dataSourceFactory = createDataSourceFactory(true);
      this.mediaSource = buildMediaSource(Uri.parse(resolvePlayUrl(this.newsInfo.list_video.url)));
    }
    // With windowIndex -1 there is no seek, and prepare resets to the default position. With a
    // saved position, the seek is kept and the position is not reset.
    boolean haveStartPosition = this.windowIndex != -1;
    if (haveStartPosition) {
      this.player.seekTo(this.windowIndex, this.positionMs);
    }
    this.player.prepare(this.mediaSource, !haveStartPosition, false);
    // The mobile-network prompt is checked after every prepare, so a freshly prepared player is
    // paused again when the user has not accepted mobile data.
    updateNetworkState(getActivity());
  }
  
  /**
   * The shared data source factory comes from the player application object. Passing null leaves
   * out the bandwidth meter.
   */
  private DataSource.Factory createDataSourceFactory(boolean useBandWidth)
  {
    return ExoVirtualApplication.getInstance().createDataSourceFactory(useBandWidth ? bandwidthMeter : null);
  }
  
  private MediaSource buildMediaSource(Uri uri)
  {
    return buildMediaSource(uri, null);
  }
  
  /**
   * Util.inferContentType returns 0 for DASH, 1 for SmoothStreaming, 2 for HLS and 3 for
   * everything else. Each adaptive type filters its manifest or playlist to the stream keys the
   * download tracker holds for the URI. Any other value falls back to progressive loading.
   */
  private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension)
  {
    int type = Util.inferContentType(uri, overrideExtension);
    switch (type)
    {
    case 0: 
      return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(this.dataSourceFactory), createDataSourceFactory(false)).setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), getFilterList(uri))).createMediaSource(uri);
    case 1: 
      return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(this.dataSourceFactory), createDataSourceFactory(false)).setManifestParser(new FilteringManifestParser<>(new SsManifestParser(), getFilterList(uri))).createMediaSource(uri);
    case 2: 
      return new HlsMediaSource.Factory(this.dataSourceFactory).setPlaylistParserFactory(new FilteringHlsPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(), getFilterList(uri))).createMediaSource(uri);
    case 3: 
      return new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(uri);
    }
    return new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(uri);
  }
  
  /**
   * Stream keys recorded for this URI by the download tracker. They are used to limit manifests to
   * downloaded tracks.
   */
  private List<StreamKey> getFilterList(Uri uri)
  {
    return ExoVirtualApplication.getInstance().getDownloadTracker().getSegments(uri);
  }
  
  /**
   * Saves the track parameters and position before releasing, so the next preparePlayer resumes
   * where playback stopped. The player, media source and selector are cleared, so the next prepare
   * builds them again.
   */
  private void releasePlayer()
  {
    if (this.player != null)
    {
      saveTrackParameters();
      savePlaybackPosition();
      this.player.release();
      this.player = null;
      this.mediaSource = null;
      this.trackSelector = null;
      this.playbackStarted = false;
    }
  }
  
  private void saveTrackParameters()
  {
    if (this.trackSelector != null) {
      this.trackParameters = this.trackSelector.getParameters();
    }
  }
  
  private void savePlaybackPosition()
  {
    if (this.player != null)
    {
      this.autoPlay = this.player.getPlayWhenReady();
      this.windowIndex = this.player.getCurrentWindowIndex();
      // The content position is clamped at 0, so negative values are never stored.
      this.positionMs = Math.max(0L, this.player.getContentPosition());
    }
  }
  
  /**
   * Type 0 is a source error. The cause chain is walked, because the live-window exception can be
   * wrapped several levels deep.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e)
  {
    if (e.type != 0) {
      return false;
    }
    for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
      if ((cause instanceof BehindLiveWindowException)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Resets to auto-play with no saved window. preparePlayer then skips the seek.
   */
  private void resetPlaybackPosition()
  {
    this.autoPlay = true;
    this.windowIndex = -1;
    // This equals ExoPlayer's C.TIME_UNSET, meaning no position.
    this.positionMs = -9223372036854775807L;
  }
  
  /**
   * A new Intent drops the current player and its position before the activity stores the Intent.
   * The next prepare then starts fresh.
   */
  public void onNewIntent(Intent intent)
  {
    releasePlayer();
    resetPlaybackPosition();
    getActivity().setIntent(intent);
  }
  
  /**
   * On API levels above 23 the player is built in start and released in stop. At 23 and below it
   * is built in resume and released in pause, as the next three methods show.
   */
  public void onStartVideo()
  {
    if (Util.SDK_INT > 23) {
      preparePlayer();
    }
  }
  
  /**
   * The pending delayed release is cancelled first, so a pause followed quickly by a resume keeps
   * the existing player. On newer API levels the player is rebuilt only if it was already
   * released.
   */
  public void onResumeVideo()
  {
    this.uiHandler.removeCallbacks(this.releaseRunnable);
    if ((Util.SDK_INT <= 23) || (this.player == null)) {
      preparePlayer();
    }
  }
  
  /**
   * On newer API levels the release is delayed by 50 ms through releaseRunnable, which a following
   * onResumeVideo can cancel.
   */
  public void onPauseVideo()
  {
    if (Util.SDK_INT <= 23) {
      releasePlayer();
    } else {
      this.uiHandler.postDelayed(this.releaseRunnable, 50L);
    }
  }
  
  /**
   * On newer API levels the player is released at once. The pending delayed release is not needed
   * after that.
   */
  public void onStopVideo()
  {
    this.uiHandler.removeCallbacksAndMessages(this.releaseRunnable);
    if (Util.SDK_INT > 23) {
      releasePlayer();
    }
  }
  
  /**
   * Disabling always pauses. Enabling plays only if the saved autoPlay flag is true, and the load
   * control gets the same flag.
   */
  public void setPlayerEnabled(boolean isEnable)
  {
    if (this.player != null)
    {
      this.player.setPlayWhenReady((isEnable) && (this.autoPlay));
      this.loadControl.setPlayWhenReady((isEnable) && (this.autoPlay));
    }
  }
  
  @Override
  public void preparePlayback()
  {
    preparePlayer();
  }
  
  /**
   * In landscape the header follows the controller's visibility. In portrait the header always
   * stays visible.
   */
  @Override
  public void onVisibilityChange(int visibility)
  {
    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      this.header.setVisibility(visibility);
    } else {
      this.header.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Any orientation other than portrait is treated as fullscreen. The list, footer, barrage
    // and more button are hidden, the player fills the parent, and poll
    // animations pause.
    if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT)
    {
      this.fullscreenButton.setImageResource(R.drawable.video_control_fullscreen_exit);
      this.footView.setVisibility(View.GONE);
      this.loadingView.setVisibility(View.GONE);
      this.recyclerView.setVisibility(View.GONE);
      this.barrageView.setVisibility(View.GONE);
      this.rightButton.setVisibility(View.GONE);
      // The player view is made to fill the screen. Portrait restores only the ratio through
      // restoreRatio, not these layout params.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.playerView.getLayoutParams();
      
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      this.playerView.resetDefaultRatio();
      
      setPollsPaused(true);
    }
    else
    {
      this.fullscreenButton.setImageResource(R.drawable.video_control_fullscreen);
      this.footView.setVisibility(View.VISIBLE);
      this.recyclerView.setVisibility(View.VISIBLE);
      this.barrageView.setVisibility(View.VISIBLE);
      this.rightButton.setVisibility(View.VISIBLE);
      this.playerView.restoreRatio();
      
      setPollsPaused(false);
    }
  }
  
  /**
   * Walks the visible rows and pauses or resumes the first poll view found. It stops at the first
   * row without a holder, and after one poll view, so at most one poll is affected.
   */
  public void setPollsPaused(boolean isPaused)
  {
    if ((this.layoutManager == null) || (this.recyclerView == null)) {
      return;
    }
    int startPosition = this.layoutManager.findFirstVisibleItemPosition();
    int pos = startPosition;
    for (int end = this.layoutManager.findLastVisibleItemPosition(); pos <= end; pos++)
    {
      RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(pos);
      if (viewHolder == null) {
        break;
      }
      View root = viewHolder.itemView;
      if (!(root instanceof NewsDetailPollView)) {
        continue;
      }
      if (isPaused) {
        ((NewsDetailPollView)root).stop();
      } else {
        ((NewsDetailPollView)root).resume();
      }
      break;
    }
  }
  
  /**
   * Loads the player thumbnail. It uses the video thumbnail if present, otherwise the first list
   * image, preferring its short URL. The requested height is 0.565 of the width.
   */
  private void loadCoverImage(FlowNewsinfo newsInfo)
  {
    String imageUrl = "";
    int imgW = 0;
    int imgH = 0;
    VideoInfo videoInfo = newsInfo.list_video;
    if ((videoInfo != null) && (newsInfo.list_video.thumbnail != null))
    {
      imageUrl = newsInfo.list_video.thumbnail.img_url;
      imgW = newsInfo.list_video.thumbnail.width;
      imgH = newsInfo.list_video.thumbnail.height;
    }
    else if ((newsInfo.list_images != null) && (newsInfo.list_images.size() > 0))
    {
      Imgs imgs = newsInfo.list_images.get(0);
      if (imgs != null)
      {
        if (!TextUtils.isEmpty(imgs.surl)) {
          imageUrl = imgs.surl;
        } else {
          imageUrl = imgs.img_url;
        }
        imgW = imgs.width;
        imgH = imgs.height;
      }
    }
    // With a known image width, the height is derived from it. For example, 640 wide gives
    // (int)(640 × 0.565 + 0.5) = 362.
    if ((imgW > 1) && (imgH > 1))
    {
      float ratioH = 0.565F;
      imgH = (int)(imgW * ratioH + 0.5F);
      imageUrl = ImageUtils.composeImgUrl(imageUrl, imgW, imgH);
    }
    else
    {
      float ratioH = 0.565F;
      // Without usable image sizes, the width is the screen width minus both side paddings. For
      // example, 1080 − 2 × 24 = 1032 gives a height of (int)(1032 × 0.565 + 0.5) = 583.
      int width = DeviceConfig.getDeviceWidth() - (int)getResources().getDimension(R.dimen.channel_list_padding_left_right) * 2;
      int height = (int)(width * ratioH + 0.5F);
      imageUrl = ImageUtils.composeImgUrl(imageUrl, width, height);
    }
    // The placeholder colour is picked from the article id, so the same article always gets the
    // same colour while loading.
    int default_color = GlideImageLoader.getPlaceholderColorBg((int)newsInfo.id);
    GlideImageLoader.getInstance().loadImage(getContext(), this.thumbnailView, imageUrl, default_color, 0, false, false, false, false, null, null);
  }
  
  /**
   * Starts the detail load the first time the page is really shown. The view must exist, the page
   * must be visible and not hidden, nothing may be loading, and the list must be empty. These are
   * the same guards as the manual retry.
   */
  @Override
  protected void onLazyLoad()
  {
    super.onLazyLoad();
    if ((isFragmentViewCreated()) && 
      (getUserVisibleHint()) && (!isHidden()) && 
      (!this.isRefreshing) && (this.dataList != null) && (this.dataList.size() == 0))
    {
      this.footView.setVisibility(View.GONE);
      this.loadingView.showAnimation(0);
      this.detailPresenter.loadDetail();
      this.isRefreshing = true;
    }
  }
  
  /**
   * Stores the page state in two places. Player state goes straight into the Bundle, and the
   * larger article and list state is handed to IssueTransactionTooLargeException under the
   * article's content id. Both the "scenario" key and the stash key hold the content_id.
   */
  @Override
  protected void onSaveState(Bundle outState)
  {
    super.onSaveState(outState);
    
    ISaveState iSaveState = new ISaveState();
    iSaveState.newsInfo = this.newsInfo;
    iSaveState.fromNewsInfo = this.fromNewsInfo;
    iSaveState.sourceType = this.sourceType;
    iSaveState.url = this.url;
    iSaveState.sourceClass = this.sourceClass;
    iSaveState.listPosition = this.listPosition;
    iSaveState.fromLock = this.fromLock;
    iSaveState.isVideo = this.isVideo;
    iSaveState.pageFrom = this.pageFrom;
    iSaveState.deepLinkInfo = this.deepLinkInfo;
    iSaveState.poll = this.poll;
    iSaveState.recommendList = this.recommendList;
    iSaveState.hotComments = this.hotCommentList;
    iSaveState.allComments = this.allCommentList;
    iSaveState.moreRecommend = this.moreRecommendList;
    if (this.commentPresenter != null) {
      this.commentPresenter.saveState(this.commentSaveState);
    }
    iSaveState.commentSaveState = this.commentSaveState;
    
    // The player position is saved first, so the Bundle gets the live values rather than those
    // from the last release.
    saveTrackParameters();
    savePlaybackPosition();
    
    outState.putParcelable("track_selector_parameters", this.trackParameters);
    outState.putBoolean("auto_play", this.autoPlay);
    outState.putInt("window", this.windowIndex);
    outState.putLong("position", this.positionMs);
    
    String scenario = this.newsInfo != null ? this.newsInfo.content_id : null;
    outState.putString("scenario", scenario);
    
    IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, scenario, iSaveState);
  }
  
  /**
   * Restores the player fields from the Bundle, then looks up the page state by the stored key. If
   * nothing is found, the article fields keep their current values. parseArguments then only
   * parses the Intent if newsInfo is still null.
   */
  @Override
  protected void onRestoreState(Bundle savedInstanceState)
  {
    super.onRestoreState(savedInstanceState);
    this.trackParameters = ((DefaultTrackSelector.Parameters)savedInstanceState.getParcelable("track_selector_parameters"));
    this.autoPlay = savedInstanceState.getBoolean("auto_play");
    this.windowIndex = savedInstanceState.getInt("window");
    this.positionMs = savedInstanceState.getLong("position");
    
    ISaveState iSaveState = (ISaveState)IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, savedInstanceState.getString("scenario"));
    if (iSaveState != null)
    {
      this.newsInfo = iSaveState.newsInfo;
      this.fromNewsInfo = iSaveState.fromNewsInfo;
      this.sourceType = iSaveState.sourceType;
      this.url = iSaveState.url;
      this.sourceClass = iSaveState.sourceClass;
      this.listPosition = iSaveState.listPosition;
      this.fromLock = iSaveState.fromLock;
      this.isVideo = iSaveState.isVideo;
      this.pageFrom = iSaveState.pageFrom;
      this.deepLinkInfo = iSaveState.deepLinkInfo;
      this.poll = iSaveState.poll;
      this.recommendList = iSaveState.recommendList;
      this.hotCommentList = iSaveState.hotComments;
      this.allCommentList = iSaveState.allComments;
      this.moreRecommendList = iSaveState.moreRecommend;
      this.commentSaveState = iSaveState.commentSaveState;
      if (this.commentPresenter != null) {
        this.commentPresenter.restoreState(this.commentSaveState);
      }
    }
  }
  
  /**
   * Reads the article and its context from the Intent extras. It returns true only when an article
   * was found. For sourceType 3 the article is also added to push history.
   */
  public boolean parseIntentExtras(Intent intent)
  {
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
        // The class loader is set so the extras can unparcel the app's own Parcelable types.
        extras.setClassLoader(getClass().getClassLoader());
        this.newsInfo = ((FlowNewsinfo)extras.getParcelable("extra_info"));
        this.fromNewsInfo = ((FlowNewsinfo)extras.getParcelable("extra_info_from"));
        this.listPosition = extras.getInt("extra_position", 0);
        this.sourceClass = extras.getString("extra_class");
        this.sourceType = extras.getInt("extra_src", 1);
        this.url = extras.getString("url");
        this.fromLock = extras.getBoolean("isFromLock");
        this.isVideo = extras.getBoolean("extra_is_video");
        this.pageFrom = extras.getInt("extra_page_from");
        this.deepLinkInfo = ((DeepLinkInfo)extras.getParcelable("extra_external_link_info"));
        if (!TextUtils.isEmpty(this.url)) {
          this.newsInfo.url = this.url;
        }
        if (this.newsInfo != null)
        {
          // A page counts as an external share when it has deep-link info or when the integration
          // service reports the scenario as one.
          this.isExternalShare = (this.deepLinkInfo != null);
          if (!this.isExternalShare)
          {
            Object satisfyObj = DispatcherUtils.callIntegrationService("getFromSatisfy", this.newsInfo.scenario);
            if (satisfyObj != null) {
              this.isExternalShare = ((Boolean)satisfyObj).booleanValue();
            }
          }
        }
        if (this.deepLinkInfo != null) {
          AnalysisProxy.onEvent(getContext(), "task_h5share_click");
        }
      }
      if (this.newsInfo != null)
      {
        if (this.sourceType == 3) {
          PushDataHelper.getInstance().addOrUpdateHistory(this.newsInfo, this.newsInfo.list_images);
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * Binds the footer to the loaded detail. The callbacks open the comment editor, toggle the
   * favourite, jump to comments and start sharing.
   */
  private void setupFootView()
  {
    this.footView.setData(this.newsInfo, this.newsInfo.newsDetailInfo, new NewsDetailFootView.FootViewCallBack()
    {
      @Override
      public void onCommentEditClick()
      {
        if ((NewsDetailVideoPlayerFragment.this.newsInfo != null) && (NewsDetailVideoPlayerFragment.this.newsInfo.newsDetailInfo != null)) {
          // An allow_comment value of 0 opens the editor. Any other value shows a
          // comments-disabled toast.
          if (NewsDetailVideoPlayerFragment.this.newsInfo.newsDetailInfo.allow_comment == 0) {
            NewsDetailVideoPlayerFragment.this.commentPresenter.showCommentDialog();
          } else {
            ToastUtils.show(BaseMainApplication.getInstance(), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_not_comment), 1000);
          }
        }
      }
      
      @Override
      public void onCollectClick()
      {
        if (NewsDetailVideoPlayerFragment.this.bottomPopPresenter != null) {
          NewsDetailVideoPlayerFragment.this.bottomPopPresenter.toggleCollection();
        }
      }
      
      @Override
      public void onCommentCountClick()
      {
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_comments");
        // If any comments are loaded, the full comment page opens. Otherwise the list scrolls to
        // the comment section, if one was built.
        if ((!ListUtils.isEmpty(NewsDetailVideoPlayerFragment.this.hotCommentList)) || (!ListUtils.isEmpty(NewsDetailVideoPlayerFragment.this.allCommentList))) {
          NewsDetailVideoPlayerFragment.this.openCommentActivity(false);
        } else if (NewsDetailVideoPlayerFragment.this.hotCommentStart > 0) {
          NewsDetailVideoPlayerFragment.this.layoutManager.scrollToPositionWithOffset(NewsDetailVideoPlayerFragment.this.hotCommentStart, 0);
        }
      }
      
      @Override
      public void onShareClick(View view)
      {
        JSONObject data = new JSONObject();
        try
        {
          data.put("from", "article_bottom_share");
          data.put("content_id", NewsDetailVideoPlayerFragment.this.newsInfo.content_id);
          data.put("content_type", StringUtils.intToHexString(NewsDetailVideoPlayerFragment.this.newsInfo.content_type, 8));
          data.put("scenario", NewsDetailVideoPlayerFragment.this.newsInfo.scenario);
          AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share", data);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Any earlier share dialog is dismissed before a new one is built, so only one is ever
        // kept in the field and closed in onDestroy.
        DialogFactory.dismissDialog(NewsDetailVideoPlayerFragment.this.shareDialog);
        NewsDetailVideoPlayerFragment.this.shareDialog = null;
        NewsDetailVideoPlayerFragment.this.shareDialog = new NewsSharedDialog.Builder(NewsDetailVideoPlayerFragment.this.getContext(), new NewsSharedDialog.OnWhichOneChoose()
        {
          @Override
          public void onChoose(Dialog dialog, int which)
          {
            try
            {
              // When CommonUtil.isNoticias() is true, the chosen index is shifted down by 1 before
              // it is passed to ShareUtil.
              int pos = CommonUtil.isNoticias() ? which - 1 : which;
              dialog.dismiss();
              // The push flag is set only for the first share option, and only for one fixed
              // scenario.
              boolean isSendByPush = (pos == 0) && ("0x010125".equals(NewsDetailVideoPlayerFragment.this.newsInfo.scenario));
              ShareUtil.shareNews((Activity)NewsDetailVideoPlayerFragment.this.getContext(), pos, NewsDetailVideoPlayerFragment.this.newsInfo, NewsDetailVideoPlayerFragment.this.newsInfo.share_url, isSendByPush, "article_bottom_share");
              
              NewsSharedDialog.reportShareWithScenario(NewsDetailVideoPlayerFragment.this.getContext(), pos, "article_bottom_share", NewsDetailVideoPlayerFragment.this.newsInfo.content_id, NewsDetailVideoPlayerFragment.this.newsInfo.content_type, NewsDetailVideoPlayerFragment.this.newsInfo.scenario);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }).build();
        NewsDetailVideoPlayerFragment.this.shareDialog.show();
      }
      
      @Override
      public void onFacebookShareClick(View view)
      {
        try
        {
          boolean isSendByPush = "0x010125".equals(NewsDetailVideoPlayerFragment.this.newsInfo.scenario);
          int pos = CommonUtil.isNoticias() ? -1 : 0;
          ShareUtil.shareNews((Activity)NewsDetailVideoPlayerFragment.this.getContext(), pos, NewsDetailVideoPlayerFragment.this.newsInfo, NewsDetailVideoPlayerFragment.this.newsInfo.share_url, isSendByPush, "article_bottom_facebook_share");
          NewsSharedDialog.reportShareWithScenario(NewsDetailVideoPlayerFragment.this.getContext(), pos, "article_bottom_facebook_share", NewsDetailVideoPlayerFragment.this.newsInfo.content_id, NewsDetailVideoPlayerFragment.this.newsInfo.content_type, NewsDetailVideoPlayerFragment.this.newsInfo.scenario);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  /**
   * Starts a read-time session for analytics. getPageMode returns only 1 or 2, so the page_mode
   * entry is always sent.
   */
  private void reportReadStart()
  {
    int pageMode = getPageMode();
    HashMap<String, String> expandData = null;
    if (pageMode != 0)
    {
      expandData = new HashMap();
      expandData.put("page_mode", String.valueOf(pageMode));
    }
    log.i("阅读时长统计 原生页 start pageMode:" + pageMode);
    AnalysisProxy.onReadStart(this.newsInfo, 1, expandData);
  }
  
  /**
   * Ends the read-time session. It includes the content id and the type, as 8 hex digits, of the
   * article the user came from, when there is one.
   */
  private void reportReadEnd()
  {
    String from = null;
    String fromContentType = null;
    if (this.fromNewsInfo != null)
    {
      from = this.fromNewsInfo.content_id;
      fromContentType = StringUtils.intToHexString(this.fromNewsInfo.content_type, 8);
    }
    log.i("阅读时长统计 原生页 end");
    AnalysisProxy.onReadEnd(this.newsInfo, from, fromContentType);
  }
  
  /**
   * Link type 256 reports page mode 2, and every other type reports 1.
   */
  private int getPageMode()
  {
    if (this.newsInfo.link_type == 256) {
      return 2;
    }
    return 1;
  }
  
  /**
   * Measures how much of the content row is on screen and marks the read task done when the task's
   * percentage is reached. It returns early while the content row is still below the visible
   * range.
   */
  private void checkReadProgress()
  {
    if ((this.layoutManager == null) || (this.recyclerView == null)) {
      return;
    }
    int firstItemPos = this.layoutManager.findFirstVisibleItemPosition();
    int lastItemPos = this.layoutManager.findLastVisibleItemPosition();
    if (lastItemPos < this.contentPosition) {
      return;
    }
    // When the content row has already scrolled off the top after having been measured, it is
    // treated as fully read.
    if ((this.contentPosition < firstItemPos) && (this.itemHeight > 0))
    {
      this.visibleHeight = this.itemHeight;
      this.readTaskDone = true;
      checkReadTask();
      return;
    }
    RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(this.contentPosition);
    int percent = 0;
    if ((viewHolder != null) && (viewHolder.itemView != null))
    {
      this.itemHeight = viewHolder.itemView.getHeight();
      // Visible height runs from the row's top to the list bottom. For example, with a list 1800
      // high, a top at 200 and a row 4000 high, the percentage is 1600 × 100 / 4000 = 40.
      this.visibleHeight = (this.recyclerView.getHeight() - viewHolder.itemView.getTop());
      if (!this.readTaskDone)
      {
        if (this.itemHeight > 0) {
          percent = (int)(this.visibleHeight * 100.0F / this.itemHeight);
        }
        // The unfinished initial task "4" sets the threshold if there is one. Otherwise daily task
        // "6" does. A threshold of 0 means the task is never completed from here.
        TaskInfoInitial infoInitial = TaskInfo.getInstance().findInitialTask("4");
        TaskInfoDaily infoDaily = null;
        int length = 0;
        if ((infoInitial != null) && (!infoInitial.isFinish))
        {
          length = infoInitial.ruleCompletionDegree;
        }
        else
        {
          infoDaily = TaskInfo.getInstance().findDailyTask("6");
          if (infoDaily != null) {
            length = infoDaily.ruleCompletionDegree;
          }
        }
        LogFactory.createLog().i("Tracer length : " + length);
        LogFactory.createLog().i("Tracer proportion : " + percent);
        if ((length > 0) && (percent >= length))
        {
          this.readTaskDone = true;
          checkReadTask();
        }
      }
    }
  }
  
  /**
   * Reports the saved position as play time and the completion percentage. For example, 45000 of
   * 60000 ms gives 75. With an unknown duration the rate is 0.
   */
  private void reportPlaybackStats()
  {
    AnalysisProxy.onVideoPlayTime(this.newsInfo, (int)this.positionMs);
    int completion = this.durationMs > 0L ? (int)((float)this.positionMs * 100.0F / (float)this.durationMs) : 0;
    AnalysisProxy.onVideoPlayRate(this.newsInfo, completion);
  }
  
  @Override
  public void onLeftBtnClick(View view)
  {
    finishWithResult();
  }
  
  /**
   * The soft keyboard and comment dialog are closed before the more-options sheet opens.
   */
  @Override
  public void onRightBtnClick(View view)
  {
    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_more_option");
    InputMethodManager imm = (InputMethodManager)BaseMainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    this.commentPresenter.dismissCommentDialog();
    this.bottomPopPresenter.showMoreDialog();
  }
  
  /**
   * If the content row is bound, its text is resized now. Otherwise the adapter is flagged to
   * resize when the row is next bound.
   */
  @Override
  public void onTextSizeChanged()
  {
    RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(this.contentPosition);
    if ((viewHolder instanceof DetailAdapter.DetailContentHolder))
    {
      DetailAdapter.DetailContentHolder content = (DetailAdapter.DetailContentHolder)viewHolder;
      content.contentView.checkSize();
    }
    else if ((viewHolder instanceof DetailAdapter.DetailWebHolder))
    {
      DetailAdapter.DetailWebHolder content = (DetailAdapter.DetailWebHolder)viewHolder;
      ((NewsDetailWebParent)content.itemView).checkSize();
    }
    else
    {
      this.detailAdapter.setNeedCheckSize(true);
    }
  }
  
  /**
   * Called with the loaded detail. On failure it shows a network or load error. On success it may
   * find a video inside the paragraphs, saves history, fills the footer, appends the title and
   * content rows, then starts loading the other sections.
   */
  @Override
  public void onNewsInfoLoaded(FlowNewsinfo newsInfo)
  {
    this.isRefreshing = false;
    if ((newsInfo == null) || (newsInfo.newsDetailInfo == null))
    {
      if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
        this.loadingView.showNetworkError();
      } else {
        this.loadingView.showLoadDataFailStatus();
      }
    }
    else
    {
      // An article without its own video uses the first paragraph video it finds, and the player
      // is prepared for it then.
      if ((newsInfo.list_video == null) && (newsInfo.newsDetailInfo != null))
      {
        List<NewsDetailParagraph> detailParagraphList = newsInfo.newsDetailInfo.paragraphs;
        if (detailParagraphList != null) {
          for (int i = 0; i < detailParagraphList.size(); i++)
          {
            NewsDetailParagraph detailParagraphModel = detailParagraphList.get(i);
            if ((detailParagraphModel != null) && (detailParagraphModel.paragraph_video != null))
            {
              newsInfo.list_video = detailParagraphModel.paragraph_video;
              preparePlayer();
              break;
            }
          }
        }
      }
      boolean isSpecialSource = ("0x0308ff".equals(newsInfo.scenario)) || ("0x0712ff".equals(newsInfo.scenario));
      HistoryNewsSource.getInstance().saveNews(newsInfo, isSpecialSource, null);
      // Only the detail and subscription state are copied into this page's article, so its other
      // fields from the Intent are kept.
      this.newsInfo.newsDetailInfo = newsInfo.newsDetailInfo;
      this.newsInfo.subscriptionStatus = newsInfo.subscriptionStatus;
      this.loadingView.hideAnimation();
      this.footView.setVisibility(View.VISIBLE);
      setupFootView();
      if ((newsInfo.link_type != 1) && (newsInfo.link_type != 8192)) {
        this.dataList.add(new DetailTitle(newsInfo));
      }
      // contentPosition is the index of the content row. It is 1 after a title row, or 0 for web
      // articles. originalEndPosition is the index just after it.
      int start = this.dataList.size();
      this.contentPosition = start;
      DetailOriginal original = new DetailOriginal(newsInfo);
      this.dataList.add(original);
      this.originalEndPosition = this.dataList.size();
      if (this.detailAdapter != null) {
        this.detailAdapter.notifyItemRangeInserted(start, this.dataList.size() - start);
      }
      // On Wi-Fi, and unless sourceType is 3, all four sections load in parallel and each result
      // goes through loadPendingData. Otherwise only the poll starts, and each callback starts the
      // next load in turn.
      this.isWifiLoad = ((NetworkUtil.isWifiConnected(BaseMainApplication.getInstance())) && (this.sourceType != 3));
      if (this.isWifiLoad)
      {
        this.pollPresenter.loadPoll();
        this.recommPresenter.loadRecommendations();
        this.commentPresenter.loadComments();
        // With pageFrom 1, more recommendations use the article's own scenario. Otherwise they use
        // a fixed scenario.
        String scenario = this.pageFrom == 1 ? newsInfo.scenario : "0x010100";
        this.moreRecommendPresenter.loadRecommend(scenario, true, this.uiHandler);
      }
      else
      {
        this.pollPresenter.loadPoll();
      }
    }
  }
  
  /**
   * Adds the interest with scenario "0x010180" to the user's channels if it exists and is not yet
   * subscribed. It sends the full new list to the server and, on success, updates the local lists,
   * stores the time, saves the channels and broadcasts the change.
   */
  final void subscribeInterestIfNeeded()
  {
    for (UserInterest subscribed : this.subscribedInterests) {
      if ("0x010180".equals(subscribed.scenario)) {
        return;
      }
    }
    UserInterest visitInterest = null;
    for (UserInterest all : this.allInterests) {
      if ("0x010180".equals(all.scenario))
      {
        visitInterest = all;
        break;
      }
    }
    if (visitInterest == null) {
      return;
    }
    // The request sends a copy. The local subscribed list is changed only in onResult, after the
    // server accepts it.
    ArrayList<UserInterest> newList = new ArrayList(this.subscribedInterests);
    newList.add(visitInterest);
    final UserInterest selected = visitInterest;
    XZDataAgent.updateUserChannels(InterestTools.toChannelJson(newList), new IRequestCallback()
    {
      @Override
      public void onError(int ret, JSONObject jsonData, String descrip) {}
      
      @Override
      public Object parseResponse(JSONObject jsonData)
      {
        return jsonData;
      }
      
      @Override
      public void onResult(Result response)
      {
        // Results that arrive after the activity is gone or finishing are ignored, so no local
        // state changes.
        if ((NewsDetailVideoPlayerFragment.this.getActivity() == null) || (NewsDetailVideoPlayerFragment.this.getActivity().isFinishing())) {
          return;
        }
        NewsDetailVideoPlayerFragment.this.subscribedInterests.add(selected);
        NewsDetailVideoPlayerFragment.this.allInterests.remove(selected);
        SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), InterestTools.getUserChannelTimeKey(BaseMainApplication.getInstance()), System.currentTimeMillis());
        
        InterestTools.saveUserChannels(BaseMainApplication.getInstance(), NewsDetailVideoPlayerFragment.this.subscribedInterests);
        
        Bundle bundle = new Bundle();
        bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
        bundle.putParcelableArrayList("data2", NewsDetailVideoPlayerFragment.this.subscribedInterests);
        EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
      }
    });
  }
  
  /**
   * Shows the follower count and either the follow or the following label. It does nothing while
   * the subscription header view has not been set.
   */
  private void bindSubscriptionHeader(SubscriptionStatus status)
  {
    if (this.subscriptionHeaderView == null) {
      return;
    }
    TextView followerCount = (TextView)this.subscriptionHeaderView.findViewById(R.id.subscribeFollowerCountTV);
    TextView follow = (TextView)this.subscriptionHeaderView.findViewById(R.id.subscriptionFollowTV);
    TextView following = (TextView)this.subscriptionHeaderView.findViewById(R.id.subscriptionFollowingTV);
    followerCount.setText(getContext().getString(R.string.subscription_follower_count, new Object[] { Integer.valueOf(status.getFollowerCount()) }));
    if (status.isSubscribed())
    {
      follow.setVisibility(View.GONE);
      following.setVisibility(View.VISIBLE);
    }
    else
    {
      follow.setVisibility(View.VISIBLE);
      following.setVisibility(View.GONE);
    }
  }
  
  /**
   * In parallel mode the result only marks the poll bit. The poll rows are then built from the
   * shared poll field when all four sections are in.
   */
  @Override
  public void onPollLoaded(Poll poll)
  {
    if (this.isWifiLoad)
    {
      loadPendingData(1, poll, null, null, null, 0, false, null);
      return;
    }
    // Sequential path: the header and poll rows are appended only if the poll has models.
    // Recommendations load next either way.
    if ((this.poll != null) && (this.poll.mPollModelArr != null))
    {
      int start = this.dataList.size();
      this.pollPosition = start;
      DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_poll_header_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_title), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
      moduleModel.item_type = 4;
      this.dataList.add(moduleModel);
      this.poll.item_type = 5;
      this.dataList.add(this.poll);
      if (this.detailAdapter != null) {
        this.detailAdapter.notifyItemRangeInserted(start, this.dataList.size() - start);
      }
    }
    // This call continues the sequential chain even when no poll was shown.
    this.recommPresenter.loadRecommendations();
  }
  
  /**
   * Appends fetched recommendations to the shared list. If any exist, it adds a header, the items,
   * ad slots and an end row, then moves on to comments.
   */
  @Override
  public void onNewsListLoaded(ArrayList<FlowNewsinfo> cRates)
  {
    if (this.isWifiLoad)
    {
      loadPendingData(2, null, cRates, null, null, 0, false, null);
      return;
    }
    if ((cRates != null) && (cRates.size() > 0)) {
      this.recommendList.addAll(cRates);
    }
    LogFactory.createLog().i("recommendBottomAdIndex mRecommendList.size(): " + this.recommendList.size());
    if (this.recommendList.size() > 0)
    {
      int start = this.dataList.size();
      this.recommendStart = start;
      DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), "", "");
      moduleModel.item_type = 4;
      this.dataList.add(moduleModel);
      this.dataList.addAll(this.recommendList);
      // Ad slots go after the header, at offset + 1, and then after every frequency items. For
      // example, with start 5, offset 2, frequency 3 and six items (size 12), slots land at 8 and
      // then 12, and the next position 16 is past the end.
      if (AdSetting.getInstance().hasProviders("15"))
      {
        int frequency = AdSetting.getInstance().getFrequency("15");
        int offset = AdSetting.getInstance().getOffset("15");
        if (frequency > 0)
        {
          // The loop condition is size ≥ insertPosition, so a slot can also be appended right at
          // the end of the list.
          int insertPosition = this.recommendStart + 1 + offset;
          while (this.dataList.size() >= insertPosition)
          {
            AdNews adNewsModel = new AdNews();
            adNewsModel.scenario = "0x050cff";
            adNewsModel.adHolder = "15";
            adNewsModel.item_type = 12;
            this.dataList.add(insertPosition, adNewsModel);
            insertPosition += frequency + 1;
          }
        }
      }
      // An end row tagged 13 closes the section, and recommendEnd points just past it.
      BaseObj adEndDesModel = new BaseObj();
      adEndDesModel.item_type = 13;
      this.dataList.add(adEndDesModel);
      this.recommendEnd = this.dataList.size();
      if (this.detailAdapter != null) {
        this.detailAdapter.notifyItemRangeInserted(start, this.dataList.size() - start);
      }
    }
    this.commentPresenter.loadComments();
  }
  
  /**
   * Sequential path: copies new comments into the shared lists, creating them if they were null.
   * It builds the comment rows, inserts them into the adapter, then starts the more-recommend
   * load.
   */
  @Override
  public void onCommentsLoaded(List<NewsDetailComment> hotCommentList, List<NewsDetailComment> allCommentList, int totalCount, boolean hasMoreComments)
  {
    if (this.isWifiLoad)
    {
      loadPendingData(4, null, null, hotCommentList, allCommentList, totalCount, hasMoreComments, null);
      return;
    }
    if (this.hotCommentList == null) {
      this.hotCommentList = new ArrayList();
    }
    if (this.allCommentList == null) {
      this.allCommentList = new ArrayList();
    }
    if ((hotCommentList != null) && (hotCommentList.size() > 0)) {
      this.hotCommentList.addAll(hotCommentList);
    }
    if ((allCommentList != null) && (allCommentList.size() > 0)) {
      this.allCommentList.addAll(allCommentList);
    }
    // buildCommentSection returns the new end index. Subtracting the old size gives the number of
    // rows to insert, for example 52 − 40 = 12.
    int commentStartPos = this.dataList.size();
    int len = buildCommentSection(totalCount, hasMoreComments) - commentStartPos;
    if ((len > 0) && (this.detailAdapter != null)) {
      this.detailAdapter.notifyItemRangeInserted(commentStartPos, len);
    }
    this.moreRecommendPresenter.loadRecommend("", true, this.uiHandler);
  }
  
  /**
   * Last step of the sequential chain. It appends a header and the items only when the
   * more-recommend list is not empty.
   */
  @Override
  public void onMoreNewsLoaded(ArrayList<FlowNewsinfo> cRates)
  {
    if (this.isWifiLoad)
    {
      loadPendingData(8, null, null, null, null, 0, false, cRates);
      return;
    }
    if ((cRates != null) && (cRates.size() > 0)) {
      this.moreRecommendList.addAll(cRates);
    }
    LogFactory.createLog().i("mMoreRecommendList.size(): " + this.moreRecommendList.size());
    if (this.moreRecommendList.size() > 0)
    {
      int start = this.dataList.size();
      this.moreRecommendStart = start;
      DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
      moduleModel.item_type = 4;
      this.dataList.add(moduleModel);
      this.dataList.addAll(this.moreRecommendList);
      if (this.detailAdapter != null) {
        this.detailAdapter.notifyItemRangeInserted(start, this.dataList.size() - start);
      }
    }
  }
  
  /**
   * Collects one section result on the parallel path. Once all four bits are set, it builds every
   * section in the same order as the sequential path and sends a single range insert.
   */
  public void loadPendingData(int type, Poll poll, ArrayList<FlowNewsinfo> cRates, List<NewsDetailComment> hotCommentList, List<NewsDetailComment> allCommentList, int totalCount, boolean hasMoreComments, ArrayList<FlowNewsinfo> moreNews)
  {
    // Bits are ORed, so a section that reports twice does not count twice. Its data is still
    // appended again to its list.
    this.loadedFlags |= type;
    switch (type)
    {
    // The poll result carries nothing to store. The poll rows use the poll field passed to
    // PollPresenter at construction.
    case 1: 
      break;
    case 2: 
      if ((cRates != null) && (cRates.size() > 0)) {
        this.recommendList.addAll(cRates);
      }
      break;
    case 4: 
      if ((hotCommentList != null) && (hotCommentList.size() > 0)) {
        this.hotCommentList.addAll(hotCommentList);
      }
      if ((allCommentList != null) && (allCommentList.size() > 0)) {
        this.allCommentList.addAll(allCommentList);
      }
      break;
    case 8: 
      if ((moreNews != null) && (moreNews.size() > 0)) {
        this.moreRecommendList.addAll(moreNews);
      }
      break;
    }
    // all four sections (poll, recommend, comments, more recommend) must have arrived
    if ((this.loadedFlags & 0xF) != 15) {
      return;
    }
    // start marks where the new rows begin, so the single insert covers exactly the rows added
    // below.
    int start = this.dataList.size();
    if ((this.poll != null) && (this.poll.mPollModelArr != null))
    {
      this.pollPosition = this.dataList.size();
      DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_poll_header_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_title), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
      moduleModel.item_type = 4;
      this.dataList.add(moduleModel);
      this.poll.item_type = 5;
      this.dataList.add(this.poll);
    }
    if (this.recommendList.size() > 0)
    {
      this.recommendStart = this.dataList.size();
      DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), "", "");
      moduleModel.item_type = 4;
      this.dataList.add(moduleModel);
      this.dataList.addAll(this.recommendList);
      if (AdSetting.getInstance().hasProviders("15"))
      {
        int frequency = AdSetting.getInstance().getFrequency("15");
        int offset = AdSetting.getInstance().getOffset("15");
        if (frequency > 0)
        {
          int insertPosition = this.recommendStart + 1 + offset;
          while (this.dataList.size() >= insertPosition)
          {
            AdNews adNewsModel = new AdNews();
            adNewsModel.scenario = "0x050cff";
            adNewsModel.adHolder = "15";
            adNewsModel.item_type = 12;
            this.dataList.add(insertPosition, adNewsModel);
            insertPosition += frequency + 1;
          }
        }
      }
      BaseObj adEndDesModel = new BaseObj();
      adEndDesModel.item_type = 13;
      this.dataList.add(adEndDesModel);
      this.recommendEnd = this.dataList.size();
    }
    // The comment presenter's current hasMore flag decides whether the end-of-comments row is
    // added, not the flag from the latest callback.
    buildCommentSection(totalCount, this.commentPresenter.hasMore);
    
    if (this.moreRecommendList.size() > 0)
    {
      this.moreRecommendStart = this.dataList.size();
      DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
      moduleModel.item_type = 4;
      this.dataList.add(moduleModel);
      this.dataList.addAll(this.moreRecommendList);
    }
    if ((this.dataList.size() > start) && (this.detailAdapter != null)) {
      this.detailAdapter.notifyItemRangeInserted(start, this.dataList.size() - start);
    }
  }
  
  /**
   * Appends the comment rows to dataList and returns the new end index, which is also stored in
   * commentEnd. With no comments, only a header and an empty-state row are added. Otherwise it
   * adds hot and all sections, an end row when no more comments remain, and feeds the barrage.
   */
  private int buildCommentSection(int totalCount, boolean hasMoreComments)
  {
    int start = this.dataList.size();
    // With no comments, both starts point at the same index even if no rows end up added.
    // onLoadMore uses them as the place to rebuild from.
    if ((this.hotCommentList.size() == 0) && (this.allCommentList.size() == 0))
    {
      this.allCommentStart = start;
      this.hotCommentStart = start;
      // The empty state is shown only with a network and when the UI config allows comments. A
      // missing config keeps it visible.
      boolean commentVisible = NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance());
      if (commentVisible)
      {
        ConfigNewUI cnu = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
        commentVisible = cnu != null ? cnu.commentDisplay : commentVisible;
      }
      if (commentVisible)
      {
        DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
        moduleModel.item_type = 4;
        this.dataList.add(moduleModel);
        BaseObj adEndDesModel = new BaseObj();
        adEndDesModel.item_type = 7;
        this.dataList.add(adEndDesModel);
      }
    }
    else
    {
      if (this.hotCommentList.size() > 0)
      {
        this.hotCommentStart = this.dataList.size();
        DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_hot_commend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_hot_comment), "");
        moduleModel.item_type = 4;
        this.dataList.add(moduleModel);
        this.dataList.addAll(this.hotCommentList);
      }
      if (this.allCommentList.size() > 0)
      {
        this.allCommentStart = this.dataList.size();
        DetailModule moduleModel = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
        moduleModel.item_type = 4;
        this.dataList.add(moduleModel);
        this.dataList.addAll(this.allCommentList);
      }
      // The end row tagged 8 is added only when the server has no further pages.
      if (!hasMoreComments)
      {
        BaseObj adEndDesModel = new BaseObj();
        adEndDesModel.item_type = 8;
        this.dataList.add(adEndDesModel);
      }
      appendBarrageComments(this.hotCommentList, this.allCommentList);
      
      this.footView.showCommentCount(StringUtils.getNum(this.newsInfo.comment_count));
    }
    this.commentEnd = this.dataList.size();
    return this.commentEnd;
  }
  
  /**
   * Rebuilds the comment section in place. It saves the rows after commentEnd, removes everything
   * from the comment start onward, adds the new comments, rebuilds, moves moreRecommendStart,
   * re-appends the saved rows and refreshes the whole adapter.
   */
  @Override
  public void onLoadMore(List<NewsDetailComment> moreAllComment, int totalCount, boolean hasMoreComments)
  {
    this.log.i("onCommentLoadMore() - Load more...");
    int start = this.commentEnd;
    // The hot section start is preferred. With neither start set there is no section to rebuild,
    // and the call returns before changing anything.
    int commentStart = this.hotCommentStart > 0 ? this.hotCommentStart : this.allCommentStart;
    if (commentStart <= 0) {
      return;
    }
    ArrayList<BaseObj> deletedObjs = null;
    // For example, with the comment start at 20, commentEnd 40 and size 55, rows 40 to 54 (15
    // rows) are saved, and rows 20 onward are removed, leaving 20 rows.
    if (this.commentEnd > commentStart)
    {
      if (this.dataList.size() >= this.commentEnd) {
        deletedObjs = new ArrayList(this.dataList.subList(this.commentEnd, this.dataList.size()));
      }
      ArrayList<BaseObj> deleteComments = new ArrayList(this.dataList.subList(commentStart, this.dataList.size()));
      this.dataList.removeAll(deleteComments);
    }
    if ((moreAllComment != null) && (moreAllComment.size() > 0)) {
      this.allCommentList.addAll(moreAllComment);
    }
    buildCommentSection(totalCount, hasMoreComments);
    
    // The comment section can grow or shrink during the rebuild. The more-recommend header, if
    // any, moves by the same amount. Example: commentEnd going from 40 to 52 shifts
    // moreRecommendStart by 12.
    if (this.moreRecommendStart > 0) {
      this.moreRecommendStart += this.commentEnd - start;
    }
    // The saved tail goes back after the rebuilt comments, so the more-recommend section keeps its
    // place relative to them.
    if (deletedObjs != null) {
      this.dataList.addAll(deletedObjs);
    }
    // The section's size may have changed, so positions after it shift. A full refresh is used
    // instead of range notifications.
    this.detailAdapter.notifyDataSetChanged();
    if ((moreAllComment != null) && (moreAllComment.size() > 0)) {
      loadMoreBarrageComments(new ArrayList(moreAllComment));
    }
  }
  
  /**
   * Puts a newly posted comment at the top of all comments and rebuilds the section. It updates
   * both counters and the footer, shows it in the barrage, and opens the comment page.
   */
  @Override
  public void onCommentSubmitted(NewsDetailComment reply)
  {
    this.log.d("onCommentReply() - hasComment=" + (reply != null));
    if (reply != null)
    {
      reply.item_type = 6;
      // The reply is tagged as a comment row (6) so the adapter draws it like the loaded comments.
      this.allCommentList.add(0, reply);
      // The rebuild passes the counts from before the increments on the next lines.
      onLoadMore(null, this.commentPresenter.commentTotal, this.commentPresenter.hasMore);
      
      this.newsInfo.comment_count += 1;
      this.commentPresenter.commentTotal += 1;
      this.footView.showCommentCount(StringUtils.getNum(this.newsInfo.comment_count));
      // When the reply has sub-comments, the first of them is used for the barrage instead of the
      // reply itself.
      if ((reply.subCommentList != null) && (reply.subCommentList.size() > 0))
      {
        NewsDetailComment fistComment = reply.subCommentList.get(0);
        showBarrageForComment(fistComment);
      }
      else
      {
        showBarrageForComment(reply);
      }
      // Opening the comment page sets pendingCommentRefresh, so the section is rebuilt again when
      // this page resumes.
      openCommentActivity(true);
    }
  }
  
  @Override
  public void onFinish()
  {
    finishWithResult();
  }
  
  /**
   * Adds both lists to the barrage pool. The barrage is shown only when the stored hide_danmaku
   * preference is false, and the preference defaults to hidden.
   */
  public void appendBarrageComments(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments)
  {
    initBarrageComments(hotComments, allComments);
    
    boolean isHide = SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true);
    if (!isHide)
    {
      this.log.i("init barrage fragment...");
      showBarrageFragment();
    }
  }
  
  /**
   * The pool only grows here. It is cleared only in showBarrageForComment.
   */
  private void initBarrageComments(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments)
  {
    if (this.barrageComments == null) {
      this.barrageComments = new ArrayList();
    }
    if (hotComments != null) {
      this.barrageComments.addAll(hotComments);
    }
    if (allComments != null) {
      this.barrageComments.addAll(allComments);
    }
  }
  
  /**
   * Shows the barrage fragment. It adopts an existing child fragment by tag, or adds a new one and
   * broadcasts its bounds. commitAllowingStateLoss lets this run after state has been saved.
   */
  private void showBarrageFragment()
  {
    if ((this.barrageComments == null) || (this.barrageComments.size() <= 0))
    {
      this.log.i("barrageCommintList is null !!!");
      return;
    }
    if ((isDetached()) || (!isAdded()))
    {
      this.log.i("This fragment is detached !!!");
      return;
    }
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Looking up the tag first keeps a second barrage fragment from being added when the child
    // manager already restored one.
    if (fragmentManager.findFragmentByTag("BarrageFragment") != null) {
      this.barrageFragment = ((BarrageFragment)fragmentManager.findFragmentByTag("BarrageFragment"));
    }
    if (this.barrageFragment == null)
    {
      this.barrageFragment = BarrageFragment.newInstance(this.barrageComments);
      transaction.add(R.id.detail_barrage, this.barrageFragment, "BarrageFragment");
      updateBarrageBounds();
    }
    else
    {
      transaction.show(this.barrageFragment);
    }
    transaction.commitAllowingStateLoss();
  }
  
  /**
   * Passes a page of new comments to the barrage. When the barrage is hidden, they only join the
   * pool. An attached fragment gets them appended. A detached fragment is re-added with the full
   * pool. With no fragment, a new one is created.
   */
  private void loadMoreBarrageComments(ArrayList<NewsDetailComment> allNewsComments)
  {
    if (allNewsComments == null)
    {
      this.log.i("mAllNewsComments is null, can`t load more !!!");
      return;
    }
    if (this.barrageComments == null) {
      this.barrageComments = new ArrayList();
    }
    // The hide_danmaku preference defaults to true, so the barrage stays hidden unless the user
    // turned it on.
    boolean isHide = SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true);
    if (isHide)
    {
      this.barrageComments.addAll(allNewsComments);
      this.log.i("Not need to show barrage !!!");
      return;
    }
    if ((isDetached()) || (!isAdded()))
    {
      this.log.i("This fragment is detached !!!");
      return;
    }
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    this.log.i("Load more commint !!! mAllNewsComments.size(): " + allNewsComments.size());
    if (this.barrageFragment != null) {
      if (fragmentManager.findFragmentByTag("BarrageFragment") != null)
      {
        this.log.i("Load more commint1 !!! barrageCommintList.size(): " + this.barrageComments.size());
        
        this.barrageFragment.loadMoreData(allNewsComments);
        this.barrageComments.addAll(allNewsComments);
        
        this.log.i("Load more commint11 !!! barrageCommintList.size(): " + this.barrageComments.size());
      }
      else
      {
        // The new page is put in front of the existing pool, and that combined list becomes the
        // pool used to reinitialise the fragment.
        allNewsComments.addAll(this.barrageComments);
        this.barrageComments = allNewsComments;
        this.log.i("Load more commint2 !!! barrageCommintList.size(): " + this.barrageComments.size());
        this.barrageFragment.loadInitData(this.barrageComments);
        transaction.add(R.id.detail_barrage, this.barrageFragment, "BarrageFragment");
        transaction.commitAllowingStateLoss();
      }
    }
    else
    {
      // The new fragment is built from the pool, which at this point does not include this page of
      // comments.
      this.log.i("***********Load more commint3 !!!");
      this.barrageFragment = BarrageFragment.newInstance(this.barrageComments);
      transaction.add(R.id.detail_barrage, this.barrageFragment, "BarrageFragment");
      transaction.commitAllowingStateLoss();
      updateBarrageBounds();
    }
  }
  
  /**
   * Rebuilds the barrage after the user posts. The pool is reset to all hot and all comments, and
   * a fresh fragment replaces the old one so the new comment appears. The passed comment only has
   * to be non-null.
   */
  private void showBarrageForComment(NewsDetailComment newsDetailComment)
  {
    if (newsDetailComment == null)
    {
      this.log.i("newsDetailComment is null !!!");
      return;
    }
    // On first use the pool is created and the barrage is switched off before anything is added.
    if (this.barrageComments == null)
    {
      this.barrageComments = new ArrayList();
      toggleBarrage(false);
    }
    // The pool is refilled even when the barrage is hidden, so turning it on later shows current
    // comments.
    this.barrageComments.clear();
    this.barrageComments.addAll(this.hotCommentList);
    this.barrageComments.addAll(this.allCommentList);
    
    boolean isNeedHideBarrage = SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true);
    if (isNeedHideBarrage)
    {
      this.log.i("The user need not show barrage !!!");
      return;
    }
    if ((isDetached()) || (!isAdded()))
    {
      this.log.i("This fragment is detached !!!");
      return;
    }
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (this.barrageFragment != null) {
      transaction.remove(this.barrageFragment);
    }
    this.barrageFragment = BarrageFragment.newInstance(this.barrageComments);
    transaction.replace(R.id.detail_barrage, this.barrageFragment, "BarrageFragment");
    updateBarrageBounds();
    transaction.commitAllowingStateLoss();
  }
  
  /**
   * Removes the barrage fragment when it has finished and clears the broadcast bounds. The field
   * keeps the instance, which later calls re-add by tag.
   */
  @Override
  public void onBarrageFinished()
  {
    if ((this.barrageFragment == null) || (isDetached()) || (!isAdded())) {
      return;
    }
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.remove(this.barrageFragment);
    transaction.commitAllowingStateLoss();
    resetBarrageBounds();
  }
  
  /**
   * Liking from the barrage updates the presenter, redraws the matching list row, and may show a
   * login prompt for this article.
   */
  @Override
  public void onBarrageComment(NewsDetailComment newsDetailComment)
  {
    this.commentPresenter.setCommentLiked(newsDetailComment, true);
    refreshCommentItem(newsDetailComment);
    GuideLoginManager.showGuideLoginIfNeeded(getActivity(), this.newsInfo.content_id, 1);
  }
  
  /**
   * Finds the list row of the given comment by commId and redraws it. The search starts at
   * hotCommentStart, and rows that are not comments are skipped by catching the failed cast.
   */
  private void refreshCommentItem(NewsDetailComment newsComment)
  {
    if ((newsComment == null) || (TextUtils.isEmpty(newsComment.commId)) || (this.dataList == null) || (this.dataList.size() <= 0) || (this.detailAdapter == null))
    {
      this.log.i("commint list is error !!!");
      return;
    }
    int len = this.dataList.size();
    int position = -1;
    // The scan does not stop at a match, so if several rows share the commId, the last one is
    // redrawn.
    for (int i = this.hotCommentStart; i < len; i++) {
      if (this.dataList.get(i) != null) {
        try
        {
          NewsDetailComment newsCommentTmp = (NewsDetailComment)this.dataList.get(i);
          if (newsComment.commId.equals(newsCommentTmp.commId)) {
            position = i;
          }
        }
        catch (ClassCastException classCastException)
        {
          this.log.i("ClassCastException e, it's not commint item !!!");
        }
      }
    }
    // position must be above 0. With no match it stays −1 and nothing is redrawn.
    if (position > 0)
    {
      this.log.i("刷新对应位置 点赞状态");
      this.detailAdapter.notifyItemChanged(position);
    }
  }
  
  /**
   * Passes a comment's like change to the barrage, but only while the barrage fragment is attached
   * under its tag.
   */
  @Override
  public void onCommentUpdated(NewsDetailComment newsDetailComment)
  {
    if ((newsDetailComment == null) || (TextUtils.isEmpty(newsDetailComment.commId)))
    {
      this.log.i("comment is null !!!");
      return;
    }
    this.log.i("refesh comments agree state to barrage...");
    if ((this.barrageFragment == null) || (isDetached()) || (!isAdded())) {
      return;
    }
    FragmentManager fragmentManager = getChildFragmentManager();
    fragmentManager.beginTransaction();
    if (fragmentManager.findFragmentByTag("BarrageFragment") != null) {
      this.barrageFragment.onCommentUpdated(newsDetailComment);
    }
  }
  
  /**
   * Shows or removes the barrage. Showing refreshes an existing fragment's list and either shows
   * it or adds it back, or creates one when the pool has comments. Hiding removes the fragment,
   * keeps the instance, and clears the bounds.
   */
  public void switchBarrageView(boolean isVisible)
  {
    this.log.i("switchBarrageView isVisible: " + isVisible);
    if ((isDetached()) || (!isAdded()))
    {
      this.log.i("This fragment is  Detached !!!");
      return;
    }
    if (isVisible)
    {
      FragmentManager fragmentManager = getChildFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      if (this.barrageFragment != null)
      {
        this.barrageFragment.setCommentList(this.barrageComments);
        if (fragmentManager.findFragmentByTag("BarrageFragment") != null)
        {
          this.log.i("show barrage ...");
          transaction.show(this.barrageFragment);
        }
        else
        {
          this.log.i("add barrage ...");
          transaction.add(R.id.detail_barrage, this.barrageFragment, "BarrageFragment");
        }
      }
      else
      {
        // Without comments there is nothing to show, so no fragment is created and nothing is
        // committed.
        if ((this.barrageComments == null) || (this.barrageComments.size() <= 0))
        {
          this.log.i("barrageCommintList is null !!!");
          return;
        }
        this.log.i("barrageFragment is null, new one !!!");
        this.barrageFragment = BarrageFragment.newInstance(this.barrageComments);
        transaction.add(R.id.detail_barrage, this.barrageFragment, "BarrageFragment");
        updateBarrageBounds();
      }
      transaction.commitAllowingStateLoss();
    }
    else if (this.barrageFragment != null)
    {
      // Hiding removes the fragment rather than hiding it, so the next show goes through the add
      // branch.
      FragmentManager fragmentManager = getChildFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(this.barrageFragment);
      transaction.commitAllowingStateLoss();
      resetBarrageBounds();
    }
    else
    {
      this.log.i("barrageFragment is null!!! ");
    }
  }
  
  /**
   * Broadcasts the barrage area's top and right edge under no_intercept_action. The right edge is
   * the view's x plus the barrage width dimension, for example 40 + 600 = 640.
   */
  private void updateBarrageBounds()
  {
    if (this.rootLayout == null) {
      return;
    }
    View barrageContent = this.rootLayout.findViewById(R.id.detail_barrage);
    float barrageWidth = getResources().getDimensionPixelSize(R.dimen.detail_barrage_with);
    this.barrageY = barrageContent.getY();
    this.barrageX = (barrageContent.getX() + barrageWidth);
    Bundle bundle = new Bundle();
    bundle.putFloat("no_intercept_x", this.barrageX);
    bundle.putFloat("no_intercept_y", this.barrageY);
    EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
  }
  
  /**
   * Sends −1 for both values, the same value the bounds fields start with for "not set".
   */
  private void resetBarrageBounds()
  {
    Bundle bundle = new Bundle();
    bundle.putFloat("no_intercept_x", -1.0F);
    bundle.putFloat("no_intercept_y", -1.0F);
    EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
  }
  
  /**
   * Releases the player, tells the source list, when one is set, that this article was read and
   * where it sits, then finishes the activity.
   */
  public void finishWithResult()
  {
    releasePlayer();
    // The article is marked read (ifread = 1) in the broadcast copy, so the list can update that
    // row.
    if (this.sourceClass != null)
    {
      this.newsInfo.ifread = 1;
      
      Bundle bundle = new Bundle();
      bundle.putString("extra_class", this.sourceClass);
      bundle.putInt("extra_position", this.listPosition);
      bundle.putParcelable("extra_info", this.newsInfo);
      EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
    }
    if (getActivity() == null) {
      return;
    }
    getActivity().finish();
  }
  
  /**
   * Shows the expired-article state in the loading view instead of content.
   */
  @Override
  public void onDetailOverdue()
  {
    if (this.loadingView != null) {
      this.loadingView.showNewsOverdue();
    }
  }
  
  /**
   * The article is added to the caller's bundle before the reply page opens. It opens only when
   * the activity implements ICommentReply.
   */
  @Override
  public void onClickReply(Bundle bundle)
  {
    bundle.putParcelable("extra_info", this.newsInfo);
    if ((getActivity() instanceof ICommentReply)) {
      ((ICommentReply)getActivity()).openReplyPage(bundle);
    }
  }
  
  @Override
  public void onClickViewMoreComment()
  {
    this.log.d("onClickViewMoreComment()");
    openCommentActivity(false);
  }
  
  /**
   * The content grows when expanded, so the end-of-content check is cleared and the read progress
   * is measured again.
   */
  @Override
  public void onClickViewMore()
  {
    this.hasReachedEnd = false;
    checkReadProgress();
  }
  
  /**
   * The adapter reports how many replies were added for the comment. Only a positive count updates
   * the article, the presenter total and the footer.
   */
  public void addCommentCount(NewsDetailComment replyComment)
  {
    int replyCount = this.detailAdapter.updateReplyPosition(replyComment);
    if (replyCount > 0)
    {
      this.newsInfo.comment_count += replyCount;
      this.commentPresenter.commentTotal += replyCount;
      this.footView.showCommentCount(StringUtils.getNum(this.newsInfo.comment_count));
    }
  }
  
  /**
   * Set when the comment page opens, and consumed by the next onResumeAfterComment.
   */
  private boolean pendingCommentRefresh = false;
  
  /**
   * After returning from the comment page, the comment section is rebuilt once from the lists
   * passed to that page.
   */
  public void onResumeAfterComment()
  {
    if (this.pendingCommentRefresh)
    {
      this.pendingCommentRefresh = false;
      onLoadMore(null, this.commentPresenter.commentTotal, this.commentPresenter.hasMore);
    }
  }
  
  /**
   * The page receives this page's comment lists and presenter, so the rebuild on resume uses those
   * same objects.
   */
  private void openCommentActivity(boolean isFromSubmitComment)
  {
    this.log.d("openCommentActivity() - isFromSubmitComment=" + isFromSubmitComment);
    this.pendingCommentRefresh = true;
    NewsDetailController.openCommentPage(getActivity(), this.newsInfo, this.hotCommentList, this.allCommentList, this.commentPresenter, isFromSubmitComment);
  }
  
  /**
   * Applies the new skin to the web container, the native content row if bound, and the header
   * icons.
   */
  public void onSkinChanged()
  {
    if (this.webParent != null) {
      this.webParent.changeSkin();
    }
    RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(this.contentPosition);
    if ((viewHolder instanceof DetailAdapter.DetailContentHolder))
    {
      DetailAdapter.DetailContentHolder content = (DetailAdapter.DetailContentHolder)viewHolder;
      content.contentView.onSkinChange();
    }
    this.leftButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_back_video_night : R.drawable.skin_header_back_video);
    this.rightButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_more_video_night : R.drawable.skin_header_more_video);
  }
  
  /**
   * Returns the played fraction, capped at 1. It saves the player position first, so it reads the
   * live position. With an unknown duration it returns 0.
   */
  private float getPlayCompletionRate()
  {
    savePlaybackPosition();
    float currentTime = (float)this.positionMs;
    float videoDuration = (float)this.durationMs;
    this.log.i("getPlayCompletionRate() - currentTime=" + currentTime + ", videoDuration=" + videoDuration);
    if ((currentTime >= 0.0F) && (videoDuration > 0.0F))
    {
      float playCompletionRate = currentTime / videoDuration;
      this.log.i("getPlayCompletionRate() - playCompletionRate=" + playCompletionRate * 100.0F);
      return Math.min(playCompletionRate, 1.0F);
    }
    this.log.i("getPlayCompletionRate() - return default value 0");
    return 0.0F;
  }
  
  /**
   * Deep-link pages use the video read time of daily task "10". Other pages use the read time of
   * daily task "9". With no task it returns 0, and registerListeners then schedules nothing.
   */
  private long getReadDelayMs()
  {
    long readDelayMs = 0L;
    if (this.deepLinkInfo != null)
    {
      TaskInfoDaily task = TaskInfo.getInstance().findDailyTask("10");
      if ((task != null) && (task.ruleVideo != null)) {
        readDelayMs = task.ruleVideo.readTime;
      }
    }
    else
    {
      TaskInfoDaily task = TaskInfo.getInstance().findDailyTask("9");
      if ((task != null) && (task.ruleReadTime > 0)) {
        readDelayMs = task.ruleReadTime;
      }
    }
    return readDelayMs;
  }
  
  /**
   * Same task choice as getReadDelayMs, but it returns the completion percentage the video must
   * reach.
   */
  private int getRuleCompletionRate()
  {
    int ruleCompletionRate = 0;
    if (this.deepLinkInfo != null)
    {
      TaskInfoDaily task = TaskInfo.getInstance().findDailyTask("10");
      if ((task != null) && (task.ruleVideo != null)) {
        ruleCompletionRate = task.ruleVideo.completionDegree;
      }
    }
    else
    {
      TaskInfoDaily task = TaskInfo.getInstance().findDailyTask("9");
      if ((task != null) && (task.ruleCompletionDegree > 0)) {
        ruleCompletionRate = task.ruleCompletionDegree;
      }
    }
    return ruleCompletionRate;
  }
  
  /**
   * True only with a positive rule and enough playback. For example, a rule of 80 with 50000 of
   * 60000 ms played gives 83.3, which passes.
   */
  private boolean isPlayCompletionRateSatisfy()
  {
    int ruleCompletionRate = getRuleCompletionRate();
    boolean isSatisfy = false;
    if ((ruleCompletionRate > 0) && (getPlayCompletionRate() * 100.0F >= ruleCompletionRate)) {
      isSatisfy = true;
    }
    this.log.i("isPlayCompletionRateSatisfy() - isSatisfy=" + isSatisfy + ", ruleCompletionRate=" + ruleCompletionRate);
    return isSatisfy;
  }
  
  /**
   * Schedules a fresh poll every 500 ms, starting after 500 ms. Any previous task is cancelled
   * first, so only one runs at a time.
   */
  private void startReadTimer()
  {
    if (this.timer != null)
    {
      if (this.timerTask != null) {
        this.timerTask.cancel();
      }
      this.timerTask = createReadTimerTask();
      this.timer.schedule(this.timerTask, 500L, 500L);
    }
  }
  
  /**
   * Cancels the current poll and purges it from the queue. The timer itself stays usable for the
   * next resume.
   */
  private void stopReadTimer()
  {
    if (this.timerTask != null) {
      this.timerTask.cancel();
    }
    if (this.timer != null) {
      this.timer.purge();
    }
  }
  
  /**
   * Each run checks the completion rate. Once it is reached, the task is reported and the poll
   * cancels itself.
   */
  private TimerTask createReadTimerTask()
  {
    return new TimerTask()
    {
      @Override
      public void run()
      {
        // isPlayCompletionRateSatisfy is also checked inside checkReadTask, so the rate is
        // computed twice when it passes.
        if (NewsDetailVideoPlayerFragment.this.isPlayCompletionRateSatisfy())
        {
          NewsDetailVideoPlayerFragment.this.checkReadTask();
          cancel();
        }
      }
    };
  }
  
  /**
   * Synchronized because it is called from the timer thread, the UI handler, the scroll checks and
   * onPause. It proceeds once either the read delay has fired or the video rate is met, and only
   * when no request is pending.
   */
  private synchronized void checkReadTask()
  {
    if (((!this.readTimerFired) && (!isPlayCompletionRateSatisfy())) || (this.taskInFlight)) {
      return;
    }
    // The flag is set before any request. Only the error callbacks reset it, so after a success
    // the task is not sent again from this page.
    this.taskInFlight = true;
    if (this.deepLinkInfo != null)
    {
      if (!TextUtils.isEmpty(this.deepLinkInfo.uid))
      {
        // A deep-linked page opened by the same user who shared it does not complete the share
        // task.
        if (this.deepLinkInfo.uid.equals(CommonParams.getInstance().getUid())) {
          return;
        }
        String taskIds = "10";
        
        XZDataAgent.finishShareTask(taskIds, this.deepLinkInfo.uid, new IRequestCallback()
        {
          @Override
          public void onError(int ret, JSONObject jsonData, String descrip)
          {
            NewsDetailVideoPlayerFragment.this.taskInFlight = false;
          }
          
          @Override
          public Object parseResponse(JSONObject jsonData)
          {
            return jsonData;
          }
          
          @Override
          public void onResult(Result response) {}
        });
      }
      return;
    }
    // A missing login token shows a login toast, but the task request still goes ahead.
    this.accountManager = PiAccountManager.getInstance(getActivity(), "NewsDetailNativeFragment");
    User user = this.accountManager.getUser();
    if ((user == null) || (user.loginToken == null) || (user.loginToken.length() == 0)) {
      DispatcherUtils.callIntegrationService("integration_task_to_login_toast");
    }
    String taskIds = "";
    String taskTypes = "";
    // The integration service decides whether this article counts. Only a true answer selects task
    // "9" with type "4". Otherwise no request is made.
    Boolean satisfyObj = (Boolean)DispatcherUtils.callIntegrationService("isFinishTask", this.newsInfo.content_id);
    if (satisfyObj.booleanValue())
    {
      taskIds = "9";
      taskTypes = "4";
    }
    LogFactory.createLog().i("Task Read taskId: " + taskIds);
    LogFactory.createLog().i("Task Read taskType: " + taskTypes);
    if (TextUtils.isEmpty(taskIds)) {
      return;
    }
    final String finalTaskId = taskIds;
    final String finalTaskType = taskTypes;
    XZDataAgent.finishTask(taskIds, new IRequestCallback()
    {
      @Override
      public void onError(int ret, JSONObject jsonData, String descrip)
      {
        NewsDetailVideoPlayerFragment.this.taskInFlight = false;
      }
      
      @Override
      public Object parseResponse(JSONObject jsonData)
      {
        return TaskInfo.getInstance();
      }
      
      @Override
      public void onResult(Result response)
      {
        if ((NewsDetailVideoPlayerFragment.this.getActivity() == null) || (NewsDetailVideoPlayerFragment.this.getActivity().isFinishing())) {
          return;
        }
        Bundle data = new Bundle();
        data.putString("task_id", finalTaskId);
        data.putString("task_type", finalTaskType);
        DispatcherUtils.callIntegrationService("TOAST_READ_FINISH", data);
      }
    });
  }
  
  /**
   * HTTP URLs ending in .mp4 are played through the video cache proxy. All other URLs, such as
   * streaming manifests, are played as given.
   */
  public String resolvePlayUrl(String playUrlStr)
  {
    if ((playUrlStr.startsWith("http")) && (playUrlStr.endsWith(".mp4"))) {
      return VideoCacheMgr.getInstance(getActivity()).getProxyUrl(playUrlStr);
    }
    return playUrlStr;
  }
  
  /**
   * Builds the shared bandwidth meter when the class loads. createDataSourceFactory uses it.
   */
  static
  {
    bandwidthMeter = new DefaultBandwidthMeter();
  }
  
  private void initOnce() {}
  
  /**
   * Routes player callbacks into the fragment. State changes drive updatePlaybackState, and errors
   * decide between restarting and keeping the position.
   */
  private class PlayerEventListener
    implements Player.EventListener
  {
    private PlayerEventListener() {}
    
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
      NewsDetailVideoPlayerFragment.this.updatePlaybackState(playWhenReady, playbackState);
    }
    
    /**
     * The position is saved on a jump only while the player holds an error, so a retry resumes
     * from the new spot.
     */
    @Override
    public void onPositionDiscontinuity(int reason)
    {
      if ((NewsDetailVideoPlayerFragment.this.player == null) || (NewsDetailVideoPlayerFragment.this.player.getPlayerError() == null)) {
        return;
      }
      NewsDetailVideoPlayerFragment.this.savePlaybackPosition();
    }
    
    /**
     * Falling behind a live window restarts from the default position. Any other error keeps the
     * current position for a retry. When the user wanted playback and the network is down, the
     * controller is hidden and the tap-to-retry error text is shown.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e)
    {
      if (NewsDetailVideoPlayerFragment.isBehindLiveWindow(e))
      {
        NewsDetailVideoPlayerFragment.this.resetPlaybackPosition();
        NewsDetailVideoPlayerFragment.this.preparePlayer();
      }
      else
      {
        NewsDetailVideoPlayerFragment.this.savePlaybackPosition();
      }
      if ((NewsDetailVideoPlayerFragment.this.player != null) && (NewsDetailVideoPlayerFragment.this.player.getPlayWhenReady()) && (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())))
      {
        NewsDetailVideoPlayerFragment.this.playerView.setControllerAutoShow(false);
        NewsDetailVideoPlayerFragment.this.playerView.hideController();
        NewsDetailVideoPlayerFragment.this.networkErrorView.setVisibility(View.VISIBLE);
      }
    }
    
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
  }
  
  /**
   * Turns player errors into the text shown by the player view. Renderer errors, type 1, get a
   * message naming the missing decoder, secure decoder or failed codec. Everything else gets the
   * generic text. The Integer in the returned pair is always 0.
   */
  private class PlayerErrorMessageProvider
    implements ErrorMessageProvider<ExoPlaybackException>
  {
    private PlayerErrorMessageProvider() {}
    
    @Override
    public Pair<Integer, String> getErrorMessage(ExoPlaybackException e)
    {
      String errorString = NewsDetailVideoPlayerFragment.this.getString(R.string.error_generic);
      // A decoder error without codec info means no usable decoder was found. With codec info, the
      // named codec failed to start.
      if (e.type == 1)
      {
        Exception cause = e.getRendererException();
        if ((cause instanceof MediaCodecRenderer.DecoderInitializationException))
        {
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException)cause;
          if (decoderInitializationException.codecInfo == null) {
            if ((decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)) {
              errorString = NewsDetailVideoPlayerFragment.this.getString(R.string.error_querying_decoders);
            } else if (decoderInitializationException.secureDecoderRequired) {
              errorString = NewsDetailVideoPlayerFragment.this.getString(R.string.error_no_secure_decoder, new Object[] { decoderInitializationException.mimeType });
            } else {
              errorString = NewsDetailVideoPlayerFragment.this.getString(R.string.error_no_decoder, new Object[] { decoderInitializationException.mimeType });
            }
          } else {
            errorString = NewsDetailVideoPlayerFragment.this.getString(R.string.error_instantiating_decoder, new Object[] { decoderInitializationException.codecInfo.name });
          }
        }
      }
      return Pair.create(Integer.valueOf(0), errorString);
    }
  }
  
  /**
   * Parcelable holder for the page state saved in onSaveState. Fields are written in writeToParcel
   * and read in the constructor in the same order, so any change to one must be matched in the
   * other.
   */
  static final class ISaveState
    implements Parcelable
  {
    public static final Parcelable.Creator<ISaveState> CREATOR = new Parcelable.Creator<ISaveState>()
    {
      @Override
      public ISaveState createFromParcel(Parcel in)
      {
        return new NewsDetailVideoPlayerFragment.ISaveState(in);
      }
      
      @Override
      public ISaveState[] newArray(int size)
      {
        return new NewsDetailVideoPlayerFragment.ISaveState[size];
      }
    };
    private FlowNewsinfo newsInfo;
    private FlowNewsinfo fromNewsInfo = null;
    private int sourceType = 0;
    private String url;
    private String sourceClass = "";
    private int listPosition;
    private boolean fromLock;
    private boolean isVideo;
    private int pageFrom;
    private DeepLinkInfo deepLinkInfo;
    private Poll poll;
    private ArrayList<FlowNewsinfo> recommendList;
    private ArrayList<NewsDetailComment> hotComments;
    private ArrayList<NewsDetailComment> allComments;
    private ArrayList<FlowNewsinfo> moreRecommend;
    private CommentPresenter.ICommentPresenterSaveState commentSaveState;
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans are stored as single
     * bytes, where anything but 0 means true.
     */
    protected ISaveState(Parcel in)
    {
      this.newsInfo = ((FlowNewsinfo)in.readParcelable(FlowNewsinfo.class.getClassLoader()));
      this.fromNewsInfo = ((FlowNewsinfo)in.readParcelable(FlowNewsinfo.class.getClassLoader()));
      this.sourceType = in.readInt();
      this.sourceClass = in.readString();
      this.listPosition = in.readInt();
      this.url = in.readString();
      this.fromLock = (in.readByte() != 0);
      this.isVideo = (in.readByte() != 0);
      this.pageFrom = in.readInt();
      this.deepLinkInfo = ((DeepLinkInfo)in.readParcelable(DeepLinkInfo.class.getClassLoader()));
      this.poll = ((Poll)in.readParcelable(Poll.class.getClassLoader()));
      this.recommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
      this.hotComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
      this.allComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
      this.moreRecommend = in.createTypedArrayList(FlowNewsinfo.CREATOR);
      this.commentSaveState = ((CommentPresenter.ICommentPresenterSaveState)in.readParcelable(CommentPresenter.ICommentPresenterSaveState.class.getClassLoader()));
    }
    
    /**
     * Article, origin and deep link are nested Parcelables. The lists are written as typed lists,
     * which the constructor reads back with each type's CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeParcelable(this.newsInfo, flags);
      dest.writeParcelable(this.fromNewsInfo, flags);
      dest.writeInt(this.sourceType);
      dest.writeString(this.sourceClass);
      dest.writeInt(this.listPosition);
      dest.writeString(this.url);
      dest.writeByte((byte)(this.fromLock ? 1 : 0));
      dest.writeByte((byte)(this.isVideo ? 1 : 0));
      dest.writeInt(this.pageFrom);
      dest.writeParcelable(this.deepLinkInfo, flags);
      dest.writeParcelable(this.poll, flags);
      dest.writeTypedList(this.recommendList);
      dest.writeTypedList(this.hotComments);
      dest.writeTypedList(this.allComments);
      dest.writeTypedList(this.moreRecommend);
      dest.writeParcelable(this.commentSaveState, flags);
    }
    
    @Override
    public int describeContents()
    {
      return 0;
    }
    
    public ISaveState() {}
  }
}
