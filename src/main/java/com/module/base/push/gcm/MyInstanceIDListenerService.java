package com.module.base.push.gcm;

import android.util.Log;

/**
 * Each token refresh both re-registers the token with the server and re-subscribes the fixed
 * topics. FirebaseInstanceIdService is gone from Firebase: the token arrives through
 * FirebaseMessagingService.onNewToken, and messages are handled by MyFcmListenerService.
 */
public class MyInstanceIDListenerService extends MyFcmListenerService {

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("MyInstanceIDListenerService", "Refreshed token received");

        // Registration is skipped without network or with an empty token; topic subscription below
        // runs regardless.
        RegistrationIntentService.sendTokenToServer(refreshedToken);
        RegistrationIntentService.subscribeTopics(refreshedToken);
    }

}
