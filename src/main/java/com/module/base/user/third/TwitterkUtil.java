/*
 * Wraps the Twitter SDK authorization client for sign-in: login starts authorization and passes
 * the user id and name to the listener, handleActivityResult forwards matching results so
 * authorization can finish, and buildUserJson packs optional profile fields for the account
 * server.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterkUtil extends BaseThirdUtil {
    private TwitterAuthClient authClient;

    /**
     * Created on first use under a lock on the manager class and reused, so authorize and result
     * handling share one client.
     */
    TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            synchronized (ThirdLoginManager.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }

        return authClient;
    }

    public void login(final Activity activity, final int loginType, final IThirdLoginListener loginListener) {

        if (activity == null) return;
        // Authorization reports back through this callback once handleActivityResult has forwarded
        // the matching result.
        getAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String userId = String.valueOf(result.data.getUserId());
                String userName = result.data.getUserName();
                if (loginListener != null) {
                    // Image and extra data are null here; the manager fetches them with a profile
                    // call for type 3.
                    loginListener.onLoginSuccess(activity, loginType, userId, userName, null, null);
                }
            }

            @Override
            public void failure(TwitterException e) {
                // Without a listener the failure is shown directly as a toast.
                if (loginListener != null) loginListener.onLoginFailed(activity, e);
                else ToastUtils.showShort(activity, R.string.login_fail);
            }
        });

    }

    public void logout() {

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so shares and other logins do not reach
        // the Twitter client.
        if (requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }


    public static JSONObject buildUserJson(
            String email,
            boolean geoEnabled,
            String location,
            String followersCount
    ) {
        // Null or empty strings are left out while geoEnabled is always put, e.g. email "",
        // location "Paris", count "12", false gives
        // {"location":"Paris","followersCount":"12","geoEnabled":false}.
        JSONObject otherInfo = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(email)) otherInfo.put("email", email);
            if (StringUtils.isNotEmpty(location)) otherInfo.put("location", location);
            if (StringUtils.isNotEmpty(followersCount))
                otherInfo.put("followersCount", followersCount);
            otherInfo.put("geoEnabled", geoEnabled);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return otherInfo;
    }
}
