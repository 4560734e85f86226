/*
 * Hosts a web page of goods in a WebView and keeps it in step with a shared pending flag.
 * onCreateView inflates the layout once. initWebView then sets up JavaScript, storage, cache and
 * zoom, exposes a bridge object to the page, and loads the goods-list URL. Links stay in the
 * WebView only when they point at the goods-list host; whatsapp links and other hosts are passed
 * to outside apps. On each resume, the page reloads once if the shared flag in IntegrationUtil has
 * been cleared.
 */
package com.module.integration.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseFragment;
import com.module.base.common.WebAppInterface;
import com.module.base.widget.LoadingAnimationView;
import com.module.integration.R;
import com.module.integration.util.IntegrationUrlUtil;
import com.module.integration.util.IntegrationUtil;

public class IntegrationChangeFragment extends BaseFragment {

    private LoadingAnimationView loadingView;
    private View rootView;
    private WebView webView;

    /**
     * Bound to the thread that builds the fragment, and passed to the JavaScript bridge so that
     * its work can be posted back to that thread.
     */
    private Handler handler = new Handler();

    public static IntegrationChangeFragment newInstance() {
        return new IntegrationChangeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so a recreated view reuses the same WebView, and initWebView with
        // its page load runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.integration_change, container, false);
            initWebView(rootView);
        }
        return rootView;
    }

    private void initWebView(View view) {
        // Set before the first load so that reloadIfNeeded on the first resume does not load the
        // page a second time.
        IntegrationUtil.isInitialTaskPending = true;

        webView = view.findViewById(R.id.change_webview);

        // The page reaches this bridge object under the JavaScript name Android.
        webView.addJavascriptInterface(new WebAppInterface(getActivity(), handler), "Android");
        loadingView = view.findViewById(R.id.task_load_view);
        loadingView.setClickListener(new LoadingAnimationView.RefreshListener() {
            @Override
            public void refresh() {
                // A retry hides the failure view and requests the same goods-list URL again.
                loadingView.hideAnimation();
                //重新加载
                webView.loadUrl(IntegrationUrlUtil.getGoodsListUrl());
            }
        });

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // step 1. get web setting instance
        WebSettings settings = webView.getSettings();

        // step2. enable JavaScript channel in the instance based on the product's need.
        /**
         * js跟java交互开关
         */
        settings.setJavaScriptEnabled(true);

        settings.setDefaultTextEncodingName("utf-8");

        // step3. enable Dom Storage channel in the instance based on the product's need.
        settings.setDomStorageEnabled(true);

        // step4. enable App Cache function in the instance based on the product's need.
        settings.setAppCacheMaxSize(1024 * 1024 * 2);
        // Cache files go in an app-private directory; mode 0 is Context.MODE_PRIVATE.
        settings.setAppCachePath(getContext().getApplicationContext().getDir("cacheAgreementPage", 0).getPath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        // step5. set the zoom function according to the product's requirement.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // step7. set the network image display function according to the product's requirement.
        settings.setBlockNetworkImage(false);

        // step8. keep the text at its default size
        settings.setTextZoom(100);

        // [step 9] set WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with this scheme go to an outside app. If no app can handle them, the
                // click is dropped silently. Returning true stops the WebView from trying to load
                // the link itself.
                if (!TextUtils.isEmpty(url) && url.startsWith("whatsapp://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 未安装可处理该链接的应用
                    }
                    return true;
                }

                // The allowed host is worked out again from the goods-list URL on every click. A
                // null host, or a target host that differs from it (ignoring case), sends the link
                // to the system viewer instead of this WebView.
                String trustedHost = Uri.parse(IntegrationUrlUtil.getGoodsListUrl()).getHost();
                Uri target = Uri.parse(url);
                if (trustedHost == null || !trustedHost.equalsIgnoreCase(target.getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        // 未安装可处理该链接的应用
                    }
                    return true;
                }

                // Same-host links are loaded here, and returning true tells the WebView not to
                // load them a second time itself.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  //证书错误时不加载
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error switches the loading view to its failure state; the refresh
                // listener set above then retries the load.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (loadingView != null) {
                    loadingView.showLoadDataFailStatus();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // step 10 set webChromClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // These JavaScript dialog hooks only log. The default handling still decides how
                // the alert, confirm, prompt and before-unload dialogs behave.
                LogFactory.createLog().i("Kiro onJsAlert......");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogFactory.createLog().i("Kiro onJsConfirm......");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LogFactory.createLog().i("Kiro onJsPrompt......");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                LogFactory.createLog().i("Kiro onJsBeforeUnload......");
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });

        // First load. Failures show up through onReceivedError above.
        webView.loadUrl(IntegrationUrlUtil.getGoodsListUrl());
    }

    private void reloadIfNeeded() {
        // Reloads only when the shared flag is false, then sets it back to true, so one clearing
        // causes exactly one reload. webView is set in onCreateView, which runs before onResume.
        if (!IntegrationUtil.isInitialTaskPending) {
            IntegrationUtil.isInitialTaskPending = true;
            webView.loadUrl(IntegrationUrlUtil.getGoodsListUrl());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfNeeded();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
