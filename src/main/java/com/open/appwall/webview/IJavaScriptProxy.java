/*
 * Forwards each bridge call unchanged to a wrapped IJavaScript and returns its result. Each
 * override repeats @JavascriptInterface because the WebView exposes only annotated public methods
 * of the registered object's own class, and annotations on the interface do not carry over.
 * Wrapping therefore lets any implementation be registered whether or not it annotated its own
 * methods, and script can reach only the interface's methods, never other public methods of the
 * delegate. A method added to IJavaScript must be added here with the annotation, or script cannot
 * call it.
 */
package com.open.appwall.webview;

import android.webkit.JavascriptInterface;

public class IJavaScriptProxy implements IJavaScript {


    /**
     * Must be non-null; no call checks it, so a null delegate makes every bridge call throw
     * NullPointerException on the bridge thread.
     */
    private IJavaScript delegate;

    /**
     * IWebView.init builds this only when an interface was set beforehand.
     */
    public IJavaScriptProxy(IJavaScript delegate) {
        this.delegate = delegate;
    }

    /**
     * Runs on the WebView's bridge thread, so a delegate that touches views must post that work to
     * the main thread.
     */
    @JavascriptInterface
    @Override
    public void copy(String content) {
        delegate.copy(content);
    }

    @JavascriptInterface
    @Override
    public void openUrl(String url) {
        delegate.openUrl(url);
    }

    /**
     * Arguments pass through in the same order with no checks or conversion.
     */
    @JavascriptInterface
    @Override
    public void shareDialog(String productId, String promotion, String displayType, String title, String summary) {
        delegate.shareDialog(productId, promotion, displayType, title, summary);
    }

    /**
     * Getters return the delegate's value as-is; any null or formatting rule is the delegate's
     * own.
     */
    @JavascriptInterface
    @Override
    public String getProductId() {
        return delegate.getProductId();
    }

    @JavascriptInterface
    @Override
    public String getPromotion() {
        return delegate.getPromotion();
    }

    @JavascriptInterface
    @Override
    public String getUid() {
        return delegate.getUid();
    }

    @JavascriptInterface
    @Override
    public String getFuid() {
        return delegate.getFuid();
    }

    @JavascriptInterface
    @Override
    public String getAppVer() {
        return delegate.getAppVer();
    }

    @JavascriptInterface
    @Override
    public String getSdkVer() {
        return delegate.getSdkVer();
    }

    @JavascriptInterface
    @Override
    public String getApiVer() {
        return delegate.getApiVer();
    }

    @JavascriptInterface
    @Override
    public String getLtk() {
        return delegate.getLtk();
    }

    @JavascriptInterface
    @Override
    public String getNetwork() {
        return delegate.getNetwork();
    }

    @JavascriptInterface
    @Override
    public String getImei() {
        return delegate.getImei();
    }

    @JavascriptInterface
    @Override
    public String getAid() {
        return delegate.getAid();
    }

    @JavascriptInterface
    @Override
    public String getIdfa() {
        return delegate.getIdfa();
    }

    @JavascriptInterface
    @Override
    public String getBrand() {
        return delegate.getBrand();
    }

    @JavascriptInterface
    @Override
    public String getModel() {
        return delegate.getModel();
    }

    @JavascriptInterface
    @Override
    public String getOsv() {
        return delegate.getOsv();
    }

    @JavascriptInterface
    @Override
    public String getPlatform() {
        return delegate.getPlatform();
    }

    @JavascriptInterface
    @Override
    public String getLanguage() {
        return delegate.getLanguage();
    }

    @JavascriptInterface
    @Override
    public String getAppLan() {
        return delegate.getAppLan();
    }

    @JavascriptInterface
    @Override
    public String getMcc() {
        return delegate.getMcc();
    }

    @JavascriptInterface
    @Override
    public String getMnc() {
        return delegate.getMnc();
    }

    @JavascriptInterface
    @Override
    public String getNmcc() {
        return delegate.getNmcc();
    }

    @JavascriptInterface
    @Override
    public String getNmnc() {
        return delegate.getNmnc();
    }

    @JavascriptInterface
    @Override
    public String getLac() {
        return delegate.getLac();
    }

    @JavascriptInterface
    @Override
    public String getCellId() {
        return delegate.getCellId();
    }

    @JavascriptInterface
    @Override
    public String getLongitude() {
        return delegate.getLongitude();
    }

    @JavascriptInterface
    @Override
    public String getLatitude() {
        return delegate.getLatitude();
    }

    @JavascriptInterface
    @Override
    public String getMac() {
        return delegate.getMac();
    }

    /**
     * Its place in the class does not matter; the bridge finds methods by name.
     */
    @JavascriptInterface
    @Override
    public void startOtherDetail(String channelId) {
        delegate.startOtherDetail(channelId);
    }

    @JavascriptInterface
    @Override
    public String getSubInfo() {
        return delegate.getSubInfo();
    }

    @JavascriptInterface
    @Override
    public void subscription() {
        delegate.subscription();
    }

    @JavascriptInterface
    @Override
    public void goSubMediaPage() {
        delegate.goSubMediaPage();
    }

    @JavascriptInterface
    @Override
    public String getNightMode() {
        return delegate.getNightMode();
    }

    @JavascriptInterface
    @Override
    public String getAppWallData() {
        // Hands the page whatever data string the delegate provides; no parsing happens here.
        return delegate.getAppWallData();
    }

}
