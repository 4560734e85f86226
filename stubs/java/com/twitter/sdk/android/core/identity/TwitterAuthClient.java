// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit, not served): single sign-on through the installed Twitter app; signs no one in by itself.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    static final int REQUEST_CODE = 140;
    static final String TWITTER_PACKAGE = "com.twitter.android";
    static final String SSO_ACTIVITY = "com.twitter.android.SingleSignOnActivity";
    static final String EXTRA_TOKEN = "tk";
    static final String EXTRA_SCREEN_NAME = "screen_name";
    static final String EXTRA_USER_ID = "user_id";

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || callback == null) {
            return;
        }
        Intent intent = new Intent().setComponent(new ComponentName(TWITTER_PACKAGE, SSO_ACTIVITY));
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            callback.failure(new TwitterException("Twitter app is not installed"));
            return;
        }
        pending = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.failure(new TwitterException("Authorize failed"));
            return;
        }
        TwitterSession session = new TwitterSession(data.getStringExtra(EXTRA_TOKEN), data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_SCREEN_NAME));
        TwitterCore.getInstance().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
