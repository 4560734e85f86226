/*
 * Keeps one device uid for the process. It looks first in shared preferences, then in a JSON file
 * in the disk cache, and copies a uid found in the file into preferences. If the uid is still
 * empty, or equals one fixed value, it asks the server through requestUid. getInstance calls
 * loadUid whenever no request is running and the uid is empty, so each later call tries again.
 * Listeners wait in callbacks until notifySuccess or notifyFailure settles the request; both read
 * the shared requesting flag and requestCount.
 */
package com.alnedex.datasdk.module.uid;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZNetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * uid 管理类
 */
public class UidManger {
    private static UidManger instance = null;
    /**
     * Holds the context from the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context context;
    private CommonLog log = LogFactory.createLog();
    /**
     * Set only in requestUid and cleared at the start of both response branches, so that only one
     * uid request runs at a time.
     */
    private boolean requesting = false ;
    /**
     * Static and shared by every path: loadUid and a successful response write it, and getUid and
     * addCallback read it.
     */
    private static String uid;
    /**
     * Pending listeners, cleared only by notifySuccess; notifyFailure calls onFailed but keeps
     * them, so the same listeners also get a later success.
     */
    private final List<IUidCallback> callbacks = new ArrayList<>();
    /**
     * Counts requests sent since the last reset; notifyFailure resets it to 0 only when it gives
     * up, and success never resets it.
     */
    private int requestCount;

    private UidManger(Context context) {
        this.context = context;
    }

    public static synchronized UidManger getInstance(Context context) {

        if (instance == null) {
            instance = new UidManger(context);
        }

        // Checked on every call, not only when the instance is created, so an empty uid triggers a
        // fresh local load or server request each time.
        if(!instance.requesting && TextUtils.isEmpty(uid)) {
            instance.loadUid();
        }

        return instance;
    }

    /**
     * 获取uid
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    public void addCallback(IUidCallback callback) {
        addCallback(callback, true);
    }

    /**
     *
     * @param callback uid 回调
     * @param immediateReturn 为 true 且已有 uid 时立即回调，否则加入等待队列
     */
    public void addCallback(IUidCallback callback, boolean immediateReturn) {
        if (callback == null) {
            log.i("UidManger callback is null, add fail !!!");
            return;
        }
        // With a known uid the callback runs at once and is not queued; with immediateReturn false
        // it is always queued and fires only on the next successful request.
        if(immediateReturn && !TextUtils.isEmpty(uid)) {
            callback.getUidOk(uid);
            return;
        }

        callbacks.add(callback);
    }

    /**
     * Lookup order is preferences, then cache file, then server; a uid found in the file is not
     * requested again unless it equals the fixed value below.
     */
    private void loadUid() {
        uid = SharedPreferenceHelp.getStringFromSharedPreference(context, "data_sdk",
                "uid_cache");
        if (TextUtils.isEmpty(uid)) {
            try {
                String cacheFilePath = getCacheFilePath();
                // A missing file, invalid JSON or a missing "uid" key all throw here and are only
                // logged, so uid keeps the empty value read from preferences.
                JSONObject jsonObject = new JSONObject(StringUtils.getJsonString(cacheFilePath));
                uid = jsonObject.getString("uid");
                CommonParams.getInstance().setUid(uid);
                log.i("UidManger" + "----success1--saveFileName:" + cacheFilePath + " " + "\n uid:" + uid);
            } catch (Exception e) {
                log.e("获取本地uid失败, Exception e: " + e.toString());
            }

            // Saving to preferences lets the next load succeed in the first branch without reading
            // the file again.
            if(!TextUtils.isEmpty(uid)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "data_sdk",
                        "uid_cache", uid);

                XZReportAgent.reportCustomIntEvent("uid_cache_migrated", 1, null);
            }
        } else {
            CommonParams.getInstance().setUid(uid);
        }

        // Even a uid loaded from preferences or the file is replaced from the server when it
        // equals this fixed value.
        if(TextUtils.isEmpty(uid) ||
                "01011609220804275201000045748202".equals(uid)) {
            requestUid();
        }
    }

    /**
     * Builds a path such as config/abc_<MD5 of AppConfig.SMART_HOST>.txt inside the disk cache
     * directory, so each host gets its own file.
     */
    private String getCacheFilePath() {
        String saveFileName = "config" + File.separator + "abc_" + MD5Util.getMD5(AppConfig.SMART_HOST)
                + ".txt";
        return SDCardUtils.getDiskCacheDir(context, saveFileName);
    }

    /**
     * 发送uid 请求
     */
    public void requestUid() {
        // A second call during an unfinished request returns here, so it sends nothing and counts
        // nothing.
        if (requesting) {
            log.i("UidManger Uid is getting !!!");
            return;
        }

        XZReportAgent.reportCustomIntEvent("get_uid_start", 1, null, true);
        requestCount++;

        requesting = true;

        Map<String, String> map = CommonParams.getInstance().getUidParams();
        // parseResponse returns the whole JSON, so for a server code of 200 Result.getData() is
        // the response object itself.
        XZNetRequest.post(HttpUrlConstants.getInstance().gateUidUrl, map, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                // The flag is cleared before notifyFailure because its retry calls requestUid,
                // which would return at once while requesting is still true.
                requesting = false;
                log.e("UidManger 获取 Uid 失败, " + msg);
                notifyFailure(msg);
            }

            @Override
            public void onResult(Result result) {
                JSONObject resp = (JSONObject) result.getData();
                log.i("UidManger Uid response: " + resp.toString());
                requesting = false;

                // errCode stays 0 on success; -2 means code 200 but an empty uid, and -3 means any
                // other server code.
                int errCode = 0;
                int code = resp.optInt("code");
                if (code == 200) {
                    String uidStr = resp.optString("uid");
                    if (!TextUtils.isEmpty(uidStr)) {
                        // On success the uid goes to memory, CommonParams and preferences before
                        // listeners run, so a getUid call inside a listener already sees it.
                        uid = uidStr;
                        CommonParams.getInstance().setUid(uid);
                        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "data_sdk",
                                "uid_cache", uid);
                        notifySuccess(uid);
                    } else {
                        errCode = -2;
                    }
                } else {
                    log.i("UidManger get uid fail, the code is: " + code);
                    errCode = -3;
                }

                if (errCode != 0) {
                    notifyFailure("response code = " + code);
                }
            }
        });
    }

    /**
     * The success event is reported before the empty check; the listener queue is then cleared, so
     * each listener hears one success.
     */
    private void notifySuccess(String uid) {
        XZReportAgent.reportCustomIntEvent("get_uid_success", 1, null, true);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        for (IUidCallback callback : callbacks) {
            if (callback != null) {
                callback.getUidOk(uid);
            }
        }
        this.callbacks.clear();
    }

    private void notifyFailure(String msg) {
        XZReportAgent.reportCustomIntEvent("get_uid_failed", 1, null, true);

        // Retries at once, with no delay, while requestCount is at most 5 and a network is up. The
        // first request sets the count to 1, and five retries bring it to 6; when that one fails,
        // 6 <= 5 is false and listeners get onFailed, so six tries in a row at most.
        if(requestCount <= 5 && NetworkUtil.isNetworkAvailable(context)) {
            requestUid();
        } else {
            requestCount = 0;
            for (IUidCallback callback : callbacks) {
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        }
    }
}
