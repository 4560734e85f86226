/*
 * Tracks per-scenario expiry in the "data_sdk_expire" preferences file, with keys suffixed by the
 * scenario id. setExpireDuration stores a duration in milliseconds and an absolute deadline.
 * refreshExpireTime pushes that deadline forward from now. isExpired checks the deadline only for
 * scenario "0x0713ff". For any other scenario it compares the current session id with the one
 * recorded by saveScenarioSid.
 */
package com.alnedex.datasdk.module.news;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.common.Session;

public class ExpireManager {

    private static ExpireManager instance;

    private ExpireManager() {}

    /**
     * Lazy singleton; synchronized so two concurrent first calls cannot create two instances.
     */
    public synchronized static ExpireManager getInstance() {
        if (instance == null) {
            instance = new ExpireManager();
        }
        return instance;
    }

    /**
     * Reuses the millisecond duration saved by setExpireDuration, so a stored 30000 moves the
     * deadline to now plus 30 s; call setExpireDuration first for a meaningful result.
     */
    public void refreshExpireTime(String scenarioSid) {
        if (TextUtils.isEmpty(scenarioSid)) {
            return;
        }
        long duration = SharedPreferenceHelp.getLongFromSharedPreference(XZSDKManager.appContext, "data_sdk_expire", "EXPIRE_DURATION" + "_" + scenarioSid);
        long expiredTime = System.currentTimeMillis() + duration;
        SharedPreferenceHelp.saveLongToSharedPreference(XZSDKManager.appContext, "data_sdk_expire", "EXPIRE" + "_" + scenarioSid, expiredTime);
    }

    /**
     * Duration arrives in seconds and is stored in milliseconds, e.g. 60 becomes 60000 and the
     * deadline becomes now plus 60000. A null scenario clears the whole file, including every
     * scenario's duration, deadline and saved session id.
     */
    public void setExpireDuration(@Nullable String scenarioSid, long duration) {
        if (scenarioSid != null) {
            SharedPreferenceHelp.saveLongToSharedPreference(XZSDKManager.appContext, "data_sdk_expire",
                    "EXPIRE_DURATION" + "_" + scenarioSid, duration * 1000);
            long expiredTime = System.currentTimeMillis() + duration * 1000;
            SharedPreferenceHelp.saveLongToSharedPreference(XZSDKManager.appContext, "data_sdk_expire",
                    "EXPIRE" + "_" + scenarioSid, expiredTime);
        } else {
            SharedPreferenceHelp.clearToSharedPreferenceApply(XZSDKManager.appContext, "data_sdk_expire");
        }
    }

    /**
     * Milliseconds left until the stored deadline; a negative result means the deadline has
     * passed.
     */
    public long getRemainingTime(String scenarioSid) {
        long expiredTime = SharedPreferenceHelp.getLongFromSharedPreference(XZSDKManager.appContext, "data_sdk_expire",
                "EXPIRE" + "_" + scenarioSid);
        long currentTimeMillis = System.currentTimeMillis();
        return expiredTime - currentTimeMillis;
    }

    public boolean isExpired(String scenarioSid) {
        // 该场景按保存的过期时间判定
        if ("0x0713ff".equals(scenarioSid)) {
            long expiredTime = SharedPreferenceHelp.getLongFromSharedPreference(XZSDKManager.appContext, "data_sdk_expire",
                    "EXPIRE" + "_" + scenarioSid);
            long currentTimeMillis = System.currentTimeMillis();
            return currentTimeMillis > expiredTime;
        } else {
            // 对于其他场景，使用 sessionId 判定是否过期
            int sessionId = Session.getInstance().getSessionId();
            // Session id written by saveScenarioSid; saving marks the scenario fresh until the
            // session id changes.
            int scenarioSessionId = getScenarioSid(scenarioSid);
            return sessionId != scenarioSessionId;
        }
    }

    /**
     * Marks the scenario as fetched in the current session, which makes isExpired return false for
     * it until the session id changes.
     */
    public void saveScenarioSid(String scenarioSid) {
        int sessionId = Session.getInstance().getSessionId();
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(XZSDKManager.appContext, "data_sdk_expire",
                "SCENARIO_SID_SID" + "_" + scenarioSid, sessionId);
    }

    private int getScenarioSid(String scenarioSid) {
        return SharedPreferenceHelp.getIntFromSharedPreference(XZSDKManager.appContext, "data_sdk_expire",
                "SCENARIO_SID_SID" + "_" + scenarioSid);
    }

    /**
     * Drops the session id recorded by saveScenarioSid, so isExpired no longer compares against
     * it.
     */
    public void removeScenarioSid(String scenarioSid) {
        SharedPreferenceHelp.removeValueToSharedPreference(XZSDKManager.appContext, "data_sdk_expire",
                "SCENARIO_SID_SID" + "_" + scenarioSid);
    }

}
