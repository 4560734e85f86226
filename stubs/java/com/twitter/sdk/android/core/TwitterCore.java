// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit, not served): holds the active session, reached through the API client.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private TwitterSession activeSession;
    private TwitterApiClient apiClient;

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
        apiClient = null;
    }

    public synchronized TwitterApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new TwitterApiClient(activeSession);
        }
        return apiClient;
    }
}
