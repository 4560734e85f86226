/*
 * Shows one guide item, either as a remote page or as a home.html file unpacked from a zip module.
 * The item travels in the intent under the key "mGuideTrafficItem": start writes it and onCreate
 * reads it back. onCreate sets up the web view, presenter and a config-change observer, then calls
 * loadContent, which picks the URL and switches between the web view and an empty view. Until a
 * page loads, each config-change event retries loadContent. onDestroy unregisters the observer and
 * tears the web view down.
 */
package com.module.news.guides;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.FileUtil;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.BaseTitleActivity;
import com.module.base.config.ConfigGuideTraffic;
import com.module.news.R;
import com.module.news.detail.IWebView;
import com.module.news.detail.presenter.WebPresenter;

public final class GuideTrafficActivity extends BaseTitleActivity {

    private IWebView webView;
    private ViewStub errorViewStub;
    private View emptyView;
    private WebPresenter webPresenter;
    private ConfigGuideTraffic.GuideTrafficItem item;
    /**
     * Identifies this screen's observer to EventEye; onDestroy must unregister it with the same
     * event name and key.
     */
    private final String observerKey = "AppWallActivity";
    private IHandler handler = new IHandler();
    private static class IHandler extends Handler {
    }

    /**
     * Becomes true only after loadContent hands a non-empty URL to the web view; while false,
     * config-change events retry loading.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_appwall);

        Intent intent = getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            item = (ConfigGuideTraffic.GuideTrafficItem) extras.getParcelable("mGuideTrafficItem");
        }

        // Without an item there is nothing to show, so the activity closes before any view,
        // presenter or observer is set up; the null checks in onDestroy cover this path.
        if (item == null) {
            finish();
            return;
        }

        String title = !TextUtils.isEmpty(item.title) ? item.title : getString(R.string.user_service);

        setTitle(title);
        setLeftDrawable(R.drawable.header_back_selector);

        webView = (IWebView)findViewById(R.id.root_view);
        errorViewStub = (ViewStub)findViewById(R.id.net_err_view_viewstub);
        webPresenter = new WebPresenter(this, null, webView, null , null);
        webPresenter.setLoadResultListener(new WebPresenter.IWebViewLoadResult() {
            @Override
            public void onPageLoaded() {
                AnalysisProxy.onEvent(GuideTrafficActivity.this, "serivce_loading_success");
            }

            @Override
            public void onPageError() {

            }
        });

        // The observer field is initialized with the instance, before onCreate runs, so it is
        // already non-null here even though it is declared further down.
        EventEye.registerObserver("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", observerKey, observer);

        loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        EventEye.unRegisterObserver("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", observerKey, observer);

        if (webView != null) {
            // The page is blanked and stopped, its clients are removed, and the view is detached
            // from its parent before destroy. The field is then nulled so the guards in onResume
            // and onPause skip it.
            webView.setVisibility(View.GONE);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

        if (webPresenter != null) {
            webPresenter.destroy();
        }
    }

    private void loadContent() {
        String url = null;
        if (item != null) {
            // Link types one and three use the remote h5Url directly. Type two points into the
            // unpacked directory named by the zip's md5: md5 "abc" gives the traffic dir plus
            // "abc/build/home.html". That URL falls back to null while the file is not on disk.
            if (item.linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_ONE
                    || item.linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_THREE) {
                url = item.h5Url;
            }
            else if (item.linkType == ConfigGuideTraffic.GuideTrafficItem.TYPE_TWO) {
                if (item.zipModule != null && item.zipModule.md5 != null) {
                    url = ConfigGuideTraffic.getTrafficDir(BaseMainApplication.getInstance())
                            + item.zipModule.md5 + "/" + "build/home.html";
                    if (!FileUtil.fileIsExist(url)) {
                        url = null;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(url)) {
            // A ViewStub can be inflated only once, so the inflated empty view is kept and later
            // calls only change its visibility.
            if (emptyView == null) {
                emptyView = errorViewStub.inflate();
                ((ImageView)emptyView.findViewById(R.id.emptyer_image)).setImageResource(R.drawable.lib_listview_emptyer_nodata);
                ((TextView)emptyView.findViewById(R.id.emptyer_text)).setText(R.string.no_result);
            }

            emptyView.setVisibility(View.VISIBLE);

            webView.setVisibility(View.GONE);
        }
        else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            webView.setVisibility(View.VISIBLE);
            // A URL starting with "http", including https, loads as a web page; anything else is
            // treated as the local file path built above.
            if (url.startsWith("http")) {
                WebPresenter.loadUrlInView(url, webView);
            }
            else {
                webPresenter.loadLocalFile(url);
            }

            loaded = true;
        }
    }

    private EventEye.IObserver observer = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle data) {
            // Events that arrive while the activity is closing are ignored, and once a page has
            // loaded, later config changes do not reload it.
            if (isFinishing()) {
                return;
            }

            if (!loaded) {
                loadContent();
            }
        }
    };

    public static void start(Context context, ConfigGuideTraffic.GuideTrafficItem item) {
        Intent i = new Intent(context, GuideTrafficActivity.class);
        i.putExtra("mGuideTrafficItem", item);
        context.startActivity(i);
    }

}
