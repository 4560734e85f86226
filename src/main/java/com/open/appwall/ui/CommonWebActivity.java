/*
 * Shows one web page in a WebView, taking the title, URL and a source code from the launching
 * intent before the view is built. Links stay inside the view, except store links, which are
 * handed to the Play Store. Page downloads open in an external viewer. The back key walks the
 * WebView history before it closes the screen, and onDestroy detaches and destroys the view.
 */
package com.open.appwall.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.open.appwall.R;
import com.open.appwall.util.GooglePlayUtil;
import com.open.appwall.util.StatusBarUtil;
import com.open.appwall.util.SystemBugFixUtil;
import com.open.appwall.webview.IWebView;

/**
 * Registered with ARouter under this path, so it can be opened by route as well as by an explicit
 * intent.
 */
@Route(path = "/news/web_common")
public class CommonWebActivity extends Activity {

    /**
     * Read from the "extra_from" extra; the value 4 makes the activity close after it hands off a
     * market link.
     */
    private int fromSource = 0;

    private String pageTitle;

    private String pageUrl;

    private WebView webView;

    private TextView titleView;

    private ProgressBar progressView;

    private IWebView.IWebViewLoadResult loadCallback;

    private boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBugFixUtil.fix(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appwall_common_web);
        // Extras must be read before initWebView, which uses pageTitle and loads pageUrl.
        readIntentExtras();
        initWebView();
        applyStatusBar();
    }

    private void applyStatusBar() {
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#ffffff"), 112);
    }

    private void readIntentExtras() {
        fromSource = getIntent().getIntExtra("extra_from", 0);
        pageTitle = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("url");
    }

    private void initWebView() {
        titleView = (TextView) findViewById(R.id.title);
        progressView = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        // A missing or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(pageTitle))
            titleView.setText(pageTitle);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // Caps the application cache at 1024 * 1024 * 2 = 2,097,152 bytes and keeps it in a
        // private app directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 2);
        String appCachePath = getApplicationContext().getDir("cacheAgreementPage", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that contains the Play Store web prefix goes to GooglePlayUtil and is
                // not loaded here.
                if (!TextUtils.isEmpty(url) && url.contains("https://play.google.com/store/")) {
                    GooglePlayUtil.openGooglePlay(CommonWebActivity.this, url);
                    return true;
                }
                // market links are sent straight to the store's URL handler activity. If the store
                // app is absent, getLaunchIntentForPackage returns null, and the exception that
                // follows is only logged.
                if (!TextUtils.isEmpty(url) && url.startsWith("market")) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                        intent.setComponent(new ComponentName("com.android.vending",
                                "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fromSource == 4)
                        finish();
                    return true;
                }
                // Every other URL loads in this same WebView; returning true keeps the navigation
                // out of external browsers.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuses the page on any certificate error instead of proceeding.
                handler.cancel(); // Android默认的处理方式
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressView.setVisibility(View.GONE);
                if (loadCallback != null) {
                    if (!loadFailed) {
                        loadCallback.onLoadSuccess();
                    } else {
                        loadCallback.onLoadFailure();
                    }
                    loadCallback = null;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the bar at 100 and shows it below that, along with the show and hide calls
                // in onPageStarted and onPageFinished.
                progressView.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                progressView.setProgress(newProgress);
            }
        });
        webView.loadUrl(pageUrl);
        // A download started by the page hands its URL to whatever app handles ACTION_VIEW.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent before destroy(), so it has left the view tree when
        // it is released.
        webView.setVisibility(View.GONE);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        super.onDestroy();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the viewer start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the WebView history first and closes the activity only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The public signature with a View parameter has the shape of an XML onClick handler.
     */
    public void back(View view) {
        finish();
    }

}
