/*
 * A WebView subclass that configures itself at construction with JavaScript, zoom, DOM storage,
 * app cache and an extended user agent. It reports every URL it loads together with the news item
 * last handed to it, and forwards scroll deltas to one optional listener. Downloads go to an
 * external viewer. Call webviewDidOpenWithNewsDetailInfo before loadUrl, otherwise the report
 * carries the previous item or null.
 */
package com.module.news.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.common.OpenUrlReport;

public class IWebView extends WebView {

	/**
	 * The leading slash is needed because init concatenates this name directly onto the absolute
	 * files-directory path.
	 */
	public final static String APP_CACAHE_DIRNAME = "/webcache";

	private Context mContext;
	private FlowNewsinfo mFlowNewsinfo = null;
	private IScrollChangedListener mScrollChangedListener;

	public interface IScrollChangedListener {
		void onWebScrolled(int left, int top);
	}

	/**
	 * init appends this, after a space, to the platform's default user agent.
	 */
	public static final String SUBJECT_AGENT = "subjectAgent: " + AppConfig.APP_NAME;

	public IWebView(Context context) {
		super(context);
		mContext= context;
		init(context);
	}

	public IWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext= context;
		init(context);
	}

	@Override
	public void loadUrl(String url) {
		// For URLs containing this fixed substring, the user agent is replaced, which drops the
		// suffix added in init. The setting is never restored, so later loads on this view keep
		// the replaced agent.
		if (!TextUtils.isEmpty(url) && url.contains("scoopwhoop")) {
			getSettings().setUserAgentString("");
		}
		super.loadUrl(url);
		//上报打开的链接
		OpenUrlReport.reportOriginalUrl(this.getContext(), mFlowNewsinfo, url);
	}

	/**
	 * Stores the item that loadUrl passes to the report; it is kept for every later load until
	 * replaced.
	 */
	public void webviewDidOpenWithNewsDetailInfo(FlowNewsinfo newsinfo) {
		mFlowNewsinfo = newsinfo;
	}

	public void init(Context context) {
		final WebSettings webSetting = this.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSetting.setLoadsImagesAutomatically(true);
		} else {
			webSetting.setLoadsImagesAutomatically(false);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		int version = android.os.Build.VERSION.SDK_INT;
		webSetting.setBlockNetworkImage(false);

		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setJavaScriptEnabled(true);
		// Reads the current agent and appends SUBJECT_AGENT, so calling init again on the same
		// view would append it a second time.
		String userAgent= webSetting.getUserAgentString();
		userAgent += " " + SUBJECT_AGENT;
		webSetting.setUserAgentString(userAgent);
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUseWideViewPort(true);

		// 设置缓存
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		String appCacheDir = context.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		webSetting.setAppCachePath(appCacheDir);
		webSetting.setAppCacheEnabled(true);
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setHorizontalScrollBarEnabled(true);
		this.requestFocus();
		
		setDownloadListener(new MyWebViewDownLoadListener());
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
                 LogFactory.createLog().i("url="+url);
                 LogFactory.createLog().i("userAgent="+userAgent);
                 LogFactory.createLog().i("contentDisposition="+contentDisposition);
                 LogFactory.createLog().i("mimetype="+mimetype);
                 LogFactory.createLog().i("contentLength="+contentLength);
                 Uri uri = Uri.parse(url);
                 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                 // The flag lets the start succeed when mContext is not an Activity. If no app can
                 // handle the URI, startActivity throws and nothing here catches it.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 mContext.startActivity(intent);
                 
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChangedListener != null) {
			// Passes deltas, not positions: scrolling from top 100 to 140 reports (0, 40), and
			// scrolling upward gives negative values.
			mScrollChangedListener.onWebScrolled(l - oldl, t - oldt);
		}
	}

	/**
	 * Only one listener is held; a new call replaces it, and null stops the callbacks.
	 */
	public void setScrollChangedListener(IScrollChangedListener l) {
		mScrollChangedListener = l;
	}
}
