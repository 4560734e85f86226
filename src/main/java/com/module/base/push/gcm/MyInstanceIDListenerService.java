package com.module.base.push.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Each token refresh both re-registers the token with the server and re-subscribes the fixed
 * topics.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().d();
        Log.d("MyInstanceIDListenerService", "Refreshed token received");

        // Registration is skipped without network or with an empty token; topic subscription below
        // runs regardless.
        RegistrationIntentService.sendTokenToServer(refreshedToken);
        RegistrationIntentService.subscribeTopics(refreshedToken);
    }

}
