/*
 * Shows a news article's web page in a WebView for a detail pager, with a cover layer whose
 * progress bar is advanced on a timer. initWebView reads the article from the fields or the
 * activity Intent, loads its URL and wires the progress bar, night-mode dimming and scroll
 * forwarding to the host activity. initProgressTimer builds a runnable that onStart posts; it
 * moves the cover bar forward at random intervals and hides the cover once about five seconds of
 * time have accumulated. Page resume and pause report read start and end to AnalysisProxy, and
 * text size follows the stored font-size setting whenever the fragment resumes or the bottom panel
 * reports a change.
 */
package com.module.news.detail.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.main.callbacks.IScrollListener;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.LoadingAnimationView;
import com.module.news.R;
import com.module.news.detail.IWebView;
import com.module.news.detail.model.NewsDetailViewPagerLifeCycle;
import com.module.news.detail.presenter.BottomPopPresenter;
import com.module.news.detail.ui.view.NewsDetailHeader;
import com.module.news.list.fragment.ChannelFragment;

import java.util.HashMap;

public class NewsDetailSmartWebFragment extends BaseFragment
        implements NewsDetailViewPagerLifeCycle, BottomPopPresenter.OnTextSizeChangedListener, NewsDetailHeader.IHeadClickListener {
    /**
     * Read from the Intent only when still null, so a value set before the view is created wins.
     */
    public FlowNewsinfo newsInfo = null;
    public FlowNewsinfo fromNewsInfo = null;

    private View rootView = null;
    private IWebView webView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout coverView = null;
    private ProgressBar coverProgressBar = null;

    /**
     * Read once in initWebView, so it must be set through setButtonClickListener before the view
     * is created.
     */
    private View.OnClickListener buttonClickListener = null;

    /**
     * Accumulated time in milliseconds used by the cover timer. It starts at 1000, matching the
     * first delay posted in onStart.
     */
    private int loadProgressTime = 1000;//装载进度时间
    private Handler handler = null;//句柄
    private Runnable progressRunnable = null;//可执行对象，进度调节
    private IScrollListener scrollListener;

    private BottomPopPresenter bottomPresenter = null;
    private LoadingAnimationView loadingView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that is not an IScrollListener leaves scrollListener null; the web
        // scroll callback checks for that.
        try {
            this.scrollListener = (IScrollListener)getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept, but initWebView and initProgressTimer still run on each call
        // and replace the presenter, WebView setup and handler.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_news_smart_web,container,false);
        }
        this.initWebView();
        this.initProgressTimer();

        return this.rootView;
    }

    private void initWebView() {
        Intent intent = getActivity().getIntent();
        // Without an Intent the host activity is finished and no view setup is done.
        if (intent == null) {
            getActivity().finish();
            return;
        }
        if(newsInfo == null) {
            newsInfo = intent.getParcelableExtra("extra_info");
            fromNewsInfo = intent.getParcelableExtra("extra_info_from");
        }

        bottomPresenter = new BottomPopPresenter(getActivity(), this, newsInfo, null);

        String url = newsInfo.getValidUrl();//newsInfo获取有效地址
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.smart_progressBar);
        this.webView = (IWebView) this.rootView.findViewById(R.id.smart_webView);
        // The WebView receives the article before JavaScript is enabled and the URL is loaded.
        this.webView.webviewDidOpenWithNewsDetailInfo(newsInfo);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl(url);//webview加载网页
        this.webView.setWebViewClient(new webViewClient());//设置自定义webViewClient
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the top bar is hidden. Below that it is shown again if hidden, so a new
                // page load shows the bar again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//隐藏progressBar
                } else {
                    if(View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);//显示progressBar
                    }
                    progressBar.setProgress(newProgress);// 设置数值
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        this.coverView = (RelativeLayout) this.rootView.findViewById(R.id.cover_view_smart);
        this.coverProgressBar = (ProgressBar) this.rootView.findViewById(R.id.smart_progressBar_cover);
        TextView btn = (TextView) this.rootView.findViewById(R.id.smart_btn);
        btn.setOnClickListener(this.buttonClickListener);
        this.loadingView = rootView.findViewById(R.id.loading_view);
        this.loadingView.setClickListener(new LoadingAnimationView.RefreshListener() {
            @Override
            public void refresh() {

            }
        });

        // In night mode the web content and both progress bars and the button are drawn at half
        // opacity.
        if (SkinHelper.isNightMode()) {
            this.webView.setAlpha(0.5F);
            this.progressBar.setAlpha(0.5F);
            this.coverProgressBar.setAlpha(0.5F);
            btn.setAlpha(0.5F);
        }

        this.webView.setScrollChangedListener(new IWebView.IScrollChangedListener() {
            @Override
            public void onWebScrolled(int dx, int dy) {
                // Only scrolls larger than ChannelFragment.scrollDeltaThreshold are forwarded, and
                // only when the listener reports it cannot scroll; positive dy passes true,
                // negative passes false.
                if (scrollListener != null && !scrollListener.canScroll() && dy != 0 && Math.abs(dy) > ChannelFragment.scrollDeltaThreshold) {
                    int direction = dy > 0?1:2;
                    scrollListener.handleScroll(direction == 1);
                }

            }
        });
    }

    private void initProgressTimer() {
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }

        this.handler = new Handler();

        this.progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops without reposting once onDestroy has cleared the WebView, so the loop
                // ends.
                if (NewsDetailSmartWebFragment.this.webView == null || NewsDetailSmartWebFragment.this.coverView == null) {
                    return;
                }

                // The bar target is 60 percent scaled by time, e.g. 2500 ms gives 60 × 0.5 = 30,
                // and the bar never runs ahead of the WebView's own progress.
                if (loadProgressTime < 5000) {
                    int e = (int)(60.0D * ((double)loadProgressTime / 5000.0D));
                    int curProgress = Math.min(e, NewsDetailSmartWebFragment.this.webView.getProgress());
                    NewsDetailSmartWebFragment.this.coverProgressBar.setProgress(curProgress);
                    // A random delay of 0–999 ms is both added to the elapsed time and used as the
                    // next post delay, so the cover hides once the total reaches 5000.
                    int delayMs = (int)(Math.random() * 1000.0D);
                    NewsDetailSmartWebFragment.this.loadProgressTime = NewsDetailSmartWebFragment.this.loadProgressTime + delayMs;
                    NewsDetailSmartWebFragment.this.handler.postDelayed(this, (long)delayMs);
                } else {
                    NewsDetailSmartWebFragment.this.coverView.setVisibility(View.GONE);//隐藏覆盖层
                    NewsDetailSmartWebFragment.this.handler.removeCallbacks(this);
                }

            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart posts the runnable again, one second later.
        this.handler.postDelayed(this.progressRunnable, 1000L);//句柄post延迟
    }

    public void onPageResume() {
        log.i("SmartView - onViewPageFragmentResume()");
        this.reportStartStatistics();
    }

    public void onPagePause() {
        log.i("SmartView - onViewPageFragmentonPause()");
        this.reportEndStatistics();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.applyTextSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending runnable is removed and the WebView torn down, and nulling the field makes
        // applyTextSize and the timer return early.
        this.handler.removeCallbacks(this.progressRunnable);
        this.progressRunnable = null;
        if (this.webView != null) {
            this.webView.setVisibility(View.GONE);
            this.webView.loadUrl("about:blank");
            this.webView.stopLoading();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.clearCache(true);//清除缓存
            this.webView.destroy();
            this.webView = null;
        }

    }

    @Override
    public void onTextSizeChanged() {
        LogFactory.createLog().i("onTextSizeChanged");
        this.applyTextSize();
    }

    public void applyTextSize() {
        if (this.webView == null) {
            return;
        }

        WebSettings settings = this.webView.getSettings();
        // Font size types 0–3 map to 75, 100, 110 and 120 percent zoom, and any other value to
        // 100. Up to API 15 the matching WebSettings.TextSize values are used instead.
        switch(SettingManager.getFontSizeType(this.getContext())) {
            case 0:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    settings.setTextZoom(75);
                } else {
                    settings.setTextSize(WebSettings.TextSize.SMALLER);
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    settings.setTextZoom(100);
                } else {
                    settings.setTextSize(WebSettings.TextSize.NORMAL);
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    settings.setTextZoom(110);
                } else {
                    settings.setTextSize(WebSettings.TextSize.LARGER);
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    settings.setTextZoom(120);
                } else {
                    settings.setTextSize(WebSettings.TextSize.LARGEST);
                }
                break;
            default:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    settings.setTextZoom(100);
                } else {
                    settings.setTextSize(WebSettings.TextSize.NORMAL);
                }
        }

    }

    public Boolean canGoBack() {
        return Boolean.valueOf(this.webView.canGoBack());
    }

    public void goBack() {
        this.webView.goBack();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    private void reportStartStatistics() {
        int pageMode = this.getPageMode();
        HashMap extras = null;
        // getPageMode always returns 5, so the extras map is always created with page_mode set to
        // "5".
        if (pageMode != 0) {
            extras = new HashMap();
            extras.put("page_mode", String.valueOf(pageMode));
        }

        log.i("阅读时长统计 Smart Web start pageMode:" + pageMode);
        // The read start is reported with the second argument 1.
        AnalysisProxy.onReadStart(newsInfo, 1, extras);//载入文章时
    }

    private int getPageMode() {
        return 5;
    }

    private void reportEndStatistics() {
        String fromContentId = null;
        String fromContentType = null;
        // Without a source article, both source fields are passed as null.
        if (this.fromNewsInfo != null) {
            fromContentId = this.fromNewsInfo.content_id;
            fromContentType = StringUtils.intToHexString(this.fromNewsInfo.content_type, 8);
        }

        log.i("阅读时长统计 Smart Web end");
        AnalysisProxy.onReadEnd(newsInfo, fromContentId, fromContentType);
    }

    @Override
    public void onLeftBtnClick(View view) {
        LogFactory.createLog().i("onHeadLeftClick");
    }

    @Override
    public void onRightBtnClick(final View v) {
        LogFactory.createLog().i("onHeadRightClick");
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_more_option");
        InputMethodManager imm = (InputMethodManager) BaseMainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before the more-options dialog is shown.
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        bottomPresenter.showMoreDialog();
    }


    private class webViewClient extends WebViewClient {
        private webViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
