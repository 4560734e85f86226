/*
 * Drives the home tab: a tab strip and view pager whose pages are built from a list of user
 * interests, plus a toolbar with rotating search hot words, weather, a gift-ad icon and an
 * app-wall entry that can float over the list. Event observers built in the constructor are
 * registered once in bindListeners, and onDestroy removes them. Interest changes pass through
 * updateInterests, which rebuilds the shared interests list with two pinned tabs in front and
 * keeps the selected channel where it can. A weak-referenced Handler runs the red-point,
 * deferred-reload and footer updates on its own thread. The host drives the fragment with string
 * commands through call, and onSaveState parcels interests, tab index and app-wall flags.
 */
package com.module.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.AppUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.exoplayer.view.ExoplayControlMng;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.IModule;
import com.module.base.ad.InteractiveAdController;
import com.module.base.animation.AnimationUtils;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.config.ConfigFlv;
import com.module.base.config.ConfigIcon;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSplash;
import com.module.base.consts.CommonConsts;
import com.module.base.controller.MainHomeController;
import com.module.base.controller.MessageController;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.main.callbacks.IJumpToForYouEnable;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.update.UpdateCommon;
import com.module.base.update.UpdateControl;
import com.module.base.update.VersionData;
import com.module.base.util.ViewUtil;
import com.module.base.weather.model.WeatherInfo;
import com.module.base.widget.IViewPager;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.news.channel.ChannelActivity;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.list.adapter.ChannelFragmentStatePagerAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.controller.FloatViewAttacher;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.offline.OfflineNetLinearLayout;
import com.module.news.offline.activity.OfflineDownloadActivity;
import com.module.news.search.SearchCache;
import com.module.news.search.main.ui.SearchActivity;
import com.open.appwall.ui.CommonWebActivity;
import com.module.news.subscription.channel.SubscriptionFragment;
import com.module.news.util.PushDataHelper;
import com.open.appwall.AwMain;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.SingletonConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Reachable by the route path "/news/main". It also acts as the EventEye observer for the
 * circle-joined and negative-feedback actions, answers module commands through call, and receives
 * offline-mode changes from the network bar.
 */
@Route(path = "/news/main")
public class HomeFragment extends BaseFragment implements EventEye.IObserver, IModule, IJumpToForYouEnable, OfflineNetLinearLayout.IOfflineModeChange {
   private final String tag;
   /**
    * Request code passed to startActivityForResult when opening ChannelActivity or
    * OfflineDownloadActivity. Both are started on the host activity, so results arrive there and
    * not in this fragment.
    */
   private final int requestCode;
   private ScrollerRelativeLayout scrollLayout;
   private ImageView channelIcon;
   private View searchView;
   private TextView hotSearchText;
   private PagerSlidingTabStrip channelTabs;
   private ImageView channelRedPoint;
   private ImageView channelAddIcon;
   private OfflineNetLinearLayout offlineNetLayout;
   private View toolbar;
   private View weatherInfoView;
   private ImageView weatherIconView;
   private TextView weatherTemperatureView;
   private IViewPager channelViewPager;
   private ImageView giftIcon;
   /**
    * Index of the selected page, updated by the tab strip's page listener. It starts at 1, which
    * is where addRecommendChannels leaves scenario "0x010100" once its two pinned tabs are in
    * front.
    */
   private int currentTabIndex;
   private View labelUpdateView;
   private TextView labelUpdateText;
   /**
    * List that backs the pager adapter. updateInterests clears and refills this same instance and
    * then notifies the adapter, so the adapter's pages and this list stay index-aligned. A
    * non-null value also makes initAdController skip its body.
    */
   private ArrayList<UserInterest> interests;
   private ChannelFragmentStatePagerAdapter channelPagerAdapter;
   /**
    * When true, the default branch of onUpdate leaves the update label's visibility unchanged.
    */
   private boolean updateBlocked;
   /**
    * Created in the constructor. Every delayed step (weather, hot words, red point, deferred
    * interest reload, footer refresh) goes through it, so removeCallbacksAndMessages(null) cancels
    * all of them at once.
    */
   private IHandler handler;
   private InteractiveAdController adController;
   private IRefreshListener refreshListener;
   private Observer loginStateObserver;
   private Observer updateMessageObserver;
   private ImageView appWallIcon;
   /**
    * Target alpha of the app-wall icon, read by updateSkinAlpha from a day or night dimen. It is
    * the end value of the fade-in and the start value of the fade-out.
    */
   private float skinAlpha;
   /**
    * Holds the running fade animation and is non-null only while one runs, because each end
    * listener sets it back to null. Whoever removes the icon cancels it first.
    */
   private ObjectAnimator alphaAnimator;
   private ImageView moneyTipsIcon;
   /**
    * Created lazily in showFloatView around the money-tips icon. floatObserver binds a new config
    * to it only once it exists.
    */
   private FloatViewAttacher floatViewAttacher;

   private CommonLog log;

   /**
    * Last scenario requested through scrollToScenario. An empty value there means the first tab.
    */
   private String currentScenario;

   /**
    * Time of the last gift tap made while no ad was ready, or 0. onReady shows the ad only if it
    * arrives within 500 ms of this tap, and both onReady and onFailed reset it to 0.
    */
   private long lastGiftClickTime;

   /**
    * Builds every observer, listener and runnable once, as fields, so that registration and
    * unregistration can pass the same object each time. The fields declared after the constructor
    * have no initialisers, so the values assigned here are the ones they keep.
    */
   public HomeFragment() {
      this.tag = "HomeFragment";
      this.requestCode = 100;
      this.currentTabIndex = 1;
      this.updateBlocked = false;
      this.handler = new IHandler(this);
      this.log = LogFactory.createLog();
      this.currentScenario = "";
      this.lastGiftClickTime = 0L;
      // Handles three interest events. It branches on the "data" string inside params rather than
      // on the action argument, so a bundle whose "data" names a different action takes that
      // action's branch.
      this.interestObserver = new EventEye.IObserver() {
         public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
            if (HomeFragment.this.getActivity() == null || HomeFragment.this.getActivity().isFinishing()) {
               HomeFragment.this.log.i("MainHomeActivity is finish !!!");
               return;
            }

            if (params != null) {
               String data = params.getString("data");
               ArrayList<UserInterest> data2;
               // A new user interest list that arrives while the host reports a refresh in
               // progress is not applied at once. It is re-sent as message 107 after 2000 ms, and
               // the handler keeps deferring it in 2000 ms steps until the refresh ends.
               if ("ACTION_UPDATE_INTEREST_USER".equals(data)) {
                  data2 = params.getParcelableArrayList("data2");
                  if (data2 != null) {
                     if (HomeFragment.this.refreshListener != null && HomeFragment.this.refreshListener.isRefreshing()) {
                        Message delayMsg = Message.obtain();
                        delayMsg.what = 107;
                        delayMsg.obj = data2;
                        HomeFragment.this.handler.sendMessageDelayed(delayMsg, 2000L);
                     } else {
                        HomeFragment.this.updateInterests(data2, null);
                     }
                  }
               } else if ("ACTION_UPDATE_INTEREST_ALL".equals(data)) {
                  HomeFragment.this.updateRedPoint();
               } else if ("ACTION_INTEREST_ADD_OR_REMOVE".equals(data)) {
                  String name = null;
                  if (params != null) {
                     name = params.getString("selected_channel", null);
                  }

                  HomeFragment.this.updateInterests(null, name);
               }
            }

         }
      };
      // Jumps to the default tab, then makes the pager untouchable for 800 ms. Events that arrive
      // while it is untouchable are ignored, because of the isTouchable check, so a burst of
      // events causes only one jump.
      this.forYouObserver = new EventEye.IObserver() {
         public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
            if (HomeFragment.this.channelViewPager.isTouchable()) {
               HomeFragment.this.channelTabs.getViewPager().setCurrentItem(HomeFragment.this.getDefaultTabIndex());
               HomeFragment.this.channelViewPager.setTouchable(false);
               HomeFragment.this.handler.postDelayed(new Runnable() {
                  public void run() {
                     HomeFragment.this.channelViewPager.setTouchable(true);
                  }
               }, 800L);
            }

         }
      };
      // TARGET_SCENARIO is checked before TARGET_OFFLINE_PUSH_SCENARIO. The first passes
      // normal=true and the second false, which changes what scrollToScenario opens when no tab
      // matches.
      this.scenarioObserver = new EventEye.IObserver() {
         public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
            if (HomeFragment.this.getActivity() == null || HomeFragment.this.getActivity().isFinishing()) {
               HomeFragment.this.log.i("MainHomeActivity is finish !!!");
               return;
            }

            if (params != null) {
               if (params.containsKey("TARGET_SCENARIO")) {
                  String targetId = params.getString("TARGET_SCENARIO");
                  HomeFragment.this.scrollToScenario(targetId, true);
               } else if (params.containsKey("TARGET_OFFLINE_PUSH_SCENARIO")) {
                  String targetId = params.getString("TARGET_OFFLINE_PUSH_SCENARIO");
                  HomeFragment.this.scrollToScenario(targetId, false);
               }
            }

         }
      };
      // Click handler shared by the channel icon, search box, add-channel button and gift icon.
      // Its lastClickTime is shared too, so any two taps within 650 ms of each other count once,
      // even on different views.
      this.clickListener = new View.OnClickListener() {
         long lastClickTime = 0L;

         public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Math.abs also swallows a tap when the clock has moved backwards by less than 650 ms.
            // Example: last tap at 10,000 ms and this one at 10,400 ms gives 400, so the tap is
            // ignored.
            if (Math.abs(currentTime - this.lastClickTime) < 650L) {
               return;
            } else {
               this.lastClickTime = currentTime;
               int vId = v.getId();
               Object tag;
               if (vId == R.id.main_channel_icon) {
                  HomeFragment.this.refreshChannel("upperleft");
               } else if (vId == R.id.main_search) {
                  FragmentActivity activity = HomeFragment.this.getActivity();
                  ArrayList<String> words = null;
                  if (HomeFragment.this.hotSearchText.getTag() != null) {
                     // hotWordRunnable stores the keyword list it displayed as the view's tag, so
                     // search opens with the words currently shown.
                     words = (ArrayList<String>) HomeFragment.this.hotSearchText.getTag();
                  }

                  SearchActivity.startWithWords(activity, 0, words);
                  AnalysisProxy.onEvent(HomeFragment.this.getActivity(), "home_search_click");
               } else if (vId == R.id.main_channel_add) {
                  // The Object variable holds the primary page here. That page's footer is
                  // refreshed before the channel editor opens.
                  tag = null;
                  if (HomeFragment.this.channelPagerAdapter != null) {
                     tag = HomeFragment.this.channelPagerAdapter.getPrimaryFragment();
                  }

                  if (tag instanceof ChannelFragment) {
                     ((ChannelFragment)tag).updateFooter();
                  }

                  AnalysisProxy.onEvent(HomeFragment.this.getActivity(), "index_add_channel");
                  Intent intent = new Intent(HomeFragment.this.getActivity(), ChannelActivity.class);
                  HomeFragment.this.getActivity().startActivityForResult(intent, HomeFragment.this.requestCode);
               } else if (vId == R.id.gift_icon_iv && HomeFragment.this.adController != null) {
                  if (HomeFragment.this.adController.isAdReady()) {
                     HomeFragment.this.adController.showAd(BaseMainApplication.getInstance().getCurrentActivity());
                  } else {
                     HomeFragment.this.lastGiftClickTime = System.currentTimeMillis();
                     HomeFragment.this.adController.loadAd(HomeFragment.this.getContext());
                  }
               }

            }
         }
      };
      this.weatherRunnable = new WeatherRunnable();
      // Stores the new weather on the shared runnable and reposts it after 10 ms. Removing the
      // pending copy first means a burst of updates ends in one run, with the latest data.
      this.weatherObserver = new EventEye.IObserver() {
         public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
            Object data = null;
            if (params != null) {
               data = params.getParcelable("data");
            }

            if (data != null && data instanceof WeatherInfo) {
               HomeFragment.this.weatherRunnable.weatherInfo = (WeatherInfo)data;
               HomeFragment.this.handler.removeCallbacks(HomeFragment.this.weatherRunnable);
               HomeFragment.this.handler.postDelayed(HomeFragment.this.weatherRunnable, 10L);
            }

         }
      };
      // Starts a hot-word refresh only while the fragment is resumed. Once started, the runnable
      // reschedules itself.
      this.hotWordObserver = new EventEye.IObserver() {
         public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
            if (HomeFragment.this.isResumed()) {
               HomeFragment.this.handler.post(HomeFragment.this.hotWordRunnable);
            }

         }
      };
      // Joins every keyword from the cache with " | ". Example: ["a","b","c"] becomes "a | b | c",
      // and one word has no separator. A null or empty list gives empty text, which leaves the
      // view as it is.
      this.hotWordRunnable = new Runnable() {
         public void run() {
            StringBuilder text = new StringBuilder(64);
            ArrayList<String> words = SearchCache.getInstance().nextAllKeywords();
            int length = 0;
            if (words != null) {
               length = words.size();
            }

            if (words != null && words.size() > 0) {
               for(int i = 0; i < length; ++i) {
                  text.append(words.get(i));
                  if (i != length - 1) {
                     text.append(" | ");
                  }
               }
            }

            String newText = text.toString();
            String oldText = HomeFragment.this.hotSearchText.getText().toString();
            // The text changes only when the new text is non-empty and differs from the old. The
            // slide-up animation plays only when replacing earlier text, so the first fill appears
            // without animation. A running animation is cancelled first so two do not overlap.
            if (!TextUtils.isEmpty(newText) && !newText.equals(oldText)) {
               if (!TextUtils.isEmpty(oldText)) {
                  Animation oldAnimation = HomeFragment.this.hotSearchText.getAnimation();
                  if (oldAnimation != null) {
                     oldAnimation.cancel();
                  }

                  HomeFragment.this.hotSearchText.setText(newText);
                  AnimationUtils.slideUp(HomeFragment.this.hotSearchText, 500L, 0L, null);
               } else {
                  HomeFragment.this.hotSearchText.setText(newText);
               }

               HomeFragment.this.hotSearchText.setTag(words);
            }

            // Remove-then-post keeps at most one pending copy, so the text rotates every 5000 ms
            // until onPause or onDestroyView removes it.
            HomeFragment.this.handler.removeCallbacks(HomeFragment.this.hotWordRunnable);
            HomeFragment.this.handler.postDelayed(HomeFragment.this.hotWordRunnable, 5000L);
         }
      };
      this.appWallEnabled = false;
      this.animating = false;
      this.appWallHidden = false;
      // Runs when the app-wall config changes. Disabling it cancels any fade and removes and
      // forgets the icon, so a later enable builds a new one.
      this.appWallObserver = new EventEye.IObserver() {
         public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
            if (HomeFragment.this.getActivity() == null || HomeFragment.this.getActivity().isFinishing()) {
               return;
            }

            AwConfig config = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            // Only bit 0 of switchValue enables the entry. Example: 3 has bit 0 set and enables
            // it, while 2 does not. A null config disables it.
            HomeFragment.this.appWallEnabled = config != null && (config.switchValue & 1) == 1;
            if (HomeFragment.this.appWallEnabled) {
               HomeFragment.this.showAppWallEntry();
            } else {
               if (HomeFragment.this.alphaAnimator != null) {
                  HomeFragment.this.alphaAnimator.cancel();
               }
               ViewUtil.removeFromParent(HomeFragment.this.appWallIcon);
               HomeFragment.this.appWallIcon = null;
            }

         }
      };
      // Ignored while a user is logged in. Otherwise the new float config is bound only if the
      // attacher has already been created by showFloatView.
      this.floatObserver = new EventEye.IObserver() {
         public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
            if (MainHomeController.Utils.isLoggedIn()) {
               return;
            }

            ConfigFlv flv = ConfigMgr.getInstance(HomeFragment.this.getActivity()).getFlv();
            if (flv != null && HomeFragment.this.floatViewAttacher != null) {
               CommonLog log = LogFactory.createLog("HomeFragment");
               log.i("Receive float-config :%s", new Object[]{flv.toString()});
               HomeFragment.this.floatViewAttacher.bindConfig(flv);
            }

         }
      };
   }

   /**
    * These fields are assigned only in the constructor above.
    */
   private WeatherRunnable weatherRunnable;
   private EventEye.IObserver weatherObserver;
   private EventEye.IObserver interestObserver;
   private EventEye.IObserver forYouObserver;
   private EventEye.IObserver scenarioObserver;
   private View.OnClickListener clickListener;

   private EventEye.IObserver hotWordObserver;
   private Runnable hotWordRunnable;

   private boolean appWallEnabled;
   private boolean animating;
   private boolean appWallHidden;
   private EventEye.IObserver appWallObserver;
   private EventEye.IObserver floatObserver;

   /**
    * Selects the tab whose scenario equals the target exactly, using the first match. Example:
    * interests [0x010180, 0x010100, X] with target X selects index 2. An empty target selects tab
    * 0. Tab changes are skipped when the tabs, pager or attachment are missing.
    */
   private void scrollToScenario(String targetScenario, boolean normal) {
      this.currentScenario = targetScenario;
      int index;
      int size;
      if (TextUtils.isEmpty(this.currentScenario)) {
         if (this.channelTabs != null && this.channelTabs.getViewPager() != null && this.isAdded()) {
            this.channelTabs.getViewPager().setCurrentItem(0);
         }
      } else {
         index = -1;
         size = 0;
         if (this.interests != null) {
            size = this.interests.size();
         }

         // A linear scan, so with duplicate scenarios the earliest tab wins.
         for(int i = 0; i < size; ++i) {
            UserInterest info = this.interests.get(i);
            if (info.scenario.equals(this.currentScenario)) {
               index = i;
               break;
            }
         }

         this.log.i("currentScenario: " + this.currentScenario);
         if (index >= 0) {
            if (this.channelTabs != null && this.channelTabs.getViewPager() != null && this.isAdded()) {
               this.channelTabs.getViewPager().setCurrentItem(index);
            }
         } else if (normal) {
            if (targetScenario.equalsIgnoreCase("0x01012f")) {
               Intent intent = new Intent(this.getContext(), ChannelActivity.class);
               this.getActivity().startActivityForResult(intent, this.requestCode);
            }
         } else {
            Intent intent = new Intent(this.getContext(), OfflineDownloadActivity.class);
            this.getActivity().startActivityForResult(intent, this.requestCode);
         }
      }

   }

   /**
    * The host activity is expected to implement IRefreshListener. If the cast fails, the exception
    * is printed and refreshListener keeps its previous value, which is null on first attach.
    */
   public void onAttach(Context activity) {
      super.onAttach(activity);

      try {
         this.refreshListener = (IRefreshListener)this.getActivity();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      // The root view is kept across view recreation, so inflation, listener and observer
      // registration, and pager setup run only once per fragment instance; what onDestroyView
      // releases is registered again on recreation.
      if (this.scrollLayout == null) {
         this.scrollLayout = (ScrollerRelativeLayout)inflater.inflate(R.layout.tab_home, container, false);
         // The order matters here. initAdController creates the interests list that setupPager
         // fills, and bindViews must set the view fields before bindListeners and setupPager use
         // them.
         this.initAdController();
         this.bindViews(this.scrollLayout);
         this.bindListeners();
         this.setupPager();
      } else {
         this.offlineNetLayout.registerNetBroadCast();
         NotificationMgr.addObserver("LABEL_UPDATE_MESSAGE", this.updateMessageObserver);
         NetBroadReceiverUtil.registerNetBroadReceiver("HomeFragment", this, this.getActivity());
      }

      return this.scrollLayout;
   }

   /**
    * Applies pending push news, restores the primary page's visible hint that onPause cleared,
    * queues a footer check, and syncs the offline bar with the current network. It then restarts
    * the weather and hot-word runnables immediately and shows the float view and gift ad.
    */
   public void onResume() {
      super.onResume();
      this.updatePushNews();
      if (this.channelViewPager != null) {
         this.channelViewPager.requestFocus();
      }

      NewsBaseFragment fragment = null;
      if (this.channelPagerAdapter != null) {
         fragment = this.channelPagerAdapter.getPrimaryFragment();
      }

      // The hint is set only when the page is resumed and currently hidden, so calling this again
      // has no further effect.
      if (fragment != null && fragment.isResumed() && !fragment.getUserVisibleHint()) {
         fragment.setUserVisibleHint(true);
      }

      // Message 108 refreshes the primary page's footer, but only for a ChannelFragment whose
      // report scenario is "0x010126".
      this.handler.sendEmptyMessageDelayed(108, 10L);
      if (this.offlineNetLayout != null) {
         this.offlineNetLayout.changeNetworkBarAccordingToOfflineMode(NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()));
      }

      // Remove-then-post runs each runnable once right away without leaving a duplicate queued.
      // The hot-word runnable then resumes its 5000 ms loop.
      this.handler.removeCallbacks(this.weatherRunnable);
      this.handler.post(this.weatherRunnable);
      this.handler.removeCallbacks(this.hotWordRunnable);
      this.handler.post(this.hotWordRunnable);
      // In this flavour a missing layout makes the method return early, which also skips
      // showInteractiveAdIfReady.
      if (CommonUtil.isNoticias()) {
         if (this.scrollLayout == null) {
            return;
         }

         this.showFloatView(this.scrollLayout);
      }

      this.showInteractiveAdIfReady();
   }

   /**
    * Stops the hot-word rotation and clears the primary page's visible hint. onResume reverses
    * both steps.
    */
   public void onPause() {
      super.onPause();
      this.handler.removeCallbacks(this.hotWordRunnable);
      NewsBaseFragment fragment = null;
      if (this.channelPagerAdapter != null) {
         fragment = this.channelPagerAdapter.getPrimaryFragment();
      }

      if (fragment != null && fragment.isResumed() && fragment.getUserVisibleHint()) {
         fragment.setUserVisibleHint(false);
      }

   }

   public void onStop() {
      super.onStop();
   }

   /**
    * Releases what depends on the current view: it fades out nothing, removes and forgets the
    * app-wall icon, and unregisters the network receivers and the update-label observer.
    * onCreateView registers these again when the kept root view is reused.
    */
   public void onDestroyView() {
      super.onDestroyView();
      if (this.alphaAnimator != null) {
         this.alphaAnimator.cancel();
      }
      ViewUtil.removeFromParent(this.appWallIcon);
      this.appWallIcon = null;
      // This also drops any deferred interest reload (message 107) and the pending runnables, so
      // no queued work touches views after this point.
      this.handler.removeCallbacksAndMessages(null);
      if (this.offlineNetLayout != null) {
         this.offlineNetLayout.unRegisterNetBroadCast();
      }

      NetBroadReceiverUtil.unRegisterNetBroadReceiver("HomeFragment", this, this.getActivity());
      NotificationMgr.removeObserver("LABEL_UPDATE_MESSAGE", this.updateMessageObserver);
   }

   /**
    * Clears the ad listener and every EventEye registration made in bindListeners, passing the
    * same action, key and observer objects. The flavour check mirrors the one used at
    * registration.
    */
   public void onDestroy() {
      super.onDestroy();
      if (this.adController != null) {
         this.adController.removeListener();
         this.adController = null;
      }

      this.handler.removeCallbacksAndMessages(null);
      EventEye.unRegisterObserver("ACTION_UPDATE_INTEREST_USER", "HomeFragment", this.interestObserver);
      EventEye.unRegisterObserver("ACTION_UPDATE_INTEREST_ALL", "HomeFragment", this.interestObserver);
      EventEye.unRegisterObserver("ACTION_INTEREST_ADD_OR_REMOVE", "HomeFragment", this.interestObserver);
      EventEye.unRegisterObserver("ACTION_INTEREST_TO_FORYOU", "HomeFragment", this.forYouObserver);
      EventEye.unRegisterObserver("ACTION_UPDATE_TARGET_SCENARIO", "HomeFragment", this.scenarioObserver);
      EventEye.unRegisterObserver("ACTION_ON_WEATHER_BACK", "HomeFragment", this.weatherObserver);
      EventEye.unRegisterObserver("ACTION_GET_HOT_WORD", "HomeFragment", this.hotWordObserver);
      EventEye.unRegisterObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", "HomeFragment", this.appWallObserver);
      EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", "HomeFragment", this);
      EventEye.unRegisterObserver("ACTION_INCREASENEGATIVEFEEDBACKCOUNT", "HomeFragment", this);
      if (CommonUtil.isNoticias()) {
         EventEye.unRegisterObserver("ACTION_GET_FLOAT", "HomeFragment", this.floatObserver);
         NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", this.loginStateObserver);
      }

   }

   /**
    * The primary page is forwarded the hidden change. The fragment itself does no work of its own
    * on hide.
    */
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      NewsBaseFragment fragment = null;
      if (this.channelPagerAdapter != null) {
         fragment = this.channelPagerAdapter.getPrimaryFragment();
      }

      if (fragment != null) {
         fragment.onHiddenChanged(hidden);
      }

   }

   /**
    * The fields are written into one parcelable under the "HomeFragment" key. ISaveState must
    * write and read them in the same order.
    */
   protected void onSaveState(Bundle outState) {
      super.onSaveState(outState);
      outState.putParcelable("HomeFragment", new ISaveState(this.interests, this.currentTabIndex, this.appWallEnabled, this.appWallHidden));
   }

   /**
    * A non-null restored list becomes the shared interests. On a later first inflation,
    * initAdController then skips its body (including creating the ad controller), and setupPager
    * keeps these interests instead of loading stored channels.
    */
   protected void onRestoreState(Bundle savedInstanceState) {
      super.onRestoreState(savedInstanceState);
      ISaveState ss = (ISaveState)savedInstanceState.getParcelable("HomeFragment");
      if (ss != null) {
         this.interests = ss.interests;
         this.currentTabIndex = ss.tabIndex;
         this.appWallEnabled = ss.appWallEnabled;
         this.appWallHidden = ss.appWallHidden;
      }

   }

   /**
    * Looks up the icon and builds the attacher once. When a float config exists, a logged-in user
    * gets the icon hidden. Otherwise the config is bound only while the stored click count is
    * below clickMaxNum: with clickMaxNum 3, a stored count of 2 binds and 3 does not.
    */
   private void showFloatView(View view) {
      if (this.moneyTipsIcon == null) {
         this.moneyTipsIcon = (ImageView)view.findViewById(R.id.main_money_tips_iv);
      }

      if (this.floatViewAttacher == null) {
         this.floatViewAttacher = new FloatViewAttacher(this.moneyTipsIcon, this.getActivity());
      }

      ConfigFlv flv = ConfigMgr.getInstance(this.getActivity()).getFlv();
      if (flv != null) {
         if (!MainHomeController.Utils.isLoggedIn()) {
            int clickCount = SharedPreferenceStorage.getInt(this.getActivity(), CommonConsts.HomeConsts.floatClickCountKey);
            if (clickCount < flv.clickMaxNum) {
               this.floatViewAttacher.bindConfig(flv);
            }
         } else {
            this.moneyTipsIcon.setVisibility(View.GONE);
         }
      }

   }

   /**
    * Runs its body only while interests is null, which is the first inflation without restored
    * state. It creates the interests list, reads the app-wall switch bit, and builds the ad
    * controller whose callbacks drive the gift icon.
    */
   private void initAdController() {
      if (this.interests == null) {
         this.interests = new ArrayList<>();
         AwConfig config = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
         this.appWallEnabled = config != null && (config.switchValue & 1) == 1;
         this.adController = new InteractiveAdController(new InteractiveAdController.InteractiveAdListener() {
            @Override
            public void onReady(InteractiveAdController controller) {
               HomeFragment.this.playGiftAnimation();
               // Example: a tap at t followed by onReady at t+300 ms shows the ad immediately.
               // onReady at t+800 ms only plays the gift animation. Resetting the time to 0 stops
               // a later onReady from showing the ad again.
               if (HomeFragment.this.lastGiftClickTime > 0L && System.currentTimeMillis() - HomeFragment.this.lastGiftClickTime <= 500L) {
                  HomeFragment.this.lastGiftClickTime = 0L;
                  controller.showAd(BaseMainApplication.getInstance().getCurrentActivity());
               }

            }

            @Override
            public void onFailed(InteractiveAdController controller, String reason) {
               HomeFragment.this.lastGiftClickTime = 0L;
            }
         });
      }

   }

   /**
    * Resolves every view field from the inflated root. The weather area starts hidden, and
    * WeatherRunnable shows it only after the icon bitmap loads.
    */
   private void bindViews(View v) {
      this.toolbar = v.findViewById(R.id.toolbar);
      this.channelIcon = (ImageView)v.findViewById(R.id.main_channel_icon);
      this.searchView = v.findViewById(R.id.main_search);
      this.hotSearchText = (TextView)v.findViewById(R.id.main_search_hot);
      this.channelTabs = (PagerSlidingTabStrip)v.findViewById(R.id.main_channel_tabs);
      this.channelRedPoint = (ImageView)v.findViewById(R.id.main_channel_red_point);
      this.channelAddIcon = (ImageView)v.findViewById(R.id.main_channel_add);
      this.offlineNetLayout = (OfflineNetLinearLayout)v.findViewById(R.id.main_channel_net_layoutContainer);
      this.channelViewPager = (IViewPager)v.findViewById(R.id.main_channel_viewpager);
      this.giftIcon = (ImageView)v.findViewById(R.id.gift_icon_iv);
      this.weatherInfoView = v.findViewById(R.id.news_weather_info);
      this.weatherIconView = (ImageView)v.findViewById(R.id.news_weather_icon);
      this.weatherTemperatureView = (TextView)v.findViewById(R.id.news_weather_temperature);
      this.weatherInfoView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (HomeFragment.this.weatherRunnable.weatherInfo != null) {
               try {
                  Intent intent = new Intent(HomeFragment.this.getActivity(), CommonWebActivity.class);
                  intent.putExtra("url", HomeFragment.this.weatherRunnable.weatherInfo.link_weather);
                  intent.putExtra("extra_from", 1);
                  HomeFragment.this.startActivity(intent);
                  AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "home_weather_click");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

         }
      });
      this.weatherInfoView.setVisibility(View.GONE);
      // The status bar height is added to the toolbar so its content sits below the status bar.
      StatusBarUtil.addStatusBarHeight(this.toolbar, 2);
      boolean no_dms = "mata".equals("noticias") || "hotoday".equals("noticias");
      this.searchView.setVisibility(no_dms ? View.GONE : View.VISIBLE);
   }

   /**
    * Must run after bindViews, because it attaches listeners to the view fields. Observers are
    * registered here only once per fragment instance, because onCreateView calls this only on
    * first inflation.
    */
   private void bindListeners() {
      this.searchView.setOnClickListener(this.clickListener);
      this.channelIcon.setOnClickListener(this.clickListener);
      this.channelAddIcon.setOnClickListener(this.clickListener);
      this.giftIcon.setOnClickListener(this.clickListener);
      // On each selection this records the index, counts a request for that tab's scenario when
      // the index is in range, marks the new primary page visible, and reports a cache size to the
      // host.
      this.channelTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int scrollState = 0;

            public void onPageScrollStateChanged(int state) {
                this.scrollState = state;
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
               HomeFragment.this.currentTabIndex = position;
               if (HomeFragment.this.currentTabIndex >= 0 && HomeFragment.this.currentTabIndex < HomeFragment.this.interests.size()) {
                  NetTimeConsumeStatistics.countRequest(HomeFragment.this.interests.get(HomeFragment.this.currentTabIndex).scenario);
               }

               NewsBaseFragment fragment = null;
               if (HomeFragment.this.channelPagerAdapter != null) {
                  fragment = HomeFragment.this.channelPagerAdapter.getPrimaryFragment();
               }

               if (fragment != null) {
                  fragment.setUserVisibleHint(true);
               }

               // Only tab 1 reports a cache size: the cached count for "0x010100", capped at the
               // page size. Example: 37 cached with a page size of 20 reports 20. Every other tab
               // reports 0.
               if (HomeFragment.this.currentTabIndex == 1) {
                  int dataCacheSize = NewsCacheMgr.getInstance().getCachedCount("0x010100");
                  dataCacheSize = Math.min(dataCacheSize, NewsCacheMgr.getPageSize());
                  HomeFragment.this.refreshListener.onUpdateCacheSize(dataCacheSize);
               } else {
                  HomeFragment.this.refreshListener.onUpdateCacheSize(0);
               }

            }
         });
      // Tapping a tab refreshes whichever page is primary, which is the tab's own page once it is
      // selected.
      this.channelTabs.setOnTabClickListener(new PagerSlidingTabStrip.ITabClickListener() {
         @Override
         public void onTabClick(int index) {
            HomeFragment.this.refreshChannel("scenario");
         }
      });
      // After layout, the strip scrolls back to its start when one of the first two tabs is
      // selected, so they stay in view.
      this.channelTabs.setGlobalLayoutFinishListener(new PagerSlidingTabStrip.IonGlobalLayoutFinishListener() {
         @Override
         public void onGlobalLayoutFinish() {
            if (HomeFragment.this.currentTabIndex <= 1) {
               HomeFragment.this.channelTabs.scrollTo(0, 0);
            }

         }
      });
      this.offlineNetLayout.setOffLineModeChangeListener(this);
      // The network bar starts listening for connectivity. onDestroyView unregisters it and
      // onCreateView registers it again.
      this.offlineNetLayout.registerNetBroadCast();
      EventEye.registerObserver("ACTION_UPDATE_INTEREST_USER", "HomeFragment", this.interestObserver);
      EventEye.registerObserver("ACTION_UPDATE_INTEREST_ALL", "HomeFragment", this.interestObserver);
      EventEye.registerObserver("ACTION_INTEREST_ADD_OR_REMOVE", "HomeFragment", this.interestObserver);
      EventEye.registerObserver("ACTION_INTEREST_TO_FORYOU", "HomeFragment", this.forYouObserver);
      EventEye.registerObserver("ACTION_UPDATE_TARGET_SCENARIO", "HomeFragment", this.scenarioObserver);
      EventEye.registerObserver("ACTION_ON_WEATHER_BACK", "HomeFragment", this.weatherObserver);
      EventEye.registerObserver("ACTION_GET_HOT_WORD", "HomeFragment", this.hotWordObserver);
      EventEye.registerObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", "HomeFragment", this.appWallObserver);
      EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", "HomeFragment", this);
      EventEye.registerObserver("ACTION_INCREASENEGATIVEFEEDBACKCOUNT", "HomeFragment", this);
      if (CommonUtil.isNoticias()) {
         EventEye.registerObserver("ACTION_GET_FLOAT", "HomeFragment", this.floatObserver);
         // Handles login changes by posting the work to the handler rather than running it in the
         // notifier's call. Each change clears the cached exchange info and asks the integration
         // service to update the task center. A logout also clears the launcher badge count and
         // the message count.
         this.loginStateObserver = new Observer() {
            public void update(Observable o, final Object arg) {
               HomeFragment.this.handler.post(new Runnable() {
                  public void run() {
                     boolean isLogged = MainHomeController.Utils.isLoggedIn();
                     SharedPreferenceStorage.remove(HomeFragment.this.getActivity(), "last_request_user_exchange_info_time_ms");
                     PushDataHelper.clearExchangeInfo();
                     DispatcherUtils.callIntegrationService("updateTaskCenterInfo");
                     if (!isLogged) {
                        ShortcutBadger.applyCount(BaseMainApplication.getInstance(), 0);
                        MessageController.clearMessageCount(BaseMainApplication.getInstance());
                     }

                     // Each cached circle is refreshed and written back at the same index. After a
                     // logout the role is reset to 0 and attention to false. A null list ends the
                     // work here.
                     List<CirCircleModel> circleModels = CircleDataRepository.getInstance().getCircles();
                     if (circleModels == null) {
                        return;
                     }

                     for(int i = 0; i < circleModels.size(); ++i) {
                        CirCircleModel circleModel = circleModels.get(i);
                        circleModel = CircleUtil.refreshCircle(circleModel);
                        if (!isLogged) {
                           circleModel.setRoleId(0);
                           circleModel.setIsAttention(false);
                        }

                        circleModels.set(i, circleModel);
                     }

                  }
               });
            }
         };
         NotificationMgr.addObserver("LOGIN_STATE_CHANGE", this.loginStateObserver);
      }

      // Update-version notices arrive as a Bundle holding a VersionData under "UPDATE_MESSAGE".
      // Any other argument is ignored.
      this.updateMessageObserver = new Observer() {
         public void update(Observable o, Object arg) {
            if (arg != null && arg instanceof Bundle) {
               Bundle bundle = (Bundle)arg;
               VersionData version = (VersionData)bundle.getParcelable("UPDATE_MESSAGE");
               HomeFragment.this.showUpdateLabel(version);
            }

         }
      };
      NotificationMgr.addObserver("LABEL_UPDATE_MESSAGE", this.updateMessageObserver);
      NetBroadReceiverUtil.registerNetBroadReceiver("HomeFragment", this, this.getActivity());
      // The host activity must implement the scroll-progress interface, because the cast has no
      // guard.
      this.scrollLayout.setProgressListener((ScrollerRelativeLayout.IScrollProgressListener)this.getActivity());
   }

   /**
    * Without restored interests, loads the stored channels, adds the two pinned tabs, and starts
    * on the default tab. It then connects the adapter, strip and pager over the shared list,
    * selects currentTabIndex, refreshes the red point, and loads the upper-left icon.
    */
   private void setupPager() {
      if (this.interests.size() <= 0) {
         ArrayList<UserInterest> builtinChannels = InterestTools.loadUserChannels(this.getContext(), null);
         if (builtinChannels != null && builtinChannels.size() > 0) {
            this.interests.addAll(builtinChannels);
         }

         this.addRecommendChannels(this.interests);
         this.currentTabIndex = this.getDefaultTabIndex();
      }

      this.offlineNetLayout.changeNetworkBarAccordingToOfflineMode(NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()));
      this.channelPagerAdapter = new ChannelFragmentStatePagerAdapter(this.getChildFragmentManager(), this.interests);
      this.channelViewPager.setAdapter(this.channelPagerAdapter);
      this.channelTabs.setViewPager(this.channelViewPager);
      this.channelViewPager.setCurrentItem(this.currentTabIndex);
      // The pager's own listener releases the shared video player whenever the page changes. When
      // scrolling stops (state 0), it queues the same footer check that onResume uses.
      this.channelViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         public void onPageSelected(int position) {
            ExoplayControlMng.getInstance().releasePlayer();
         }

         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         public void onPageScrollStateChanged(int state) {
            if (state == 0) {
               HomeFragment.this.handler.sendEmptyMessageDelayed(108, 10L);
            }

         }
      });
      this.updateRedPoint();
      if (this.currentTabIndex >= 0 && this.currentTabIndex < this.interests.size()) {
         NetTimeConsumeStatistics.countRequest(this.interests.get(this.currentTabIndex).scenario);
      }

      // Picks the first configured image whose time window holds the current time in seconds, with
      // both bounds excluded. It loads that image from its cache path into the channel icon. The
      // break means at most one image loads.
      ConfigIcon configIcon = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getIcon();
      if (configIcon != null && configIcon.images != null && configIcon.images.size() > 0) {
         long now = System.currentTimeMillis() / 1000L;

         for(int i = 0; i < configIcon.images.size(); ++i) {
            ConfigSplash.ConfigImageInfo configImageInfo = configIcon.images.get(i);
            if (configImageInfo.effectiveTime < now && now < configImageInfo.invalidTime) {
               final String url = configIcon.images.get(i).picUrl;
               String path = ConfigIcon.getIconCachePath(BaseMainApplication.getInstance(), url);
               AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "uplefticon_load", url);
               Glide.with(this.getActivity()).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                     if (resource != null) {
                        HomeFragment.this.channelIcon.setImageBitmap(resource);
                     }

                     AnalysisProxy.onEvent(BaseMainApplication.getInstance(), resource != null ? "uplefticon_display_success" : "uplefticon_display_fail", url);
                  }

                  public void onLoadFailed(@Nullable Drawable errorDrawable) {
                     super.onLoadFailed(errorDrawable);
                     AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "uplefticon_display_fail", url);
                  }
               });
               break;
            }
         }
      }

      this.showAppWallEntry();
   }

   /**
    * The stored red-point count is checked, and message 105 shows the point when it is positive
    * while 106 hides it. Zero or negative counts both hide it.
    */
   public void updateRedPoint() {
      int allRedPointCount = SharedPreferenceStorage.getInt(this.getContext(), InterestTools.getRedPointCountKey(this.getContext()));
      if (allRedPointCount > 0) {
         this.handler.sendEmptyMessage(105);
      } else {
         this.handler.sendEmptyMessage(106);
      }

   }

   /**
    * For each push-history entry it fixes the scenario, picks a cover image and display style,
    * selects the matching tab (or the default tab), and broadcasts ACTION_ON_PUSHNEWS_BACK. Each
    * entry in the list is handled, so the last one processed decides which tab ends up selected.
    */
   public void updatePushNews() {
      ArrayList<PushDataHelper.PushHistory> pushHistory = PushDataHelper.getInstance().getPushHistory();
      if (pushHistory != null) {
         for(int i = 0; i < pushHistory.size(); ++i) {
            FlowNewsinfo entity = pushHistory.get(i).news;
            if (entity != null) {
               // A non-empty scenarioTarget replaces the scenario. Otherwise the entry falls back
               // to "0x010100", which then matches the pinned default tab.
               if (!TextUtils.isEmpty(entity.scenarioTarget)) {
                  entity.scenario = entity.scenarioTarget;
               } else {
                  entity.scenario = "0x010100";
               }

               boolean isvideo = "0x01010b".equalsIgnoreCase(entity.scenario);
               boolean isgif = "0x010126".equalsIgnoreCase(entity.scenario);
               fillImages: {
                  // Images come from detail paragraphs only when paragraphs exist. Images sent
                  // with the push replace list_images, and if list_images then holds anything,
                  // paragraph scanning is skipped.
                  if (entity.newsDetailInfo != null && !ListUtils.isEmpty(entity.newsDetailInfo.paragraphs)) {
                     entity.share_url = entity.newsDetailInfo.share_url;
                     ArrayList<Imgs> imganList = pushHistory.get(i).images;
                     if (imganList != null && imganList.size() > 0) {
                        entity.list_images = imganList;
                     }

                     if (entity.list_images != null && entity.list_images.size() != 0) {
                        break fillImages;
                     }

                     if (entity.list_images == null) {
                        entity.list_images = new ArrayList<>(1);
                     }

                     // State is -1 before any paragraph is seen, 0 after a paragraph that does not
                     // fit, and 2 once one fits and its image has replaced the list. Only a
                     // fitting paragraph stops the outer loop.
                     int state = -1;
                     Iterator<NewsDetailParagraph> iterator = entity.newsDetailInfo.paragraphs.iterator();

                     // Take the first paragraph that fits the scenario; fall back to any image if none fit.
                     NewsDetailParagraph paragraphEntity;
                     do {
                        if (!iterator.hasNext()) {
                           // Paragraphs are non-empty here, so running out without a fit always
                           // leaves state at 0. The fallback then adds the first paragraph image
                           // of any format. Example: a video scenario with paragraphs [text,
                           // image] has no video, so the image becomes the cover.
                           if (state == 0 && entity.list_images.size() == 0) {
                              iterator = entity.newsDetailInfo.paragraphs.iterator();

                              do {
                                 if (!iterator.hasNext()) {
                                    break fillImages;
                                 }

                                 paragraphEntity = iterator.next();
                              } while(paragraphEntity.paragraph_image == null);

                              entity.list_images.add(paragraphEntity.paragraph_image);
                           }
                           break fillImages;
                        }

                        paragraphEntity = iterator.next();
                        if (isvideo) {
                           if (paragraphEntity.paragraph_video != null && paragraphEntity.paragraph_video.thumbnail != null) {
                              entity.list_video = paragraphEntity.paragraph_video;
                              entity.list_images.clear();
                              entity.list_images.add(paragraphEntity.paragraph_video.thumbnail);
                              state = 2;
                           } else {
                              state = 0;
                           }
                        } else if (isgif) {
                           if (paragraphEntity.paragraph_image != null && "gif".equalsIgnoreCase(paragraphEntity.paragraph_image.format)) {
                              entity.list_images.clear();
                              entity.list_images.add(paragraphEntity.paragraph_image);
                              state = 2;
                           } else {
                              state = 0;
                           }
                        } else if (paragraphEntity.paragraph_image != null) {
                           entity.list_images.clear();
                           entity.list_images.add(paragraphEntity.paragraph_image);
                           state = 2;
                        } else {
                           state = 0;
                        }
                     } while(state != 2);
                  }
               }

               // Video, gif and "0x010125" scenarios get fixed display and label values. Other
               // scenarios use display 1 when there are no images and 2 when there are.
               if (isvideo) {
                  entity.display = 4096;
                  entity.label_switch = 2;
               } else if (isgif) {
                  entity.display = 524288;
                  entity.label_switch = 1;
               } else if ("0x010125".equalsIgnoreCase(entity.scenario)) {
                  entity.display = 1024;
                  entity.label_switch = 1;
               } else if (ListUtils.isEmpty(entity.list_images)) {
                  entity.display = 1;
               } else {
                  entity.display = 2;
               }

               // Marking the entry read and as a push comes before the tab lookup, so the
               // broadcast entry carries both flags.
               entity.ifread = 1;
               entity.isPush = true;
               if (entity != null) {
                  int selectIndex = -1;
                  // An entry with scenario "0x010180" is never matched to a tab, so it always
                  // takes the default-tab path below.
                  if (!"0x010180".equals(entity.scenario)) {
                     int size = this.interests != null ? this.interests.size() : 0;
                     for(int j = 0; j < size; ++j) {
                        if (this.interests.get(j).scenario.equals(entity.scenario)) {
                           selectIndex = j;
                           break;
                        }
                     }
                  }

                  // With no matching tab, the news is retargeted to the default tab and
                  // "0x010100", its label turns off, and display 1024 falls back to 1 or 2
                  // depending on images. The original scenario is reported when it was non-empty.
                  if (selectIndex == -1) {
                     String givenScenario = entity.scenario;
                     selectIndex = this.getDefaultTabIndex();
                     entity.scenario = "0x010100";
                     entity.label_switch = 0;
                     if (entity.display == 1024) {
                        if (ListUtils.isEmpty(entity.list_images)) {
                           entity.display = 1;
                        } else {
                           entity.display = 2;
                        }
                     }

                     if (!TextUtils.isEmpty(givenScenario)) {
                        try {
                           JSONObject params = new JSONObject();
                           params.put("given_scenario", givenScenario);
                           AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "pushbacktoSc_Failed ", params);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }

                  // The tab is selected before the broadcast, passing the final scenario, so
                  // listeners see the page the news belongs to already selected.
                  this.channelTabs.getViewPager().setCurrentItem(selectIndex);
                  EventEye.notifyObservers("ACTION_ON_PUSHNEWS_BACK", entity.scenario, null);
               }
            }
         }
      }

   }

   /**
    * Refreshes the primary page according to its type. Pages of any other type, or no page at all,
    * are left alone.
    */
   public void refreshChannel(String reportFrom) {
      NewsBaseFragment fragment = null;
      if (this.channelPagerAdapter != null) {
         fragment = this.channelPagerAdapter.getPrimaryFragment();
      }

      if (fragment instanceof ChannelFragment) {
         ((ChannelFragment)fragment).refreshChannel(reportFrom);
      } else if (fragment instanceof SubscriptionFragment) {
         ((SubscriptionFragment)fragment).refresh();
      }

   }

   /**
    * Rebuilds the tab list from remoteInterests, or from the stored channels when it is null or
    * empty. It keeps the current channel selected, or the channel named by extSelected. The pinned
    * tabs are added before any index is looked up, so the indices found match the final list.
    */
   private void updateInterests(ArrayList<UserInterest> remoteInterests, String extSelected) {
      NewsBaseFragment fragment = null;
      // An empty list is treated like null, so the stored channels are reloaded.
      if (remoteInterests == null || remoteInterests.size() <= 0) {
         remoteInterests = InterestTools.loadUserChannels(BaseMainApplication.getInstance(), null);
      }

      this.updateRedPoint();
      this.addRecommendChannels(remoteInterests);
      if (this.channelPagerAdapter != null) {
         fragment = this.channelPagerAdapter.getPrimaryFragment();
      }

      if (fragment instanceof ChannelFragment) {
         ((ChannelFragment)fragment).updateFooter();
      }

      // Example: the current tab is "X" at index 3, and the new list has "X" at 5, so 5 is
      // selected. Matching ignores case. With no match, or when the current index is out of range,
      // the default is 1.
      int selectIndex = 1;
      if (this.currentTabIndex >= 0 && this.currentTabIndex < this.interests.size()) {
         String current = this.interests.get(this.currentTabIndex).scenario;
         int i;
         if (extSelected == null) {
            for(i = 0; i < remoteInterests.size(); ++i) {
               if (remoteInterests.get(i).scenario.equalsIgnoreCase(current)) {
                  selectIndex = i;
                  break;
               }
            }
         } else {
            for(i = 0; i < remoteInterests.size(); ++i) {
               if (remoteInterests.get(i).scenario.equalsIgnoreCase(extSelected)) {
                  selectIndex = i;
                  break;
               }
            }
         }
      }

      // The shared list is replaced in place, and the adapter and strip are notified so pages and
      // tabs follow it.
      this.interests.clear();
      this.interests.addAll(remoteInterests);
      this.channelPagerAdapter.notifyDataSetChanged();
      // The pager jumps without animation, and only when the index actually changes.
      if (selectIndex != this.currentTabIndex && selectIndex >= 0) {
         this.channelTabs.getViewPager().setCurrentItem(selectIndex, false);
         this.currentTabIndex = selectIndex;
      }

      this.channelTabs.notifyDataSetChanged();
   }

   /**
    * Mutates the given list. It removes nulls and any existing copies of the two pinned scenarios,
    * then inserts both at the front.
    */
   private void addRecommendChannels(ArrayList<UserInterest> interests) {
      Iterator<UserInterest> iterator = interests.iterator();

      while(iterator.hasNext()) {
         UserInterest interestEntity = iterator.next();
         if (interestEntity != null && !"0x010100".equals(interestEntity.scenario) && !"0x010180".equals(interestEntity.scenario)) {
            continue;
         }

         iterator.remove();
      }

      // Two inserts at index 0 put the second one first. Example: [A, 0x010100, B] becomes
      // [0x010180, 0x010100, A, B].
      interests.add(0, new UserInterest(91, BaseMainApplication.getInstance().getString(R.string.tab_recommend_title), "0x010100", 0));
      interests.add(0, new UserInterest(344, BaseMainApplication.getInstance().getString(R.string.tab_recommend_sub), "0x010180", 0));
   }

   /**
    * After addRecommendChannels this is normally 1.
    */
   private int getDefaultTabIndex() {
      return this.findRecommendTabIndex(0);
   }

   /**
    * Returns the index of the first tab with scenario "0x010100", or defaultIndex when no tab has
    * it.
    */
   private int findRecommendTabIndex(int defaultIndex) {
      int size = this.interests.size();

      for(int i = 0; i < size; ++i) {
         if ("0x010100".equals(this.interests.get(i).scenario)) {
            return i;
         }
      }

      return defaultIndex;
   }

   /**
    * Inflates the stub on the first call only, so the title and click handler always come from the
    * first VersionData. Every call sets the label visible when a network is available and hides it
    * otherwise.
    */
   private void showUpdateLabel(final VersionData versionData) {
      if (this.labelUpdateView == null) {
         this.labelUpdateView = ((ViewStub)this.scrollLayout.findViewById(R.id.labelUpdateStub)).inflate();
         this.labelUpdateText = (TextView)this.scrollLayout.findViewById(R.id.labelUpdateTV);
         this.labelUpdateText.setText(versionData.title);
         View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
               if (v.getId() == R.id.labelUpdateView) {
                  if (HomeFragment.this.getActivity() == null) {
                     return;
                  }

                  // The store default opens the store page. Otherwise a valid downloaded package
                  // shows the install dialog, an ongoing download of the same url only shows a
                  // toast, and anything else shows the update dialog.
                  if (versionData.store == VersionData.globalDefault) {
                     AnalysisProxy.onEvent(HomeFragment.this.getActivity(), "update_gp_hud_click");
                     CommonUtil.openStoreFromVersion(HomeFragment.this.getActivity(), versionData);
                  } else {
                     AnalysisProxy.onEvent(HomeFragment.this.getActivity(), "update_apk_hud_click");
                     boolean isStoreApkValid = UpdateCommon.isApkValid(HomeFragment.this.getActivity().getApplicationContext(), versionData);
                     if (isStoreApkValid) {
                        UpdateControl.getInstance(HomeFragment.this.getActivity(), HomeFragment.this.getActivity(), "MainTabActivity").showInstallDialog(versionData);
                     } else {
                        if (!TextUtils.isEmpty(versionData.url)) {
                           DownloadManager dm = DownloadManager.getDownloadManager(HomeFragment.this.getActivity());
                           if (dm.hasHandler(versionData.url)) {
                              HomeFragment.this.log.i("The Apk file is loading !!!");
                              ToastUtils.show(HomeFragment.this.getActivity(), HomeFragment.this.getActivity().getText(R.string.version_newest_download), 1);
                              return;
                           }
                        }

                        UpdateControl.getInstance(HomeFragment.this.getActivity(), HomeFragment.this.getActivity(), "MainTabActivity").showUpdateDialog(versionData, true);
                     }
                  }

               }
            }
         };
         this.labelUpdateView.setOnClickListener(listener);
      }

      // This re-checks the network on each call, so a later notice can hide the label when
      // offline.
      boolean networkAvailable = NetworkUtil.isNetworkAvailable(this.getActivity());
      this.labelUpdateView.setVisibility(networkAvailable ? View.VISIBLE : View.GONE);
   }

   /**
    * Switches on the action's hash and confirms it with equals, so a string that only collides on
    * the hash falls to the default branch. Circle joins refresh the visible items of a
    * ChannelFragment page, and negative feedback notifies the keyword manager.
    */
   public void onUpdate(String action, EventEye.CustomObservable sender, Bundle params) {
      int actionIndex = -1;
      switch(action.hashCode()) {
      case 193558826:
         if (action.equals("ACTION_INCREASENEGATIVEFEEDBACKCOUNT")) {
            actionIndex = 1;
         }
         break;
      case 878359895:
         if (action.equals("CIRCLE_JOINED_CIRCLE")) {
            actionIndex = 0;
         }
      }

      ChannelFragment fragment;
      switch(actionIndex) {
      case 0:
         if (this.channelPagerAdapter.getPrimaryFragment() instanceof ChannelFragment) {
            fragment = (ChannelFragment)this.channelPagerAdapter.getPrimaryFragment();
            fragment.refreshVisibleItems();
         }
         break;
      case 1:
         InterestKeywordsManager.getInstance().onNewsShared();
         break;
      default:
         // Other actions toggle the update label from the boolean "ret". Nothing changes without
         // params, before the label has been inflated, or while updateBlocked is set.
         if (params == null || this.labelUpdateView == null || this.updateBlocked) {
            return;
         }

         boolean flag = params.getBoolean("ret");
         this.labelUpdateView.setVisibility(!flag ? View.GONE: View.VISIBLE);
      }

   }

   /**
    * Rebroadcasts the network bar's offline-mode change with the mode under "data" and no sender.
    */
   @Override
   public void onOfflineModeChanged(boolean offlineMode) {
      Bundle params = new Bundle();
      params.putBoolean("data", offlineMode);
      EventEye.notifyObservers("ACTION_ON_OFFLINE_MODE_CHANGED", null, params);
   }

   public void reportTabChecked() {
      AnalysisProxy.onEvent(this.getContext(), "tab_Index");
   }

   public void handleTabClick(String reason) {
      this.refreshChannel(reason);
   }

   public boolean isListScrolling() {
      return this.scrollLayout == null ? false : this.scrollLayout.isScrolling();
   }

   /**
    * While the list scrolls, the app-wall entry fades out and the layout hides. When scrolling
    * stops, both come back. The return value is the layout's own result, or false before any view
    * exists.
    */
   public boolean applyListScrollState(boolean scrolling) {
      if (this.scrollLayout == null) {
         return false;
      } else {
         if (scrolling) {
            this.hideAppWallEntry();
         } else {
            this.showAppWallEntry();
         }

         return scrolling ? this.scrollLayout.hidden() : this.scrollLayout.show();
      }
   }

   public void scrollToDefault() {
      if (this.scrollLayout != null) {
         this.scrollLayout.scrollToDefault();
      }

   }

   public void applySkin() {
      this.updateSkinAlpha();
   }

   /**
    * Dispatches host commands by name. "isListScrolling" and "onListScrollChanged" return
    * Booleans, and all others return null. A wrong argument type or a missing argument throws,
    * which is caught and printed, so the call returns null.
    */
   @Override
   public Object call(String cmd, Object... args) {
      try {
         if ("onModuleTabChecked".equals(cmd)) {
            this.reportTabChecked();
         } else if ("onModuleTabClicked".equals(cmd)) {
            this.handleTabClick((String)args[0]);
         } else if ("isListScrolling".equals(cmd)) {
            return this.isListScrolling();
         }

         if ("onListScrollChanged".equals(cmd)) {
            return this.applyListScrollState((Boolean)args[0]);
         }

         if ("onScrollToDefault".equals(cmd)) {
            this.scrollToDefault();
         } else if ("onSkinChanged".equals(cmd)) {
            this.applySkin();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Reports an exposure only when the icon changes from not visible to visible, so repeated calls
    * report once. The wiggle itself replays on every call.
    */
   private void playGiftAnimation() {
      if (this.giftIcon != null && this.giftIcon.getVisibility() != View.VISIBLE) {
         this.adController.reportExposure();
         this.giftIcon.setVisibility(View.VISIBLE);
      }

      // Over 1400 ms the icon swings between -35 and 35 degrees, returning to 0 between swings and
      // at the end.
      AnimationUtils.rotate(this.giftIcon, 1400L, 0, null, 0.0F, -35.0F, 0.0F, 35.0F, 0.0F, -35.0F, 0.0F, 35.0F, 0.0F, -35.0F, 0.0F, 35.0F, 0.0F, -35.0F, 0.0F, 35.0F, 0.0F, -35.0F, 0.0F, 35.0F, 0.0F, -35.0F, 0.0F);
   }

   /**
    * Runs only while the activity is alive and the controller exists and ensureAdCached returns
    * true. A ready ad only animates the icon, while one that is not ready starts a load whose
    * onReady animates it.
    */
   private void showInteractiveAdIfReady() {
      if (!this.isActivityFinish() && this.adController != null && this.adController.ensureAdCached()) {
         if (this.adController.isAdReady()) {
            this.playGiftAnimation();
         } else {
            this.adController.loadAd(this.getActivity());
         }
      }

   }

   /**
    * Builds the icon on the first call while enabled: it sits at the bottom right with a 15 dp
    * bottom margin and right padding, and starts hidden if appWallHidden. Later calls fade it back
    * in.
    */
   private void showAppWallEntry() {
      if (this.appWallEnabled) {
         if (this.appWallIcon == null) {
            this.appWallIcon = new ImageView(this.getActivity());
            this.appWallIcon.setImageResource(R.drawable.news_list_application_wall_enter_icon);
            this.appWallIcon.setPadding(0, 0, DensityUtils.dp2px(this.getActivity(), 15.0F), 0);
            this.updateSkinAlpha();
            this.appWallIcon.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  AwMain.openAppWall(HomeFragment.this.getActivity());
               }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = 0;
            params.bottomMargin = DensityUtils.dp2px(this.getActivity(), 15.0F);
            ViewUtil.addView(this.scrollLayout, this.appWallIcon, params);
            this.appWallIcon.setVisibility(this.appWallHidden ? View.GONE : View.VISIBLE);
         } else {
            // The fade-in runs only when the entry is marked hidden, no fade is running, and the
            // icon is not already visible. This stops overlapping animations during rapid scroll
            // changes.
            if (!this.appWallHidden || this.animating || this.appWallIcon == null || this.appWallIcon.getVisibility() == View.VISIBLE) {
               return;
            }

            this.animating = true;
            this.appWallHidden = false;
            this.appWallIcon.setVisibility(View.VISIBLE);
            // Fades from 0 to the skin alpha over 500 ms. The end listener clears the animating
            // flag and the animator reference.
            this.alphaAnimator = ObjectAnimator.ofFloat(this.appWallIcon, "alpha", new float[]{0.0F, this.skinAlpha});
            this.alphaAnimator.setDuration(500L);
            this.alphaAnimator.addListener(new AnimatorListenerAdapter() {
               public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  HomeFragment.this.animating = false;
                  HomeFragment.this.alphaAnimator = null;
               }
            });
            this.alphaAnimator.start();
         }
      }

   }

   /**
    * Reads the day or night float dimen with resource resolution and applies it. Nothing is read
    * until the icon exists, so skinAlpha keeps its previous value until then.
    */
   public void updateSkinAlpha() {
      if (this.appWallIcon != null) {
         int id = SkinHelper.isNightMode() ? R.dimen.skin_img_alpha_night : R.dimen.skin_img_alpha;
         TypedValue val = new TypedValue();
         this.getResources().getValue(id, val, true);
         this.skinAlpha = val.getFloat();
         this.appWallIcon.setAlpha(this.skinAlpha);
      }

   }

   /**
    * Fades the visible icon out over 500 ms and hides it when the fade ends. appWallHidden is set
    * at the start, so calls made during the fade do nothing.
    */
   private void hideAppWallEntry() {
      if (this.appWallEnabled) {
         if (!this.appWallHidden && !this.animating && this.appWallIcon != null && this.appWallIcon.getVisibility() == View.VISIBLE) {
            this.animating = true;
            this.appWallHidden = true;
            // Starts from skinAlpha, which is the icon's resting alpha set by updateSkinAlpha.
            this.alphaAnimator = ObjectAnimator.ofFloat(this.appWallIcon, "alpha", new float[]{this.skinAlpha, 0.0F});
            this.alphaAnimator.setDuration(500L);
            this.alphaAnimator.cancel();
            this.alphaAnimator.addListener(new AnimatorListenerAdapter() {
               public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  HomeFragment.this.animating = false;
                  HomeFragment.this.appWallIcon.setVisibility(View.GONE);
                  HomeFragment.this.alphaAnimator = null;
               }
            });
            this.alphaAnimator.start();
         }

      }
   }

   /**
    * The host may always switch this fragment to the default tab.
    */
   @Override
   public boolean isJumpToForYouEnabled() {
      return true;
   }

   /**
    * Holds the latest weather, set by weatherObserver. It falls back to the cached JSON in
    * preferences when none has arrived. The view is shown only after the icon bitmap loads, so a
    * failed load keeps the weather area hidden.
    */
   private class WeatherRunnable implements Runnable {
      public WeatherInfo weatherInfo;

      private WeatherRunnable() {
      }

      public void run() {
         // A parse failure is printed and leaves weatherInfo null, so nothing is shown.
         if (this.weatherInfo == null) {
            String cachedWeatherJson = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "request_weather_cache");
            if (!TextUtils.isEmpty(cachedWeatherJson)) {
               try {
                  this.weatherInfo = WeatherInfo.Parser.parse(new JSONObject(cachedWeatherJson));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         if (this.weatherInfo != null) {
            Glide.with(BaseMainApplication.getInstance()).asBitmap().load(this.weatherInfo.iconWhite).into(new SimpleTarget<Bitmap>() {
               public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                  if (resource != null) {
                     HomeFragment.this.weatherIconView.setImageBitmap(resource);
                     HomeFragment.this.weatherTemperatureView.setText(WeatherRunnable.this.weatherInfo.temp);
                     HomeFragment.this.weatherInfoView.setVisibility(View.VISIBLE);
                  }

               }
            });
         }

      }
   }

   /**
    * Saved state for the fragment. The parcel order is the interests list, the tab index, then one
    * byte per app-wall flag, with 1 for true. The Parcel constructor must read the fields in this
    * same order.
    */
   private static final class ISaveState implements Parcelable {
      ArrayList<UserInterest> interests;
      int tabIndex = 0;
      boolean appWallEnabled;
      boolean appWallHidden;
      public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
         public ISaveState createFromParcel(Parcel in) {
            return new ISaveState(in);
         }

         public ISaveState[] newArray(int size) {
            return new ISaveState[size];
         }
      };

      /**
       * The field order here must match ISaveState(Parcel).
       */
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeTypedList(this.interests);
         dest.writeInt(this.tabIndex);
         dest.writeByte(this.appWallEnabled ? (byte) 1 : 0);
         dest.writeByte(this.appWallHidden ? (byte)1 : 0);
      }

      public int describeContents() {
         return 0;
      }

      protected ISaveState(Parcel in) {
         this.interests = in.createTypedArrayList(UserInterest.CREATOR);
         this.tabIndex = in.readInt();
         this.appWallEnabled = in.readByte() != 0;
         this.appWallHidden = in.readByte() != 0;
      }

      public ISaveState(ArrayList<UserInterest> interests, int selectedTabIndex, boolean enable, boolean hidden) {
         this.interests = interests;
         this.tabIndex = selectedTabIndex;
         this.appWallEnabled = enable;
         this.appWallHidden = hidden;
      }
   }

   /**
    * Holds the fragment through a weak reference, so queued messages do not keep a released
    * fragment alive. Messages are dropped when the fragment is gone, detached or its activity is
    * finishing.
    */
   private static final class IHandler extends Handler {
      private WeakReference<HomeFragment> fragmentRef;

      public IHandler(HomeFragment fragment) {
         this.fragmentRef = new WeakReference<>(fragment);
      }

      public void handleMessage(Message msg) {
         HomeFragment fragment = this.fragmentRef.get();
         // Before acting on any message, it checks that the fragment exists and that its activity
         // exists and is not finishing.
         if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            super.handleMessage(msg);
            switch(msg.what) {
            case 104:
               int tabIndex = msg.arg1;
               String text = (String)msg.obj;
               if (AppUtils.isForeground(fragment.getActivity(), MainHomeBaseActivity.class.getName()) && fragment.channelViewPager.getCurrentItem() == tabIndex && !TextUtils.isEmpty(text)) {
                  DialogFactory.showDelayedToast(fragment.getActivity(), text, 2000L);
               }
               break;
            case 105:
               if (fragment.channelRedPoint != null) {
                  fragment.channelRedPoint.setVisibility(View.VISIBLE);
               }
               break;
            case 106:
               if (fragment.channelRedPoint != null) {
                  // INVISIBLE rather than GONE, so the red point keeps its layout space when hidden.
                  fragment.channelRedPoint.setVisibility(View.INVISIBLE);
               }
               break;
            // Message 107 is re-sent every 2000 ms, with the same list, while the host is still
            // refreshing. It applies the list through updateInterests once the refresh ends.
            case 107:
               if (fragment.refreshListener != null && fragment.refreshListener.isRefreshing()) {
                  Message delayMsg = Message.obtain();
                  delayMsg.what = 107;
                  delayMsg.obj = msg.obj;
                  this.sendMessageDelayed(delayMsg, 2000L);
                  return;
               }

               fragment.updateInterests((ArrayList)msg.obj, null);
               break;
            // Only a ChannelFragment whose report scenario equals "0x010126", ignoring case, gets
            // its footer updated. Other pages are left alone.
            case 108:
               NewsBaseFragment current = fragment.channelPagerAdapter.getPrimaryFragment();
               if (current instanceof ChannelFragment) {
                  ChannelFragment channelFragment = (ChannelFragment)current;
                  String scenario = channelFragment.getListReportScenario();
                  if (!scenario.equalsIgnoreCase("0x010126")) {
                     return;
                  }

                  channelFragment.updateFooter();
               }
            }

         }
      }
   }
 }
