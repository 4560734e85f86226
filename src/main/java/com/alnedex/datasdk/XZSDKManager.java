/*
 * Static entry point of the SDK. init runs its setup once per process. It keeps the application
 * context, copies the key and secret into DataSdkConfig and fills CommonParams. It then restores
 * news deduplication state, schedules the report timer, asks for a report when a UID first arrives
 * and registers the activity lifecycle manager. Later setters update CommonParams, and reset
 * listeners keyed by scenario are notified when the user changes.
 */
package com.alnedex.datasdk;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.log.CommonLog;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.news.IResetListener;
import com.alnedex.datasdk.module.news.NewsInfoDeDuplicationManager;
import com.alnedex.datasdk.module.report.ReportTimer;
import com.alnedex.datasdk.module.report.ReportTriggerManager;
import com.alnedex.datasdk.module.uid.IUidCallback;
import com.alnedex.datasdk.module.uid.UidManger;
import com.alnedex.datasdk.ui.log_window.LogWindowManager;

import java.util.HashMap;

public class XZSDKManager {

    private static HashMap<String, IResetListener> resetListeners = new HashMap<>();

    private XZSDKManager() {
    }

    /**
     * Null until init runs; it holds the application context rather than the context passed in.
     */
    public static Context appContext;

    private static boolean initialized;

    public static void init(@NonNull Context context, @NonNull String productId,
                            @NonNull String channel, @NonNull String language, @NonNull String countryId,
                            @NonNull String uniqueDevId, @NonNull String accountId, @NonNull String appKey,
                            @NonNull String appSecret) {
        // The flag is set before any setup step, so later calls return at once, even with
        // different arguments.
        if (initialized) {
            return;
        }
        initialized = true;
        appContext = context.getApplicationContext();

        DataSdkConfig.appKey = appKey;
        DataSdkConfig.appSecret = appSecret;

        //公共数据
        CommonParams.getInstance().init(context, productId, channel, language, countryId, uniqueDevId, accountId);

        NewsInfoDeDuplicationManager.getInstance().restore();
        ReportTimer.getInstance().schedule();

        UidManger uidManger = UidManger.getInstance(context);
        // A callback is added only when no UID is known yet. A UID that arrives later triggers one
        // report with REASON_UID, and a failure is ignored.
        if (uidManger.getUid() == null) {
            uidManger.addCallback(new IUidCallback() {
                @Override
                public void getUidOk(String uid) {
                    ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_UID);
                }

                @Override
                public void onFailed(String reason) {

                }
            });

        }

        ActivityLifeCycleManager.getInstance(context);
    }

    public static void setUserId(String userId) {
        // A null or unchanged ID does nothing. A new one resets every scenario listener, triggers
        // a REASON_RESET report and then calls ExpireManager with a null scenario and a zero
        // duration.
        if (userId != null && !userId.equals(CommonParams.getInstance().getUserId())) {
            CommonParams.getInstance().setUserId(userId);
            notifyReset(null);
            setExpireTime(null, 0);
        }
    }

    public static void setChannel(String channel) {
        CommonParams.getInstance().setChannel(channel);
    }

    public static void setProductId(String productId) {
        CommonParams.getInstance().setProductId(productId);
    }

    public static void setAccountIds(String uniqueDevId, String accountId) {
        CommonParams.getInstance().setUniqueDevId(uniqueDevId);
        CommonParams.getInstance().setAccountId(accountId);
    }

    public static void setExtraInfo(String extraInfo) {
        CommonParams.getInstance().setExtraInfo(extraInfo);
    }

    /**
     * Each scenario has one listener; registering the same scenarioId again replaces the earlier
     * listener.
     */
    public static void registerResetListener(String scenarioId, @NonNull IResetListener listener) {
        resetListeners.put(scenarioId, listener);
    }

    public static void unregisterResetListener(String scenarioId) {
        resetListeners.remove(scenarioId);
    }

    static void setLocale(String language) {
        CommonParams.getInstance().setLanguage(language);
    }

    public static void setRegion(String countryCode) {
        CommonParams.getInstance().setRegion(countryCode);
    }

    static void setExpireTime(String scenarioId, long duration) {
        ExpireManager.getInstance().setExpireDuration(scenarioId, duration);
    }

    public static void setProductType(int type) {
        CommonParams.getInstance().setProductType(type);
    }

    /**
     * A null scenarioId notifies all listeners and also triggers a reset report; a specific ID
     * notifies only that listener and triggers no report.
     */
    static void notifyReset(@Nullable String scenarioId) {
        if (scenarioId == null) {
            for (IResetListener listener : resetListeners.values()) {
                if (listener != null) {
                    listener.onReset();
                }
            }

            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_RESET);
        } else {
            IResetListener listener = resetListeners.get(scenarioId);
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    public static boolean isDebugEnabled() {
        // KITKAT is API level 19, so debug features stay off on older devices even when
        // CommonLog.isDebug is set.
        return CommonLog.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private static int logClickCount = 0;

    /**
     * Lets a caller restart the count, for example when taps stop being consecutive; after 6
     * clicks, a reset means 7 more are needed.
     */
    public static void resetLogClickCount() {
        logClickCount = 0;
    }

    // 调试模式下连续点击7次打开日志窗口
    public static void countLogClick() {
        // Clicks are not counted while debug is off or while the window is already open.
        if (!isDebugEnabled() || LogWindowManager.isShowing()) {
            return;
        }

        logClickCount++;

        if (logClickCount >= 7) {
            LogWindowManager.show();
            logClickCount = 0;
        }
    }
}
