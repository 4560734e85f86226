/*
 * Wraps Google Sign-In. login builds the sign-in options and API client once, signs out any
 * connected session, starts the sign-in activity with request code 1000, and keeps the listener,
 * activity and login type for later. onActivityResult turns an OK sign-in result into
 * onLoginSuccess with id, name, photo URL and extra JSON; for code 1001 it logs a share-success
 * event and prompts for a rating. release stops auto-management and disconnects the client.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.R;
import com.module.base.common.RateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUtil extends BaseThirdUtil {

    private GoogleApiClient apiClient;
    private GoogleSignInOptions signInOptions;
    private IThirdLoginListener loginListener;
    private Activity activity;
    private int loginType;

    private FlowNewsinfo shareNews;
    private String shareFrom;

    public void login(final Activity activity, final int loginType, IThirdLoginListener listener) {

        if (activity == null) {
            return;
        }

        try {

            // The options and client are built once per GoogleUtil and reused on later logins.
            if (signInOptions == null) {
                signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.google_token))
                        .requestProfile()
                        .requestId()
                        .requestEmail()
                        .build();
            }

            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(activity)
                        .enableAutoManage((FragmentActivity) activity, null)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                        .build();
            }

            if (apiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(apiClient);
            }

            Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            activity.startActivityForResult(intent, 1000);
            // These are stored only after the sign-in intent has started; if anything above
            // throws, the listener is never called.
            this.loginListener = listener;
            this.activity = activity;
            this.loginType = loginType;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK, so a cancelled picker calls neither listener method.
        if (requestCode == 1000 && resultCode == -1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {

                GoogleSignInAccount account = result.getSignInAccount();

                if (null != account) {
                    String uniId = account.getId();
                    String name = account.getDisplayName();
                    Uri photoUrl = account.getPhotoUrl();
                    // A missing photo gives an empty URL string rather than null.
                    String url = photoUrl == null ? "" : photoUrl.toString();
                    loginListener.onLoginSuccess(activity, loginType, uniId, name, url, buildUserInfo(account.getId(), url, account.getEmail()));
                } else {
                    loginListener.onLoginFailed(activity, null);
                }

            } else {
                loginListener.onLoginFailed(activity, null);
            }
        }

        // Request code 1001 is handled as a completed share.
        if (requestCode == 1001 && resultCode == -1) {

            if (shareNews != null && !TextUtils.isEmpty(shareFrom)) {
                JSONObject jObj = new JSONObject();
                try {

                    jObj.put("from", shareFrom);
                    jObj.put("content_id", shareNews.content_id);
                    jObj.put("content_type", StringUtils.intToHexString(shareNews.content_type, 8));
                    jObj.put("scenario", shareNews.scenario);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AnalysisProxy.onEvent(activity, "share_success_g", jObj);
            } else {
                AnalysisProxy.onEvent(activity, "share_success_g");
            }
            RateManager.promptRate(activity);
        }

        // The stored activity and share details are cleared after every forwarded result, whatever
        // its request code.
        activity = null;
        shareNews = null;
        shareFrom = null;
    }

    /**
     * Builds the extra JSON for the listener: the id and photo URL, plus the email only when it is
     * non-empty.
     */
    private JSONObject buildUserInfo(String id, String photoUrl, String email) {

        JSONObject userInfo = new JSONObject();
        try {

            userInfo.put("id", id);
            userInfo.put("photoUrl", photoUrl);

            if (StringUtils.isNotEmpty(email)) {
                userInfo.put("email", email);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public void onPause() {
    }

    /**
     * Does nothing unless the client is connected. Only then is it detached from the activity and
     * dropped, so the next login builds a new one.
     */
    public void release(FragmentActivity activity) {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.stopAutoManage(activity);
            apiClient.disconnect();
            apiClient = null;
        }
    }
}
