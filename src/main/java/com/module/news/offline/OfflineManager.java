/*
 * Downloads news for offline reading and schedules automatic downloads and notifications around
 * them, all through one shared instance. startDownload resets the counters and then works through
 * the configured scenarios one at a time on a dedicated task thread. Each request's callback posts
 * back to that thread, adds one to successCount or failCount and calls downloadNextScenario again,
 * so the sum of the two counts is the index of the next scenario. After the last scenario, the
 * gathered items are saved in one call and their image URLs go to the image downloader, which
 * moves progress from 10 to 100; before that, a timer on the main looper fills 0 to 10.
 * checkAutoDownload starts the same path without a listener when the configured intervals,
 * switches and Wi-Fi allow it, and stored timestamps plus a stored failure reason decide
 * notifications and analytics events.
 */
package com.module.news.offline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.ActivityLifeCycleManager;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.ListParamUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigOfflineNews;
import com.module.base.config.offline.OfflineInterval;
import com.module.base.config.offline.OfflinePushContent;
import com.module.base.config.offline.OfflineScenario;
import com.module.news.R;
import com.module.news.util.OnGoingNotificationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class OfflineManager {
    /**
     * Also the key under which the constructor registers the network receiver.
     */
    private static String tag = "OfflineManager";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static OfflineManager instance = null;

    private OfflineDBSource dbSource;

    // 0: 空闲, 1: 下载中, 2: 下载完成, 3: 下载失败
    public int status = 0;

    private CommonLog log;
    private ArrayList<OfflineScenario> scenarios ;
    /**
     * Items from every scenario of the current run, gathered on the task thread and written to the
     * database only after the last scenario answers.
     */
    private ArrayList<FlowNewsinfo> downloadedNews;
    /**
     * Recomputed as successCount + failCount before each request rather than incremented, so it
     * points past every scenario that has already answered.
     */
    private int scenarioIndex = 0;
    /**
     * Counts scenarios that returned at least one item; failCount counts empty answers and request
     * errors. Their sum drives the scenario loop, and both are reported to the listener.
     */
    private int successCount = 0;
    private int failCount = 0;

    /**
     * Created in startDownload on the thread that calls it; it carries the 600 ms progress ticks
     * and is passed to the image downloader.
     */
    private Handler mainHandler = null;

    private OfflineManagerListener listener;
    /**
     * Runs from 0 to 10 while articles load (advanced by progressRunnable), is set to 10 when
     * images start, then gets 10 plus a 90-point share per image, and is 100 when images finish.
     */
    public int progress = 0;
    /**
     * Set by cancel and cleared by startDownload; callbacks still pending on the task thread check
     * it and stop the scenario chain instead of saving.
     */
    private boolean cancelled = false;

    private OfflineImageManager imageManager;

    /**
     * Seconds since the epoch at startDownload, used for the elapsed-time event once images
     * finish.
     */
    private long startTime = 0;

    /**
     * True only for runs started by checkAutoDownload; it gates the stored failure reason, the
     * success event, the completion timestamp and the notification after a run.
     */
    private boolean autoDownloading = false;
    /**
     * Result of isInAutoDownloadWindow at the last accepted check: true when a download already
     * completed inside the current preload interval.
     */
    private boolean inDownloadWindow = false;
    private boolean pushAllowed = false;
    /**
     * Number of article image URLs taken when the image stage starts; doneImages rises by one per
     * downloaded image while a listener is set.
     */
    private int totalImages = 0;
    private int doneImages = 0;
    /**
     * Total items received in this run; a success event is sent only when it is above zero.
     */
    private int newsCount = 0;
    /**
     * Millisecond time of the last checkAutoDownload that passed its ten-minute throttle. It lives
     * only in memory and starts at 0, so the first call in a process always passes.
     */
    private long lastCheckTime = 0;

    /**
     * Handler on the offline_task thread that runs the scenario loop. stopTaskLooper quits that
     * thread and nulls this field, and startDownload builds a new thread when it is null. Scenario
     * callbacks that arrive while it is null are dropped.
     */
    private Handler taskHandler = null;

    /**
     * Registered in the constructor for network-change events. When an event bundle carries "ret"
     * as true while a download runs, it marks the run failed (status 3) and quits the task thread,
     * so pending scenario callbacks are dropped. It also stops image downloads and the fake
     * progress ticks, reports the counts reached so far, and sends the failure event.
     */
    private EventEye.IObserver networkObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
            boolean b = (bundle != null && bundle.getBoolean("ret"));
            if(b && status == 1) {
                status = 3;
                stopTaskLooper();
                if(imageManager != null) {
                    imageManager.stopDownload();
                }
                if(listener != null) {
                   uiHandler.removeCallbacks(progressRunnable);
                   listener.onProgressUpdated(successCount, failCount);
               }
               AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "offlinedownload_failed");
            }
        }
    };

    /**
     * Runs once, through getInstance. Field initialisers such as language, uiHandler and
     * progressRunnable have already run when this body starts, so uiHandler is bound to the main
     * looper before any download.
     */
    private OfflineManager() {
        this.log = LogFactory.createLog();

        //注册网络变化的广播接收器
        NetBroadReceiverUtil.registerNetBroadReceiver(tag, networkObserver, BaseMainApplication.getInstance());
        imageUrls = new ArrayList<>();
        dbSource = OfflineDBSource.getInstance();
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers get a single
     * instance; the log line runs on every call.
     */
    public static OfflineManager getInstance() {
        LogFactory.createLog().i("offline init");
        if (instance == null) {
            synchronized (OfflineManager.class) {
                if (instance == null) {
                    instance = new OfflineManager();
                    LogFactory.createLog().i("offline init2");
                }
            }
        }
        return instance;
    }

    /**
     * Language captured when the instance was built. isLanguageChanged compares against it,
     * onLanguageChanged refreshes it, and getCountByLanguage passes it to the database.
     */
    private String language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());

    public void setListener(OfflineManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the run to idle without quitting the task thread. Pending scenario callbacks then see
     * cancelled or status 0 and stop the chain. A success callback returns early, and an error
     * callback reaches downloadNextScenario, which resets the counters because status is 0.
     */
    public void cancel() {
        if (imageManager != null) {
            imageManager.stopDownload();
        }
        if (listener != null) {
            uiHandler.removeCallbacks(progressRunnable);
        }

        if (imageUrls != null && imageUrls.size() > 0) {
            imageUrls.clear();
        }

        this.autoDownloading = false;

        this.cancelled = true;

        this.successCount = 0;
        this.failCount = 0;
        this.newsCount = 0;

        this.progress = 0;
        this.totalImages = 0;
        this.doneImages = 0;

        this.status = 0;
    }

    public void startDownload(OfflineManagerListener listener) {
        // A second call during a run is ignored, so the running download keeps its own listener.
        if(this.status == 1) {
            return;
        }
        log.i("is begin Download offline data");
        status = 1;

        // Fresh lists for each run, so items and scenarios of an earlier run never carry over;
        // fillScenarios below needs this new list.
        scenarios = new ArrayList<>();
        downloadedNews = new ArrayList<>();
        successCount = 0;
        failCount = 0;
        progress = 0;
        this.totalImages = 0;
        this.newsCount = 0;
        this.doneImages = 0;
        this.startTime = System.currentTimeMillis() / 1000;

        cancelled = false;

        if (imageUrls != null && imageUrls.size() > 0) {
            imageUrls.clear();
        }

        fillScenarios();

        // May be null for automatic runs; every listener call below checks for null first.
        this.listener = listener;

        // The task thread is quit after each image stage and on network failure, so it is rebuilt
        // here when needed.
        if (taskHandler == null) {
            HandlerThread taskThread = new HandlerThread("offline_task");
            taskThread.start();
            taskHandler = new Handler(taskThread.getLooper());
        }

        // new Handler() binds to the calling thread's looper, so this call needs a thread with a
        // looper; the handler is then kept for later runs.
        if (mainHandler == null) {
            mainHandler = new Handler();
        }

        //启动自动进度条
        uiHandler.post(progressRunnable);

        // The first scenario runs on the task thread; from there each callback posts the next step
        // back to the same thread.
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadNextScenario();
            }
        });
    }

    /**
     * 准备下载项目，由配置中心下发
     */
    private void fillScenarios() {
        // Configured scenarios are used when at least one exists; otherwise a single built-in
        // scenario is queued, so every run has at least one request.
        ConfigOfflineNews offlineNews = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getOfflineNews();
        if(offlineNews != null && offlineNews.scenarios != null && offlineNews.scenarios.size() > 0) {
            scenarios.addAll(offlineNews.scenarios);
        } else {
            //如果配置文件的场景数据为空，默认使用内容列表场景0x010100 进行下载
            OfflineScenario scen = new OfflineScenario();
            scen.scenarioName = "0x010100";
            scen.scenarioValue = 50;
            scenarios.add(scen);
        }
    }

    /**
     * 停止loop
     */
    public boolean stopTaskLooper() {
        // quitSafely lets messages already due finish, while quit drops them. The remaining
        // callbacks are removed either way, and the field is nulled so the next startDownload
        // builds a new thread. Returns false when there was no handler to stop.
        if(taskHandler != null) {
            Looper looper = taskHandler.getLooper();
            if(looper != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    looper.quitSafely();
                } else {
                    looper.quit();
                }
                taskHandler.removeCallbacksAndMessages(null);
                taskHandler = null;
                return true;
            }
        }
        return false;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Runs on the task thread, first from startDownload and then after every scenario callback.
     */
    private void downloadNextScenario() {
        // Status 0 means cancel or onLanguageChanged reset the run; the chain ends here without
        // saving or downloading images.
        if(status == 0) {
            failCount = 0;
            successCount = 0;
            scenarioIndex = 0;
            this.autoDownloading = false;
            return;
        }

        // Each answered scenario adds exactly one to one of the two counts before this call, so
        // the sum is the next index. With three scenarios answered success then failure, the index
        // is 2 and the third request goes out.
        scenarioIndex = successCount + failCount;
        if( scenarioIndex < scenarios.size()) {
            OfflineScenario scenario = scenarios.get(scenarioIndex);
            String scenarioName = scenario.scenarioName;

            // resolveAttrParamsWithFlag fills the three slots, which are passed in order as
            // subRegion, field and secondLevl.
            int[] logicCode = new int[3];
            ListParamUtil.resolveAttrParamsWithFlag(scenarioName, false, true, logicCode);
            downloadScenarioData(scenarioName, logicCode[0], logicCode[1], logicCode[2], scenario.scenarioValue);
        } else {
            // Success is reported here only for automatic runs in which at least one scenario
            // delivered items; failures are reported later by checkAutoDownload, through the
            // stored reason.
            if(this.successCount != 0 && this.autoDownloading && newsCount > 0) {
                reportDownloadResult(true);
            }

            if(cancelled) {
                if (imageUrls != null && imageUrls.size() > 0) {
                    imageUrls.clear();
                }
                this.autoDownloading = false;
            } else {
                // The items of every channel are saved together, since saveNews replaces the stored news.
                dbSource.saveNews(downloadedNews, null);
                // Articles are done, so the bar jumps to 10 and the image stage takes the
                // remaining 90 points. totalImages counts the article image URLs gathered so far.
                progress = 10;
                doneImages = 0;
                if(imageUrls != null) {
                    totalImages = imageUrls.size();
                }
                if (listener != null) {
                    listener.onStateChanged(progress);
                }

                // The fake progress ticks stop here because real image progress takes over.
                if(uiHandler != null) {
                    uiHandler.removeCallbacks(progressRunnable);
                }

                downloadImages(new OfflineImageManagerListener() {
                    @Override
                    public void onDownloadFinished() {
                        log.d("onImageDownloadComplete() - 离线图片下载完成回调");

                        // A run counts as successful when any scenario delivered items, whatever
                        // the image results.
                        if(successCount != 0) {
                            status = 2;
                            status = 0;

                            // For automatic runs the completion time is stored. This makes
                            // isInAutoDownloadWindow true for the rest of the current interval and
                            // is what shouldPushNotification looks for.
                            if(autoDownloading) {
                                autoDownloading = false;
                                saveAutoDownloadCompleteTime();
                                sendOfflineNotification();
                            }
                        } else {
                            // No scenario delivered items, so the run ends as failed.
                            status = 3;
                            if(autoDownloading) {
                                autoDownloading = false;
                            }
                        }

                        // The final state is reported only when a listener is attached; automatic
                        // runs skip this.
                        if(listener != null) {
                            progress = 100;
                            totalImages = 0;
                            doneImages = 0;
                            listener.onStateChanged(progress);
                            listener.onProgressUpdated(successCount, failCount);
                            uiHandler.removeCallbacks(progressRunnable);
                        }

                        if(!cancelled) {
                            // Elapsed seconds since startDownload: a start at 1000 s and a finish
                            // at 1042 s send "42".
                            long interval = System.currentTimeMillis() / 1000 - startTime;
                            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "offline_reading_downloadtimecost", String.valueOf(interval));
                        }
                    }

                    @Override
                    public void onImageDownloaded() {
                        if (listener != null) {
                            // Images fill 10 to 100 in proportion. With totalImages 20 and the
                            // fifth image done, 5 / 20 * 90 = 22.5, truncated to 22, plus 10 gives
                            // 32. The counter only advances while a listener is set.
                            doneImages++;
                            progress = (int) ((double) doneImages * 1.0 / (double) totalImages * 90.0) + 10;
                            listener.onStateChanged(progress);
                        }
                    }
                });
            }


        }
    }

    /**
     * Requests one scenario. Both outcomes are posted to the task thread, so counters and lists
     * are changed only there. If the task thread was stopped in the meantime, the outcome is
     * dropped and the chain does not continue.
     */
    public void downloadScenarioData(String scenarioName, int subRegion, int field, int secondLevl, int scenarioValue) {
        OnDataLoadCallBack callBack = new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(final FlowNews result) {
                if (taskHandler != null) {
                    taskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled run stops here without calling downloadNextScenario,
                            // which ends the chain.
                            if(cancelled) {
                                if (imageUrls != null && imageUrls.size() > 0) {
                                    imageUrls.clear();
                                }
                                autoDownloading = false;
                            } else {
                                // Only a non-empty item list counts as success. An empty or
                                // missing list counts as a failure, with stored reason 0 on
                                // automatic runs.
                                if (result != null && result.newsBlocks != null && result.newsBlocks.size() > 0) {
                                    newsCount += result.newsBlocks.size();
                                    downloadedNews.addAll(result.newsBlocks);
                                    // The stored date is refreshed for each successful scenario,
                                    // not only at the end of the run.
                                    saveDownloadDate();
                                    log.i("OfflineDataDownloadSuccess资讯条数为：" + result.newsBlocks.size());
                                    successCount++;
                                    //准备图片链接
                                    prepareImgUrls(result.newsBlocks);
                                } else {
                                    log.i("OfflineDataDownloadSuccess下载资讯条数为0");
                                    if(autoDownloading) {
                                        saveFailReason(0);
                                    }
                                    failCount++;
                                }
                                //下载下一个场景
                                downloadNextScenario();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorType, JSONObject errorInfo, String msg) {
                if (taskHandler != null) {
                    taskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            failCount++;
                            downloadNextScenario();
                        }
                    });
                }
                // Reason 1 marks a request error. It is written from the callback's own thread and
                // replaces any reason stored earlier in the run.
                if(autoDownloading) {
                    saveFailReason(1);
                }
            }
        };

        XZSDKManager.setProductType(2);
        XZDataAgent.loadFlowNewsSecondary(scenarioName, scenarioValue, subRegion, field, secondLevl, true, callBack);
    }

    public void queryOfflineNews(boolean descendingOrder, IOfflineDBCallback callback) {
        dbSource.queryAllNewsAsync(descendingOrder, callback);
    }

    public long getCachedCount() {
       return dbSource.getTotalNewsCount();
    }

    /**
     * Uses updateNews, unlike the end of a run, which calls dbSource.saveNews.
     */
    public void saveNews(ArrayList<FlowNewsinfo> newsList) {
        dbSource.updateNews(newsList);
    }

    /**
     * Clears only the current language's items, while clearAllNews removes every language.
     */
    public void deleteOldNews() {
        dbSource.clearCurrentLanguageNews();
    }
    public void clearAllNews() {
        dbSource.clearAllNews();
    }

    public long getCountByLanguage() {
         return dbSource.getNewsCount(this.language);
    }

    /**
     * Stores today's date as day/month/year with two-digit day and month, using the default time
     * zone; getDownloadDate returns that string.
     */
    private void saveDownloadDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String date = sdf.format(new Date());

        SharedPreferenceStorage.putString(BaseMainApplication.getInstance(), "offline_download_time", date);
    }

    public String getDownloadDate() {
        return SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "offline_download_time");
    }

    /**
     * Defaults to true when never set; checkAutoDownload starts automatic runs only while this
     * returns true.
     */
    public boolean isAutoDownloadOff() {
        return SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance(), "offline_auto_download_off", true);
    }

    public void setAutoDownloadOff(boolean off) {
        SharedPreferenceStorage.putBoolean(BaseMainApplication.getInstance(), "offline_auto_download_off", off);
    }

    /**
     * True when the last completed automatic download falls inside the same preload interval of
     * today that contains the current time, meaning this window's download is already done.
     */
    public boolean isInAutoDownloadWindow() {
        long lastComplete = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "offline_auto_download_complete", 0);
        long now = System.currentTimeMillis();

        // Configured preload intervals are used when present; otherwise two defaults apply, 06:00
        // to 09:00 and 15:00 to 18:00. shouldPushNotification and isInTimeInterval use the same
        // defaults.
        ArrayList<OfflineInterval> intervals = new ArrayList<>();
        ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
        ConfigOfflineNews offlineNews = configMgr.getOfflineNews();
        if(offlineNews != null && offlineNews.preloadIntervals != null && offlineNews.preloadIntervals.size() > 0) {
                intervals.addAll(offlineNews.preloadIntervals);
        } else {
            //如果配置文件没有指定区间或者数据为空，生成默认的预下载区间
            OfflineInterval interval1 = new OfflineInterval();
            interval1.fromHour = 6;
            interval1.fromMinute = 0;
            interval1.toHour = 9;
            interval1.toMinute = 0;

            OfflineInterval interval2 = new OfflineInterval();
            interval2.fromHour = 15;
            interval2.fromMinute = 0;
            interval2.toHour = 18;
            interval2.toMinute = 0;

            intervals.add(interval1);
            intervals.add(interval2);
        }

        // Bounds are today's times, and both ends are inclusive. With now at 07:30 and the last
        // completion at 06:45 today, the first interval matches both, and the method returns true.
        // A completion at 07:00 yesterday is earlier than today's 06:00 and does not count. An
        // interval whose end is earlier than its start matches no time.
        for (OfflineInterval interval : intervals) {
            if(now >= (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis() &&
                now <= (buildCalendarAt(interval.toHour, interval.toMinute)).getTimeInMillis()) {
                if(lastComplete >= (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis() &&
                        lastComplete <= (buildCalendarAt(interval.toHour, interval.toMinute)).getTimeInMillis()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read by isInAutoDownloadWindow and shouldPushNotification.
     */
    public void saveAutoDownloadCompleteTime() {
        long now = System.currentTimeMillis();
        SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), "offline_auto_download_complete", now);
    }

    /**
     * Decides in two steps whether a notification may be shown now, using the stored push time,
     * the stored completion time and the cached item count.
     */
    public boolean shouldPushNotification() {
        long lastPush = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "offline_auto_download_push", 0);
        long now = System.currentTimeMillis();

        ArrayList<OfflineInterval> intervals = new ArrayList<>();
        ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
        ConfigOfflineNews offlineNews = configMgr.getOfflineNews();
        if(offlineNews != null && offlineNews.pushIntervals != null && offlineNews.pushIntervals.size() > 0) {
            intervals.addAll(offlineNews.pushIntervals);
        } else {
            //如果配置文件没有指定区间或者数据为空，生成默认的推送预下载区间
            OfflineInterval interval1 = new OfflineInterval();
            interval1.fromHour = 6;
            interval1.fromMinute = 0;
            interval1.toHour = 9;
            interval1.toMinute = 0;

            OfflineInterval interval2 = new OfflineInterval();
            interval2.fromHour = 15;
            interval2.fromMinute = 0;
            interval2.toHour = 18;
            interval2.toMinute = 0;

            intervals.add(interval1);
            intervals.add(interval2);
        }

        // Step one: now lies inside a push interval, and no push has been sent since that
        // interval's start today.
        boolean flag = false;
        for(OfflineInterval interval : intervals) {
            if(now >= (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis() &&
                    now <= (buildCalendarAt(interval.toHour, interval.toMinute)).getTimeInMillis() &&
                    lastPush < (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis()) {
                flag = true;

            }
        }
        // Step two: cached items must exist, and some preload interval must have started before
        // now and after the last push, and must contain today's last completed automatic download.
        if(flag) {
            boolean exist = this.getCachedCount() > 0l;
            if(!exist) {
                return false;
            }

            ArrayList<OfflineInterval> intervals2 = new ArrayList<>();
            long lastDownloadComplete = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "offline_auto_download_complete", 0);

            if(offlineNews != null && offlineNews.preloadIntervals != null && offlineNews.preloadIntervals.size() > 0) {
                intervals2.addAll(offlineNews.preloadIntervals);
            } else {
                //如果配置文件没有指定区间或者数据为空，生成默认的预下载区间
                OfflineInterval interval1 = new OfflineInterval();
                interval1.fromHour = 6;
                interval1.fromMinute = 0;
                interval1.toHour = 9;
                interval1.toMinute = 0;

                OfflineInterval interval2 = new OfflineInterval();
                interval2.fromHour = 15;
                interval2.fromMinute = 0;
                interval2.toHour = 18;
                interval2.toMinute = 0;

                intervals2.add(interval1);
                intervals2.add(interval2);
            }

            // With the defaults, now at 16:00, the last push at 08:00 and completion at 15:20, the
            // 15:00 interval passes every check and the method returns true. The 06:00 interval
            // fails because 08:00 is not before 06:00.
            for(OfflineInterval interval : intervals2) {
                if(lastPush< (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis() &&
                        now >= (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis() &&
                        lastDownloadComplete >= (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis()) {
                    if(lastDownloadComplete <= (buildCalendarAt(interval.toHour, interval.toMinute)).getTimeInMillis()) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Stored after a notification is shown, so the same interval does not push again.
     */
    public void saveAutoPushTime() {
        long now = System.currentTimeMillis();
        SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), "offline_auto_download_push", now);
    }

    /**
     * Image URLs for the current run, filled by prepareImgUrls on the task thread. It is set to
     * null once handed to the image downloader and recreated by the next prepareImgUrls.
     */
    private ArrayList<String> imageUrls;

    /**
     * When image loading is not allowed, or no URL list exists, the finish callback runs at once
     * on the calling thread, so the run still completes.
     */
    private void downloadImages(OfflineImageManagerListener listener) {
        if(GlideImageLoader.canLoadImg(BaseMainApplication.getInstance())) {
            if(imageManager == null) {
                imageManager = new OfflineImageManager();
            }

            if(imageUrls == null) {
                listener.onDownloadFinished();
                return;
            }
            imageManager.setListener(listener);

            //加上推送里要用的图片
            ArrayList<String> pushImages = this.buildPushImageUrls();
            // Notification images are fetched along with the article images, in the same URL form
            // that sendOfflineNotification requests.
            if(pushImages != null && pushImages.size() > 0) {
                imageUrls.addAll(pushImages);
            }

            // The field is then cleared, so a later run builds its own list instead of adding to
            // this one. The scenario loop is over, so the task thread is quit.
            imageManager.startDownloadOnHandler(imageUrls, mainHandler);

            imageUrls = null;
            stopTaskLooper();
        } else {
            listener.onDownloadFinished();
        }
    }

    /**
     * Returns an empty list when the config has no push contents; entries without an image URL are
     * skipped.
     */
    private ArrayList<String> buildPushImageUrls() {
        ArrayList<String> imgUrls = new ArrayList<>();
        ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
        ConfigOfflineNews configOfflineNews = configMgr.getOfflineNews();
        if(configOfflineNews !=null) {
            ArrayList<OfflinePushContent> pushContents = configOfflineNews.pushContents;
            if(pushContents == null || pushContents.size() <= 0) {
                return imgUrls;
            }
            for (int i = 0; i < pushContents.size(); i++) {
                //获取图片
                OfflinePushContent pushContent = pushContents.get(i);
                if(pushContent == null || pushContent.imageUrl == null || pushContent.imageUrl.length() <= 0) {
                    continue;
                }
                //根据精度构建合适的图片链接参数
                double resize = ImageUtils.Geometric(200, pushContent.imageWidth);

                // The declared width and height are both multiplied by the factor from
                // ImageUtils.Geometric and truncated. For a factor of 0.5 and a 400 by 300 image,
                // the suffix is "&width=200&height=150".
                String extraParam = new StringBuilder(35)
                        .append("&width=").append((int) ((double)pushContent.imageWidth * resize))
                        .append("&height=").append((int) ((double)pushContent.imageHeight * resize))
                        .toString();
                //封装图片参数链接
                String imageUrl = ImageUtils.composeImgUrl(pushContent.imageUrl, extraParam);
               //添加到链接列表
                imgUrls.add(imageUrl);
            }
        }
        return imgUrls;
    }
    /**
     * Runs on the task thread for each successful scenario and appends list images by display type
     * plus every detail paragraph image. imageUrls is recreated here when downloadImages has
     * cleared it, which prepareDetailImages relies on.
     */
    private void prepareImgUrls(ArrayList<FlowNewsinfo> newsList) {
        this.log.d("prepareImgUrl()");
        if(imageUrls == null) {
            imageUrls = new ArrayList<>();
        }

        for (FlowNewsinfo info : newsList) {
            if (info.list_images != null && info.list_images.size() > 0) {
                this.prepareChannelListImg(imageUrls, info);
            }
            prepareDetailImages(info);
        }
    }

    /**
     * Adds the list-view image URLs for one item, sized for how that item is shown. The display
     * type comes from OfflineManagerTools.getDisplayIndex, and types not handled below add
     * nothing. Cases 1, 2 and 4 read the first image, so the list must be non-empty, which
     * prepareImgUrls checks.
     */
    public static void prepareChannelListImg(ArrayList<String> images, FlowNewsinfo info) {
        LogFactory.createLog().d("prepareChannelListImg()");
        if(images == null) {
            images = new ArrayList<>();
        }

        if (images == null) {
            images = new ArrayList();
        }
        int iDisplay = OfflineManagerTools.getDisplayIndex(info);
        Resources res = BaseMainApplication.getInstance().getResources();
        int i;
        switch (iDisplay) {
            case 1:
                String image1 = info.list_images.get(0).img_url;
                String imageUrl = ImageUtils.composeLargeImgUrl(image1, (int) res.getDimension(R.dimen.width_onelarge), (int) res.getDimension(R.dimen.height_onelarge));
                images.add(imageUrl);
                break;
            case 2:
                String origImage = info.list_images.get(0).img_url;
                int width = info.list_images.get(0).width;
                int height = info.list_images.get(0).height;
                // Without usable image dimensions, the content width is used (device width minus
                // both side paddings). The height is half the width, rounded by adding 0.5 before
                // the cast: a width of 721 gives 360.5 + 0.5 = 361.
                if (width <= 1 || height <= 1) {
                    int maxWidth2 = DeviceConfig.getDeviceWidth() - (((int) res.getDimension(R.dimen.channel_list_padding_left_right)) * 2);
                    images.add(ImageUtils.composeImgUrl(origImage, maxWidth2, (int) (((0.5f * ((float) maxWidth2)) / 1.0f) + 0.5f)));
                    break;
                } else {
                    images.add(ImageUtils.composeImgUrl(origImage, width, (int) (((0.5f * ((float) width)) / 1.0f) + 0.5f)));
                    break;
                }
            case 3:
                // Three columns share the content width after two 3 dp gaps. width2 then adds a
                // ninth of a column spread over three: a 300 px column gives (900 + 33) / 3 = 311
                // wide and 233 high. Both the resized URL and the original URL are queued for each
                // image.
                int maxWidth4 = ((DeviceConfig.getDeviceWidth() - (((int) res.getDimension(R.dimen.channel_list_padding_left_right)) * 2)) - (DensityUtils.dp2px(BaseMainApplication.getInstance(), 3.0f) * 2)) / 3;
                int width2 = (((maxWidth4 * 3) + (maxWidth4 / 9)) / 3);
                int height2 = (int) (((double) width2) * 0.75d);
                for (i = 0; i < info.list_images.size(); i++) {
                    String imageUrl2 = ImageUtils.composeLargeImgUrl(info.list_images.get(i).img_url, width2, height2);
                    String originURL = info.list_images.get(i).img_url;
                    LogFactory.createLog().i("originURL=" + originURL + "   image=" + imageUrl2);
                    images.add(imageUrl2);
                    images.add(originURL);
                }
                break;
            case 4:
                // The original URL is queued without resizing.
                images.add(info.list_images.get(0).img_url);
                break;
            case 13:
                // Same column width as case 3 but without the extra ninth, so 300 px wide and 225
                // high; only the resized URLs are queued.
                int imgWidth2 = ((DeviceConfig.getDeviceWidth() - (((int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.channel_list_padding_left_right)) * 2)) - (2 * DensityUtils.dp2px(BaseMainApplication.getInstance(), 3.0f))) / 3;
                int imgHeight2 = (int) (((double) imgWidth2) * 0.75d);
                for (i = 0; i < info.list_images.size(); i++) {
                    images.add(ImageUtils.composeLargeImgUrl(info.list_images.get(i).img_url, imgWidth2, imgHeight2));
                }
                break;
        }
    }

    /**
     * Needs imageUrls to be non-null, which prepareImgUrls ensures before calling.
     */
    private void prepareDetailImages(FlowNewsinfo info) {
        log.d("prepareDetailImg()");
        if(info.newsDetailInfo == null || info.newsDetailInfo.paragraphs == null) return;
        for (NewsDetailParagraph paragraph : info.newsDetailInfo.paragraphs) {
            if (paragraph.paragraph_image != null) {
                imageUrls.add(paragraph.paragraph_image.img_url);
            }
        }
    }

    /**
     * Setting status to 0 makes a running download stop at its next downloadNextScenario, and lets
     * startDownload begin again.
     */
    public void onLanguageChanged() {
        this.status = 0;
        this.language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());
    }

    public boolean isLanguageChanged() {
        // Case-insensitive comparison against the language captured at construction or at the last
        // onLanguageChanged.
        return !language.equalsIgnoreCase(LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance()));
    }

    public interface OfflineManagerGetDataCallback {
        void onDataLoaded(ArrayList<FlowNewsinfo> offlineDataList);
    }

    public interface OfflineManagerGetDataSizeCallback {
        void onDataSize(long size);
    }

    /**
     * Bound to the main looper. Each message forwards the fake progress in arg1 to the listener
     * and schedules the next tick 600 ms later on mainHandler, so ticks continue until
     * progressRunnable sees progress at 10.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(listener != null) {
                listener.onStateChanged(msg.arg1);
            }
            //启动下一个自动递进
            mainHandler.postDelayed(progressRunnable, 600L);
        }
    };

    /**
     * (int)(Math.random() * 2.0) is 0 or 1, so progress climbs by one on about half of the ticks
     * and is capped at 10. Reaching 10 takes about 20 ticks, roughly 12 seconds at 600 ms each.
     * Once progress is 10 or more, no message is sent, which ends the loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if(progress >= 10) {
                uiHandler.removeCallbacks(progressRunnable);
            } else {
                int intStep = (int) (Math.random() * 2.0);

                progress = Math.min(10, progress + intStep);
                Message message = uiHandler.obtainMessage();
                message.arg1 = progress;
                uiHandler.sendMessage(message);
            }
        }
    };

    // 今天指定时分的时间点
    private Calendar buildCalendarAt(int fromHour, int fromMinute) {
        // Calendar.getInstance uses the default time zone, so the result is a local wall-clock
        // time on the current day.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        calendar.set(Calendar.HOUR_OF_DAY, fromHour);
        calendar.set(Calendar.MINUTE, fromMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Called repeatedly to start an automatic run when every condition holds, then to try a
     * notification and to report a stored failure.
     */
    public void checkAutoDownload() {
        long now = System.currentTimeMillis();

        // Calls within ten minutes (600000 ms) of the last accepted one are ignored, including the
        // notification and report steps below.
        if((now- lastCheckTime) < 600000L) {
            //十分钟内重复的回调忽略
            return;
        }

        lastCheckTime = now;

        //当前是否是一个下载窗口
        inDownloadWindow = isInAutoDownloadWindow();
        //如果离线开关开启,自动离线下载开关为ON, 且处于用户时间间隔内,且不属于自动下载窗口
        if(isOfflineEnabled() && isAutoDownloadOff() && isInTimeInterval() && !inDownloadWindow) {
            // A run already in progress is left alone, and autoDownloading keeps its value.
            if(status != 1) {
                //wifi处于连接状态
                if(isWifiAvailable()) {
                    //设置离线自动下载开关
                    autoDownloading = true;
                    //开始下载
                    startDownload(null);
                    LogFactory.createLog().i("开始自动离线下载");
                }
            }
        } else {
            //关闭自动下载
            this.autoDownloading = false;
        }

        // Runs on every accepted check, whether or not a download started; showNotification
        // decides whether anything appears.
        sendOfflineNotification();

        // Outside a completed window the stored failure reason is reported and cleared; inside one
        // it is kept.
        if(!inDownloadWindow) {
            reportDownloadResult(false);
        }
    }

    /**
     * In the background, the real check runs at most once an hour. A call 20 minutes after the
     * stored time returns false without looking at the network; after an hour, the time is updated
     * and Wi-Fi is checked. In the foreground it always checks and leaves the stored time alone.
     */
    private boolean isWifiAvailable() {
        if(ActivityLifeCycleManager.getInstance().isInBackground()) {
            long lastCheck = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "offline_auto_download_network_check_tm", 0L);
            long now = System.currentTimeMillis();
            long interval = now - lastCheck;
            if (interval < 3600000L) {
                // 1小时内不需要再检查网络状态
                return false;
            } else {
                //更新一下检查时间
                SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), "offline_auto_download_network_check_tm", now);
            }
        }

        return NetworkUtil.isWifiConnected(BaseMainApplication.getInstance());
    }

    public boolean isOfflineEnabled() {
        ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
        ConfigOfflineNews configOfflineNews = configMgr.getOfflineNews();
        // Only an explicit switchState of 0 disables offline features; a missing config counts as
        // enabled.
        if(configOfflineNews == null || configOfflineNews.switchState != 0) {
            return true;
        }

        return false;
    }

    /**
     * Picks one configured push content at random and shows it. It falls back to the built-in
     * title and text when no content exists or the picked one lacks a title or description. An
     * image, if present, is loaded with Glide first, and on failure the notification is shown
     * without it.
     */
    public void sendOfflineNotification() {
        ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
        ConfigOfflineNews configOfflineNews = configMgr.getOfflineNews();

        OfflinePushContent pushContent;
        if(configOfflineNews == null || configOfflineNews.pushContents == null || configOfflineNews.pushContents.size() <= 0) {
            showDefaultNotification();
        } else {
            ArrayList<OfflinePushContent> pushContents = configOfflineNews.pushContents;
            Random random = new Random();
            int index = random.nextInt(pushContents.size());
            pushContent = pushContents.get(index);
            if(pushContent == null || pushContent.title == null || pushContent.desc == null || pushContent.title.length() <= 0 || pushContent.desc.length() <= 0) {
                showDefaultNotification();
            } else {
                String title = pushContent.title;
                String desc = pushContent.desc ;

                String imgUrl;
                if(pushContent.imageUrl == null || pushContent.imageUrl.length() <= 0) {
                   showNotification(title, desc, null);
                } else {
                    //根据精度构建合适的图片链接参数
                    double resize = ImageUtils.Geometric(200, pushContent.imageWidth);

                    String extraParam = new StringBuilder(35)
                            .append("&width=").append((int) ((double)pushContent.imageWidth * resize))
                            .append("&height=").append((int) ((double)pushContent.imageHeight * resize))
                            .toString();


                    imgUrl = ImageUtils.composeImgUrl(pushContent.imageUrl, extraParam);

                    RequestOptions options = new RequestOptions();
                    // DATA keeps the fetched source data in Glide's disk cache.
                    options.diskCacheStrategy(DiskCacheStrategy.DATA);

                    Glide.with(BaseMainApplication.getInstance())
                            .load(imgUrl)
                            .apply(options)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    handleResource(resource, transition);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    showNotification(title, desc, null);
                                }


                                public void handleResource(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    Bitmap bitmap = null;
                                    // A drawable that is not bitmap-backed gives no bitmap, and
                                    // the notification is shown without a picture.
                                    if(resource instanceof BitmapDrawable) {
                                        bitmap = ((BitmapDrawable)resource).getBitmap();
                                    }
                                    showNotification(title, desc, bitmap);
                                }

                            });
                }
            }
        }
    }

    private void showDefaultNotification() {
        showNotification(BaseMainApplication.getInstance().getResources().getString(R.string.offline_notification_title), BaseMainApplication.getInstance().getResources().getString(R.string.offline_notification_desc), null);
    }

    /**
     * Shows only when shouldPushNotification holds and the current network type is allowed. The
     * push time is then stored, which blocks further pushes until the next interval start.
     */
    private void showNotification(String notificationTitle, String notificationDescription, Bitmap bitmap) {
        pushAllowed = shouldPushNotification();
        if(pushAllowed && isNetworkTypeAllowed()) {
            OnGoingNotificationUtil.showOfflineDownloadNotification(notificationTitle, notificationDescription, bitmap);
            saveAutoPushTime();
            pushAllowed = false;
        }
    }

    /**
     * Null and empty entries are dropped; with none left, the list holds only "none". The current
     * type string must equal one entry, ignoring case.
     */
    private boolean isNetworkTypeAllowed() {
        ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
        ConfigOfflineNews configOfflineNews = configMgr.getOfflineNews();
        ArrayList<String> suitablePushNetworks = new ArrayList<>();
        if(configOfflineNews != null && configOfflineNews.pushNetworks != null && configOfflineNews.pushNetworks.size() > 0) {
            for (String network : configOfflineNews.pushNetworks) {
                if(network != null && network.length() > 0) {
                    suitablePushNetworks.add(network);
                }
            }
        }
        if(suitablePushNetworks.size() == 0) {
            suitablePushNetworks.add("none");
        }
        String netType = NetworkUtil.getNetworkTypeString(BaseMainApplication.getInstance());
        boolean flag = false;
        for (String pushNetwork : suitablePushNetworks) {
            if(netType.equalsIgnoreCase(pushNetwork)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * True when now lies, inclusively, inside any preload interval of today; unlike
     * isInAutoDownloadWindow, it ignores the last completion.
     */
    private boolean isInTimeInterval() {
        long now = System.currentTimeMillis();
        ArrayList<OfflineInterval> intervals = new ArrayList<>();
        ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
        ConfigOfflineNews offlineNews = configMgr.getOfflineNews();
        if(offlineNews != null && offlineNews.preloadIntervals != null && offlineNews.preloadIntervals.size() > 0) {
            intervals.addAll(offlineNews.preloadIntervals);
        } else {
            //如果配置文件没有指定区间或者数据为空，生成默认的预下载区间
            OfflineInterval interval1 = new OfflineInterval();
            interval1.fromHour = 6;
            interval1.fromMinute = 0;
            interval1.toHour = 9;
            interval1.toMinute = 0;

            OfflineInterval interval2 = new OfflineInterval();
            interval2.fromHour = 15;
            interval2.fromMinute = 0;
            interval2.toHour = 18;
            interval2.toMinute = 0;

            intervals.add(interval1);
            intervals.add(interval2);
        }
        boolean flag = false;
        for(OfflineInterval interval : intervals) {
            if(now >= (buildCalendarAt(interval.fromHour, interval.fromMinute)).getTimeInMillis() &&
                    now <= (buildCalendarAt(interval.toHour, interval.toMinute)).getTimeInMillis()) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * 0 means a scenario returned no items and 1 a request error; only the last value written is
     * kept.
     */
    private void saveFailReason(int reason) {
        SharedPreferenceStorage.putInt(BaseMainApplication.getInstance(), "auto_download_faild_resion" , reason);
    }

    private void clearFailReason() {
        if(SharedPreferenceStorage.contains(BaseMainApplication.getInstance(), "auto_download_faild_resion")) {
            SharedPreferenceStorage.remove(BaseMainApplication.getInstance(), "auto_download_faild_resion");
        }
    }

    /**
     * Returns 1000 when no reason is stored, which is outside the 0 to 2 range that
     * reportDownloadResult sends.
     */
    private int getFailReason() {
        return SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(), "auto_download_faild_resion", 1000);
    }

    /**
     * 汇报下载结果
     */
    private void reportDownloadResult(boolean success) {
        // The reason is cleared in both cases, so each stored failure is reported at most once.
        if(success) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "offlinedownload_succeed");
        } else {
            int state = getFailReason();
            if(state >= 0 && state <= 2) {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "offlinedownload_failed", String.valueOf(state));
            }
        }
        clearFailReason();
    }
}
