/*
 * Acts as the launch screen: it shows a configured splash image or a default background, decides
 * whether to show a splash ad, collects deep-link data, and then routes to the guide page, the
 * home route, or simply closes. All timing runs through one Handler. onCreate queues deep-link
 * parsing after 10 ms and a timeout after splashDelay; the timeout message shows an ad or
 * navigates. Lifecycle flags (wasPaused, adFinished, pushActivityStarted) decide whether a return
 * to the screen navigates onward or the screen closes itself. The last parsed DeepLinkInfo wins
 * and is passed as an extra to whichever screen opens next.
 */
package com.alnedex.xiaozhi.main;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bolts.AppLinks;

import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.OfflineAd.OfflineAdManager;
import com.misadex.setting.AdSetting;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.module.uid.UidManger;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.ad.splash.SplashAdFragment;
import com.module.base.ad.splash.SplashAdManager;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.CommonUtil;
import com.module.base.common.ShortcutUtils;
import com.module.base.config.ConfigAdAnimation;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSplash;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.main.MainGuideActivity;
import com.module.base.widget.AdWindowManger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * app 加载页
 */
@Route(path = "/main/loading")
public class LoadingActivity extends BaseActivity implements EventEye.IObserver {
	private String splashAdPosition;
	private String splashAdScenario;
	private String startType; // "cold" or "hot"

	/**
	 * Milliseconds before the timeout message. It stays 1000 with a splash image until
	 * showSplashImage raises it to 3000. Without an image it comes from the ad setting, with a
	 * floor of 1000.
	 */
	private int splashDelay = 1000;
	private Bitmap splashBitmap;
	/**
	 * Set once a splash ad fragment is shown, so a later ad-back event cannot show a second one.
	 */
	private boolean adShowing = false;
	/**
	 * Set when the splash ad is clicked. It keeps onStop from closing the screen and lets the back
	 * key navigate onward.
	 */
	private boolean adFinished = false;
	/**
	 * Set in onPause so that the next onResume navigates onward instead of repeating first-resume
	 * work.
	 */
	private boolean wasPaused = false;
	/**
	 * Set by loadSplashBitmap and cleared by showSplashImage, so the image view is inflated only
	 * once.
	 */
	private boolean hasSplashBitmap = false;
	/**
	 * Set by the push-activity event; the next onPause and onResume ignore the switch to that
	 * activity and reset the flag.
	 */
	private boolean pushActivityStarted = false;
	/**
	 * Overwritten by each deep-link parser that finds content, so the last source handled wins.
	 */
	private DeepLinkInfo deepLinkInfo;

	/**
	 * Created in onCreate and nulled in onDestroy after all its pending messages are removed.
	 */
	private Handler handler = null;
	private long startNanoTime; // 记录进入页面的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A launcher intent arriving on top of an existing task closes this screen at once, so the
		// running task is shown instead of a second launch flow.
		if (!isTaskRoot()) {
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& Intent.ACTION_MAIN.equals(intent.getAction())) {
				finishActivity(true);
				return;
			}
		}

		handler = createHandler();
		// Must run before loadSplashBitmap, which reads splashAdPosition to look up the extra
		// interval.
		readIntentExtras();
		XZReportAgent.reportCustomIntEvent("loading_activity_create", 0, null, true);
		reportSplashAdShown();


		ShortcutUtils.installShortcut(getApplicationContext());

		// Runs before setContentView; with no image it sets the window background instead.
		// showSplashImage needs the content view already set, because it looks up the view stub.
		loadSplashBitmap();
		setContentView(R.layout.activity_loading);
		showSplashImage();
		EventEye.registerObserver("ACTION_ON_AD_CLICK",
				"LoadingActivity", this);
		EventEye.registerObserver("ACTION_START_PUSH_ACTIVITY",
				"LoadingActivity", this);

		BaseMainApplication.getInstance().initAds();
		// Deep-link parsing is queued on the Handler rather than run inline, so it happens just
		// after onCreate returns.
		handler.sendEmptyMessageDelayed(LoadingActivity.SUB_LOAD_DEEP_LINK, 10);

		// The source extra defaults to 1; only a value of 3 skips the push-start dispatch.
		int src = (intent != null) ? intent.getIntExtra("extra_src", 1)
				: 1;
		if (src != 3) {
			ServiceDispatcher.dispatch("/news/NewsService",
					"push_start_loading");
		}

		// With isHotoday and no stored language, the ad timeout is skipped and SUB_MAIN opens the
		// guide screen after splashDelay. Otherwise the splash ad timeout is scheduled.
		if (!CommonUtil.isHotoday()) {
			scheduleSplashTimeout();
		} else {
			String lang = SharedPreferenceStorage.getString(
					getApplicationContext(), "language");
			if (lang == null || lang.isEmpty()) {
				handler.sendEmptyMessageDelayed(LoadingActivity.SUB_MAIN,
						splashDelay);
			} else {
				scheduleSplashTimeout();
			}
		}
	}

	@Override
	protected void setStatusBar() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The switch to the push activity is not treated as a pause-and-return; the flag is only
		// reset.
		if (pushActivityStarted) {
			pushActivityStarted = false;
			return;
		}
		// Returning after a pause, for example after leaving through an ad click, goes straight on
		// to the next screen.
		if (wasPaused) {
			wasPaused = false;
			navigateAfterSplash();
		} else {
			startNanoTime = System.nanoTime();
			// Runs 150 ms after the first resume, so the preference read and write stay off the
			// initial draw.
			handler.postDelayed(() -> updateLaunchCount(), 150);
			DispatcherUtils.callIntegrationService("clearTableForTask");
		}

	}

	/** 更新启动次数，并判断是否为首次启动 */
	private static void updateLaunchCount() {
		// Example: a stored count of 0 becomes 1 and is written back asynchronously. debugEnabled
		// is then true only if isOpenStyle holds and no uid is stored yet.
		int launchCount = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(),
				"launchCount") + 1;
		SharedPreferenceStorage.putIntAsync(BaseMainApplication.getInstance(),
				"launchCount", launchCount);
		UidManger uidManger = UidManger.getInstance(BaseMainApplication.getInstance());
		BaseMainApplication.getInstance().debugEnabled = BaseMainApplication.getInstance().isOpenStyle() && TextUtils.isEmpty(uidManger.getUid()) && launchCount == 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pushActivityStarted) {
			return;
		}
		wasPaused = true;
		// On versions above P (API 29 and later) the pending timeout is dropped while paused. The
		// next onResume navigates onward, so it would be redundant.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			handler.removeMessages(SUB_SPLASH_TIMEOUT);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (BaseMainApplication.getInstance().debugEnabled) {
			// Dwell time in milliseconds: the nanoTime difference since the first resume divided
			// by 1,000,000.
			AnalysisProxy.onEvent(this, "first_loading_dwelltime",
					String.valueOf(
							(System.nanoTime() - startNanoTime) / 1000000));
		}
		// Unless the ad was clicked, leaving the screen closes it 200 ms later without an
		// animation. A clicked ad keeps it alive so that onResume can navigate.
		if (!adFinished) {
			handler.postDelayed(() -> finishWithoutAnimation(), 200);
		}
	}

	private void finishWithoutAnimation() {
		finishActivity(false);
	}

	@Override
	public void finish() {
		// Every close path goes through finish, so the splash-ad closed report is sent each time
		// the screen closes.
		reportSplashAdClosed();
		super.finish();
	}

	public void finishActivity(boolean withAnimation) {
		finish();
		// The fade-in transition replaces the default one only when requested; onCreate's
		// duplicate-launch exit and navigation use it.
		if (withAnimation)
			overridePendingTransition(R.anim.alpha_in, R.anim.none_animation);
	}

	@Override
	protected void onDestroy() {
		if (null != handler) {
			// Removing all callbacks and messages stops queued timeouts, checks and delayed
			// lambdas from running after destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		EventEye.unRegisterObserver("ACTION_ON_AD_CLICK",
				"LoadingActivity", this);
		EventEye.unRegisterObserver("ACTION_START_PUSH_ACTIVITY",
				"LoadingActivity", this);
		unregisterBackObserver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// After an ad click, back moves on to the next screen and is consumed. Before that it
			// returns false and skips the superclass handling.
			if (adFinished) {
				navigateAfterSplash();
				return true;
			} else {
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showSplashImage() {
		if (hasSplashBitmap) {
			LinearLayout splashScreen = (LinearLayout) ((ViewStub) findViewById(R.id.splashScreen))
					.inflate();
			// A shown splash image gets a 3000 ms delay, so scheduleSplashTimeout also queues the
			// 1000 ms early ad check.
			splashDelay = 3000;
			ImageView image = (ImageView) splashScreen
					.findViewById(R.id.splash_img);
			image.setImageBitmap(splashBitmap);
			hasSplashBitmap = false;
		}
	}

	private void loadSplashBitmap() {
		Bitmap bitmap = null;
		try {
			ConfigSplash splash = ConfigMgr.getInstance(BaseMainApplication.getInstance())
					.getSplash();
			if (splash != null && splash.images != null
					&& splash.images.size() > 0) {
				// Times are in seconds and both bounds are strict. With effectiveTime 100 and
				// invalidTime 200, now 150 selects the image but now 200 does not.
				long now = System.currentTimeMillis() / 1000;
				for (int i = 0; i < splash.images.size(); i++) {
					ConfigSplash.ConfigImageInfo info = splash.images.get(i);
					if (info.effectiveTime < now && now < info.invalidTime) {
						String url = splash.images.get(i).picUrl;
						bitmap = BitmapFactory.decodeFile(ConfigSplash
								.getImageCachePath(BaseMainApplication.getInstance(), url));
						AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
								"launchpage_load", url);
						if (bitmap != null) {
							AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
									"launchpage_display_success",
									url);
						} else {
							AnalysisProxy
									.onEvent(BaseMainApplication.getInstance(),
											"launchpage_display_fail",
											url);
						}
						// The first image inside its time window ends the search even if decoding
						// it failed; a later valid image is not tried.
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the config is swallowed, and the code falls through to the
			// no-image branch below.
			e.printStackTrace();
		}
		if (bitmap != null) {
			hasSplashBitmap = true;
			splashBitmap = bitmap;
		} else {
			splashDelay = AdSetting.getInstance().getExtraInterval(
					splashAdPosition);
			// Example: an extra interval of 500 becomes 1000 and one of 2500 stays 2500; a value
			// above 1000 also triggers the early ad check.
			if (splashDelay <= 1000) {
				splashDelay = 1000;
			}
			getWindow().setBackgroundDrawableResource(R.drawable.loading_page);
		}
	}

	@SuppressLint("HardwareIds")
	private void handleDeepLink() {
		// 延时加载后续服务
		handler.postDelayed(() -> runDeferredInit(), 150);

		// 首先处理本次启动的deepLink跳转信息
		Intent intent = getIntent();
		if (intent != null && intent.getData() != null) {
			Uri uri = intent.getData();
			parseDeepLinkUri(false, uri, false);
		}

		// 处理facebook的deep link信息
		try {
			FacebookSdk.sdkInitialize(getApplicationContext());
			Uri appLinkTargetUri = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
			// Both a resolved app-link target and intent data are needed. The intent path is
			// parsed first, then the target URI's query replaces it when it carries content or
			// circle/post ids.
			if (appLinkTargetUri != null && getIntent().getData() != null) {
				AnalysisProxy.onEvent(getApplicationContext(),"deep_link_normal");

				Uri deepLinkingUri = getIntent().getData();
				String urlHost = deepLinkingUri.getAuthority();
				String path = deepLinkingUri.getPath();
				parseDeepLinkPath(false, urlHost, path);
				parseDeepLinkUri(false, appLinkTargetUri, true);

			}
		} catch (Exception e) {
			log.d("FacebookSdk init error!");
		}

		// 接收scheme类型的deeplink
		String action = intent == null ? null : intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)
				&& getString(R.string.scheme_deeplink).equals(
						intent.getScheme())) {
			Uri uri = intent.getData();
			if (uri != null) {
				String page = uri.getQueryParameter("page");
				String contentid = uri.getQueryParameter("contentid");
				String linktype = uri.getQueryParameter("linktype");
				String circleId = uri.getQueryParameter("circleId");
				String postId = uri.getQueryParameter("postId");

				int type = -1;
				// Circle or post ids give type 2 and take priority over contentid, which gives
				// type 1. With none of them, no link info is created.
				if (!TextUtils.isEmpty(circleId) || !TextUtils.isEmpty(postId)) {
					type = 2;
				} else if (!TextUtils.isEmpty(contentid)) {
					type = 1;
				}

				if (-1 != type) {
					deepLinkInfo = new DeepLinkInfo();
					deepLinkInfo.page = page;
					deepLinkInfo.type = type;
					deepLinkInfo.contentId = contentid;
					// A linktype present is parsed with parseHexInt; a missing or empty one
					// defaults to 2.
					deepLinkInfo.linkType = !TextUtils.isEmpty(linktype) ? FlowNewsinfo.Parser.parseHexInt(linktype)
							: 2;
					deepLinkInfo.circleId = circleId;
					deepLinkInfo.postId = postId;
				}
			}
		}

		// 初始化延时facebook的deeplink
		AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> handleDeferredAppLink(appLinkData) );

		/** 接收延时deepLink跳转信息 */
		String contentid = SharedPreferenceStorage.getString(this, "referer_contentid");
		String linktype = SharedPreferenceStorage.getString(this, "referer_linktype");

		String circleId = SharedPreferenceStorage.getString(this, "referer_circleId");
		String postId = SharedPreferenceStorage.getString(this, "referer_postId");

		String ltk = SharedPreferenceStorage.getString(this, "referer_ltk");

		int type = -1;

		if (!TextUtils.isEmpty(circleId) || !TextUtils.isEmpty(postId)) {
			type = 2;
		} else if (!TextUtils.isEmpty(contentid)) {
			type = 1;
		}

		// The stored referer fields are used once: after building the link info they are removed,
		// so the next launch does not reuse them.
		if (-1 != type) {
			deepLinkInfo = new DeepLinkInfo();
			deepLinkInfo.page = "h5share";
			deepLinkInfo.deferred = true; // 是否是deferred
			deepLinkInfo.ltk = ltk;
			deepLinkInfo.type = type;
			deepLinkInfo.contentId = contentid;
			deepLinkInfo.linkType = !TextUtils.isEmpty(linktype) ? FlowNewsinfo.Parser.parseHexInt(linktype)
					: 2;
			deepLinkInfo.circleId = circleId;
			deepLinkInfo.postId = postId;
			JSONObject json = null;
			try {
				String referer = SharedPreferenceHelp.getStringFromSharedPreference(this, "data_sdk", "referer");
				// An unreadable referer leaves json null, and the deferred event is still reported
				// without it.
				json = new JSONObject(referer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AnalysisProxy.onEvent(getApplicationContext(),"deep_link_deferred_h5", json);

			// 清除保存的信息
			SharedPreferenceStorage.remove(this, "referer_contentid");
			SharedPreferenceStorage.remove(this, "referer_linktype");
			SharedPreferenceStorage.remove(this, "referer_circleId");
			SharedPreferenceStorage.remove(this, "referer_postId");
			SharedPreferenceStorage.remove(this, "referer_ltk");
		}

		ConfigMgr.getInstance(BaseMainApplication.getInstance()).loadIncrConfig(BaseMainApplication.getInstance());
	}

	/** 初始化延时加载服务 */
	private static void runDeferredInit() {
		BaseMainApplication application = BaseMainApplication.getInstance();
		application.initDelayedServices();
	}

	private void handleDeferredAppLink(AppLinkData appLinkData) {
		// Only a target URI is used; both its path and its query are parsed, and the query result
		// replaces the path result when it finds content.
		if (appLinkData != null && appLinkData.getTargetUri() != null) {
			AnalysisProxy.onEvent(getApplicationContext(),"deep_link_deferred");
			Uri deepLinkingUri = appLinkData.getTargetUri();
			if(deepLinkingUri != null){
				String urlHost = deepLinkingUri.getAuthority();
				String path = deepLinkingUri.getPath();
				parseDeepLinkPath(true, urlHost, path);
				parseDeepLinkUri(true, deepLinkingUri, true);
			}
		}
	}

	private void parseDeepLinkPath(boolean deferred, String urlHost, String path){
		String contentid = null;
		String linktype = null;
		// The path must be longer than "/". Example: "/abc&5" becomes "abc&5", giving contentid
		// "abc" and linktype "5", which is parsed as hex; "/" alone yields nothing.
		if (StringUtils.isNotEmpty(path)
				&& path.length() > 1) {
			String[] split = path.substring(1).split("&");
			if (split.length > 0) {
				contentid = split[0];
			}
			if (split.length > 1) {
				linktype = split[1];
			}
		}
		if (!TextUtils.isEmpty(contentid)) {
			deepLinkInfo = new DeepLinkInfo();
			deepLinkInfo.page = urlHost;
			deepLinkInfo.deferred = deferred; // 是否是deferred Deep Link
			deepLinkInfo.type = 1;
			deepLinkInfo.contentId = contentid;
			deepLinkInfo.linkType = !TextUtils.isEmpty(linktype) ? FlowNewsinfo.Parser.parseHexInt(linktype)
					: 2;
		}
	}

	private void parseDeepLinkUri(boolean deferred, Uri uri, boolean needDecodeLtk){
		if(uri == null){
			return;
		}
		String contentid = uri.getQueryParameter("id");
		String circleId = uri.getQueryParameter("circleId");
		String postId = uri.getQueryParameter("postId");

		int type = -1;
		if (!TextUtils.isEmpty(circleId) || !TextUtils.isEmpty(postId)) {
			type = 2;
		} else if (!TextUtils.isEmpty(contentid)) {
			type = 1;
		}

		if (-1 != type) {
				String uid = uri.getQueryParameter("uid");
				String ltk;
				// The ltk value is cut from the raw URI string, so its original encoding is kept.
				// Example: "ltk=a%2Bb" stays "a%2Bb" unless decoding is requested, which gives
				// "a+b".
				if(needDecodeLtk){
					ltk = Uri.decode(extractQueryValue(uri.toString(), "ltk"));
				}else{
					ltk = extractQueryValue(uri.toString(), "ltk");
				}
			String linktype = uri
					.getQueryParameter("link_type");
			String contenttype = uri
					.getQueryParameter("content_type");
			deepLinkInfo = new DeepLinkInfo();
				deepLinkInfo.deferred = deferred;
			deepLinkInfo.type = type;
			deepLinkInfo.contentId = contentid;
			// Unlike the other parsers, a missing link_type gets no default of 2 here; whatever
			// parseHexInt returns for it is stored.
			deepLinkInfo.linkType = FlowNewsinfo.Parser.parseHexInt(linktype);
			deepLinkInfo.contentType = FlowNewsinfo.Parser
					.parseHexInt(contenttype);
			deepLinkInfo.uid = uid;
			deepLinkInfo.ltk = ltk;
			deepLinkInfo.circleId = circleId;
			deepLinkInfo.postId = postId;
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (null != intent) {
			try {
				splashAdPosition = intent.getStringExtra("splash_ad_position");
				splashAdScenario = intent.getStringExtra("splash_ad_scenario");
				startType = intent.getStringExtra("start_type");
			} catch (Exception e) {
				log.w(e);
			}
		}
		// The position is set to "20" after the extras are read, whatever the extra held.
		splashAdPosition = "20";
		if (splashAdScenario == null) {
			splashAdScenario = "0x0711ff";
		}
		// Any value other than "hot", including null, is stored as "cold".
		if (!"hot".equals(startType)) {
			startType = "cold";
		}
	}

	private void showSplashAd() {
		// Set before the fragment is added, so an ad-back event arriving meanwhile cannot start a
		// second ad.
		adShowing = true;
		final SplashAdFragment fragment = SplashAdFragment.newInstance(
				splashAdPosition, splashAdScenario, startType);
		fragment.setListener(new SplashAdFragment.OnAdFlashFragmentListener() {
			@Override
			public void onAdClicked() {
				// A click only marks the ad finished. Navigation follows from onResume, or from
				// back, when the user returns.
				adFinished = true;
			}

			@Override
			public void onAdDismissed() {
				navigateAfterSplash();
			}
		});

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content_layout, fragment);
		// State-loss commit is used because this runs from Handler messages or events that may
		// arrive after the activity's state is saved.
		transaction.commitAllowingStateLoss();

		// 预加载loading广告
		handler.post(() -> requestLoadingAd());
	}

	private void requestLoadingAd() {
		AlnedexAdCache cache = AlnedexAdCache.getInstance();
		cache.preLoadAd(getApplication(), "LOADING_PAGE_3",
				splashAdPosition, splashAdScenario);
	}

	private void unregisterBackObserver() {
		EventEye.unRegisterObserver("ACTION_ON_AD_BACK",
				splashAdScenario, this);
	}

	private void reportSplashAdShown() {
		// Both reports are sent only when isNonMalaccaAvailable holds for the position; the
		// request id is built with -1 in both.
		if (!SplashAdManager.getInstance().isNonMalaccaAvailable(
				getApplicationContext(), splashAdPosition)) {
			return;
		}
		AdStatistics.reportImpressionWithStartType(splashAdPosition,
				0, startType);
		String requestId = AdStatistics.buildRequestId(splashAdPosition,
				splashAdScenario, -1);
		AdStatistics.reportOriginalDemandWithRequest(splashAdPosition,
				splashAdScenario, requestId);
	}

	private void reportSplashAdClosed() {
		if (!SplashAdManager.getInstance().isNonMalaccaAvailable(
				getApplicationContext(), splashAdPosition)) {
			return;
		}
		String requestId = AdStatistics.buildRequestId(splashAdPosition,
				splashAdScenario, -1);
		AdStatistics.reportFillTimeout(splashAdPosition, splashAdScenario,
				1L, requestId);
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SUB_SPLASH_TIMEOUT: {
					boolean flashShown = false;
					// An ad is shown only when the position has providers and either a cached ad
					// or an offline ad exists. Otherwise the timeout moves straight on.
					if (AdSetting.getInstance().hasProviders(splashAdPosition)
							&& (SplashAdManager.getInstance().hasCachedAd(
									splashAdPosition, true) || OfflineAdManager
										.hasAd(splashAdPosition))) {
						flashShown = true;
						showSplashAd();
					}
					if (!flashShown) {
						navigateAfterSplash();
					}
					break;
				}
				case SUB_SPLASH_CHECK:
					checkSplashAd();
					break;
				// Opens the guide screen, carrying the link info when one was parsed.
				case SUB_MAIN:
					Intent guideIntent = new Intent(LoadingActivity.this,
							MainGuideActivity.class);
					// 请求跳转
					if (null != deepLinkInfo) {
						guideIntent.putExtra("extra_external_link_info", deepLinkInfo);
					}
					startActivity(guideIntent);
					finishActivity(true);
					break;
				case SUB_LOAD_DEEP_LINK:
					handleDeepLink();
					break;
				case SUB_MAIN_MODULE:
					// 主界面
					Postcard postcard = ARouter.getInstance().build("/app/home");
					// Same route as navigateAfterSplash, but it closes with finish directly and
					// sets the fade transition on the postcard instead.
					applyDeepLinkExtra(postcard);
					// 添加跳转动画
					postcard.withTransition(R.anim.alpha_in, R.anim.none_animation);
					postcard.navigation(LoadingActivity.this);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	private void applyDeepLinkExtra(Postcard postcard) {
		if (deepLinkInfo != null) {
			postcard.withParcelable("extra_external_link_info", deepLinkInfo);
		}
	}

	private String extractQueryValue(String url, String key) {
		// The whole match runs from the key to the next "&". Example: "x?ltk=q%3D&b=1" matches
		// "ltk=q%3D" and returns "q%3D". With no match the result is "".
		String regex = "(" + key + "=[^&]*)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(url);
		if (m.find() && m.groupCount() > 0) {
			String keyValue = m.group(0);
			int index = keyValue.indexOf("=");
			if (index != -1) {
				return keyValue.substring(index + "=".length());
			}
		}
		return "";
	}

	@Override
	public void onUpdate(String id, EventEye.CustomObservable owner, Bundle info) {
		switch (id) {
		case "ACTION_ON_AD_CLICK":
			// A null or empty ad source matches no config entry.
			String adSource = info.getString("ad_source");
			String adPlaceHolder = info.getString("adspace_id");
			
			List<ConfigAdAnimation> list = ConfigMgr.getInstance(
					getApplicationContext()).getAdAnimations();
			
			LogFactory.createLog().i("LoadingActivity.onUpdate() - Event.ACTION_ON_AD_CLICK: adSource=" + adSource + ", adPlaceHolder=" + adPlaceHolder);

			// Each enabled entry whose source matches case-insensitively and whose positions
			// contain the placeholder opens one animation window, so several entries can each open
			// a window.
			if (list != null && list.size() > 0) {
				for (ConfigAdAnimation adAnimation : list) {
					if (adAnimation == null) {
						continue;
					}
					if (!TextUtils.isEmpty(adSource)
							&& adSource.equalsIgnoreCase(adAnimation.adSource)
							&& adAnimation.enabled
							&& ConfigAdAnimation.containsPosition(adPlaceHolder,
									adAnimation)) {
						AdWindowManger.createWindow(adAnimation.duration, adAnimation.delay);
						LogFactory.createLog().i("LoadingActivity.onUpdate() - Event.ACTION_ON_AD_CLICK: " + "createLogWindow");
					} else {
						LogFactory.createLog().i("LoadingActivity.onUpdate() - Event.ACTION_ON_AD_CLICK: " + "create" + " not" + " LogWindow");
					}
				}
			}
			break;
		case "ACTION_ON_AD_BACK":
			// This event arrives only after checkSplashAd found no cached ad and registered for
			// it. A late ad can replace the pending timeout, but only while no ad is showing and
			// the screen is not closing.
			if (!adShowing && !isFinishing()
					&& SplashAdManager.getInstance().hasCachedAd(
							splashAdPosition, false)) {
				unregisterBackObserver();
				if (handler != null) {
					handler.removeMessages(SUB_SPLASH_TIMEOUT);
				}
				showSplashAd();
			}
			break;
			case "ACTION_START_PUSH_ACTIVITY":
				pushActivityStarted = true;
				break;
		}
	}

	/**
	 * Handler message codes; each needs a distinct value for the switch in createHandler.
	 */
	private static final int SUB_SPLASH_TIMEOUT = 102;
	private static final int SUB_SPLASH_CHECK = 106;
	private static final int SUB_MAIN_MODULE = 105;
	private static final int SUB_MAIN = 103;
	private static final int SUB_LOAD_DEEP_LINK = 104;

	private void scheduleSplashTimeout() {
		// The early check at 1000 ms is queued only when the delay is longer, giving a cached ad a
		// chance to appear before the timeout.
		if (splashDelay > 1000) {
			handler.sendEmptyMessageDelayed(SUB_SPLASH_CHECK, 1000);
		}
		handler.sendEmptyMessageDelayed(SUB_SPLASH_TIMEOUT, splashDelay);
	}

	/**
	 * 非加载页场景直接关闭，否则跳转到主界面
	 * */
	private void navigateAfterSplash() {
		// The comparison ignores case. Only the default scenario routes to home with the link
		// info; any other scenario just closes this screen.
		if (!"0x0711ff"
				.equalsIgnoreCase(splashAdScenario)) {
			finishActivity(true);
		} else {
			// 主界面
			Postcard postcard = ARouter.getInstance().build("/app/home");
			applyDeepLinkExtra(postcard);
			postcard.navigation(LoadingActivity.this);
			finishActivity(true);
		}

	}

	private void checkSplashAd() {
		if (splashAdPosition == null)
			splashAdPosition = "20";
		// A cached ad found early replaces the pending timeout. Otherwise this screen waits for an
		// ad-back event registered under the scenario; onDestroy's unregister also uses that key.
		if (SplashAdManager.getInstance().hasCachedAd(splashAdPosition, false)) {
			handler.removeMessages(SUB_SPLASH_TIMEOUT);
			showSplashAd();
		} else {
			EventEye.registerObserver("ACTION_ON_AD_BACK",
					splashAdScenario, this);
		}
	}

}
