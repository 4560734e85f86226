/*
 * Runs a set of startup fetches for the app on a dedicated HandlerThread and records which ones
 * have finished in a shared bit mask. Public request methods and postTask enqueue a Message whose
 * what is either a single task flag or the combined default value. ServiceHandler passes each
 * message to dispatchTask, which checks the stored version code once and then either runs one
 * fetch or, for any unmatched what, runs every pending fetch in order with a pause between them.
 * Each fetch issues a data request whose success callback sets its bit through markDone, so isDone
 * skips that fetch on later passes. Every dispatch ends by queuing a delayed QUIT message, and
 * quit or reset tears down the thread and the singleton so the next getInstance starts afresh.
 */
package com.module.news.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdConfigInfo;
import com.misadex.setting.AdSetting;
import com.bumptech.glide.Glide;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.SettingInfo;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.ExchangeInfo;
import com.alnedex.datasdk.module.uid.IUidCallback;
import com.alnedex.datasdk.module.uid.UidManger;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.application.ReSubmitRequestUtil;
import com.module.base.application.SettingManager;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.config.ConfigCard;
import com.module.base.config.ConfigFlag;
import com.module.base.config.ConfigFlv;
import com.module.base.config.ConfigGuide;
import com.module.base.config.ConfigGuideTraffic;
import com.module.base.config.ConfigH5NativeStyle;
import com.module.base.config.ConfigIcon;
import com.module.base.config.ConfigLockScreen;
import com.module.base.config.ConfigLockScreenSourceCard;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSet;
import com.module.base.config.ConfigSplash;
import com.module.base.config.ConfigTheme;
import com.module.base.config.SettingInfoConfig;
import com.module.base.push.gcm.PushMessageHandler;
import com.module.base.push.gcm.model.PushMessage;
import com.module.base.router.CommonRouter;
import com.module.base.update.AccountDao;
import com.module.base.update.VersionData;
import com.module.base.user.model.User;
import com.module.base.weather.model.WeatherInfo;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.lock.biz.LockSourceCardManager;
import com.module.news.search.SearchCache;
import com.module.news.util.PushDataHelper;
import com.open.appwall.AwMain;
import com.open.appwall.network.INetWorkListener;
import com.open.appwall.network.impl.AbsConfigNetWork;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns one HandlerThread at a time. completedTasks is static, so completion
 * outlives quit() and is cleared only by reset().
 */
public class InitiateTask {

    // Handler消息常量
    private final int QUIT = -10000;              // 退出消息
    /**
     * Bit mask of the task flags whose callbacks have called markDone. isDone reads it and
     * markDone ORs into it; nothing in this class clears single bits.
     */
    private static int completedTasks = 0; // 完成任务


    /**
     * Set by startThread. Every post method and sendDelayedCheck go through it, so it must exist
     * before any of them runs, and the constructor ensures that.
     */
    private volatile ServiceHandler handler;
    /**
     * Each post method increments this and stamps it into arg1. handleMessage lets a QUIT message
     * call quit() only when that message's arg1 still equals this value.
     */
    private volatile int sequence = 0;           // 序列号
    /**
     * Cleared by quit(), so the next getInstance builds a new object with a fresh thread.
     */
    private static InitiateTask instance = null;
    /**
     * Looper of the current HandlerThread. quit() stops it, which discards any messages still
     * queued.
     */
    private volatile Looper looper;
    /**
     * Set by checkVersion when the stored version code differs from the running one, and never set
     * back to false in this class. While it is true, the config and channel fetches send version
     * "0" instead of their stored version.
     */
    private boolean versionChanged = false;

    /**
     * Makes checkVersion run once per instance, on the first message the handler thread processes,
     * not in the constructor.
     */
    private boolean initialized = false;
    /**
     * Set by quit(). dispatchTask2 tests it before doing anything, and each runAll step tests it,
     * so a quit from another thread stops a batch at its next step.
     */
    private boolean quitting = false;

    /**
     * Each task owns one bit, so flags can be ORed into completedTasks and tested as masks; 0x08
     * has no task. The same single-flag values are used as Message.what by the request methods,
     * and dispatchTask2 maps each back to its fetch.
     */
    public static final int INITIATE_TASK_INTEREST = 0x01;
    public static final int INITIATE_TASK_VEDIO_CACHE2 = 0x02;
    public static final int INITIATE_TASK_INTEREST_ALL = 0x04;
    public static final int INITIATE_TASK_AD_CONFIG = 0x10;
    public static final int INITIATE_TASK_CONFIG = 0x20;
    public static final int INITIATE_TASK_INCREMENT_CONFIG = 0x40;
    public static final int INITIATE_TASK_TASK_INFO = 0x80;
    public static final int INITIATE_TASK_PUSH_DATA = 0x100;
    public static final int INITIATE_TASK_REQ_TOKEN = 0x200;
    public static final int INITIATE_TASK_REQ_SETTINGINTO = 0x400;
    public static final int INITIATE_TASK_REQ_OFFLINE_PUSH = 0x800;
    public static final int INITIATE_TASK_REQ_WEATHER = 0x1000;
    public static final int INITIATE_TASK_GET_HOT_WORD = 0x2000;
    public static final int INITIATE_TASK_GET_CIRCLE = 0x4000;
    public static final int INITIATE_TASK_GET_INTEREST_KEYWORDS = 0x8000;
    public static final int INITIATE_TASK_EXCHANGE_INFO = 0x10000;
    public static final int INITIATE_TASK_RESUBMIT = 0x20000;
    public static final int INITIATE_TASK_VERSION = 0x40000;
    public static final int INITIATE_TASK_NEW_FRIEND_QUERY = 0x80000;

    /**
     * 0xffff7 has every bit from 0x1 through 0x80000 set except 0x8, so it covers every flag
     * above. isDone treats any flag outside it as already done. postTask uses it as what, and
     * because no switch case matches it, it always reaches runAll.
     */
    private static final int INITIATE_TASK_DEFAULT_TASK = 0xffff7;

    /**
     * Double-checked creation under the class lock. The constructor starts the thread, so the
     * first call also starts the looper.
     */
    public static InitiateTask getInstance() {
        if (instance == null) {
            synchronized (InitiateTask.class) {
                if (instance == null)
                    instance = new InitiateTask();
            }
        }
        return instance;
    }

    private InitiateTask() {
        startThread();
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so handler is
     * usable as soon as this returns.
     */
    public void startThread() {
        HandlerThread thread = new HandlerThread("InitiateTask[InitiateTask]");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    /**
     * Order matters here. quitting is set first so a runAll already in progress stops at its next
     * check. Then the looper quits and drops the queued messages. Clearing instance lets
     * getInstance build a replacement. Messages sent to this object afterwards are not delivered,
     * because its looper has quit.
     */
    public void quit() {
        quitting = true;
        looper.quit();
        instance = null;
    }

    /**
     * flag reaches runAll as its intent argument, and only the value 2 changes the pause between
     * steps from 300 ms to 1500 ms. Pending QUIT messages are removed first, so an earlier delayed
     * check cannot act while this batch waits in the queue.
     */
    public void postTask(int flag) {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_DEFAULT_TASK;
        message.arg1 = sequence;
        message.arg2 = flag;

        handler.sendMessage(message);
    }

    /**
     * Same pattern as postTask, but what is a single flag. dispatchTask2 therefore runs only the
     * ad-config fetch, skips it if it is already done, and queues a 15 s QUIT afterwards.
     */
    public void requestAdConfig() {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_AD_CONFIG;
        message.arg1 = sequence;
        message.arg2 = INITIATE_TASK_AD_CONFIG;

        handler.sendMessage(message);
    }

    /**
     * Single-task post for the incremental config. It is handled by dispatchTask2 like
     * requestAdConfig.
     */
    public void requestIncrementConfig() {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_INCREMENT_CONFIG;
        message.arg1 = sequence;
        message.arg2 = INITIATE_TASK_INCREMENT_CONFIG;

        handler.sendMessage(message);
    }

    /**
     * Single-task post for the offline-push fetch. That fetch also applies its own time throttle.
     */
    public void requestOfflinePush() {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_REQ_OFFLINE_PUSH;
        message.arg1 = sequence;
        message.arg2 = INITIATE_TASK_REQ_OFFLINE_PUSH;

        handler.sendMessage(message);
    }

    /**
     * Single-task post for the token task. arg2 repeats the flag, and dispatchTask2 does not use
     * it for single-task messages.
     */
    public void requestToken() {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_REQ_TOKEN;
        message.arg1 = sequence;
        message.arg2 = INITIATE_TASK_REQ_TOKEN;
        handler.sendMessage(message);
    }

    /**
     * runAll also calls this, so resubmission always runs as a separate message, processed after
     * runAll has returned.
     */
    public void requestResubmit() {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_RESUBMIT;
        message.arg1 = sequence;
        message.arg2 = INITIATE_TASK_RESUBMIT;
        handler.sendMessage(message);
    }

    /**
     * Single-task post for weather. fetchWeather still skips the request if the last successful
     * fetch was under an hour ago.
     */
    public void requestWeather() {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_REQ_WEATHER;
        message.arg1 = sequence;
        message.arg2 = INITIATE_TASK_REQ_WEATHER;
        handler.sendMessage(message);
    }

    /**
     * Single-task post for exchange info. fetchExchangeInfo still enforces its once-per-day
     * window.
     */
    public void requestExchangeInfo() {
        sequence++;
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = INITIATE_TASK_EXCHANGE_INFO;
        message.arg1 = sequence;
        message.arg2 = INITIATE_TASK_EXCHANGE_INFO;
        handler.sendMessage(message);
    }

    /**
     * Completion is cleared before quitting, so the instance that getInstance creates next repeats
     * every fetch. With no live instance, only the bit mask is cleared.
     */
    public static void reset() {
        completedTasks = 0;
        if (instance != null) {
            instance.quit();
        }
    }

    // 增加是否版本更新的信息
    private void checkVersion() {
        String language = LanguageSetting.getLanguageCode(BaseMainApplication.getInstance());
        // The key depends on language. For a language code of "en" it is "en_versionCode", the
        // same key fetchConfig writes after a successful config parse.
        String versionKey =
                language + "_" + "versionCode";
        int currentCode = BaseMainApplication.getInstance().getVersionCode();
        int savedCode =
                SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(), versionKey);
        // Any mismatch sets the flag. A match leaves the flag as it was, so once it is true it
        // stays true for this instance.
        if (savedCode != currentCode) {
            versionChanged = true;
        }
    }

    /**
     * Bound to this instance's looper, so every dispatch and every fetch call made from it run one
     * after another on that single thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // QUIT is -10000, a what value that no task flag uses. If arg1 differs from sequence,
            // the message is consumed and dropped without quitting.
            if (msg.what == QUIT) {
                if (msg.arg1 == sequence) {
                    quit();
                }
                return;
            }

            // arg2 carries the flag given to postTask. For the single-task request methods it
            // equals what, and only runAll looks at it.
            dispatchTask(msg.what, msg.arg2);
        }
    }

    private void dispatchTask(int what, int intent) {
        // Lazy version check. It runs on the handler thread before the first task, so every fetch
        // sees the final versionChanged value.
        if (!initialized) {
            checkVersion();
            initialized = true;
        }

        dispatchTask2(what, intent);
    }


    private void dispatchTask2(int what, int intent) {
        // After quit() no fetch runs. The message is consumed and a zero-delay QUIT replaces any
        // pending one.
        if (quitting) {
            sendDelayedCheck(0);
            return;
        }

        // Becomes true only when a fetch was actually issued; scheduleRetry then queues a QUIT 15
        // s out. A task that is already done queues nothing.
        boolean retryNeeded = false;
        switch (what) {
            case INITIATE_TASK_INTEREST:
                if (!isDone(INITIATE_TASK_INTEREST)) {
                    fetchInterest();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_VEDIO_CACHE2:
                if (!isDone(INITIATE_TASK_VEDIO_CACHE2)) {
                    skipSlot();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_INTEREST_ALL:
                if (!isDone(INITIATE_TASK_INTEREST_ALL)) {
                    fetchInterestAll();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_AD_CONFIG:
                if (!isDone(INITIATE_TASK_AD_CONFIG)) {
                    fetchAdConfig();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_CONFIG:
                if (!isDone(INITIATE_TASK_CONFIG)) {
                    fetchConfig();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_INCREMENT_CONFIG:
                if (!isDone(INITIATE_TASK_INCREMENT_CONFIG)) {
                    fetchIncrementConfig();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_TASK_INFO:
                if (!isDone(INITIATE_TASK_TASK_INFO)) {
                    fetchTaskInfo();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_PUSH_DATA:
                if (!isDone(INITIATE_TASK_PUSH_DATA)) {
                    fetchPushData();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_REQ_TOKEN:
                if (!isDone(INITIATE_TASK_REQ_TOKEN)) {
                    fetchToken();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_REQ_SETTINGINTO:
                if (!isDone(INITIATE_TASK_REQ_SETTINGINTO)) {
                    fetchSettingInfo();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_REQ_OFFLINE_PUSH:
                if (!isDone(INITIATE_TASK_REQ_OFFLINE_PUSH)) {
                    fetchOfflinePush();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_REQ_WEATHER:
                if (!isDone(INITIATE_TASK_REQ_WEATHER)) {
                    fetchWeather();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_GET_HOT_WORD:
                if (!isDone(INITIATE_TASK_GET_HOT_WORD)) {
                    fetchHotWord();
                    retryNeeded = true;
                }

                break;
            case INITIATE_TASK_GET_CIRCLE:
                if (!isDone(INITIATE_TASK_GET_CIRCLE)) {
                    fetchCircle();
                    retryNeeded = true;
                }
                break;

            case INITIATE_TASK_GET_INTEREST_KEYWORDS:
                if (!isDone(INITIATE_TASK_GET_INTEREST_KEYWORDS)) {
                    fetchInterestKeywords();
                    retryNeeded = true;
                }
                break;

            case INITIATE_TASK_EXCHANGE_INFO:
                if (!isDone(INITIATE_TASK_EXCHANGE_INFO)){
                    fetchExchangeInfo();
                    retryNeeded = true;
                }
                break;

            case INITIATE_TASK_RESUBMIT:
                if (!isDone(INITIATE_TASK_RESUBMIT)) {
                    fetchResubmit();
                    retryNeeded = true;
                }
                break;

            case INITIATE_TASK_VERSION:
                if (!isDone(INITIATE_TASK_VERSION)) {
                    fetchVersion();
                    retryNeeded = true;
                }
                break;
            case INITIATE_TASK_NEW_FRIEND_QUERY:
                if (!isDone(INITIATE_TASK_NEW_FRIEND_QUERY)) {
                    fetchNewFriendQuery();
                    retryNeeded = true;
                }
                break;
            // Reached by INITIATE_TASK_DEFAULT_TASK from postTask and by any what that is not one
            // of the single flags above.
            default:
                runAll(intent);
                break;
        }

        if (retryNeeded) {
            scheduleRetry();
        }
    }

    // 不在默认任务集合内或已完成的任务视为已完成
    private boolean isDone(int taskFlag) {
        // Example: for 0x10, 0xffff7 & 0x10 is 0x10, so the task counts as done only once
        // completedTasks has bit 0x10. For 0x8, 0xffff7 & 0x8 is 0, which is not 0x8, so it is
        // treated as done without running. A combined mask such as 0x30 counts as done only when
        // both bits are set.
        return (INITIATE_TASK_DEFAULT_TASK & taskFlag) != taskFlag || (completedTasks & taskFlag) == taskFlag;
    }

    /**
     * Queues a QUIT message 15 000 ms out, replacing any pending one. It does not post the task
     * again.
     */
    private void scheduleRetry() {
        sendDelayedCheck(15 * 1000);
    }

    /**
     * Runs on the handler thread and blocks it with Thread.sleep between steps, so messages posted
     * in the meantime wait until it returns. Each step is skipped when quit() has been called or
     * its flag is done. With every step pending there are 17 pauses: 17 × 300 = 5 100 ms, or 17 ×
     * 1500 = 25 500 ms when intent is 2.
     */
    private void runAll(int intent) {
        int requested = 0;
        int delay = 300;
        if (intent == 2) {
            delay = 1500;
        }
        // The first step and the final version step have no pause after them; every step in
        // between sleeps after it runs.
        if (!quitting && !isDone(INITIATE_TASK_NEW_FRIEND_QUERY)) {
            fetchNewFriendQuery();
            requested++;
        }
        if (!quitting && !isDone(INITIATE_TASK_INTEREST)) {
            fetchInterest();
            requested++;
            // An interrupt only cuts the pause short. The trace is printed and the next step still
            // runs. Catching the exception clears the interrupt status, so later pauses wait their
            // full length.
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!quitting && !isDone(INITIATE_TASK_VEDIO_CACHE2)) {
            skipSlot();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!quitting && !isDone(INITIATE_TASK_INTEREST_ALL)) {
            fetchInterestAll();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_AD_CONFIG)) {
            fetchAdConfig();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_CONFIG)) {
            fetchConfig();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_INCREMENT_CONFIG)) {
            fetchIncrementConfig();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // No code in this class passes TASK_INFO, PUSH_DATA, GET_CIRCLE, GET_INTEREST_KEYWORDS,
        // NEW_FRIEND_QUERY or RESUBMIT to markDone. These steps therefore run again on every pass
        // until reset.
        if (!quitting && !isDone(INITIATE_TASK_TASK_INFO)) {
            fetchTaskInfo();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_PUSH_DATA)) {
            fetchPushData();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_REQ_TOKEN)) {
            fetchToken();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // fetchSettingInfo returns without a request unless CommonUtil.isNoticias is true, yet it
        // still counts as one request here.
        if (!quitting && !isDone(INITIATE_TASK_REQ_SETTINGINTO)) {
            fetchSettingInfo();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_REQ_OFFLINE_PUSH)) {
            fetchOfflinePush();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // fetchWeather may return without sending anything when called within the hour, but the
        // step still counts toward requested.
        if (!quitting && !isDone(INITIATE_TASK_REQ_WEATHER)) {
            fetchWeather();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_GET_HOT_WORD)) {
            fetchHotWord();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_GET_CIRCLE)) {
            fetchCircle();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        if (!quitting && !isDone(INITIATE_TASK_GET_INTEREST_KEYWORDS)) {
            fetchInterestKeywords();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!quitting && !isDone(INITIATE_TASK_EXCHANGE_INFO)) {
            fetchExchangeInfo();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Posts a separate RESUBMIT message instead of calling fetchResubmit directly. That
        // message is handled after runAll returns, and its scheduleRetry replaces the 30 s QUIT
        // queued below with a 15 s one.
        if (!quitting && !isDone(INITIATE_TASK_RESUBMIT)) {
            requestResubmit();
            requested++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //最后
        if (!quitting && !isDone(INITIATE_TASK_VERSION)) {
            // Runs last, with no pause after it.
            fetchVersion();
            requested++;
        }

        if (!quitting) {
            // requested counts issued steps. Example: one step gives a 15 000 ms delay, and two or
            // more give 30 000 ms. While quitting nothing is queued here.
            sendDelayedCheck(requested >= 2 ? 30 * 1000 : 15 * 1000);
        }
    }

    /**
     * Keeps at most one pending QUIT by removing earlier ones first. arg1 is left at the 0 that
     * obtainMessage starts with, and handleMessage compares that value against sequence.
     */
    private void sendDelayedCheck(long delayMillis) {
        handler.removeMessages(QUIT);
        Message message = handler.obtainMessage();
        message.what = QUIT;
        handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Only adds bits; reset() is the only way to clear them.
     */
    private void markDone(int taskFlag) {
        completedTasks |= taskFlag;
    }

    private void skipSlot() {
    }

    /**
     * Loads the user's channel list at most once per day, unless InterestTools.userChannelEnabled
     * forces a request.
     */
    private void fetchInterest() {
        final Context context = BaseMainApplication.getInstance();

        // After an app version change the stored channel version is set to "0", so the request
        // asks for the full list. The write is asynchronous.
        if (versionChanged) {
            SharedPreferenceStorage.putStringAsync(context,
                    InterestTools.getUserChannelVersionKey(context), "0");
        }

        // On the same day with no forced refresh, local channels are only uploaded if needed. No
        // request is made and the INTEREST flag stays unset, so the next pass comes back here.
        if (!InterestTools.userChannelEnabled &&
                DatesUtils.areSameDayMill(System.currentTimeMillis(), SharedPreferenceStorage.getLong(context,
                        InterestTools.getUserChannelTimeKey(context)))) {
            InterestTools.uploadLocalChannelsIfNeeded(context);
        } else {
            String ver =
                    SharedPreferenceStorage.getString(context,
                            InterestTools.getUserChannelVersionKey(context));
            // A missing or empty stored version falls back to "0".
            if (TextUtils.isEmpty(ver)) {
                ver = "0";
            }

            XZDataAgent.loadUserChannels(ver, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    // The fetch time is stored as soon as a response is parsed, before its content
                    // is checked, so even an empty list counts as today's fetch.
                    SharedPreferenceStorage.putLong(context,
                            InterestTools.getUserChannelTimeKey(context),
                            System.currentTimeMillis());
                    ArrayList<UserInterest> arrayList =
                            UserInterest.Parser.parseFromJsonObject(response);
                    InterestTools.saveUserChannelResponse(context, response);
                    // A non-empty server list marks the channels as uploaded. An empty one
                    // triggers an upload of the local channels instead.
                    if (arrayList.size() > 0) {
                        InterestTools.setChannelUploaded(context, true);
                    } else {
                        InterestTools.uploadLocalChannelsIfNeeded(context);
                    }
                    return arrayList;
                }

                @Override
                public void onResult(Result result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    // data2 carries the list built by parseResponse, so observers of
                    // ACTION_UPDATE_INTEREST_USER get it without reading storage.
                    bundle.putParcelableArrayList("data2", (ArrayList<UserInterest>) result.getData());
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
                    markDone(INITIATE_TASK_INTEREST);
                }

                @Override
                public void onError(int requestType, JSONObject response, String error) {
                }
            });

            // Cleared right after the request is issued, not in its callback, so a forced refresh
            // covers one attempt whether or not it succeeds.
            InterestTools.userChannelEnabled = false;
        }
    }

    /**
     * Full-channel counterpart of fetchInterest. A request goes out when videoChannelEnabled is
     * set or the last fetch was not today. Otherwise nothing happens and the flag stays unset.
     */
    private void fetchInterestAll() {
        final Context context = BaseMainApplication.getInstance();
        if (versionChanged) {
            SharedPreferenceStorage.putStringAsync(context,
                    InterestTools.getAllChannelVersionKey(context), "0");
        }
        if (InterestTools.videoChannelEnabled ||
                !DatesUtils.areSameDayMill(System.currentTimeMillis(),
                        SharedPreferenceStorage.getLong(context,
                                InterestTools.getAllChannelTimeKey(context)))) {
            String ver =
                    SharedPreferenceStorage.getString(context,
                            InterestTools.getAllChannelVersionKey(context));
            if (TextUtils.isEmpty(ver)) {
                ver = "0";
            }

            XZDataAgent.loadChannels(ver, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    SharedPreferenceStorage.putLong(context,
                            InterestTools.getAllChannelTimeKey(context),
                            System.currentTimeMillis());
                    ArrayList<UserInterest> list =
                            UserInterest.Parser.parseFromJsonObject(response);
                    InterestTools.saveAllChannelResponse(context, response);

                    // The red-point count compares the fresh full list against the locally stored
                    // user channels.
                    InterestTools.updateRedPointCount(context, list,
                            InterestTools.loadUserChannels(context, null));
                    return list;
                }

                @Override
                public void onResult(Result result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_ALL");
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_ALL", null, bundle);
                    markDone(INITIATE_TASK_INTEREST_ALL);
                }

                @Override
                public void onError(int requestType, JSONObject response, String error) {
                }
            });
            InterestTools.videoChannelEnabled = false;
        }
    }

    /**
     * Sends the stored ad-config version so the server can compare it. A version change, a missing
     * config or an empty ver sends "0".
     */
    private void fetchAdConfig() {
        final Context context = BaseMainApplication.getInstance();

        String ver = "0";
        AdConfigInfo info = AdSetting.getInstance().getConfigInfo();
        if (!versionChanged && info != null && !TextUtils.isEmpty(info.ver)) {
            ver = info.ver;
        }
        XZDataAgent.loadAdConfig(ver, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                // With the test config active, the response is neither parsed nor saved, and null
                // is returned.
                if (AdSetting.getInstance().useTestConfig()) {
                    return null;
                }

                AdConfigInfo configInfo = AdConfigInfo.Parser.parse(response);
                // Only a config carrying a version is persisted. A response without ver leaves the
                // saved config alone.
                if (configInfo != null && !TextUtils.isEmpty(configInfo.ver)) {
                    AdSetting.getInstance().saveConfig(context, response.toString());
                }
                return configInfo;
            }

            @Override
            public void onResult(Result result) {
                AdConfigInfo configInfo = (AdConfigInfo) result.getData();
                // Observers get ACTION_ON_AD_CONFIG_UPDATE only for a config with a version, but
                // the task is marked done either way.
                if (!TextUtils.isEmpty(configInfo.ver)) {
                    AdSetting.getInstance().setConfigInfo(context, configInfo);
                    EventEye.notifyObservers("ACTION_ON_AD_CONFIG_UPDATE", null, null);
                }
                markDone(INITIATE_TASK_AD_CONFIG);
            }

            @Override
            public void onError(int requestType, JSONObject response, String error) {
            }
        });
    }

    /**
     * Fetches the switch config with the device size. It stores the config, records the version
     * code that checkVersion compares, and starts the caching of config images.
     */
    private void fetchConfig() {
        final Context context = BaseMainApplication.getInstance();

        final String language = LanguageSetting.getLanguageCode(context);
        final String versionKey = language + "_" + "versionCode";
        final int versionCode = BaseMainApplication.getInstance().getVersionCode();

        String ver = "0";
        if (!versionChanged) {
            // ConfigMgr's current configSet supplies ver unless versionChanged is true. A null set
            // or an empty ver gives "0".
            ver = ConfigMgr.getInstance(context).configSet != null
                    && !TextUtils.isEmpty(ConfigMgr.getInstance(context).configSet.ver)
                    ? ConfigMgr.getInstance(context).configSet.ver : "0";
        }

        XZDataAgent.loadSwitchConfig(ver, DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight(),
                new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject response) {
                        // MutableBoolean holds a value the anonymous image callback can read after
                        // it is set here; a plain local boolean would have to be effectively
                        // final.
                        final MutableBoolean changed = new MutableBoolean(false);
                        ConfigSet configSet = ConfigSet.Parser.parse(response);
                        if (configSet != null && !TextUtils.isEmpty(configSet.ver)) {
                            changed.value = true;
                            ConfigMgr.getInstance(context).configSet = configSet;
                            // Saving the version code under the key checkVersion reads is what
                            // lets a later instance see no version change.
                            ConfigMgr.getInstance(context).saveConfigs(context, language,
                                    response.toString());
                            // 这里设置一下当前版本号和语言，在后续的升级比较中需要
                            SharedPreferenceStorage.putInt(context, versionKey, versionCode);
                        }
                        // Image caching runs on its own thread, so parseResponse returns and
                        // onResult marks CONFIG done before the images finish, even if they fail.
                        cacheConfigImages(context, new IImageChanged() {
                            @Override
                            public void onImageChanged(boolean imageChanged) {
                                // The drawable cache is cleared through the application's task
                                // queue when either the config or any image changed.
                                if (changed.value || imageChanged) {
                                    BaseMainApplication.getInstance()
                                            .postDelayedTask(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ConfigFlag.clearDrawableCache();
                                                }
                                            }, 0L);
                                }
                            }
                        });
                        return true;
                    }

                    @Override
                    public void onResult(Result result) {
                        markDone(INITIATE_TASK_CONFIG);
                    }

                    @Override
                    public void onError(int requestType, JSONObject response, String error) {
                    }

                    // Starts a new thread each call. It prunes the files/config directory and
                    // downloads any splash, icon or flag image missing at its local path.
                    void cacheConfigImages(final Context context, final IImageChanged listener) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String url;
                                    final ConfigSplash configSplash =
                                            ConfigMgr.getInstance(BaseMainApplication.getInstance())
                                                    .getSplash();
                                    final ConfigIcon configIcon =
                                            ConfigMgr.getInstance(BaseMainApplication.getInstance())
                                                    .getIcon();
                                    final ConfigFlag configFlag =
                                            ConfigMgr.getInstance(BaseMainApplication.getInstance())
                                                    .getFlag();

                                    // Capacity hint only: the total number of splash images, icon
                                    // images and flag items. For example 2 + 3 + 1 = 6.
                                    int length = ((configSplash != null && configSplash.images != null) ?
                                            configSplash.images.size() : 0) +
                                            ((configIcon != null && configIcon.images != null) ?
                                                    configIcon.images.size() : 0) +
                                            ((configFlag != null && configFlag.flagItems != null) ?
                                                    configFlag.flagItems.size() : 0);

                                    // The three lists stay index-aligned, so entry i of each
                                    // describes the same URL.
                                    ArrayList<String> cachePathNames = new ArrayList<>(length);
                                    ArrayList<String> localPathNames = new ArrayList<>(length);
                                    ArrayList<String> imageUrls = new ArrayList<>(length);
                                    if (configSplash != null && configSplash.images != null &&
                                            configSplash.images.size() > 0) {
                                        for (int i = 0; i < configSplash.images.size(); i++) {
                                            url = configSplash.images.get(i).picUrl;
                                            String path = ConfigSplash.getImageCachePath(BaseMainApplication
                                                    .getInstance(), url);
                                            // The name compared against files in the config
                                            // directory is the MD5 of the URL.
                                            cachePathNames.add(MD5Util.getMD5(url));
                                            imageUrls.add(url);
                                            localPathNames.add(path);
                                        }
                                    }
                                    if (configIcon != null && configIcon.images != null &&
                                            configIcon.images.size() > 0) {
                                        for (int i = 0; i < configIcon.images.size(); i++) {
                                            url = configIcon.images.get(i).picUrl;
                                            String path = ConfigIcon.getIconCachePath(BaseMainApplication
                                                    .getInstance(), url);
                                            cachePathNames.add(MD5Util.getMD5(url));
                                            imageUrls.add(url);
                                            localPathNames.add(path);
                                        }
                                    }
                                    if (configFlag != null && configFlag.flagItems != null &&
                                            configFlag.flagItems.size() > 0) {
                                        for (int i = 0; i < configFlag.flagItems.size(); i++) {
                                            url = configFlag.flagItems.valueAt(i).imgUrl;
                                            String path = ConfigFlag.getConfigFilePath(BaseMainApplication
                                                    .getInstance(), url);
                                            cachePathNames.add(MD5Util.getMD5(url));
                                            imageUrls.add(url);
                                            localPathNames.add(path);
                                        }
                                    }

                                    // Files in files/config whose name equals one of the MD5 names
                                    // are nulled out of the array and kept; the rest are deleted.
                                    // Example: names A, B, C and files A, B, X, Y leaves X and Y
                                    // deleted. A missing directory gives null, and the sweep is
                                    // skipped.
                                    File[] files =
                                            (new File(BaseMainApplication.getInstance().getFilesDir()
                                                    .getPath() + "/config")).listFiles();
                                    if (files != null) {
                                        for (int i = 0; i < cachePathNames.size(); i++) {
                                            for (int j = 0; j < files.length; j++) {
                                                if (files[j] != null &&
                                                        cachePathNames.get(i).equals(files[j].getName())) {
                                                    files[j] = null;
                                                    // Each name claims at most one file, then the search
                                                    // moves on to the next name.
                                                    break;
                                                }
                                            }
                                        }
                                        for (int i = 0; i < files.length; i++) {
                                            if (files[i] != null) {
                                                files[i].delete();
                                            }
                                        }
                                    }

                                    boolean hasChanged = false;

                                    for (int i = 0; i < imageUrls.size(); i++) {
                                        // Any missing local file sets hasChanged, even if the
                                        // download below fails, so the listener may report a
                                        // change with nothing new on disk.
                                        if (!FileUtil.fileIsExist(localPathNames.get(i))) {
                                            hasChanged = true;

                                            try {
                                                if (!TextUtils.isEmpty(imageUrls.get(i))) {
                                                    // Glide's downloadOnly with Integer.MIN_VALUE for
                                                    // both sizes requests the original size, and get()
                                                    // blocks until the file is fetched; this is why the
                                                    // work runs off the handler thread. The downloaded
                                                    // file is then copied to the local path.
                                                    FileUtil.copyFile(Glide.with(context).load(imageUrls.get(i))
                                                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                                                    .get(),
                                                            localPathNames.get(i));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The listener is called on this background thread, after
                                    // every download has been tried.
                                    if (listener != null) {
                                        listener.onImageChanged(hasChanged);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                });

    }

    /**
     * Arguments are passed by position: versionChanged, "17" as appCode, screen width as appKey,
     * screen height as appName and "3" as appId. The resulting object is handed to
     * AwMain.loadConfig.
     */
    private void fetchIncrementConfig() {
        final Context context = BaseMainApplication.getInstance();
        String ver = "3";
        String device_width = String.valueOf(ScreenUtils.getScreenWidth(BaseMainApplication.getInstance()));
        String device_height = String.valueOf(ScreenUtils.getScreenHeight(BaseMainApplication.getInstance()));
        String channel_flag = "17";
        AwMain.loadConfig(new IncrementConfigNetWork(context, versionChanged, channel_flag, device_width, device_height, ver));
    }

    /**
     * Loads the integration settings list for the signed-in user.
     */
    private void fetchSettingInfo() {
        // Outside the isNoticias build nothing is requested and the task is never marked done.
        if (!CommonUtil.isNoticias()) {
            return;
        }
        final PiAccountManager pi = PiAccountManager.getInstance(BaseMainApplication.getInstance(),
                "InitiateTask");
        User user = null;
        if (pi != null) {
            user = pi.getUser();
        }
        // Without a user, the request goes out with an empty login token.
        String loginToken = user != null ? user.loginToken : "";
        XZDataAgent.loadSettingList(loginToken, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return SettingInfo.Parser.parse(response);
            }

            @Override
            public void onResult(Result result) {
                // A null result or payload still publishes a null SettingInfo, so observers always
                // receive ACTION_ON_INTEGRATION_SETTING_CHANGED after a result.
                if (result != null && result.getData() != null) {
                    SettingInfoConfig.getInstance(BaseMainApplication.getInstance())
                            .setSettingInfo(BaseMainApplication.getInstance(),
                                    (SettingInfo) result.getData());

                } else {
                    SettingInfoConfig.getInstance(BaseMainApplication.getInstance())
                            .setSettingInfo(BaseMainApplication.getInstance(), null);
                }
                EventEye.notifyObservers("ACTION_ON_INTEGRATION_SETTING_CHANGED", null, null);

                // initialized becomes true only after a result; onError sets it false and leaves
                // the task pending for a later pass. Both paths unregister the "InitiateTask" tag
                // that was passed to getInstance.
                SettingInfoConfig.initialized = true;
                pi.unRegister("InitiateTask");
                markDone(INITIATE_TASK_REQ_SETTINGINTO);
            }

            @Override
            public void onError(int requestType, JSONObject response, String error) {
                SettingInfoConfig.initialized = false;
                pi.unRegister("InitiateTask");
            }
        });
    }

    /**
     * 请求离线推送
     * 默认频率 10分钟请求一次
     */
    private void fetchOfflinePush() {
        // With push disabled in settings, nothing is sent and the task stays unset.
        if (!SettingManager.isPush(BaseMainApplication.getInstance())) {
            return;
        }

        long lastTimestamp = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(),
                "req_offline_push_timestamp", 0L);
        int interval = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(),
                "req_offline_push_interval", 10 * 60); // 默认是10分钟
        // The stored interval is in seconds, 600 by default, and is converted to milliseconds
        // here.
        interval *= 1000;
        // Example: last 1 000 000 and now 1 300 000 give 300 000, which is less than 600 000, so
        // no request is made. Math.abs also blocks a request when the clock reads earlier than the
        // stored time by less than the interval.
        if (Math.abs(System.currentTimeMillis() - lastTimestamp) < interval) {
            return;
        }

        // 开始访问
        StringBuilder stringBuilder = new StringBuilder();
        // Each entry maps a key to a value such as name_millis. Keys recorded within the last 24 h
        // are sent comma-joined, for example "k1,k2".
        SharedPreferences sharedPreferences =
                BaseMainApplication.getInstance().getSharedPreferences("sdk_push_record_file",
                        Context.MODE_PRIVATE);
        Map<String, ?> maps = sharedPreferences.getAll();
        if (maps != null && maps.size() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (Map.Entry<String, ?> mp : maps.entrySet()) {
                final String key = mp.getKey();
                String value = sharedPreferences.getString(key, "");
                if (TextUtils.isEmpty(value)) {
                    editor.remove(key);
                    continue;
                }
                // Only the second segment is read as the time, so "x_5000" gives 5000. Fewer than
                // two segments removes the entry.
                String[] values = value.split("_");
                if (values == null || values.length < 2) {
                    editor.remove(key);
                    continue;
                }
                try {
                    long timestamp = Long.valueOf(values[1]);
                    // 24 * 60 * 60 * 1000 is 86 400 000 ms; entries older than that are pruned and
                    // not sent.
                    if (Math.abs(System.currentTimeMillis() - timestamp) > 24 * 60 * 60 * 1000) {
                        editor.remove(key);
                    } else {
                        if (stringBuilder.length() != 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    editor.remove(key);
                }
            }
            // Removals are applied once, after the loop, and do not touch the snapshot map being
            // iterated.
            editor.apply();
        }

        // An empty string is sent when no recent keys remain.
        XZDataAgent.loadOfflinePush(stringBuilder.toString(), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                if (response != null) {
                    // The timestamp is written only when a response arrives, so a failed request
                    // does not start a new throttle window.
                    SharedPreferenceStorage.putLongAsync(BaseMainApplication.getInstance(),
                            "req_offline_push_timestamp", System.currentTimeMillis());
                    int request_interval = response.optInt("request_interval", 0);
                    // A positive request_interval from the server replaces the stored interval. It
                    // is read as seconds on the next call.
                    if (request_interval > 0) {
                        SharedPreferenceStorage.putIntAsync(
                                BaseMainApplication.getInstance(),
                                "req_offline_push_interval", request_interval);
                    }
                    if (response.optInt("token_status", 0) == 0) {
                        fetchToken();
                    }
                    return PushMessage.Parser.parseDataList(response);
                }
                return null;
            }

            @Override
            public void onResult(Result result) {
                ArrayList<String> messages = (ArrayList<String>) result.getData();
                // Each raw message goes to PushMessageHandler. An empty or null list still marks
                // the task done.
                if (messages != null && messages.size() > 0) {
                    for (String message : messages) {
                        PushMessageHandler.handleRawPush(BaseMainApplication.getInstance(),
                                302, 1, message);
                    }
                }
                markDone(INITIATE_TASK_REQ_OFFLINE_PUSH);
            }

            @Override
            public void onError(int requestType, JSONObject response, String error) {

            }
        });
    }

    /**
     * 获取天气数据
     */
    private void fetchWeather() {
        // Fetches weather at most once per hour and broadcasts the parsed result.
        final Context context = BaseMainApplication.getInstance();

        long time_ms =
                SharedPreferenceStorage.getLong(context, "request_weather_time_ms");
        // 60 * 60 * 1000 is 3 600 000 ms since the last successful fetch, compared with Math.abs.
        // Within that hour nothing is sent and the flag is not set.
        if (Math.abs(time_ms - System.currentTimeMillis()) > 60 * 60 * 1000) {
            XZDataAgent.loadWeather(new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    int code = response.optInt("code");
                    // Only code 200 stores the time and the raw JSON and yields a WeatherInfo. Any
                    // other code returns null.
                    if (code == 200) {
                        // 成功会cache数据下来，存本地
                        SharedPreferenceStorage.putLongAsync(context,
                                "request_weather_time_ms", System.currentTimeMillis());
                        // 缓存返回json字符串
                        SharedPreferenceStorage.putStringAsync(context,
                                "request_weather_cache", response.toString());
                        return WeatherInfo.Parser.parse(response);
                    }
                    return null;
                }

                @Override
                public void onResult(Result result) {
                    final WeatherInfo weatherInfo = (WeatherInfo) result.getData();
                    if (weatherInfo != null) {
                        Glide.with(BaseMainApplication.getInstance()).load(weatherInfo.icon);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", weatherInfo);
                        EventEye.notifyObservers("ACTION_ON_WEATHER_BACK", null, bundle);
                    }

                    // Marked done even when parsing returned null.
                    markDone(INITIATE_TASK_REQ_WEATHER);
                }

                @Override
                public void onError(int requestType, JSONObject response, String error) {
                }
            });
        }
    }

    private void fetchHotWord() {
        // Captured before the load, so the success callback can tell whether a different result
        // object arrived. The test compares references, not contents.
        final SearchCache.HotWordResult cached = SearchCache.getInstance().getHotWordResult();
        SearchCache.getInstance().loadHotWords(new OnDataLoadCallBack<SearchCache.HotWordResult>() {
            @Override
            public void onSuccess(SearchCache.HotWordResult hotWordResult) {
                markDone(INITIATE_TASK_GET_HOT_WORD);
                if (hotWordResult != cached) {
                    EventEye.notifyObservers("ACTION_GET_HOT_WORD", null, null);
                }
            }

            @Override
            public void onError(int code, JSONObject response, String msg) {

            }
        });
    }

    /**
     * 提前请求圈子
     */
    private void fetchCircle(){
        // Requests 5 circles when ConfigMgr has no second card type; otherwise it uses that card's
        // impTimes.
        int initialCount=5;
        ConfigCard.Card card2=ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType2();
        if(card2!=null){
            initialCount=card2.impTimes;
        }

        CircleDataRepository.getInstance().loadCircles(initialCount, new OnDataLoadCallBack<List<CirCircleModel>>() {
            @Override
            public void onSuccess(List<CirCircleModel> list) {
                for(int i=0;i<list.size();i++){
                    // Each model is replaced in place with CircleUtil's refreshed copy before
                    // observers are told.
                    list.set(i, CircleUtil.refreshCircle(list.get(i)));
                }

                EventEye.notifyObservers("ACTION_GET_CIRCLE", null, null);
            }

            @Override
            public void onError(int code, JSONObject response, String msg) {

            }
        });
    }

    /**
     * Public so callers outside the batch can trigger it. Nothing is fetched once feedback has
     * been submitted.
     */
    public void fetchInterestKeywords() {
        if (InterestKeywordsManager.getInstance().isFeedbackSubmitted(
                BaseMainApplication.getInstance())) {
            return;
        }
        InterestKeywordsManager.getInstance().fetchInterestKeywords();
    }

    private void fetchExchangeInfo() {
        // Outside the isNoticias build nothing is requested and the task stays unset.
        if (!CommonUtil.isNoticias()) {
            return;
        }

        long lastTime = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(),
                "last_request_user_exchange_info_time_ms");
        long time = DatesUtils.getTimeStamp(3, 0, 0, 0);// 拿到每天凌晨3点的时间戳
        // 拿到当前时间戳
        long now = System.currentTimeMillis();

        // 只能一天请求一次
        if ((lastTime < time && now > time) || Math.abs(now - lastTime) > 24 * 60 * 60 * 1000) {
            // Example: with the day's cutoff T, a last request before T and a current time after T
            // passes. A last request 4 h ago with the current time still before T fails both
            // tests. The second test covers any gap over 24 h. This method does not write
            // last_request_user_exchange_info_time_ms itself.
            XZDataAgent.requestExchangeInfo(new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    return ExchangeInfo.Parser.parse(response);
                }

                @Override
                public void onResult(Result result) {
                    PushDataHelper.setExchangeInfo((ExchangeInfo) result.getData());
                    markDone(INITIATE_TASK_EXCHANGE_INFO);
                }

                @Override
                public void onError(int requestType, JSONObject response, String error) {
                    // 当code为303时需要实时通知
                    if (response != null && response.optInt("code") == 303) {
                        // A 303 error carries an ExchangeInfo payload and is handled like success,
                        // including marking the task done.
                        PushDataHelper.setExchangeInfo(ExchangeInfo.Parser.parse(response));
                        markDone(INITIATE_TASK_EXCHANGE_INFO);
                    }
                }
            });
        }
    }

    private void fetchTaskInfo() {
        // Outside the integration process this does nothing.
        if (CommonUtil.isIntegrationProcess()) {
            DispatcherUtils.callIntegrationService("get_task_info");
        }
    }

    private void fetchPushData() {
        // Loads push news only while ongoing push is enabled in settings.
        if (SettingManager.isPushOngoing(BaseMainApplication.getInstance())) {
            PushDataHelper.getInstance().loadPushNews();
        }
    }

    /**
     * Asks the server about an upgrade for the running version code and broadcasts the result.
     */
    private void fetchVersion() {
        IRequestCallback callback = new IRequestCallback() {

            @Override
            public Object parseResponse(JSONObject response) {
                VersionData data = null;
                com.alnedex.se.config.Result result = com.alnedex.se.config.Result.parse(response);
                // Version data is parsed only for a result code of 200. A JSON error leaves it
                // null.
                if (result != null && 200 == result.code) {
                    try {
                        data = AccountDao.parseVersionData(response);
                    } catch (JSONException e) {
                        // ignore
                    }
                }
                return data;
            }

            @Override
            public void onResult(Result result) {
                final VersionData data = (VersionData) result.getData();
                Bundle bundle = new Bundle();
                // The bundle may carry a null VersionData. The task is marked done either way.
                bundle.putParcelable("data", data);
                EventEye.notifyObservers("ACTION_CHECK_VERSION", null, bundle);
                markDone(INITIATE_TASK_VERSION);
            }

            @Override
            public void onError(int requestType, JSONObject response, String error) {

            }
        };
        XZDataAgent.checkUpgrade(BaseMainApplication.getInstance().getVersionCode(), callback);
    }

    private void fetchNewFriendQuery() {
        // Queries new friends only for a signed-in user.
        if (!CircleUserUtil.isLoggedIn()) {
            return;
        }
        DispatcherUtils.callImService("NewFriendServerSource_query");
    }

    /**
     * Replays requests stored under "resubmit_request": feedback entries go out as one batch, and
     * co_ entries are split into mark and unmark calls.
     */
    private void fetchResubmit() {
        // 读出所有的需要重新提交的内容
        final Map<String, ?> requests =
                SharedPreferenceHelp.getAllFromSharedPreference(BaseMainApplication.getInstance(),
                        "resubmit_request");
        // With nothing stored, no request of any kind is sent.
        if (requests == null || requests.size() <= 0) {
            return;
        }

        // 查找所有需要重新提交的负反馈请求
        final ArrayList<String> removeList = new ArrayList<String>();
        JSONArray jsonArray = new JSONArray();
        final ArrayList<String> removeList3 = new ArrayList<String>();
        final ArrayList<String> removeList5 = new ArrayList<String>();
        Iterator<? extends Map.Entry<String, ?>> iterator = requests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> entry = iterator.next();
            String key = entry.getKey();
            // Example: key "fb_123" with value 7 adds {"contentId":"123","feedbackId":"7"} to the
            // batch.
            if (key.startsWith("fb_")) {
                try {
                    JSONObject jb = new JSONObject();
                    jb.put("contentId", key.substring("fb_".length()));
                    jb.put("feedbackId", entry.getValue().toString());
                    jsonArray.put(jb);
                    removeList.add(key.substring("fb_".length()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The value is a JSON array string, and each of its objects is appended to the same
            // batch. A malformed value is logged and skipped.
            if (key.startsWith("fb2_")) {
                try {
                    JSONArray value = new JSONArray(entry.getValue().toString());
                    for (int i = 0; i < value.length(); i++) {
                        jsonArray.put(value.getJSONObject(i));
                    }
                    removeList.add(key.substring("fb2_".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A value of 1 goes to the mark list and any other integer to the unmark list. The
            // cast expects co_ values stored as Integer.
            if (key.startsWith("co_")) {
                if ((Integer) entry.getValue() == 1) {
                    removeList3.add(key.substring("co_".length()));
                } else {
                    removeList5.add(key.substring("co_".length()));
                }
            }
        }
        // The feedback batch is sent only when at least one entry was collected.
        if (jsonArray.length() > 0) {
            XZDataAgent.submitFeedback(jsonArray.toString(), new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    // 这个没法区分不同状态的返回，因为所有的返回，所有数据都提交了，只能认为无论是什么提交方式，数据都不能继续提交直接

                    // 移除所有的记录
                    for (Iterator<? extends Map.Entry<String, ?>> iterator = requests.entrySet().iterator();
                         iterator.hasNext(); ) {
                        Map.Entry<String, ?> entry = iterator.next();
                        final String key = entry.getKey();
                        // Removal uses the snapshot read at the start, so feedback entries stored
                        // after that snapshot are kept.
                        if (key.startsWith("fb_") || key.startsWith("fb2_")) {
                            ReSubmitRequestUtil.removeResubmitRequest(key);
                        }
                    }
                    return true;
                }

                @Override
                public void onResult(Result result) {
                }

                @Override
                public void onError(int requestType, JSONObject response, String error) {
                }
            });
        }

        // One markContent request per id. The cache entry is dropped on success or on an error
        // containing "Repeated"; otherwise it stays for a later pass.
        for (int i = 0; i < removeList3.size(); i++) {
            final String contentId = removeList3.get(i);
            XZDataAgent.markContent(contentId, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    ReSubmitRequestUtil.removeNewsCache(contentId);
                    return true;
                }

                @Override
                public void onResult(Result result) {
                }

                @Override
                public void onError(int requestType, JSONObject response, String error) {
                    // 如果出现这个报错就移除
                    if (error != null && error.contains("Repeated")) {
                        ReSubmitRequestUtil.removeNewsCache(contentId);
                    }
                }
            });
        }

        // This request is sent even when removeList5 is empty. On a parsed response every listed
        // id is dropped.
        XZDataAgent.unmarkContents(removeList5, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                // 移除所有的记录
                for (String newsId : removeList5) {
                    ReSubmitRequestUtil.removeNewsCache(newsId);
                }

                return true;
            }

            @Override
            public void onResult(Result result) {

            }

            @Override
            public void onError(int requestType, JSONObject response, String error) {

            }
        });
    }

    private void fetchToken() {

    }

    /**
     * Supplies the incremental-config request for AwMain. It parses the response into ConfigMgr,
     * refreshes the downloaded assets and publishes one event for each changed area.
     */
    private class IncrementConfigNetWork extends AbsConfigNetWork {

        IncrementConfigNetWork(Context context, boolean versionChanged, String appCode, String appKey, String appName, String appId) {
            super(context, versionChanged, appCode, appKey, appName, appId);
        }

        @Override
        public void request(final INetWorkListener listener) {
            // version, appCode, appSecret, appKey and appName are fields inherited from
            // AbsConfigNetWork.
            XZDataAgent.loadIncrConfig(version, appCode, appSecret, appKey, appName, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    // changed is a bit mask returned by ConfigMgr, and the steps below read it.
                    final int changed =
                            ConfigMgr.getInstance(BaseMainApplication.getInstance()).parseIncrConfig(BaseMainApplication.getInstance(), response);
                    // These steps run after parseIncrConfig so they see the newly parsed config.
                    // They do blocking downloads and file work inside parseResponse.
                    downloadH5Styles();
                    downloadGuideTraffic();
                    applyThemeModule();
                    // 0x1000 reports a guide change and 0x20000 a float-window change. Only then
                    // are the old image directories wiped before re-copying.
                    boolean guideChanged = (changed & 0x1000)>0;
                    boolean iflvChanged = (changed & 0x20000)>0;
                    copyGuideImages(guideChanged);
                    copyFlvImages(iflvChanged);
                    finishUpdate();


                    // A non-null response is also saved through the listener, and the bits it
                    // returns are ORed in. A null response triggers onFallback and returns only
                    // the bits from parseIncrConfig.
                    if (response != null) {

                        return changed|listener.saveConfig(response);

                    } else {

                        listener.onFallback();
                    }
                    return changed;
                }

                @Override
                public void onResult(Result result) {
                    // The bits tested below are 1, 2, 4, 8, 0x10, 0x200, 0x400, 0x1000, 0x20000,
                    // 0x40000 and 0x80000, each handled on its own.
                    int changed = (Integer) result.getData();

                    if ((changed & 1) > 0) {
                        fetchToken();
                    }

                    // On bit 2 a uid request is made. If it fails, the current version is written
                    // under the key "ver" in the preferences named language + "_incrConfig", for
                    // example "en_incrConfig".
                    if ((changed & 2) > 0) {
                        UidManger uidManger =
                                UidManger.getInstance(BaseMainApplication.getInstance());
                        uidManger.addCallback(new IUidCallback() {
                            @Override
                            public void getUidOk(String uid) {
                            }

                            @Override
                            public void onFailed(String errorMsg) {
                                String language = LanguageSetting.getLanguageCode(BaseMainApplication.getInstance());
                                String cacheKey = language + "_incrConfig";

                                SharedPreferenceHelp.saveStringToSharedPreferenceApply(BaseMainApplication.getInstance(),
                                        cacheKey, "ver", version);
                            }
                        }, false);
                        uidManger.requestUid();
                    }

                    if ((changed & 4) > 0) {
                        ConfigLockScreen data =
                                ConfigMgr.getInstance(BaseMainApplication.getInstance()).getLockScreen();
                        if (data != null) {
                            // isFirst is true when key_lock_news_switch exists. Keep-alive is
                            // turned on only when screenSaver is on and that key exists. With
                            // screenSaver off the key is removed. ACTION_ON_LOCKNEWS_STATE is sent
                            // whenever bit 4 is set, even when the lock-screen data is null.
                            boolean isFirst = SharedPreferenceStorage.contains(
                                    BaseMainApplication.getInstance(),
                                    "key_lock_news_switch");
                            if (data.screenSaver) {
                                if (isFirst) {
                                    CommonRouter.RtrKeepAliveService.setKeepAlive(BaseMainApplication.getInstance(),
                                            true);
                                } else {
                                    CommonRouter.RtrKeepAliveService.setKeepAlive(BaseMainApplication.getInstance(),
                                            false);
                                }
                            } else {
                                CommonRouter.RtrKeepAliveService.setKeepAlive(BaseMainApplication.getInstance(),
                                        false);
                                SharedPreferenceStorage.remove(BaseMainApplication.getInstance(),
                                        "key_lock_news_switch");
                            }
                        }
                        NotificationMgr.notify("ACTION_ON_LOCKNEWS_STATE", null);
                    }

                    if ((changed & 8) > 0) {
                        ConfigLockScreenSourceCard data =
                                ConfigMgr.getInstance(BaseMainApplication.getInstance()).getLockScreenSourceCard();
                        // Preloads the source-card images again from the newly parsed config.
                        LockSourceCardManager.preloadImages(BaseMainApplication.getInstance(),data);
                    }

                    // 新增tab开关发生变化通知
                    if ((changed & 0x10) > 0) {
                        EventEye.notifyObservers("ACTION_ON_LABELSWITCH_CHANGED", null, null);
                    }
                    // 增量配置中软件墙数据有变化时通知
                    if ((changed & 0x200) > 0) {
                        EventEye.notifyObservers("ACTION_ON_APPWALL_CONGFIG_CHANGED", null, null);
                    }
                    if ((changed & 0x400) > 0) {
                        EventEye.notifyObservers("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", null, null);
                    }
                    if ((changed & 0x1000) > 0) {
                        EventEye.notifyObservers("ACTION_ON_GUIDE", null, null);
                    }
                    if ((changed & 0x20000) > 0) {
                        EventEye.notifyObservers("ACTION_GET_FLOAT", null,
                                null);
                    }
                    if ((changed & 0x40000) > 0) {
                        EventEye.notifyObservers("ACTION_GET_TAB_CHANGED", null,
                                null);
                    }

                    // 隐私声明信息更新
                    if ((changed & 0x80000) > 0 ||
                            (ConfigMgr.getInstance(BaseMainApplication.getInstance()).incrConfigSet != null &&
                                    ConfigMgr.getInstance(BaseMainApplication.getInstance()).incrConfigSet.privacyConfig != null)) {
                        // Also fires on every result while incrConfigSet holds a privacyConfig,
                        // even when bit 0x80000 is clear.
                        EventEye.notifyObservers("ACTION_PRIVACY_POLICY_CHANGED", null,
                                null);
                    }

//                  调用端初始化功能
                    DuplicateRemoval.getInstance(BaseMainApplication.getInstance()).init();
                    // Marked done after every notification has gone out. onError leaves the task
                    // pending.
                    markDone(INITIATE_TASK_INCREMENT_CONFIG);
                }

                @Override
                public void onError(int requestType, JSONObject response, String error) {
                }

                // Makes sure each configured css or js file is present with the configured MD5,
                // downloading it again when it is missing or differs.
                void downloadH5Styles() {
                    LogFactory.createLog().i("downLoadH5NativeStyles...");
                    try {
                        List<ConfigH5NativeStyle> configH5NativeStyles = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getH5NativeStyles();
                        if (configH5NativeStyles != null) {
                            // css and js files are kept in separate directories under getFilesDir.
                            String filePath = BaseMainApplication.getInstance().getFilesDir() + File.separator + "css" + File.separator;
                            String filePath2 = BaseMainApplication.getInstance().getFilesDir() + File.separator + "js" + File.separator;
                            Iterator<ConfigH5NativeStyle> it = configH5NativeStyles.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                ConfigH5NativeStyle next = it.next();
                                LogFactory.createLog().i("downLoadH5NativeStyles Thread name :" + Thread.currentThread().getName());
                                if (next != null) {
                                    LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle : " + next.toString());
                                    File file = null;
                                    String targetDir = "";
                                    // 65535 marks a style that was not recognized. 3401 and 98819
                                    // are the hash codes of "js" and "css", and equals confirms
                                    // the match.
                                    char c = 65535;
                                    String type = next.style;
                                    switch (type.hashCode()) {
                                        case 3401:
                                            if (type.equals("js")) {
                                                c = 1;
                                                break;
                                            }
                                            break;
                                        case 98819:
                                            if (type.equals("css")) {
                                                c = 0;
                                                break;
                                            }
                                            break;
                                    }
                                    switch (c) {
                                        case 0:
                                            file = new File(filePath + next.fileName);
                                            targetDir = filePath;
                                            break;
                                        case 1:
                                            file = new File(filePath2 + next.fileName);
                                            targetDir = filePath2;
                                            break;
                                    }
                                    // An unrecognized style leaves file null and breaks out of the
                                    // while loop, so the entries after it are not processed.
                                    if (file == null) {
                                        break;
                                    }
                                    // A missing file is downloaded with no MD5 check, and the loop
                                    // moves on.
                                    if (!file.exists()) {
                                        FileUtil.downloadFile(next.url, targetDir, next.fileName);
                                        LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the file not exists");
                                        continue;
                                    }
                                    String md5 = MD5Util.getMD5(file);
                                    LogFactory.createLog().i("downLoadH5NativeStyles: tmpFile " + file.toString());
                                    LogFactory.createLog().i("downLoadH5NativeStyles MD5 : " + md5);
                                    // An existing file whose MD5 differs from the config is
                                    // deleted and downloaded again.
                                    if (!md5.equals(next.md5)) {
                                        file.delete();
                                        FileUtil.downloadFile(next.url, targetDir, next.fileName);
                                        LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the diff file");
                                    } else {
                                        LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the same file");
                                    }
                                }
                            }
                        } else {
                            LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyles is null ");
                        }
                    } catch (Exception e) {
                        // Any exception ends the whole loop and is logged.
                        LogFactory.createLog().e(e.toString());
                    }
                }

                // Downloads the theme module file when missing and removes it when its MD5 does
                // not match the config.
                private void applyThemeModule() {
                    BaseMainApplication application = BaseMainApplication.getInstance();
                    ConfigTheme configTheme =
                            ConfigMgr.getInstance(application).getTheme();
                    // Files are left untouched when the module is absent, forced offline or
                    // offline-expired.
                    if (configTheme == null || configTheme.getModule() == null) {
                        return;
                    }

                    ConfigTheme.ThemeModule theme = configTheme.getModule();
                    if (theme.isForcedOffline()) {
                        return;
                    }

                    if (theme.isOfflineExpired()) {
                        return;
                    }

                    // 1. 文件不存在时下载
                    if (!FileUtil.fileIsExist(theme.getFilePath(application))) {
                        // 下载文件
                        FileUtil.downloadFile(theme.getApk(), theme.getDir(application),
                                theme.getFileName());
                    }

                    // 2. 文件 md5 信息不对，删除
                    File module = new File(theme.getFilePath(application));
                    // The MD5 check also runs after a fresh download, so a newly downloaded file
                    // with the wrong digest is removed at once.
                    if (!TextUtils.equals(theme.getMd5(), com.alnedex.core.utils.MD5Util.getMD5(module))) {
                        FileUtil.delete(module);
                    }
                }

                // Keeps the guide-traffic directory in step with the config: stale entries are
                // deleted, then each item's zip is downloaded or checked and unpacked.
                private void downloadGuideTraffic() {
                    try {
                        final String guidePath =
                                ConfigGuideTraffic.getTrafficDir(BaseMainApplication.getInstance());
                        ConfigGuideTraffic guideTraffic =
                                ConfigMgr.getInstance(BaseMainApplication.getInstance()).getGuideTraffic();
                        int size = 0;
                        // With no config, size stays 0 and the cleanup below deletes every entry
                        // in the directory.
                        if (guideTraffic != null && guideTraffic.items != null) {
                            size = guideTraffic.items.size();
                        }

                        //删除脏数据
                        String[] fileList = new File(guidePath).list();
                        // An entry survives only if its name contains the md5 of a usable item:
                        // link type TYPE_TWO with zipModule, md5 and url all set. Example: md5
                        // ab12 keeps ab12.zip and the directory ab12 and removes an unrelated
                        // file.
                        if (fileList != null && fileList.length > 0) {
                            for (String filePath : fileList) {
                                boolean filemd5 = false;
                                for (int i = 0; i < size; i++) {
                                    ConfigGuideTraffic.GuideTrafficItem guideTrafficItem2 =
                                            guideTraffic.items.get(i);
                                    if ((guideTrafficItem2.linkType != ConfigGuideTraffic.GuideTrafficItem.TYPE_TWO) ||
                                            guideTrafficItem2.zipModule == null ||
                                            guideTrafficItem2.zipModule.md5 == null ||
                                            guideTrafficItem2.zipModule.url == null) {
                                        continue;
                                    }
                                    filemd5 = filePath.contains(guideTrafficItem2.zipModule.md5);
                                    if (filemd5) {
                                        break;
                                    }
                                }
                                //删除脏数据
                                if (!filemd5) {
                                    // guidePath is joined directly to the entry name, so it must
                                    // end with a separator.
                                    FileUtil.deleteWithPath(guidePath + filePath);
                                }
                            }
                        }

                        for (int i = 0; i < size; i++) {
                            ConfigGuideTraffic.GuideTrafficItem guideTrafficItem =
                                    guideTraffic.items.get(i);
                            if ((guideTrafficItem.linkType != ConfigGuideTraffic.GuideTrafficItem.TYPE_TWO) ||
                                    guideTrafficItem.zipModule == null ||
                                    guideTrafficItem.zipModule.md5 == null ||
                                    guideTrafficItem.zipModule.url == null) {
                                continue;
                            }

                            // For md5 m, the zip is guidePath + m + ".zip" and it unpacks into
                            // guidePath + m + "/".
                            final String destDirPath =
                                    guidePath + guideTrafficItem.zipModule.md5 + File.separator;
                            final String fileNameP =guideTrafficItem.zipModule.md5+".zip";
                            final String fileName = guidePath + guideTrafficItem.zipModule.md5  + ".zip";
                            final File guideTrafficFileDir = new File(fileName);

                            if (guideTrafficFileDir.exists()) {
                                String fileMd5 = MD5Util.getMD5( guideTrafficFileDir);
                                // A zip whose digest differs is deleted along with its unpacked
                                // directory, downloaded again and unpacked. A failed unzip removes
                                // the partial directory.
                                if (!fileMd5.equals(guideTrafficItem.zipModule.md5)) {
                                    guideTrafficFileDir.delete();
                                    FileUtil.delete(new File(destDirPath));
                                    boolean result =
                                            FileUtil.downloadFile(guideTrafficItem.zipModule.url,
                                                    guidePath,
                                                    fileNameP);
                                    if (result) {
                                        boolean isUnZipOk =
                                                FileUtil.unZipFile(fileName, destDirPath);
                                        if (!isUnZipOk) {
                                            FileUtil.delete(new File(destDirPath));
                                        }
                                    }
                                } else {
                                    // A matching zip is unpacked again on every run. A failed
                                    // unzip leads to one fresh download and a second unzip
                                    // attempt.
                                    boolean isUnZipOk = FileUtil.unZipFile(fileName, destDirPath);
                                    if (!isUnZipOk) {
                                        FileUtil.delete(new File(destDirPath));
                                        boolean result =
                                                FileUtil.downloadFile(guideTrafficItem.zipModule.url,
                                                        guidePath,
                                                        fileNameP);
                                        if (result) {
                                            isUnZipOk = FileUtil.unZipFile(fileName, destDirPath);
                                            if (!isUnZipOk) {
                                                FileUtil.delete(new File(destDirPath));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With no zip, any old unpacked directory is cleared before the
                                // download.
                                FileUtil.delete(new File(destDirPath));
                                boolean result =
                                        FileUtil.downloadFile(guideTrafficItem.zipModule.url,
                                                guidePath,
                                                fileNameP);

                                if (result) {
                                    boolean isUnZipOk = FileUtil.unZipFile(fileName, destDirPath);
                                    if (!isUnZipOk) {
                                        FileUtil.delete(new File(destDirPath));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Wipes the guide image directory only when the guide changed, then downloads each
                // guide image that is missing.
                private void copyGuideImages(boolean isClear) {
//                  有变化的时候才删除原来的
                    if (isClear) {
                        FileUtil.deleteWithPath(
                                ConfigGuide.getGuideDir(BaseMainApplication.getInstance()));
                    }

                    ConfigGuide configGuide =
                            ConfigMgr.getInstance(BaseMainApplication.getInstance()).getGuide(true);
                    if (configGuide == null || configGuide.items == null ||
                            configGuide.items.size() <= 0) {
                        return;
                    }

                    for (ConfigGuide.GuideItem item : configGuide.items) {
                        String gPath = ConfigGuide.getGuideFilePath(BaseMainApplication.getInstance(),
                                item.imgUrl);
                        // Only images missing locally and with a non-empty URL are downloaded;
                        // Glide's get() blocks until each one arrives.
                        if (!FileUtil.fileIsExist(gPath) && !TextUtils.isEmpty(item.imgUrl)) {
                            try {
                                FileUtil.copyFile(
                                        Glide.with(BaseMainApplication.getInstance()).load(item.imgUrl)
                                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                                .get(), gPath);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Wipes the float-window directory only when it changed, then downloads the
                // suspend image and the window image.
                private void copyFlvImages(boolean isClear) {
//                  有变化的时候才删除原来的
                    if (isClear) {
                        FileUtil.deleteWithPath
                                (ConfigFlv.getGuideDir(BaseMainApplication.getInstance()));
                    }
                    ConfigFlv configFlv =
                            ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFlv();

                    // Nothing is downloaded unless the config has a windows entry.
                    if (configFlv == null || configFlv.windows == null) {
                        return;
                    }

                    try {
                        // Both images are downloaded on every call, with no existence check, into
                        // paths from ConfigGuide.getGuideFilePath. An exception on the first skips
                        // the second.
                        if (configFlv.suspendImgUrl != null) {
                            String gPath =
                                    ConfigGuide.getGuideFilePath(BaseMainApplication.getInstance(),
                                            configFlv.suspendImgUrl);
                            FileUtil.copyFile(
                                    Glide.with(BaseMainApplication.getInstance()).load(configFlv.suspendImgUrl)
                                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                            .get(), gPath);
                        }
                        if (configFlv.windows.image != null) {
                            String gPath =
                                    ConfigGuide.getGuideFilePath(BaseMainApplication.getInstance(),
                                            configFlv.windows.image);
                            FileUtil.copyFile(
                                    Glide.with(BaseMainApplication.getInstance()).load(configFlv.windows.image)
                                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                            .get(), gPath);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                void finishUpdate() {

                }
            });
            // Runs as soon as the request has been issued, using whatever source-card config
            // ConfigMgr holds at that moment, independent of the response.
            LockSourceCardManager.preloadImages(BaseMainApplication.getInstance(),
                    ConfigMgr.getInstance(BaseMainApplication.getInstance()).getLockScreenSourceCard());
        }
    }

    /**
     * Called from the cacheConfigImages background thread. changed is true when any expected image
     * was missing locally.
     */
    public interface IImageChanged {
        void onImageChanged(boolean changed);
    }

}
