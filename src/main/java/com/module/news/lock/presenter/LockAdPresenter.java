/*
 * Reads a saved local offset from preferences when the key exists, otherwise keeps -1. preloadAd
 * currently only logs.
 */
package com.module.news.lock.presenter;

import android.content.Context;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseMainApplication;

/**
 * 锁屏广告预加载
 */
public class LockAdPresenter {

    private CommonLog log = LogFactory.createLog();
    /**
     * Remains -1 when the preference key was never written.
     */
    private int localOffset = -1;
    private Context context;

    public LockAdPresenter(Context context) {
        this.context = context;

        // The contains check tells a missing key apart from a stored value. It uses the
        // application context, not the one passed in.
        if (SharedPreferenceStorage.contains(BaseMainApplication.getInstance(), "key_local_offset")) {
            localOffset = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(), "key_local_offset");
            log.i("localOffset:" + localOffset);
        }
    }

    public void preloadAd() {
        log.i("预加载广告");
    }


}
