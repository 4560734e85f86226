/*
 * Declares what a page in IWebView can call through the "Android" JavaScript bridge: actions such
 * as copy, open URL, share, subscribe and page navigation, plus getters that hand device, app,
 * network and locale values to script. The WebView invokes these methods on its own background
 * bridge thread, not the UI thread. Because annotations on interface methods are not inherited by
 * implementing methods, IWebView registers an IJavaScriptProxy around the implementation rather
 * than the implementation itself.
 */
package com.open.appwall.webview;

import android.webkit.JavascriptInterface;

public interface IJavaScript {


    @JavascriptInterface
    public void copy(String content);

    @JavascriptInterface
    public void openUrl(String url);

    /**
     * All five arguments arrive from script as strings, in this order.
     */
    @JavascriptInterface
    public void shareDialog(String productId, String promotion, String displayType, String title, String summary);

    @JavascriptInterface
    public void startOtherDetail(String channelId);

    /**
     * Every getter returns String, so numeric values such as coordinates or cell ids reach the
     * page as text.
     */
    @JavascriptInterface
    public String getProductId();

    @JavascriptInterface
    public String getPromotion();

    @JavascriptInterface
    public String getUid();

    @JavascriptInterface
    public String getFuid();

    @JavascriptInterface
    public String getAppVer();

    @JavascriptInterface
    public String getSdkVer();

    @JavascriptInterface
    public String getApiVer();

    @JavascriptInterface
    public String getLtk();

    @JavascriptInterface
    public String getNetwork();

    @JavascriptInterface
    public String getImei();

    @JavascriptInterface
    public String getAid();

    @JavascriptInterface
    public String getIdfa();

    @JavascriptInterface
    public String getBrand();

    @JavascriptInterface
    public String getModel();

    @JavascriptInterface
    public String getOsv();

    @JavascriptInterface
    public String getPlatform();

    @JavascriptInterface
    public String getLanguage();

    @JavascriptInterface
    public String getAppLan();

    @JavascriptInterface
    public String getMcc();

    @JavascriptInterface
    public String getMnc();

    @JavascriptInterface
    public String getNmcc();

    @JavascriptInterface
    public String getNmnc();

    @JavascriptInterface
    public String getLac();

    @JavascriptInterface
    public String getCellId();

    @JavascriptInterface
    public String getLongitude();

    @JavascriptInterface
    public String getLatitude();

    @JavascriptInterface
    public String getMac();

    @JavascriptInterface
    public String getSubInfo();

    /**
     * Takes no arguments; the implementation decides what to act on.
     */
    @JavascriptInterface
    public void subscription();

    @JavascriptInterface
    public void goSubMediaPage();

    @JavascriptInterface
    public String getNightMode();

    @JavascriptInterface
    public String getAppWallData();
}
