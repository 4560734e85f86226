/*
 * Shows a horizontally paged news feed over the lock screen, with a clock, weather, and a header
 * whose logo and background follow the selected card. onCreate sets the window flags, binds the
 * views and creates the presenters, which call back into showNews, loadFailOrOver, showWeather and
 * showSlogan. It then fills the list from the presenter's cache or a fresh load. Paging forward
 * through unread cards lowers localOffset and adSpaceOffset; onDestroy persists both, with the
 * list and current position. Items queued in refreshTasks replace a card at least two ahead;
 * displaced cards wait in replacedNews and head the next appended batch.
 */
package com.module.news.lock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.misadex.AdModel;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdViewCallback;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.HomeKeyListen;
import com.module.base.router.CommonRouter;
import com.module.base.weather.model.WeatherInfo;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.history.HistoryNewsSource;
import com.module.news.lock.ILockView;
import com.module.news.lock.biz.LockFlowNewsInfo;
import com.module.news.lock.biz.LockGuideManager;
import com.module.news.lock.presenter.LockAdPresenter;
import com.module.news.lock.presenter.LockNewsPresenter;
import com.module.news.lock.presenter.LockSourceCardPresenter;
import com.module.news.lock.presenter.TimePresenter;
import com.module.news.lock.presenter.WeatherPresenter;
import com.module.news.lock.view.adapter.LockViewPageAdapter;
import com.module.news.service.InitiateTask;
import com.open.appwall.ui.CommonWebActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏activity
 */
@Route(path = "/news/lock_viewpage")
public class LockViewPageActivity extends BaseActivity implements AlnedexAdViewCallback, ILockView {

    /**
     * Header background: reset to the default drawable or replaced by a style "2" source card's
     * background bitmap.
     */
    private android.widget.ImageView bgImg;
    /**
     * Header logo; clicking it or the name image opens the home screen and finishes this activity.
     */
    private android.widget.ImageView iconImg;
    private android.widget.ImageView appNameImg;
    private android.widget.TextView timeTv;
    private android.widget.TextView dateTv;
    private android.widget.TextView weatherTv;
    private android.widget.TextView weatherTipTv;
    private android.widget.ImageView weatherImg;
    private android.widget.TextView guideTv;
    /**
     * Horizontal recycler-based pager holding the news cards; its height is fixed in initViews to
     * 400/640 of the screen height.
     */
    private LockRecyclerViewPage newsViewPager;

    private Handler handler;
    private LockNewsPresenter newsPresenter;
    private LockAdPresenter adPresenter;
    private TimePresenter timePresenter;
    private WeatherPresenter weatherPresenter;

    private HomeKeyListen homeKeyListen;
    private Observer collectObserver;
    private EventEye.IObserver weatherObserver;
    private EventEye.IObserver newsRefreshObserver;

    private jumpListener clickListener;
    private LockViewPageAdapter adapter;

    /**
     * True between enterList in onResume and exitList in onPause, so each list enter is reported
     * as exited exactly once.
     */
    private boolean timing;
    /**
     * Set only in onResume when the screen is interactive and cleared first in onPause; read
     * counting, show reports and header refreshes all check it.
     */
    private boolean isVisible; // 当前页面是否处于可见状态
    private boolean forceCleanCache;
    /**
     * Set by onPageChanged; onNewsPageSelected counts a card as read only while this is true.
     */
    private boolean isLeftSwipe = false; // 是否是左滑
    /**
     * One-shot flag: the first screen touch or the first counted unread card clears it after
     * triggering a preload, so neither path preloads twice.
     */
    private boolean needPreloadAd = true;
    /**
     * Cleared once appendNewsData has added a batch.
     */
    private boolean needInitialLoad = true;

    /**
     * Set by guideRunnable so the guide hide sequence runs once per instance; onResume posts and
     * onPause cancels the runnable only while it is false.
     */
    private boolean guideShown = false;
    private Runnable guideRunnable;

    /**
     * Seeded in initNewsList from the cached read position plus any positive localOffset, and
     * never left behind the starting page; insertAdIfNeeded waits while it reaches the last
     * adapter index.
     */
    private int nextAdPosition = -1; //期望插入广告的位置
    /**
     * Base for the fixed spacing of 2 in insertNewsAt; insertion lands no earlier than this plus
     * 2.
     */
    private int lastInsertAdPos = 0; //上一次插入广告的位置
    private int startInsertAdPos = 0; //依本地记录，从当前位置开始插入广告
    private int lastSelectPos = 0; //上一次选中的位置
    /**
     * Drops by one for every newly read card. Once it goes negative, each further read counts as
     * delayed. It is persisted as "key_local_offset" in onDestroy.
     */
    private int localOffset; //本地广告占位偏移
    /**
     * Decremented together with localOffset and persisted as "key_adspace_offset" in onDestroy.
     */
    private int adSpaceOffset; //广告占位偏移

    /**
     * Paired with delayNewsNum: both are reported as show_news_num and dalay_news_num in onPause
     * and then reset, so each report covers one visible session.
     */
    private int showNewsNum = 0; // 展示资讯数量
    private int delayNewsNum = 0;
    /**
     * When zero or below, onNewsPageSelected skips read counting and insertAdIfNeeded inserts
     * nothing.
     */
    private int normalFrq;
    /**
     * Last page reported by the pager; onResume replays it and onDestroy saves it with the cache.
     */
    private int currentPosition = 0;
    /**
     * Reset to 0 by initNewsList; while it is 0 or less, delayed reads may trigger
     * adPresenter.preloadAd.
     */
    private int wait2ShowAdNum = 0;
    /**
     * Same list instance handed to the adapter constructor; appendNewsData adds to it and
     * onDestroy saves it as the cache.
     */
    private ArrayList<LockFlowNewsInfo> newsList;
    /**
     * Cards displaced by insertNewsAt, or queued items that could not be placed yet; showNews and
     * loadFailOrOver put them ahead of the next appended batch.
     */
    private ArrayList<LockFlowNewsInfo> replacedNews;
    /**
     * FIFO queue; insertAdIfNeeded removes one entry per insertion from its head.
     */
    private LinkedList<LockFlowNewsInfo> refreshTasks;
    /**
     * Content layout of the last selected card's view, found through a tag equal to its adapter
     * position.
     */
    private View lastShowView;

    /**
     * "0" means default header images are showing; "error" means a header image failed, so the
     * same URL loads again next time. Otherwise it holds the last logo URL loaded. Starting empty
     * lets the first reset or load run.
     */
    private String lastSourceCardUrl = "";

    /**
     * Link from the latest weather info; when empty, weather clicks only log.
     */
    private String weatherWebUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised here and lowered in onDestroy, so the flag is true only while this activity
        // exists.
        LockCommonValue.screenOn = true;
        log.i("LockRecyclerActivity onCreate");

        // Transparent window background so the lock-screen layout, not a theme colour, fills the
        // screen.
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // 透明状态栏
        setTranslucentWindow(getWindow());
        // Must precede initViews, which looks up views in this layout.
        setContentView(R.layout.news_lock_viewpage);
        //初始化资源文件
        initViews();
        // Presenters must exist before initNewsList, which reads the cache through newsPresenter
        // and passes it to the adapter.
        initPresenters();
        initNewsList(false);
    }

    /**
     * Applies the version-dependent bar flags to the activity window. On API 21+ the status bar
     * becomes transparent but keeps the translucent navigation; on API 19–20 both bars are
     * translucent. It then adds show-when-locked and dismiss-keyguard flags so the page appears
     * over the keyguard.
     */
    public void setTranslucentWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// SDK21
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 设置状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Clears any system UI visibility flags, leaving both bars shown.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // 锁屏时显示
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 解除键盘锁
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    }

    private void initViews() {
        // The sliding layout's finish callback only logs and records an unlock-by-slide event.
        new SlidingLayout(this).setOnFinishListener(new SlidingLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                LockViewPageActivity.this.log.i("Slide Finish");
                AnalysisProxy.onEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_unlock_by_slide");
            }
        });

        bgImg = (ImageView) findViewById(R.id.lock_bg_img);
        bgImg.setImageResource(R.drawable.news_lock_bg);
        iconImg = (ImageView) findViewById(R.id.lock_icon_img);
        appNameImg = (ImageView) findViewById(R.id.lock_app_name_img);
        timeTv = (TextView) findViewById(R.id.lock_time_tv);
        dateTv = (TextView) findViewById(R.id.lock_date_tv);
        weatherTv = (TextView) findViewById(R.id.lock_weather_tv);
        weatherTipTv = (TextView) findViewById(R.id.lock_weather_tip_tv);
        weatherImg = (ImageView) findViewById(R.id.lock_weather_img);
        guideTv = (TextView) findViewById(R.id.lock_guide_tv);

        // Screens 800 px tall or shorter drop the date and weather block to leave room for the
        // cards.
        if (ScreenUtils.getScreenHeight(this) < 801)
            findViewById(R.id.date_weather).setVisibility(View.GONE);

        // The swipe guide shows only until LockGuideManager reports it has been seen.
        if (!LockGuideManager.checkGuideShown((Context) this))
            guideTv.setVisibility(View.VISIBLE);
        else
            guideTv.setVisibility(View.GONE);

        newsViewPager = (LockRecyclerViewPage) findViewById(R.id.lock_news_view_pager);
        //设置viewpager 高度
        newsViewPager.getLayoutParams().height = ScreenUtils.getScreenHeight(this) * 400 / 640;
        //每次设置height后就要requestLayout设置生效
        newsViewPager.requestLayout();

        // Horizontal, non-reversed layout with prefetching of 4 items so the next cards are bound
        // before they slide in.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(4);
        newsViewPager.setLayoutManager(layoutManager);

        newsViewPager.setLongClickable(true);
        // A higher new index is a forward swipe and runs read accounting with load-more. A lower
        // index only refreshes the header for the card now shown. Equal indexes do nothing.
        newsViewPager.addOnPageChangedListener(new LockRecyclerViewPage.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                LockViewPageActivity.this.log.i("oldPosition: " + oldPosition + ", newPosition: " + newPosition);
                LockViewPageActivity.this.currentPosition = newPosition;
                if (oldPosition < newPosition) { //左滑
                    isLeftSwipe = true;
                    if (isVisible)
                        AnalysisProxy.onEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_card_swipe_left");
                    onNewsPageSelected(newPosition, true);
                } else if (oldPosition > newPosition) { //右滑
                    isLeftSwipe = false;
                    LockFlowNewsInfo info = adapter.getNewsInfo(newPosition);
                    refreshSourceCard(info);
                    if (isVisible)
                        AnalysisProxy.onEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_card_swipe_right");
                }
            }
        });
        // Insertion happens only when scrolling settles after a forward move, so the card being
        // replaced is not swapped mid-swipe.
        newsViewPager.setOnScrollIdleListen(new LockRecyclerViewPage.OnScrollIdleListen() {
            @Override
            public void onScrollIdle(int oldPosition, int newPosition) {
                LockViewPageActivity.this.log.i("oldPosition: " + oldPosition + ", newPosition: " + newPosition);
                if (oldPosition < newPosition) { //左滑
                    //调整插入广告位置
                    insertAdIfNeeded(newPosition);
                }
            }
        });

        // When a navigation bar is shown, the slide area's bottom margin equals its height so the
        // control is not covered.
        int navBarHeight = getNavigationBarHeight();
        log.i("navigationBarHeight: " + navBarHeight);
        if (navBarHeight > 0) {
            setViewMargins(findViewById(R.id.lock_slide), 0, 0, 0, navBarHeight);
        }

        bindLogoClickListeners();
    }

    /**
     * One jumpListener instance is created lazily and shared with bindWeatherClick; onClick
     * dispatches by view id.
     */
    private void bindLogoClickListeners() {
        if (clickListener == null) {
            clickListener = new jumpListener();
        }
        iconImg.setOnClickListener(clickListener);
        appNameImg.setOnClickListener(clickListener);
    }

    /**
     * Looks up the framework's config_showNavigationBar bool and navigation_bar_height dimen by
     * name, and returns the dimension in pixels only when the bool is true, otherwise 0.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int rid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resources.getBoolean(rid)) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        log.v("getNavigationBarHeight height:" + height + ", resources.getBoolean(rid): " + resources.getBoolean(rid));
        return height;
    }

    /**
     * No-op when the view's layout params do not carry margins; requestLayout makes new margins
     * take effect.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Handles a newly selected page: maybe loads more, counts an unread card, reports the show,
     * and refreshes the header.
     */
    private void onNewsPageSelected(int position, boolean loadMore) {
        // Any pending scheduled refresh is stopped before the selection is processed.
        newsPresenter.stopRefresh();
        if (adapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }
        log.i("position: " + position);

        // Loads once the selection is within four of the end. With 12 items, positions 8 to 11
        // trigger it unless the adapter reports no more data. Only swipes pass loadMore true; the
        // onResume replay never loads.
        if (position >= adapter.getItemCount() - 3 - 1 && !adapter.isNoMoreData()) {// 滑到了倒数第三项，拉取数据
            log.i("滑到了倒数第三项，拉取数据");
            if (loadMore)
                newsPresenter.loadData();
        } else {
            log.i("没有触数据加载。。。");
        }

        // The first and last adapter positions reset the header instead of reading a news item.
        if (position == 0 || position == adapter.getItemCount() - 1) {
            resetSourceCardImages();
        } else {
            LockFlowNewsInfo newsInfo = adapter.getNewsInfo(position);
            if (newsInfo == null || newsInfo.flowNewsinfo == null) {
                return;
            }

            // Counts a card only when it is visible, reached by a forward swipe, unread, and ads
            // are enabled. Starting from localOffset 1, the first read makes it 0 and the second
            // -1 (delayed, -1 % 3 = 1, no preload). The third gives -2, which preloads if
            // wait2ShowAdNum is 0 or less; the next preloads come at -5 and -8.
            if (isVisible && isLeftSwipe && newsInfo.flowNewsinfo.ifread == 0 && normalFrq > 0) {
                showNewsNum++;
                localOffset--;
                if (localOffset < 0) {
                    delayNewsNum++;
                    if (wait2ShowAdNum <= 0 && Math.abs(localOffset) % 3 == 2) {
                        log.i("normalFrq: " + normalFrq + ", 没有已填充但未展示的广告，则下一条起，每隔AD_PRE_REQUEST_NUM" +
                                "预加载一次广告，直到成功展示广告");
                        adPresenter.preloadAd();
                    } else {
                        log.i("wait2ShowAdNum: " + wait2ShowAdNum +
                                "， (Math.abs(localOffset) % AD_PRE_REQUEST_NUM == 1) " +
                                (Math.abs(localOffset) % 3 == 1));
                    }
                }

                log.i("isVisible: " + isVisible + ", isLeftSwipe: " + isLeftSwipe + ", " +
                                "selectedNewsItem.flowNewsinfo.ifread == 0:" + (newsInfo.flowNewsinfo.ifread == 0) +
                                ", normalFrq: " + normalFrq
                );
                adSpaceOffset--; // 广告占位减少
                // Marking the card read keeps a later swipe back and forward from counting it
                // twice.
                newsInfo.flowNewsinfo.ifread = 1;

                log.i("localOffset 更新！！！localOffset: " + localOffset);
                // Only the first counted card here, or the first touch, asks for a visible
                // preload.
                if (needPreloadAd) {
                    preloadAdIfVisible(false, true);
                    needPreloadAd = false;
                }
            } else if (!isVisible) {
                log.i("It is invisible !!!");
            } else if (!isLeftSwipe) {
                log.i("It is right Swipe !!!");
            } else if (newsInfo.flowNewsinfo.ifread == 1) {
                log.i("It is readed !!!");
            }

            if (lastShowView != null) {
                log.i("lastShowView is Ad true");
            }

            // The card's view may be off-screen or not yet bound, in which case lastShowView keeps
            // its old value.
            View view = newsViewPager.findViewWithTag(position);
            if (view != null) {
                lastShowView = view.findViewById(R.id.content_layout);
            }

            // Show reports are sent only while visible, so the onResume replay reports the current
            // card once the screen is on.
            if (isVisible)
                AnalysisProxy.reportNewsShow(newsInfo.flowNewsinfo, null, null);

            refreshSourceCard(newsInfo);
        }
    }

    /**
     * Chooses header images from the card's source card. Style "1" uses the default background
     * with source images; style "2" also loads its background URL with Glide, center-cropped into
     * bgImg. Style "0", any other style, a missing source card or an empty logo URL all reset to
     * defaults. It does nothing while invisible.
     */
    private void refreshSourceCard(LockFlowNewsInfo newsInfo) {
        if (!isVisible) {
            log.i("The Activity is inVisible, not need reflesh !!!");
            return;
        }
        log.i("lastSourceCardUrl: " + lastSourceCardUrl);

        if (newsInfo == null || newsInfo.sourceCard == null || TextUtils.isEmpty(newsInfo.sourceCard.mediaLogoUrl)) {
            resetSourceCardImages();
        } else {
            log.i("lastSourceCardUrl: selectedNewsItem.sourceCard.cardStyle: " + newsInfo.sourceCard.cardStyle);
            switch (newsInfo.sourceCard.cardStyle) {
                case "1":
                    bgImg.setImageResource(R.drawable.news_lock_bg);
                    loadSourceCardImages(newsInfo);
                    break;
                case "2":
                    log.i("selectedNewsItem.sourceCard.backgroundUrl: " + newsInfo.sourceCard.backgroundUrl);
                    if (StringUtils.isNotEmpty(newsInfo.sourceCard.backgroundUrl)) {
                        RequestOptions options = new RequestOptions();
                        options.centerCrop();
                        Glide.with(this).asBitmap()
                                .load(newsInfo.sourceCard.backgroundUrl)
                                .apply(options)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        bgImg.setImageBitmap(resource);
                                    }
                                });
                    } else {
                        bgImg.setImageResource(R.drawable.news_lock_bg);
                    }
                    loadSourceCardImages(newsInfo);
                    break;
                case "0":
                default:
                    resetSourceCardImages();
                    break;
            }
        }
    }

    /**
     * Skips reloading when the logo URL matches the last one. The URL is stored before the async
     * loads start, so reselecting the same card mid-load does not restart them. Either image
     * failing sets the marker to "error", so the next selection retries. Returning false leaves
     * Glide's default target handling in place.
     */
    private void loadSourceCardImages(LockFlowNewsInfo newsInfo) {
        if (lastSourceCardUrl.equals(newsInfo.sourceCard.mediaLogoUrl)) {
            log.i("lastSourceCardType equal current source card type, not need reflesh !!!");
            return;
        }
        lastSourceCardUrl = newsInfo.sourceCard.mediaLogoUrl;
        log.i("lastSourceCardUrl: selectedNewsItem.sourceCard.mediaLogoUrl: " + newsInfo.sourceCard.mediaLogoUrl
                + ", selectedNewsItem.sourceCard.sourceNamePicUrl: " + newsInfo.sourceCard.sourceNamePicUrl);

        LockSourceCardPresenter.loadImageWithOptions(this, newsInfo.sourceCard.mediaLogoUrl, iconImg,
                R.drawable.news_lock_logo, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        log.i("iconImg, onException...");
                        lastSourceCardUrl = "error";
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        log.i("iconImg, onResourceReady...iconImg.getScaleX(): " + iconImg.getScaleX()
                                + ", iconImg.getScaleY(): " + iconImg.getScaleY()
                                + ", iconImg.getScaleType(): " + iconImg.getScaleType()
                                + ", iconImg.getLayoutParams().height: " + iconImg.getLayoutParams().height);
                        return false;
                    }

                });

        LockSourceCardPresenter.loadImageWithOptions(this, newsInfo.sourceCard.sourceNamePicUrl, appNameImg,
                R.drawable.news_lock_app_name, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        log.i("appNameImg, onException...");
                        lastSourceCardUrl = "error";
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        log.i("appNameImg, onResourceReady...appNameImg.getScaleX(): " + appNameImg.getScaleX()
                                + ", appNameImg.getScaleY(): " + appNameImg.getScaleY()
                                + ", appNameImg.getScaleType(): " + appNameImg.getScaleType()
                                + ", appNameImg.getLayoutParams().height: " + appNameImg.getLayoutParams().height);
                        return false;
                    }

                });
    }

    /**
     * Restores default header images once; the "0" marker makes repeated resets return early.
     * While invisible it does nothing, and the onResume replay calls it again.
     */
    private void resetSourceCardImages() {
        if (!isVisible) {
            log.i("The Activity is inVisible, not need reflesh !!!");
            return;
        }
        if (lastSourceCardUrl.equals("0")) {
            log.i("last lastSourceCardType is 0, not need reflesh !!!");
            return;
        }
        lastSourceCardUrl = "0";
        bgImg.setImageResource(R.drawable.news_lock_bg);
        iconImg.setImageResource(R.drawable.news_lock_logo);
        log.i("iconImg, onResourceReady...iconImg.getScaleX(): " + iconImg.getScaleX()
                + ", iconImg.getScaleY(): " + iconImg.getScaleY()
                + ", iconImg.getScaleType(): " + iconImg.getScaleType()
                + ", iconImg.getLayoutParams().height: " + iconImg.getLayoutParams().height);
        appNameImg.setImageResource(R.drawable.news_lock_app_name);
        log.i("appNameImg, onResourceReady...appNameImg.getScaleX(): " + appNameImg.getScaleX()
                + ", appNameImg.getScaleY(): " + appNameImg.getScaleY()
                + ", appNameImg.getScaleType(): " + appNameImg.getScaleType()
                + ", appNameImg.getLayoutParams().height: " + appNameImg.getLayoutParams().height);
    }

    @SuppressLint("SimpleDateFormat")
    private void initPresenters() {
        // Created on the main thread, so the clock updates, guide steps and posted list appends
        // all run on the UI thread.
        handler = new Handler();
        timePresenter = new TimePresenter(handler, this);

        newsPresenter = new LockNewsPresenter(this);
        // Starts the presenter's scheduled refresh; onNewIntent calls this again and
        // onNewsPageSelected stops it on every selection.
        newsPresenter.scheduleRefresh();

        adPresenter = new LockAdPresenter(this);
        InitiateTask.getInstance().requestAdConfig();

        weatherPresenter = new WeatherPresenter(this, this);
        // Updates with null before refreshIfStale so any already available weather is applied
        // before a possible refresh.
        weatherPresenter.updateWeather(null);
        weatherPresenter.refreshIfStale();

        // Posted 500 ms after resume: hides the guide and, 2 s later, fades it out and removes it
        // from the layout. guideShown makes any later run return at once.
        guideRunnable = new Runnable() {
            @Override
            public void run() {
                if (guideShown) {
                    return;
                }

                log.i("LockRecyclerActivity init");

                guideShown = true;
                if (guideTv.getVisibility() == View.VISIBLE) {
                    LockGuideManager.hideView(guideTv);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LockGuideManager.fadeOut(guideTv);
                            guideTv.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }
        };

        // Expects a Bundle holding the news "id" and an "isCollect" flag and mirrors it into the
        // adapter's like state. It is registered only while paused, so changes made on the detail
        // page arrive before this page resumes.
        collectObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg == null) {
                    log.i("date is null !!!");
                    return;
                }
                Bundle data = (Bundle) arg;
                String requestId = data.getString("id");
                boolean isCollect = data.getBoolean("isCollect");

                adapter.updateLikeState(requestId, isCollect);
            }
        };

        // Accepts only a WeatherInfo parcelable under "data"; anything else is ignored.
        weatherObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(String sKey, EventEye.CustomObservable sender, Bundle param) {
                Parcelable data = null;
                if (param != null)
                    data = param.getParcelable("data");
                if (data != null && data instanceof WeatherInfo) {
                    if (weatherPresenter != null)
                        weatherPresenter.updateWeather((WeatherInfo) data);
                }
            }
        };

        // A refresh broadcast rebuilds the whole list with the cache ignored.
        newsRefreshObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(String sKey, EventEye.CustomObservable sender, Bundle param) {
                initNewsList(true);
            }
        };

        // Both registrations use this activity's key and are removed in onDestroy.
        EventEye.registerObserver("ACTION_ON_WEATHER_BACK", "LockViewPageActivity", weatherObserver);
        EventEye.registerObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockViewPageActivity", newsRefreshObserver);
    }

    /**
     * Builds fresh lists and a new adapter, picking the start page from the cache unless forced.
     * The default start is position 1, the first news item. With a cache, read position 5 and
     * localOffset 3, nextAdPosition becomes 8 and the pager starts at 6 when the list has more
     * than 5 items.
     */
    private void initNewsList(boolean forceCleanCache) {
        log.i("forceCleanCache: " + forceCleanCache);
        this.forceCleanCache = forceCleanCache;
        newsList = new ArrayList<>();
        replacedNews = new ArrayList<>();
        // Insertion state restarts with the list, so queued or displaced items from a previous
        // list are dropped.
        refreshTasks = new LinkedList<>();

        boolean isNoCacheNews = true;
        int position = 1;
        if (forceCleanCache) {
            isNoCacheNews = true;
            position = 1;
        } else {
            List<LockFlowNewsInfo> datas = newsPresenter.readCache(getApplicationContext());
            isNoCacheNews = ListUtils.isEmpty(datas);
            if (!isNoCacheNews) {
                newsList.addAll(datas);
                position = newsPresenter.findReadPosition(getApplicationContext(), newsList);
                nextAdPosition = (localOffset > 0 ? localOffset + position : position) ;
                startInsertAdPos = nextAdPosition;
                log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + position);
                if (position < newsList.size()) {
                    position = position + 1;
                }
            }
        }

        currentPosition = position;

        adapter = new LockViewPageAdapter(this, newsList, newsPresenter, newsViewPager);
        adapter.setItemClickListener(new LockViewPageAdapter.IItemClickListener() {
            @Override
            public boolean onInterceptClick(int position) {
                log.i("onItemClick: " + position);
                return false;
            }
        });
        newsViewPager.setAdapter(adapter);
        wait2ShowAdNum = 0;
        log.i("scrollToPosition, initCurrentItem: " + position);
        newsViewPager.smoothScrollToPosition(position);
        // Keeps the first insertion target no earlier than the starting page.
        if (nextAdPosition < position) {
            nextAdPosition = position;
            startInsertAdPos = nextAdPosition;
            log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + position);
        }
        preloadAd(false);
        insertAdIfNeeded(currentPosition);
        log.i("isNoCacheNews: " + isNoCacheNews);
        // With no cached news, or after a forced clean, a network load fills the list through
        // showNews or loadFailOrOver.
        if (isNoCacheNews) {
            log.i("没有缓存资讯。。。。");
            newsPresenter.loadData();
        }
    }

    /**
     * 有待插入的任务时，将其替换到当前位置之后的资讯位置上
     */
    private void insertAdIfNeeded(int curSelectPos) {
        // Backward moves relative to the last insertion never insert; lastSelectPos only changes
        // when an item is inserted.
        if (curSelectPos < lastSelectPos) {
            log.i("slip right, not need indert");
            return;
        }
        //广告频次为0时不插入广告
        if (normalFrq <= 0) {
            log.i("not need insert ad !!! normalFrq: " + normalFrq);
            return;
        }

        //如果已经有广告等待填充，则直接填充
        if (refreshTasks != null && refreshTasks.size() > 0) {
            if (adapter == null) {
                log.e("lockAdapter is null !!!");
                return;
            }

            // Waits while the target reaches the last adapter index; the queued item stays in
            // refreshTasks until more news arrives.
            if (nextAdPosition >= adapter.getItemCount() - 1) {
                log.i("The news list is not enough to insert ad !!! waiting ... nextAdPosition: " +
                        nextAdPosition + ", (lockAdapter.getItemCount() - 1) = " + (adapter.getItemCount() - 1));
                return;
            }

            LockFlowNewsInfo pop = refreshTasks.removeFirst();
            if (pop == null) {
                log.i("The reflesh tsk is error !!!");
                return;
            }
            insertNewsAt(curSelectPos, pop);

            lastSelectPos = curSelectPos;
        } else {
            log.i("There is no reflash tsk !!!");
            // 没有预先填充，填充一次
            preloadAd(false);
        }
    }

    /**
     * Inserts at the later of lastInsertAdPos + 2 and curSelectPos + 2. For example,
     * lastInsertAdPos 0 and selection 5 give 7; with 8 items, 7 is the last index, so the item is
     * parked in replacedNews. Otherwise a copy of the card at that position goes into replacedNews
     * before the slot is overwritten, so the news is shown later instead of lost.
     */
    private void insertNewsAt(int curSelectPos, LockFlowNewsInfo news) {
        log.i("curSelectPos: " + curSelectPos + ", lastInserAdPos: " + lastInsertAdPos);
        if (adapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        //广告向后每隔固定间隔插入（允许跳跃插入）
        int insertAdPos = lastInsertAdPos + 2;
        if (curSelectPos + 2 > insertAdPos) {
            insertAdPos = curSelectPos + 2;
            if (insertAdPos >= adapter.getItemCount() - 1) {
                log.i("The news list is not enough to insert ad !!! waiting ...");
                // The pending item is held in replacedNews. showNews and loadFailOrOver put it at the
                // head of the next batch appended.
                replacedNews.add(news);
                return;
            }
        }

        LockFlowNewsInfo replaced = adapter.getNewsInfo(insertAdPos);
        if (replaced == null) {
            log.i("tempLockFlowNewsInfo is null !!!");
            return;
        }
        replacedNews.add(replaced.copy());

        log.i("update position news: " + insertAdPos);

        adapter.updateItem(insertAdPos, news);
    }

    private void preloadAd(Boolean force) {
    }

    private void preloadAdIfVisible(Boolean force, boolean fill2ShowNow) {
    }

    /**
     * Activity.onTouchEvent receives only touches no view consumed. The first one triggers a
     * preload, sharing the one-shot flag with onNewsPageSelected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (needPreloadAd) {
            log.i("用户触摸屏幕，触发预加载广告");
            preloadAd(false);
            adPresenter.preloadAd();
            needPreloadAd = false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Resets the configuration to defaults on every call, so fields such as font scale stay fixed
     * and layouts keep their sizes whatever the system settings. If updating fails, the unmodified
     * resources are returned.
     */
    @Override
    public Resources getResources() {
        try {
            Resources resources = super.getResources();
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
            return resources;
        } catch (Exception e) {
            log.e("Exception e: " + e.toString());
        }
        return super.getResources();
    }

    /**
     * An existing instance receiving a new intent reschedules the news refresh instead of
     * rebuilding the list.
     */
    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        if (newsPresenter != null)
            newsPresenter.scheduleRefresh();
    }

    @Override
    protected void onResume() {

        log.i("LockRecyclerActivity onResume");

        super.onResume();

        timePresenter.start();

        // Re-posted on each resume until the guide has run; onPause cancels a pending post.
        if (!guideShown) {
            handler.postDelayed(guideRunnable, 500);
        }

        // Off-screen resumes do not count as visible: no timing, no show reports, no header
        // refresh.
        if (LockCommonValue.isScreenInteractive(this)) {
            timing = true;
            log.i("开始计时");
            XZReportAgent.enterList("0x0713ff");
            isVisible = true;

            // Replays the current selection without loading more, so the header and read counting
            // catch up with the card already shown.
            onNewsPageSelected(currentPosition, false);
        }

        // The listener is created once; pressing home finishes the activity and records the unlock
        // method.
        if (homeKeyListen == null) {
            homeKeyListen = new HomeKeyListen(this);
            homeKeyListen.setOnHomePressedListener(new HomeKeyListen.OnHomePressedListener() {
                @Override
                public void onHomeKeyPressed() {
                    finish();
                    log.i("onHomePressed");
                    AnalysisProxy.onEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_unlock_by_homekey");
                }

                @Override
                public void onRecentAppsPressed() {

                }
            });
        }
        homeKeyListen.startListening();

        // While in the foreground, collect changes are not observed.
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
    }

    @Override
    protected void onPause() {
        log.i("LockRecyclerActivity onPause");
        super.onPause();

        // Cleared first so callbacks arriving during pause skip analytics and header work.
        isVisible = false;

        timePresenter.stop();

        if (!guideShown) {
            handler.removeCallbacks(guideRunnable);
        }

        if (timing) {
            timing = false;
            log.i("结束计时");
            XZReportAgent.exitList("0x0713ff");
        }
        if (homeKeyListen != null)
            homeKeyListen.stopListening();
        // Observed only while paused; onResume and onDestroy remove it.
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);
        // Counters are reset only after a successful report, so a JSON error carries them into the
        // next session.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("show_news_num", this.showNewsNum);
            jsonObject.put("dalay_news_num", this.delayNewsNum);
            XZReportAgent.reportCustomJsonEvent("action_lock_ad_show_about",
                    jsonObject, null);
            log.i("action_lock_ad_show_about jsonObject:  " + jsonObject.toString());
            showNewsNum  = 0;
            delayNewsNum = 0;
        } catch (JSONException e) {
            log.i("JSONException e: " + e.toString());
        }
    }

    @Override
    protected void onStop() {
        log.i("onStop....");
        super.onStop();

    }

    @Override
    public void onAdListLoaded(ArrayList<AdModel> adListModel, String position) {
        log.i("*************请求广告返回成功******************");
        // A returned ad list leads to another preload call; errors below are only logged.
        preloadAd(false);
    }

    @Override
    public void onAdLoaded(final AdModel adModel) {
    }

    @Override
    public void onLoaderReady(IAdLoader adLoader) {
    }

    @Override
    public void onAdClicked(AdModel model) {
    }

    @Override
    public void onAdError(String errorCode, String message) {
        log.i("*************请求广告返回失败******************");
    }

    /**
     * Builds the next batch with displaced cards first and clears replacedNews before posting, so
     * a second callback cannot add them twice. Returns early if the activity is finishing.
     */
    @Override
    public void showNews(ArrayList<LockFlowNewsInfo> newsList) {
        if (isFinishing())
            return;
        final ArrayList<LockFlowNewsInfo> pending = new ArrayList<>();
        if (replacedNews.size() > 0) {
            log.i("将被替换资讯放入下一屏首位！！！");
            pending.addAll(replacedNews);
        }
        pending.addAll(newsList);
        replacedNews.clear();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                log.i("更新数据！！！");
                appendNewsData(pending);
            }
        };
        handler.post(runnable);
    }

    /**
     * Appends a batch to the shared list and the adapter. An empty batch returns at once.
     */
    private void appendNewsData(ArrayList<LockFlowNewsInfo> flowNewsinfoList) {
        if (flowNewsinfoList == null || flowNewsinfoList.size() <= 0) {
            log.i("flowNewsinfoList is null, not need reflesh !!!");
            return;
        }
        if (adapter == null && adapter.isNoMoreData()) {
            log.i("lockAdapter is null or lockAdapter.mIsFainOrOver: " + adapter.isNoMoreData());
            return;
        }

        int positionStart = newsList.size();
        newsList.addAll(flowNewsinfoList);
        log.i("addNewsData....flowNewsinfoList.size(): " + flowNewsinfoList.size());
        // The loading footer sits at the last adapter position; its loading view, if bound, goes
        // to the adapter along with the new items.
        View loadingView = newsViewPager.findViewWithTag(adapter.getItemCount() - 1);
        View mLoadingView = null;
        if (loadingView != null)
            mLoadingView = loadingView.findViewById(R.id.loading_id);

        adapter.insertNewsList(flowNewsinfoList, mLoadingView);
        // When the list was empty, the pager moves to position 1, the first news item.
        if (positionStart == 0) {
            newsViewPager.smoothScrollToPosition(1);
        }
        needInitialLoad = false;
    }

    /**
     * Marks the end of data, unless displaced cards are waiting; those are appended instead so
     * they still get shown. Both paths post to the main handler, which onDestroy clears.
     */
    @Override
    public void loadFailOrOver() {
        log.i("loadFailOrOver...");
        if (isFinishing())
            return;
        if (replacedNews.size() > 0) {
            final ArrayList<LockFlowNewsInfo> pending = new ArrayList<>();
            pending.addAll(replacedNews);
            replacedNews.clear();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    log.i("更新数据！！！");
                    appendNewsData(pending);
                }
            };
            handler.post(runnable);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.onNoMoreData(null);
                }
            });
        }
    }

    /**
     * Null info leaves the current weather untouched; otherwise it sets the text, loads the icon
     * with Glide, stores the link and binds the click handlers.
     */
    @Override
    public void showWeather(WeatherInfo info) {
        if (info == null) {
            return;
        }

        weatherTv.setText(info.temp);
        weatherTipTv.setText(info.description);
        Glide.with(this).asBitmap()
                .load(info.icon)
                .into(weatherImg);

        weatherWebUrl = info.link_weather;
        bindWeatherClick();
    }

    private void bindWeatherClick() {
        if (clickListener == null) {
            clickListener = new jumpListener();
        }
        weatherTv.setOnClickListener(clickListener);
        weatherImg.setOnClickListener(clickListener);
        weatherTipTv.setOnClickListener(clickListener);
    }

    /**
     * Receives the formatted time and date strings from TimePresenter.
     */
    @Override
    public void showSlogan(String time, String timeDay) {
        timeTv.setText(time);
        dateTv.setText(timeDay);
    }

    /**
     * Opens the detail page marked as launched from the lock screen, then records the click and
     * saves the item to history.
     */
    public void openNewsDetail(FlowNewsinfo flowNewsinfo) {
        Intent intent = NewsDetailController.createNewsDetailIntent(this, flowNewsinfo);

        intent.putExtra("isFromLock", true);

        startActivity(intent);
        AnalysisProxy.reportNewsClick(flowNewsinfo, "2", null, null);
        overridePendingTransition(R.anim.slide_right_in, R.anim.animation_null);
        HistoryNewsSource.getInstance().saveNews(flowNewsinfo, false, null);
    }

    /**
     * A finishing activity ignores back; otherwise it closes and records the unlock method.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        super.onBackPressed();
        log.i("back key");
        AnalysisProxy.onEvent(getApplicationContext(), "lockscreen_unlock_by_backkey");
    }


    @Override
    protected void setStatusBar() {
    }

    /**
     * Runs the teardown steps in a fixed order.
     */
    @Override
    protected void onDestroy() {

        log.i("LockRecyclerActivity onDestroy");

        // Dropping all posted callbacks keeps guide steps and pending appends from running on a
        // destroyed activity.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        LockCommonValue.screenOn = false;
        homeKeyListen = null;

        EventEye.unRegisterObserver("ACTION_ON_WEATHER_BACK", "LockViewPageActivity", weatherObserver);
        EventEye.unRegisterObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockViewPageActivity", newsRefreshObserver);
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);

        // Offsets are saved asynchronously so the next instance starts from the same read counts.
        SharedPreferenceStorage.putIntAsync(BaseMainApplication.getInstance(), "key_local_offset", localOffset);
        SharedPreferenceStorage.putIntAsync(BaseMainApplication.getInstance(), "key_adspace_offset", adSpaceOffset);
        if (newsList != null) {
            log.i("newsList.size(): " + newsList.size() + ", localOffset: " + localOffset + ", adSpaceOffset: " + adSpaceOffset);
            // Saves the list and the current page for initNewsList's cache read.
            newsPresenter.saveCache(newsList, currentPosition);
        }
        // The presenter is detached before super.onDestroy; the unlock event is sent afterwards.
        newsPresenter.detachView();
        weatherPresenter = null;
        timePresenter = null;

        super.onDestroy();

        AnalysisProxy.onEvent(getApplicationContext(), "lockscreen_unlock");
    }

    /**
     * Opens settings with request code 100; the result is handled in onActivityResult.
     */
    public void gotoSetting(View v) {
        startActivityForResult(new Intent(this, LockSettingActivity.class), 100);
        AnalysisProxy.onEvent(getApplicationContext(), "lockscreen_setting");
    }

    /**
     * Finishes only when settings return an explicit false lock switch state; a missing extra
     * defaults to true and keeps the page open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data != null && !data.getBooleanExtra(LockSettingActivity.LOCK_SWITCH_STATE, true))
                finish();
        }
    }

    /**
     * Shared click handler that dispatches by view id: logo and name open the home screen and
     * finish; weather views open the stored link.
     */
    private class jumpListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lock_icon_img
                    || id == R.id.lock_app_name_img) {
                CommonRouter.openHome(LockViewPageActivity.this);
                finish();
                AnalysisProxy.onEvent(getApplicationContext(), "lockscreen_logo_click");
            } else if (id == R.id.lock_weather_tv
                    || id == R.id.lock_weather_img
                    || id == R.id.lock_weather_tip_tv) {
                // The web page receives the URL, the lock-screen marker and extra_from 1; with no
                // link, the click only logs.
                if (!TextUtils.isEmpty(weatherWebUrl)) {
                    log.i("weatherWebUrl: " + weatherWebUrl);
                    Intent intent = new Intent(LockViewPageActivity.this,
                            CommonWebActivity.class);
                    intent.putExtra("isFromLock",
                            true);
                    intent.putExtra("url",
                            weatherWebUrl);
                    intent.putExtra("extra_from", 1);
                    LockViewPageActivity.this.startActivity(intent);
                    AnalysisProxy.onEvent(getApplicationContext(), "lockscreen_weather_click");
                } else {
                    log.i("weatherWebUrl is null !!!");
                }
            }
        }
    }
}
