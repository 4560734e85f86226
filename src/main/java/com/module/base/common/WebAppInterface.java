package com.module.base.common;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

/**
 * JavaScript bridge ("Android") of the web pages: page commands go to the page's handler
 * (10000 hide the top bar, 10001 close the page), subscription calls to the subscription
 * presenter.
 */
public class WebAppInterface {
    private Activity activity;
    private Handler handler;
    private FlowNewsinfo newsInfo;
    private ISubscriptionPresenter subscriptionPresenter;

    public WebAppInterface(Activity activity, Handler handler) {
        this(activity, handler, null, null);
    }

    public WebAppInterface(Activity activity, Handler handler, FlowNewsinfo newsInfo,
                           ISubscriptionPresenter subscriptionPresenter) {
        this.activity = activity;
        this.handler = handler;
        this.newsInfo = newsInfo;
        this.subscriptionPresenter = subscriptionPresenter;
    }

    @JavascriptInterface
    public void closePage() {
        if (handler != null) {
            handler.sendEmptyMessage(10001);
        }
    }

    @JavascriptInterface
    public void hideTopBar() {
        if (handler != null) {
            handler.sendEmptyMessage(10000);
        }
    }

    @JavascriptInterface
    public String getSubInfo2() {
        return subscriptionPresenter == null ? "" : subscriptionPresenter.getSubInfo2();
    }

    @JavascriptInterface
    public void subscribe() {
        if (subscriptionPresenter != null && handler != null) {
            handler.post(() -> {
                if (subscriptionPresenter != null) {
                    subscriptionPresenter.subscribe();
                }
            });
        }
    }

    @JavascriptInterface
    public void openSubMediaPage() {
        if (subscriptionPresenter != null && handler != null) {
            handler.post(() -> {
                if (subscriptionPresenter != null) {
                    subscriptionPresenter.openSubMediaPage();
                }
            });
        }
    }

    public void onDestroy() {
        if (subscriptionPresenter != null) {
            subscriptionPresenter.destroy();
            subscriptionPresenter = null;
        }
        activity = null;
        handler = null;
        newsInfo = null;
    }

    public interface ISubscriptionPresenter {
        String getSubInfo2();

        void subscribe();

        void openSubMediaPage();

        void destroy();
    }
}
