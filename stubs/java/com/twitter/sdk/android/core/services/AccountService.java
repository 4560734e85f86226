// Stand-in for com.twitter.sdk.android.core.services.AccountService (Twitter Kit, not served): no Twitter API here, so the profile is what the session holds.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(Callback<User> callback) {
                if (session == null) {
                    callback.failure(new TwitterException("No active Twitter session"));
                    return;
                }
                User user = new User();
                user.id = session.getUserId();
                user.idStr = String.valueOf(session.getUserId());
                user.name = session.getUserName();
                user.screenName = session.getUserName();
                callback.success(new Result<>(user));
            }
        };
    }

    /** A pending request of the service; enqueue delivers its answer to the callback. */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
