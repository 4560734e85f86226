/*
 * Obtains the Firebase registration token on an IntentService worker thread, then registers it
 * with the app's server and subscribes to the fixed topic list. sendTokenToServer and
 * subscribeTopics are static, so MyInstanceIDListenerService.onNewToken reuses them when the token
 * changes. Failures are reported to analytics at most once per calendar day.
 */
package com.module.base.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.se.config.MustParam;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService(){
        super("RegistrationIntentService");
    }

    /**
     * Holds only the "global" topic, and subscribeTopics subscribes to each entry listed here.
     */
    private static final String[] topics = {"global"};

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // Any exception thrown while fetching, sending or subscribing lands in the catch
            // below.
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.i("RegistrationIntentService", "GCM Registration Token received");

            sendTokenToServer(token);
            subscribeTopics(token);

        } catch (Exception e) {
            Log.d("RegistrationIntentService", "Failed to complete token refresh", e);
            // Record GCM registrationToken failed fetch, at most once a day.
            String registrationToken = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "gcm_token_failed_fetch_exception");
            // The last reporting day is stored as yyyy-MM-dd in local time, so two failures on the
            // same day, say at 09:00 and 15:00, raise only one event.
            String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            if (!todayDate.equalsIgnoreCase(registrationToken)){
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "gcm_token_failed_fetch_exception");
                SharedPreferenceStorage.putStringAsync(BaseMainApplication.getInstance(), "gcm_token_failed_fetch_exception", todayDate);
            }
        }
    }

    public static void sendTokenToServer(String token) {
        final Context context = BaseMainApplication.getInstance();
        // With no network or an empty token, the method returns without binding or touching the
        // stored flag.
        if (!NetworkUtil.isNetworkAvailable(context) || TextUtils.isEmpty(token)) {
            return;
        }
        // The token is also set as the cid request parameter before the bind call.
        MustParam.getInstance(context).setCid(token);
        boolean commentSwitch = SettingManager.isPushComment(context);
        // 向服务器注册Token
        XZDataAgent.bindPushToken(token, SettingManager.isPush(context), commentSwitch, new IRequestCallback() {
            // The outcome is kept as the sentTokenToServer flag in the default shared preferences:
            // true on any result, and false on error, where a bind-failure event is also sent.
            @Override
            public void onResult(Result result) {
                // Send token success
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sentTokenToServer", true).apply();
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
                // Failed to send token
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sentTokenToServer", false).apply();

                // Record GCM bind failed.
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "gcm_token_failed_bind_failed");
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }
        });
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the topics array.
     *
     * @param token GCM token
     */
    public static void subscribeTopics(String token) {
        // Subscribes to each topic in order without waiting on the returned task.
        for (String topic : topics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

}
