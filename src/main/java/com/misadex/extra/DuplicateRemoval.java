package com.misadex.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.module.base.config.ConfigMgr;
import com.module.base.config.IncrConfigSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps feed ads (placements "1" and "5") with the same title from coming back: the title MD5s of
 * the last duplicateCount ads let through are remembered, and an ad whose MD5 is among them is
 * refused. duplicateCount comes from the increment config ("duplicateRemoval"); 0 turns it off.
 */
public class DuplicateRemoval {
    private static final String SP_NAME = "ad_duplicate_removal";
    private static final String KEY_MD5S = "md5s";

    private static DuplicateRemoval instance;

    private final Context context;
    private final List<String> recentMd5s = new ArrayList<>();
    private int duplicateCount;

    private DuplicateRemoval(Context context) {
        this.context = context.getApplicationContext();
        String saved = prefs().getString(KEY_MD5S, "");
        if (!TextUtils.isEmpty(saved)) {
            recentMd5s.addAll(Arrays.asList(saved.split(",")));
        }
        init();
    }

    public static synchronized DuplicateRemoval getInstance(Context context) {
        if (instance == null) {
            instance = new DuplicateRemoval(context);
        }
        return instance;
    }

    /**
     * Reads duplicateCount from the increment config; called again whenever that config is updated.
     */
    public synchronized void init() {
        IncrConfigSet set = ConfigMgr.getInstance(context).incrConfigSet;
        duplicateCount = set != null && set.duplicateRemoval != null ? set.duplicateRemoval.duplicateCount : 0;
        trim();
    }

    /**
     * True when an ad with this title MD5 may show; the MD5 is then remembered.
     */
    public synchronized boolean isShowAdByMd5(String md5) {
        if (duplicateCount <= 0 || TextUtils.isEmpty(md5)) {
            return true;
        }
        if (recentMd5s.contains(md5)) {
            return false;
        }
        recentMd5s.add(md5);
        trim();
        save();
        return true;
    }

    public synchronized void destroy() {
        save();
        instance = null;
    }

    private void trim() {
        if (duplicateCount <= 0) {
            return;
        }
        while (recentMd5s.size() > duplicateCount) {
            recentMd5s.remove(0);
        }
    }

    private void save() {
        prefs().edit().putString(KEY_MD5S, TextUtils.join(",", recentMd5s)).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
