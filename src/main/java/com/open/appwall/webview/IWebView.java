/*
 * WebView subclass for app-wall pages. Constructors only build the view; init then sets up the
 * settings, a client that reports load success or failure, routes link clicks, serves cached
 * resources and rejects certificate errors, and registers the JavaScript bridge. Order matters:
 * setJavaScriptInterface must run before init, since init reads the interface once, and
 * setWebViewLoadResult must run before a load whose result is wanted. loadLocalHtml loads a file
 * path and strips interface names that some system WebViews inject.
 */
package com.open.appwall.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.open.appwall.AwMain;
import com.open.appwall.ui.CommonWebActivity;
import com.open.appwall.util.GooglePlayUtil;
import com.open.appwall.webcache.WebCacheManager;

public class IWebView extends WebView {
    public static final String TAG = "IWebView";
    /**
     * Read only in init, so it must be set before init to turn on remote debugging.
     */
    public static boolean isDebug = false;

    //隐藏H5系统层安全漏洞
    public static final String SEARCH_BOX_JAVA_BRIDGE = "searchBoxJavaBridge_";
    /**
     * Names of objects some system WebViews inject into every page; loadLocalHtml removes them
     * after each local load.
     */
    public static final String ACCESSIBILITY = "accessibility";
    public static final String ACCESSIBILITY_TRAVERSAL = "accessibilityTraversal";
    //缓存路径
    public static final String APP_CACHE_DIRNAME = "/webcache";
    //js接口名称
    public static final String SUBJECT_INTERFACE_NAME = "Android";
    /**
     * Built once when the class loads, so a later change to AwMain.appIdentifier is not picked up.
     */
    public static final String SUBJECT_AGENT = "subjectAgent: " + AwMain.appIdentifier;
    /**
     * Time of the last in-app page launch; navigations within 1000 ms of it are dropped.
     */
    private long webClickTime = 0;//记录用户点击url而导致的启动多个CommonWebView的错误
    /**
     * Reset in onPageStarted, set in onReceivedError and read in onPageFinished to pick the
     * listener callback.
     */
    private boolean isWebViewLoadError = false;


    private IJavaScript mIJavaScript;
    private Context mContext;
    private IWebViewLoadResult mWebViewLoadResultListener;

    public IWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public IWebView(Context context) {
        this(context, null);
    }


    public IWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Call once per view: each call appends the agent suffix again and replaces the client. The
     * Context is used to start activities, so it should be an Activity; a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK, which the link handler does not add.
     */
    public void init(Context context) {
        mContext = context;
        WebSettings webSettings = getSettings();
        // Before KitKat images are held back here and onPageFinished turns them on, so text draws
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // Mixed http content in https pages loads in compatibility mode only
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebug) {
            //允许 Chrome 调试 WebView
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Network images are then blocked in onPageStarted and unblocked in onPageFinished for
        // every page.
        webSettings.setBlockNetworkImage(false);
        // 启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON); // 支持插件
        // 启用js
        webSettings.setJavaScriptEnabled(true);

        // The suffix is added to the default agent so page requests carry the app identifier.
        String userAgent = webSettings.getUserAgentString();
        userAgent += " " + SUBJECT_AGENT;
        webSettings.setUserAgentString(userAgent);

        //support access local file
        webSettings.setAllowFileAccess(true);

        // 支持缩放
        webSettings.setSupportZoom(true);
        // 显示webview缩放按钮
        webSettings.setBuiltInZoomControls(true);
        // 适应页面大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setUseWideViewPort(true);

        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM Storage
        webSettings.setDomStorageEnabled(true);
        //开启Web SQL
        webSettings.setDatabaseEnabled(true);

        // Cache folder sits under the private files dir, next to the app-wall folder from
        // AwConfig.getAppWallDir.
        String cacheDirPath = context.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        webSettings.setAppCachePath(cacheDirPath); //缓存路径

        webSettings.setAppCacheEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        setHorizontalScrollBarEnabled(true);
        requestFocus();
        // Downloads never go through this view; MyWebViewDownLoadListener passes them to another
        // app.
        setDownloadListener(new MyWebViewDownLoadListener());

        // From API 15 text zoom is fixed at 100%, so the system font size does not rescale pages.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webSettings.setTextZoom(100);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "onPageFinished....");
                getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
                if (!getSettings().getLoadsImagesAutomatically()) {
                    getSettings().setLoadsImagesAutomatically(true);
                }
                // The listener fires once and is then cleared, so redirects and later loads report
                // nothing until a new one is set.
                if (mWebViewLoadResultListener != null) {
                    if (!isWebViewLoadError) {
                        mWebViewLoadResultListener.onLoadSuccess();
                    } else {
                        mWebViewLoadResultListener.onLoadFailure();
                    }
                    mWebViewLoadResultListener = null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "onPageStarted....");
                // Clears the flag so an error from an earlier load does not mark this one as
                // failed.
                isWebViewLoadError = false;
                super.onPageStarted(view, url, favicon);
                getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.i(TAG, "onReceivedError....");
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The next onPageFinished then reports failure instead of success.
                isWebViewLoadError = true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Every certificate error aborts the load; there is no prompt or way to proceed.
                handler.cancel();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // On API 21+ this overload checks the cache, and the default super call then
                // reaches the String overload, whose SDK check passes through so the cache is not
                // asked twice. Below 21 only the String overload runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri requestUri = request.getUrl();
                    String url = requestUri.toString();
                    // Local files, such as pages opened by loadLocalHtml, skip the cache.
                    if (url.toString() != null && url.startsWith("file://")) { //文件调用不做处理
                        return super.shouldInterceptRequest(view, request);
                    }
                    // A null from the cache manager means no cached copy, so the WebView fetches
                    // normally.
                    WebResourceResponse webResourceResponse = WebCacheManager.getInstance(mContext.getApplicationContext()).shouldInterceptRequest(request);
                    if (null != webResourceResponse) return webResourceResponse;
                    return super.shouldInterceptRequest(view, request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (url.toString() != null && url.startsWith("file://")) { //文件调用不做处理
                        return super.shouldInterceptRequest(view, url);
                    }
                    // Older path: looks up by URL string only, since no request object exists
                    // below API 21.
                    WebResourceResponse webResourceResponse = WebCacheManager.getInstance(mContext.getApplicationContext()).getCachedResponse(url);
                    if (null != webResourceResponse) return webResourceResponse;
                    return super.shouldInterceptRequest(view, url);
                }
                return super.shouldInterceptRequest(view, url);
            }


            /**
             * 页面跳转
             *
             * @return true拦截， false放行
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading....");
                // Store URLs matched by this substring go to GooglePlayUtil; every other URL opens
                // a new CommonWebActivity. Returning true in both cases means this view never
                // navigates away from the page it loaded.
                if (!TextUtils.isEmpty(url) && url.contains("https://play.google.com/store/")) {
                    GooglePlayUtil.openGooglePlay(mContext, url);
                    return true;
                } else {//说明需要内置打开，而不是用户手动打开外部浏览器、第三方应用等,注意区分

                    // Debounce: with a launch at 5000 ms, a click at 5600 ms differs by 600 and is
                    // dropped yet still returns true, so it is swallowed. abs keeps it working if
                    // the clock moves back.
                    if (Math.abs(System.currentTimeMillis() - webClickTime) > 1000) {
                        webClickTime = System.currentTimeMillis();
                        Intent intent = new Intent(mContext, CommonWebActivity.class);
                        intent.putExtra("extra_from", 4);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                    return true;
                }
            }

        });

        // Skipped when setJavaScriptInterface was not called before init; a later call has no
        // effect.
        if (mIJavaScript != null) {
            addJavascriptInterface(new IJavaScriptProxy(mIJavaScript), SUBJECT_INTERFACE_NAME);

        }
    }


    //注册交互接口
    public void setJavaScriptInterface(IJavaScript iJavaScript) {
        mIJavaScript = iJavaScript;
    }

    public void loadLocalHtml(String url) {
        this.loadUrl("file://" + url);
        removeJavascriptInterface(SEARCH_BOX_JAVA_BRIDGE);
        removeJavascriptInterface(ACCESSIBILITY);
        removeJavascriptInterface(ACCESSIBILITY_TRAVERSAL);
    }

    /////////webview的系列操作
    public void setWebViewLoadResult(IWebViewLoadResult webViewLoadResult) {
        // Holds the listener only until the next onPageFinished, which clears it.
        mWebViewLoadResultListener = webViewLoadResult;
    }


    /**
     * *********************************  内部类 ************************************************
     **/
    public interface IWebViewLoadResult {
        /**
         * Called at most once per registration, from onPageFinished on the UI thread.
         */
        void onLoadSuccess();

        void onLoadFailure();
    }


    /**
     * Every download opens its URL with ACTION_VIEW in a new task so another app handles it;
     * startActivity throws ActivityNotFoundException if no app can view the URL.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   //以新的task方式打开,而不是在同一个task中
            mContext.startActivity(intent);
        }
    }


}
