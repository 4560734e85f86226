/*
 * Shows a news item as a web page: intent extras supply the FlowNewsinfo, its list position and
 * class, a source code and an optional URL, and onCreate either leaves at once or builds the
 * WebView, header and presenters. WebPresenter drives loading and calls back through the inner
 * NewsDetailSmartClass, while H5BottomPopPresenter drives the more-options popup through
 * BottomPopClass, whose share path decides which URL and title to share. Reloads from the refresh
 * button and from closing the popup both go through reloadHandler as message 100. When the page is
 * destroyed or onFinish is called, the item is marked read and broadcast as
 * ACTION_ON_FLOWNEWS_CHANGED so list observers can update its row.
 */
package com.module.news.detail.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.CommonUtil;
import com.module.base.common.ShareUtil;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.models.NewsSharedDialog;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.widget.AdWindowManger;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.IH5BottomPopView;
import com.module.news.detail.INewsDetailSmartView;
import com.module.news.detail.IWebView;
import com.module.news.detail.model.H5ShareModel;
import com.module.news.detail.presenter.H5BottomPopPresenter;
import com.module.news.detail.presenter.WebPresenter;
import com.module.news.detail.ui.view.NewsDetailHeader;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.util.PushDataHelper;

import java.util.ArrayList;

/**
 * The anonymous Handler subclass assigned to reloadHandler is what the HandlerLeak lint flags;
 * this annotation silences it.
 */
@SuppressLint("HandlerLeak")
public class NewsDetailH5Activity extends NewsDetailBaseActivity implements SlidingLayout.OnFinishListener {

    public NewsDetailSmartClass smartView = null;
    private Context context = null;
    private IWebView webView = null; // 用于负责加载URL的WebView.
    private LinearLayout webParent = null;

    /**
     * Read from the "extra_info" extra; readIntentExtras returns false without it, so onCreate
     * leaves before any view code runs.
     */
    private FlowNewsinfo newsInfo = null;

    /**
     * position and extraClass are only echoed back in the read-state broadcast so observers can
     * locate the row.
     */
    private int position;
    /**
     * Read from "extra_src" with default 1; the value 3 marks a push launch for history,
     * statistics and analytics.
     */
    private int source = 0;
    private String extraClass = "";

    private RelativeLayout contentLayout = null;

    private WebPresenter webPresenter = null;
    private H5BottomPopPresenter bottomPopPresenter = null;
    private TextView refreshButton = null;
    private ProgressBar loadProgress = null;
    /**
     * Start URL from the "url" extra, replaced by newsInfo.url when empty; sharing compares the
     * current page against it.
     */
    private String url = null;

    private IH5BottomPopView bottomPopView = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an item the activity exits before inflating a layout, so views and presenters
        // below are never created.
        if (!readIntentExtras()) {
            exitToHome();
            return;
        }

        ScreenUtils.setLayoutStable(this);
        this.setContentView(R.layout.news_detail_h5_layout);

        context = this; // Self Reference
        try {
            // Any exception from requesting hardware acceleration is only logged, so the page
            // still opens without it.
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            log.e(e.toString());
        }

        // Must run before the branch below, because bindRefreshClick uses refreshButton and
        // startPresenter uses webPresenter, both created there.
        initViews();

        if (newsInfo == null) {
            showLoadError();
        } else {
            bindRefreshClick();

            startPresenter();

        }

    }

    /**
     * Any exception from reload, including when webView is null, is logged as a warning and
     * swallowed.
     */
    private void reloadWebView() {
        try {
            webView.reload();
        } catch (Exception e) {
            log.w(e);
        }
    }


    /**
     * The first load is delegated to WebPresenter, which received the WebView, item and resolved
     * URL in initViews.
     */
    private void startPresenter() {
        try {
            if (webPresenter != null) {
                webPresenter.loadInitialUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindRefreshClick() {
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a network the tap posts a reload; without one it opens the system
                // data-roaming settings, and failure to start that screen is only printed.
                if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
                    updateAppWallView();
                }else{
                    try{
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Reloading goes through reloadHandler, so it runs on the main thread after the current click or
     * callback has finished.
     */
    public void updateAppWallView() {
        reloadHandler.sendEmptyMessage(100);
    }

    /**
     * Each view is null-checked because webView stays null when its construction throws;
     * refreshButton becomes a visible error label.
     */
    private void showLoadError() {
        if (webView != null)
            webView.setVisibility(View.GONE);
        if (loadProgress != null)
            loadProgress.setVisibility(View.GONE);
        if (refreshButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setText(context.getResources().getString(R.string.loading_error_text));
        }
    }


    /**
     * Created with no Looper argument during construction on the main thread, so messages run on
     * the main thread; 100 is the only handled code and means reload.
     */
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 100:
                    reloadWebView();
                    break;
                default:
                    log.i("handler default");
                    break;
            }
        }
    };

    /**
     * Stack of pages for sharing, newest last; the back key pops it, and its top entry overrides
     * the URL and title used when sharing.
     */
    private ArrayList<H5ShareModel> shareModels;

    /**
     * Returns the top entry's URL when that entry exists and its URL is non-empty, else url, else
     * newsInfo.url; for example an empty stack with url "" yields newsInfo.url.
     */
    public String getCurrentLoadUrl() {
        if (shareModels.size() > 0) {
            H5ShareModel mode = shareModels.get(shareModels.size() - 1);
            if (mode != null && !TextUtils.isEmpty(mode.url)) {
                return mode.url;
            }
        }
        return TextUtils.isEmpty(url) ? newsInfo.url : url;
    }

    /**
     * Returns the top entry's title, which may itself be null, or the empty string when the stack
     * is empty or the top entry is null.
     */
    public String getCurrentLoadTitle() {
        if (shareModels.size() > 0) {
            H5ShareModel mode = shareModels.get(shareModels.size() - 1);
            if (mode != null) {
                return mode.title;
            }
        }
        return "";
    }


    /**
     * Keeps the share stack in step with back navigation; a null or empty stack is left as is.
     */
    public void popShareModel() {
        if (shareModels != null && shareModels.size() > 0) {
            shareModels.remove(shareModels.size() - 1);
        }
    }

    /**
     * shareModels is created here before any getter can read it, because getCurrentLoadUrl and
     * getCurrentLoadTitle do not check it for null.
     */
    private void initViews() {
        if (shareModels == null) {
            shareModels = new ArrayList<H5ShareModel>();
        }

        webParent = (LinearLayout) findViewById(R.id.news_detail_webview_parent);

        try {
            // Built with the application context and added to webParent at full size; if
            // construction throws, webView stays null and the callers in this class check for it.
            webView = new IWebView(getApplicationContext());
            webParent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            log.e("Exception e : " + e.toString());
            log.i("android 5.1 or 6.0's webview may be throws NameNotFoundException");
        }

        // The view adapters exist before the presenters that receive them; both presenters get the
        // activity as context.
        smartView = new NewsDetailSmartClass();

        webPresenter = new WebPresenter(context, smartView, webView, newsInfo, url);

        bottomPopView = new BottomPopClass();
        bottomPopPresenter = new H5BottomPopPresenter(context, bottomPopView);

        initHeader();

        loadProgress = (ProgressBar) findViewById(R.id.web_load);
        refreshButton = (TextView) findViewById(R.id.refresh_image_id);



        // Scroll handling is attached only when the WebView exists; canScroll and handleScroll are
        // inherited, and events are acted on only while canScroll returns false.
        if (webView != null) webView.setScrollChangedListener(new IWebView.IScrollChangedListener() {

            @Override
            public void onWebScrolled(int l, int t) {
                // Scrolls of zero, or of no more than ChannelFragment.scrollDeltaThreshold, are
                // ignored. A positive t counts as scrolling down, and handleScroll receives true
                // for that case.
                if (!canScroll()) {
                    if (t == 0 || Math.abs(t) <= ChannelFragment.scrollDeltaThreshold) {
                        return;
                    }

                    int direction = t > 0 ? 1 : 2;
                    handleScroll(direction == 1);
                }
            }
        });
    }

    /**
     * The left header button runs the same back logic as the back key but does not pop the share
     * stack; the right button opens the popup and logs article_more_option.
     */
    private void initHeader() {
        NewsDetailHeader header = (NewsDetailHeader) findViewById(R.id.news_detail_header);
        header.leftBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        header.rightBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomPopView!=null){
                    bottomPopView.showPopView();
                    AnalysisProxy.onEvent(context,"article_more_option");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The detail ad is shown only while the inherited enabledFlag is set and the activity was
        // not restored from saved state; clearing the flag right after stops later resumes from
        // showing it again.
        if (enabledFlag && !restoredFromState) {
            showDetailAd();
        }

        enabledFlag = false;

        // The WebView is resumed and paused with the activity so the page follows its lifecycle.
        if (webView != null) {
            webView.onResume();
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Marks the item read and broadcasts it with its list class and position; skipped when
        // there is no list class or no item.
        if (extraClass != null && newsInfo != null) {
            newsInfo.ifread = 1;
            Bundle extraBundle = new Bundle();
            extraBundle.putString("extra_class", extraClass);
            extraBundle.putInt("extra_position", position);
            extraBundle.putParcelable(
                    "extra_info", newsInfo);

            EventEye.notifyObservers(
                    "ACTION_ON_FLOWNEWS_CHANGED",
                    null, extraBundle);
        }
        // source 3: opened from a push
        if (source == 3 && newsInfo != null) {
            AnalysisProxy.onEvent(context, "push_back2channel", newsInfo.title);
        }

        // The WebView is detached from its parent, and the window's decor view is emptied, before
        // the WebView itself is torn down.
        if (webParent != null) {
            webParent.removeView(webView);
            webParent = null;
        }

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.removeAllViews();

        if (webView != null) {
            webView.setVisibility(View.GONE);

            // Loading about:blank and clearing both clients before destroy stops the old page and
            // keeps its callbacks from reaching this activity during teardown.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);

            webView.destroy();

            webView = null;
        }


        // Pending reload messages are dropped so reloadHandler cannot call reloadWebView after webView
        // has been set to null.
        reloadHandler.removeCallbacksAndMessages(null);

        // Presenters are released after the WebView teardown and nulled so nothing later in this
        // activity reaches them.
        if (bottomPopPresenter != null) {
            bottomPopPresenter.release();
            bottomPopPresenter = null;
        }
        if(webPresenter!=null){
            webPresenter.destroy();
            webPresenter = null;
        }


        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press first dismisses a shown ad window.
        AdWindowManger.dismissAdWindow();

        // Every back ACTION_DOWN, repeats included, is handled here and consumed, so the default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            handleBackPressed();

            popShareModel();

            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void handleBackPressed() {
        // Items with content_type 512 leave on back instead of walking the WebView history.
        if (newsInfo != null && 512 == newsInfo.content_type) {
            exitToHome();
            return;
        }

        // Otherwise back steps through the WebView history and exits only when there is none or
        // the WebView is missing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            exitToHome();
        }
    }

    /**
     * When the main app is not in the foreground, the launching intent, extras included, is
     * retargeted at MainHomeBaseActivity so the user lands in the app, and whether this was a push
     * launch is recorded; the activity finishes in either case.
     */
    private void exitToHome() {
        if (!isMainAppRunning()) {
            NetTimeConsumeStatistics.setRefreshPushBack((source == 3));
            Intent intent = getIntent();
            intent.setComponent(new ComponentName(this,
                    MainHomeBaseActivity.class));
            try {
                startActivity(intent);
            } catch (Exception e) {
                log.e("Exception e: " + e.toString());
                AnalysisProxy.onEvent(context, "start_main_home_crash", e.toString());
            }

            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }

        finish();
    }


    /**
     * Returns false when there is no intent or no item; otherwise fills the fields, defaulting
     * position to 0 and source to 1, and for source 3 adds the item to push history.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            newsInfo = intent
                    .getParcelableExtra("extra_info");
            position = intent.getIntExtra(
                    "extra_position", 0);
            extraClass = intent.getStringExtra(
                    "extra_class");
            url = intent.getStringExtra("url");
            source = intent.getIntExtra("extra_src",
                    1);

            if (newsInfo == null) {
                return false;
            }else{
                //web上报未带url，使用FlowNewsinfo中url
                if(TextUtils.isEmpty(url)){
                    url = newsInfo.url;
                }
                if (source == 3) {
                    PushDataHelper.getInstance().addOrUpdateHistory(newsInfo, newsInfo.list_images);
                }
            }
            return true;
        }

        return false;
    }


    /**
     * Callback of SlidingLayout.OnFinishListener; sends the same read-state broadcast as
     * onDestroy.
     */
    @Override
    public void onFinish() {

        if (extraClass != null) {
            newsInfo.ifread = 1;
            Bundle extraBundle = new Bundle();
            extraBundle.putString("extra_class", extraClass);
            extraBundle.putInt("extra_position", position);
            extraBundle.putParcelable(
                    "extra_info", newsInfo);

            EventEye.notifyObservers(
                    "ACTION_ON_FLOWNEWS_CHANGED",
                    null, extraBundle);
        }


    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();


        if (webPresenter != null) {
            webPresenter.requestModelChange();
        }


    }

    /**
     * exitToHome opens the home screen only when this returns false.
     */
    private boolean isMainAppRunning() {
        return ((BaseMainApplication) getApplication()).isForeground();
    }

    private class NewsDetailSmartClass implements INewsDetailSmartView {
        @Override
        public void showProgressBar(final int progress) {
            // Progress is applied only when it rises more than 5 above the bar or reaches 99,
            // limiting redraws; for example with the bar at 40, 44 is skipped, 46 is applied and
            // 99 always is.
            if (loadProgress != null && (progress > loadProgress.getProgress() + 5 || progress >= 99)) {
                loadProgress.setProgress(progress);
            }
        }

        @Override
        public void hideTopBar() {
            // Header and progress bar are hidden together.
            findViewById(R.id.news_detail_header).setVisibility(View.GONE);
            findViewById(R.id.web_load).setVisibility(View.GONE);
        }

        @Override
        public void closeCurrentActivity() {
            NewsDetailH5Activity.this.finish();
        }
    }

    /**
     * Popup callbacks from H5BottomPopPresenter into this activity.
     */
    private class BottomPopClass implements IH5BottomPopView {
        @Override
        public void showPopView() {
            // No item means no popup; a released presenter is rebuilt before the dialog is shown.
            if (newsInfo == null) {
                return;
            }

            if (bottomPopPresenter == null) {
                bottomPopPresenter = new H5BottomPopPresenter(context, bottomPopView);
            }
            bottomPopPresenter.showMoreDialog();
        }

        @Override
        public void dismissPopView() {
            // On dismiss the text size is reapplied through the presenter and the web parent is
            // laid out again.
            if (webPresenter != null) {
                webPresenter.applyTextSize();
                webParent.requestLayout();
            }
        }



        /**
         * Closing the popup reloads the page through reloadHandler.
         */
        @Override
        public void onPopViewClosed() {
            reloadHandler.sendEmptyMessage(100);
        }

        @Override
        public void bindH5Content() {
            NewsSharedDialog.Builder builder = new NewsSharedDialog.Builder(context,
                    new NewsSharedDialog.OnWhichOneChoose() {
                        @Override
                        public void onChoose(Dialog d, int which) {
                            try {
                                // When CommonUtil.isNoticias() is true, the chosen index is
                                // shifted down by one before it is used for sharing and reporting.
                                if (CommonUtil.isNoticias()) {
                                    which = which - 1;
                                }
                                d.dismiss();

                                // Edits below go to the result of newsInfo.copy(), and the report
                                // afterwards still uses newsInfo's own id, type and scenario.
                                FlowNewsinfo shareInfo = newsInfo.copy();

                                String currentUrl = getCurrentLoadUrl();


                                // If the current page differs from the start url, ignoring case,
                                // the shared item takes that page's URL and title and drops the
                                // summary and images.
                                if (!url.equalsIgnoreCase(currentUrl)) {
                                    shareInfo.url = currentUrl;
                                    shareInfo.title = getCurrentLoadTitle();
                                    shareInfo.desc = "";
                                    shareInfo.list_images = null;
                                }

                                log.i("mFlowNewsinfo1.title: " + shareInfo.title + "getCurrentLoadUrl(): " + currentUrl);
                                // Any exception in sharing or reporting is caught and printed so a
                                // tap in the dialog cannot crash the activity.
                                ShareUtil.shareNews((Activity) context,
                                        which, shareInfo, webPresenter.getBaseUrl(), false, "articles_share");

                                //上报分享接口
                                NewsSharedDialog.reportShareWithScenario(context, which, "articles_share",
                                        newsInfo.content_id,
                                        newsInfo.content_type,
                                        newsInfo.scenario);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            NewsSharedDialog dialog = builder.build();
            dialog.show();


        }
    }

}
