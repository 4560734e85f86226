package com.module.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.se.config.MustParam;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.OfflineAd.OfflineAdManager;
import com.misadex.malacca.XZADSDKManager;
import com.misadex.setting.AdSetting;
import com.module.base.ad.splash.XZADNetRequest;
import com.module.arouter.DispatcherUtils;
import com.module.base.common.NotificationUtil;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.skin.SkinHelper;

import java.lang.ref.WeakReference;

/**
 * Process-wide application object: sets the hosts and the SDKs up, tracks the activities, then
 * hands over to the platform through initPlatform().
 */
public abstract class BaseMainApplication extends Application {
    private static final String META_SMART_HOST = "SMART_HOST";
    private static final String PRODUCT = "noticias";

    private static BaseMainApplication instance;

    /**
     * Set on the first launch of a new install; LoadingActivity reports the splash dwell time then.
     */
    public boolean debugEnabled;
    /**
     * Set when the home screen is left through the exit path.
     */
    public boolean sdkEnabled;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean openStyle = true;
    private boolean foreground;
    private boolean loadingAll;
    private boolean backAdPush;
    private int startedCount;
    private long backgroundTime;
    private int mainHomeCount;
    private WeakReference<Activity> currentActivity;
    private Class lastActivityClass;

    public BaseMainApplication() {
        instance = this;
    }

    public static BaseMainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A debug build (debuggable application) turns the app's debug switch on.
        CommonLog.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The hosts must be set before HttpUrlConstants is first used: it builds every URL once.
        initHosts();
        AppConfig.context = this;
        // The ad settings load their config through this context on first use.
        AdSetting.contextRef = new WeakReference<>(this);
        AppConfig.CONTEXT_PK_NAME = getPackageName();
        AppConfig.VERSION_NAME = getVersionName();

        MustParam mustParam = MustParam.getInstance(this);
        mustParam.setProduct(PRODUCT);
        AppConfig.APP_NAME = mustParam.getAppName();

        String language = LanguageSetting.getLanguageCode(this);
        // No device, account or app key is known at start; they stay empty until set.
        XZSDKManager.init(this, PRODUCT, nonNull(mustParam.getSrc()), nonNull(language), "",
                "", "", "", "");
        // After the SDK init: applying the language goes through the SDK's parameters.
        LanguageSetting.restoreLanguage(this);

        registerActivityLifecycleCallbacks(new LifecycleTracker());
        SkinHelper.initSkin(this);
        ExoVirtualApplication.getInstance().init(this);
        NotificationUtil.createChannel(this);
        IssueTransactionTooLargeException.init(this);

        initPlatform();
    }

    private void initHosts() {
        String host = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                host = info.metaData.getString(META_SMART_HOST);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // Paths are appended without a leading slash.
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        AppConfig.SMART_HOST = host;
        AppConfig.AD_MALACCA_HOST = host;
        AppConfig.AD_OFFLINE_MALACCA_HOST = host;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    protected abstract void initPlatform();

    public boolean shouldEnableFeature(String processSuffix) {
        return true;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void initAds() {
        OfflineAdManager.init(this);
        XZADSDKManager.init(this, new XZADNetRequest());
        AlnedexAdCache.getInstance().initAdSdks(this);
    }

    public void initDelayedServices() {
        DispatcherUtils.callNewsService("init", this);
    }

    public void requestLoadAll(int enterFrom) {
        loadingAll = true;
        DispatcherUtils.callNewsService("loadAll", enterFrom);
    }

    public boolean isLoadingAll() {
        return loadingAll;
    }

    public void postDelayedTask(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public boolean isOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(boolean openStyle) {
        this.openStyle = openStyle;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isAppVisible() {
        return startedCount > 0;
    }

    /**
     * True when no activity is started and the last one stopped at least timeout ms ago.
     */
    public boolean isBackgroundTimeout(long timeout) {
        return startedCount <= 0 && backgroundTime > 0
                && System.currentTimeMillis() - backgroundTime >= timeout;
    }

    public Activity getCurrentActivity() {
        Activity activity = getCurrentActivityUnchecked();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    public Activity getCurrentActivityUnchecked() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public Class getLastActivityClass() {
        return lastActivityClass;
    }

    public boolean isMainHomeCreated() {
        return mainHomeCount > 0;
    }

    public void onBackAdPush() {
        backAdPush = true;
    }

    public void onBackAdEndPush() {
        backAdPush = false;
    }

    private class LifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof MainHomeBaseActivity) {
                mainHomeCount++;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Activity current = getCurrentActivityUnchecked();
            if (current != activity) {
                // The activity resumed before this one, e.g. the detail page the user came back from.
                lastActivityClass = current == null ? null : current.getClass();
                currentActivity = new WeakReference<>(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount <= 0) {
                backgroundTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof MainHomeBaseActivity) {
                mainHomeCount--;
            }
            if (getCurrentActivityUnchecked() == activity) {
                currentActivity = null;
            }
        }
    }
}
