/*
 * Runs an article WebView. Construction installs three things: a WebViewClient that tracks load
 * state and routes link taps, a WebChromeClient that forwards progress, and a JavaScript bridge
 * named "Android". The bridge is a WebAppInterface backed by a SubscriptionPresenter, and both
 * share this presenter's main-thread Handler. Content is then loaded by one of three calls.
 * loadInitialUrl picks the first non-empty URL, loadNewsHtml builds HTML off the main thread, and
 * loadLocalFile opens a file path. Requests from the bridge come back as Handler message codes
 * that call page functions or the smart view, and destroy releases the bridge and drops pending
 * messages.
 */
package com.module.news.detail.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.SettingManager;
import com.module.base.common.CommonUtil;
import com.module.base.common.WebAppInterface;
import com.module.news.detail.INewsDetailSmartView;
import com.module.news.detail.WebUtil;
import com.module.news.detail.ui.NewsDetailH5Activity;
import com.open.appwall.ui.CommonWebActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 资讯h5阅读器
 *
 */
public class WebPresenter {
    private CommonLog logger = LogFactory.createLog();
    private Context context = null;
    private INewsDetailSmartView smartView = null;
    private WebView webView = null;
    /**
     * Time of the last link opened in a separate activity; used for the one-second throttle in
     * shouldOverrideUrlLoading.
     */
    private long lastJumpTime = 0L;

    /**
     * Reset on every onPageStarted. pageFinished becomes true only when no error was reported
     * since that start.
     */
    private boolean pageFinished = false;
    private boolean loadFailed = false;

    private FlowNewsinfo newsInfo = null;
    /**
     * The URL first loaded, compared with later links to detect redirects; loadInitialUrl may
     * replace it with a fallback.
     */
    private String url = null;
    /**
     * Starts as the constructor URL and is then overwritten with every URL seen by
     * shouldOverrideUrlLoading.
     */
    private String baseUrl = "";

    private WebAppInterface jsInterface;

    /**
     * One-shot listener: onPageFinished reports to it once and then clears it.
     */
    private IWebViewLoadResult loadResultListener;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Does nothing when no WebView is given.
     */
    public static void loadUrlInView(String url, WebView webView) {
        if (webView == null) return;
        webView.loadUrl(url);
    }

    private void initJsInterface() {
        if (webView != null) {
            // The cast requires the presenter to be built with an Activity context. messageHandler
            // is already set here because field initializers run before the constructor body.
            jsInterface = new WebAppInterface((Activity) context, messageHandler, newsInfo, new SubscriptionPresenter(context, newsInfo, messageHandler));
            webView.addJavascriptInterface(jsInterface, "Android");
        }

    }

    /**
     * Clients are installed before the bridge; content is not loaded until a load method is
     * called.
     */
    public WebPresenter(Context context, INewsDetailSmartView smartView, WebView webView, FlowNewsinfo newsInfo, String url) {
        this.context = context;
        this.smartView = smartView;
        this.webView = webView;
        this.newsInfo = newsInfo;
        this.url = url;
        setBaseUrl(url);
        initWebClients();
        initJsInterface();
    }

    private void initWebClients() {
        if (webView != null) {
            try {
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        logger.i("onPageFinished....");
                        // A page that reported an error still reaches onPageFinished, but
                        // pageFinished stays false and the listener gets onPageError.
                        if (!loadFailed) {
                            pageFinished = true;
                        }
                        super.onPageFinished(view, url);

                        // Turns automatic image loading back on after a finish in case it had been
                        // switched off.
                        if (!webView.getSettings().getLoadsImagesAutomatically()) {
                            webView.getSettings().setLoadsImagesAutomatically(true);
                        }
                        if (loadResultListener != null) {
                            if (!loadFailed) {
                                loadResultListener.onPageLoaded();
                            } else {
                                loadResultListener.onPageError();
                            }
                            loadResultListener = null;
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        logger.i("onPageStarted....");
                        // Clears the previous load's flags so an error from an earlier page does
                        // not leak into this one.
                        loadFailed = false;
                        super.onPageStarted(view, url, favicon);
                        pageFinished = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        logger.i("onReceivedError....");
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Only recorded here; the error is reported in onPageFinished.
                        loadFailed = true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Any SSL error cancels the load without asking the user.
                        handler.cancel();
                    }

                    @Override
                    @TargetApi(21)
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        // Every branch returns the default result, so no request is replaced.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            if(context instanceof NewsDetailH5Activity){
                                return super.shouldInterceptRequest(view, request);
                            }else{
                                String requestUrl = request.getUrl().toString();

                                if (requestUrl.toString() != null && requestUrl.startsWith("file://")) {
                                    return super.shouldInterceptRequest(view, request);
                                } else {
                                    return super.shouldInterceptRequest(view, request);
                                }
                            }
                        } else {
                            return super.shouldInterceptRequest(view, request);
                        }
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        // On every API level this overload also returns the default result.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                            if (context instanceof NewsDetailH5Activity) {
                                return super.shouldInterceptRequest(view, url);
                            } else {

                                if (url.toString() != null && url.startsWith("file://")) {
                                    return super.shouldInterceptRequest(view, url);
                                } else {
                                    return super.shouldInterceptRequest(view, url);
                                }
                            }

                        } else {
                            return super.shouldInterceptRequest(view, url);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        logger.i("shouldOverrideUrlLoading....");
                        // The base URL is recorded before routing, so it changes even for links
                        // opened elsewhere.
                        setBaseUrl(url);
                        // Store links go to CommonUtil.openStoreFromUrl and are not loaded in this
                        // view.
                        if (!TextUtils.isEmpty(url) && url.contains("https://play.google.com/store/")) {
                            CommonUtil.openStoreFromUrl(context, url);
                            return true;
                        }
                        // Inside NewsDetailH5Activity, or for a redirect of the first URL, the
                        // link stays in this view. Other schemes are consumed without loading; the
                        // "http" prefix also matches "https".
                        if (context instanceof NewsDetailH5Activity || WebUtil.isRedirectUrl(WebPresenter.this.url, url)) {
                            if (url.startsWith("http") || url.startsWith("https")) {
                                view.loadUrl(url);
                            }
                            return true;
                        } else {
                            // Any other link opens CommonWebActivity, at most once per 1000 ms.
                            // Example: a second tap 400 ms after the first is dropped but still
                            // returns true, so this view never follows it.
                            if (Math.abs(System.currentTimeMillis() - lastJumpTime) > 1000) {
                                lastJumpTime = System.currentTimeMillis();
                                Intent intent = new Intent(context, CommonWebActivity.class);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            }
                            return true;
                        }
                    }
                });

                try {
                    // Progress values of 0 to 100 go straight to the smart view's progress bar.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            logger.i("onProgressChanged: " + newProgress);
                            if (smartView != null) {
                                smartView.showProgressBar(newProgress);
                            }
                            super.onProgressChanged(view, newProgress);
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries three sources in order: the constructor URL, newsDetailInfo.url, then newsInfo.url.
     * Writing a fallback into url keeps the redirect check in shouldOverrideUrlLoading tied to
     * what was actually loaded. When url is empty, newsInfo must be non-null.
     */
    public void loadInitialUrl() {
        if (!StringUtils.isEmpty(url)) {
            loadUrlInView(url, webView);//加载网页连接
            LogFactory.createLog().i("mUrl : " + url);
        } else if (newsInfo.newsDetailInfo != null && !StringUtils.isEmpty(newsInfo.newsDetailInfo.url)) {
            url = newsInfo.newsDetailInfo.url;
            loadUrlInView(newsInfo.newsDetailInfo.url, webView);//加载网页连接
            LogFactory.createLog().i("mUrl : " + newsInfo.newsDetailInfo.url);
        } else if (!StringUtils.isEmpty(newsInfo.url)) {
            url = newsInfo.url;
            loadUrlInView(newsInfo.url, webView);//加载网页连接
            LogFactory.createLog().i("mUrl : " + newsInfo.url);
        } else {
            logger.i("webview flownewsinfo.html && url all is null");
        }
        // Detaches the objects named searchBoxJavaBridge_, accessibility and
        // accessibilityTraversal so page script cannot reach them by those names; each load method
        // repeats this.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 加载html内容
     */
    public void loadNewsHtml(FlowNewsinfo newsInfo) {
        // Nothing is loaded when newsInfo or its detail is null, but the interface removal below
        // still runs.
        if (newsInfo != null && newsInfo.newsDetailInfo != null) {
            LogFactory.createLog().i("html : " + newsInfo.videoId);

            String videoId = WebUtil.getVideoId(newsInfo);
            logger.i("video_id : " + videoId);

            // The HTML is built on an IO thread and handed to the WebView on the main thread,
            // because WebView calls must happen there.
            Observable.create((ObservableOnSubscribe<Object>) emitter -> buildNewsHtml(videoId, newsInfo, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            showHtml((String) o);
                        }

                        public void showHtml(String s) {
                            LogFactory.createLog().i("Seiya html is : " + s);
                            webView.loadDataWithBaseURL("http://127.0.0.1", s, "text/html", "utf-8", "");
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            logger.e(e.toString());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Emits at most one string and then completes. A non-empty video id wins over html_paragraphs,
     * and with neither present only completion is sent, so nothing is loaded.
     */
    private static void buildNewsHtml(String videoId, FlowNewsinfo newsInfo, ObservableEmitter emitter) throws Exception {
        if (!TextUtils.isEmpty(videoId)) {
            emitter.onNext(WebUtil.buildYoutubeHtml(videoId, newsInfo));
        } else if (!TextUtils.isEmpty(newsInfo.newsDetailInfo.html_paragraphs)) {
            emitter.onNext(WebUtil.buildPageHtml(newsInfo.newsDetailInfo.html_paragraphs, newsInfo));
        }
        emitter.onComplete();
    }

    /**
     * 加载本地内容
     */
    public void loadLocalFile(String localArticlePath) {
        webView.loadUrl("file://" + localArticlePath);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Posts code 102, which runs the page's changeModel function on the main thread.
     */
    public void requestModelChange() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(102);
        }
    }

    /**
     * 字体
     */
    public void applyTextSize() {
        // Maps font size settings 0 to 3 to offsets -8, -4, 0 and 4; any other value falls back to
        // -4.
        switch (SettingManager.getFontSizeType(context)) {
            case 0:
                webView.loadUrl("javascript:changeSize('-8')");
                break;
            case 1:
                webView.loadUrl("javascript:changeSize('-4')");
                break;
            case 2:
                webView.loadUrl("javascript:changeSize('0')");
                break;
            case 3:
                webView.loadUrl("javascript:changeSize('4')");
                break;
            default:
                webView.loadUrl("javascript:changeSize('-4')");
                break;
        }
    }

    /**
     * Removing callbacks and messages with a null token drops every pending message, so none reach
     * the WebView after teardown.
     */
    public void destroy() {
        if (jsInterface != null) {
            jsInterface.onDestroy();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Bound to the main looper, so messages posted from any thread, including the bridge's
     * callbacks, touch the WebView on the main thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    webView.loadUrl("javascript:changeModel()");
                    break;
                // Code 10001 closes the current screen and code 10000 hides the top bar, both
                // through the smart view when it is set.
                case 10001:
                    if (smartView != null) {
                        smartView.closeCurrentActivity();
                    }
                    break;
                case 10000:
                    if (smartView != null) {
                        smartView.hideTopBar();
                    }
                    break;
                case 101:
                    if (webView != null) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            LogFactory.createLog().i("JS_ON_SUB_SUCCESS" + bundle.getString("subJson"));
                            // The JSON goes to the page as a quoted JavaScript string literal, so a
                            // quote in a value cannot end the string early.
                            webView.loadUrl("javascript:successed(" + JSONObject.quote(bundle.getString("subJson")) + ")");
                        } else {
                            LogFactory.createLog().i("JS_ON_SUB_SUCCESS null");
                        }
                    }
                    // a subscription result also refreshes the page model
                    webView.loadUrl("javascript:changeModel()");
                    break;
                // Code 103 reapplies the stored font size to the loaded page.
                case 103:
                    applyTextSize();
                    break;
                default:
                    logger.i("Handler is default");
                    break;
            }
        }
    };

    /**
     * Set before starting a load: the listener fires for the next onPageFinished only.
     */
    public void setLoadResultListener(IWebViewLoadResult loadResultListener) {
        this.loadResultListener = loadResultListener;
    }

    /**
     * Callers get one of the two methods per page finish, chosen by whether onReceivedError ran
     * after the last onPageStarted.
     */
    public interface IWebViewLoadResult {
        void onPageLoaded();

        void onPageError();
    }
}
