/*
 * Runs third-party sign-in and sharing through one process-wide instance. login records the chosen
 * type and hands off to the Facebook, Google or Twitter helper, which calls back onLoginSuccess or
 * onLoginFailed; on success a loading dialog is shown, Twitter data is completed by a profile
 * call, and loginToServer sends the identity to the account server and stores the returned user.
 * The share methods choose a channel by its string key. The loginType and shareType fields set by
 * these entry points decide which helper handleActivityResult forwards the next result to, after
 * which both are cleared.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.Manager;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.R;
import com.module.base.application.PiAccountManager;
import com.module.base.common.AppInstall;
import com.module.base.setting.ui.DialogFactory;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener it passes to each helper, so every helper's login outcome comes back into
 * onLoginSuccess or onLoginFailed here.
 */
public class ThirdLoginManager extends Manager implements BaseThirdUtil.IThirdLoginListener {
    /**
     * The three helpers are created once in the constructor and live as long as the instance.
     */
    private FacebookUtil facebookUtil;
    private GoogleUtil googleUtil;
    private TwitterkUtil twitterUtil;
    /**
     * Application context, used by openRecommendTask for routing so no activity is kept alive by
     * the singleton.
     */
    private Context context;

    public static void init(Context context) {
    }

    /**
     * Set on the UI thread in onLoginSuccess and dismissed and nulled by onLoginFinished or the
     * Twitter profile failure path.
     */
    private Dialog loadingDialog;
    private PiAccountManager accountManager;
    private Handler handler;

    /**
     * 1 is Facebook, 2 Google and 3 Twitter, as in the switches below; handleActivityResult resets
     * it to 0.
     */
    private int loginType;
    /**
     * The key of the last share request, read by handleActivityResult to route a Facebook share
     * result.
     */
    private String shareType;

    private ThirdLoginManager(Context context) {
        accountManager = PiAccountManager.getInstance(context.getApplicationContext(), PiAccountManager.class.getName());
        facebookUtil = new FacebookUtil();
        googleUtil = new GoogleUtil();
        twitterUtil = new TwitterkUtil();
        // Created with no Looper argument, so it binds to the thread that first builds the
        // manager; it is handed to the Facebook news share.
        handler = new Handler();
        this.context = context.getApplicationContext();
    }

    private static ThirdLoginManager instance;

    /**
     * The first caller's application context is the one kept for the life of the instance; later calls only
     * register their tag.
     */
    public static synchronized ThirdLoginManager getInstance(Context context, String tag) {
        if (instance == null) {
            instance = new ThirdLoginManager(context);
        }
        // register runs on every call, the first one included, so each caller's tag is recorded
        // with the shared instance.
        instance.register(tag);
        return instance;
    }


    /**
     * The type is stored before dispatch, so an unknown value does nothing but still sits in
     * loginType until the next activity result.
     */
    public void login(Activity activity, int loginType) {

        this.loginType = loginType;

        switch (loginType) {
            case 1:
                facebookUtil.login(activity, loginType, this);
                break;
            case 2:
                googleUtil.login(activity, loginType, this);
                break;
            case 3:
                twitterUtil.login(activity, loginType, this);
                break;
            default:
                break;
        }
    }


    public void share(Activity activity, String what, String text, String subject, String imgUrl, List<String> list) {
        // A finishing or absent activity returns before shareType changes, leaving the previous
        // routing state intact.
        if (activity == null || activity.isFinishing()) return;
        // Only the first list entry is used; a null or empty list gives "", e.g. ["a","b"] gives
        // "a".
        String firstImage = list != null && list.size() != 0 ? list.get(0) : "";

        shareType = what;
        // A null key throws NullPointerException here, as a string switch does; an unknown key
        // falls to default and only updates shareType.
        switch (what) {
            case "share_recommendation":

                openRecommendTask();
                break;

            case "share_facebook":
                // This variant has no news item or source, so both trailing arguments are null.
                facebookUtil.shareNews(activity, what, text, subject, imgUrl, firstImage, handler, null, null);
                break;

            case "share_twitter":

                // The composer opens only when imgUrl parses as a URL; a null or malformed value
                // is logged and nothing is shown.
                URL url = null;
                try {
                    url = new URL(imgUrl);
                } catch (Exception e) {
                    log.e(e.toString());
                }
                if (url != null) {
                    new TweetComposer.Builder(activity).text(text).url(url).show();
                }
                break;

            case "share_messenger":

                // The Messenger share is attempted only when its package is installed; otherwise a
                // failed share is reported and a toast is shown.
                if (AppInstall.isAppInstalled(activity, "com.facebook.orca")) {
                    facebookUtil.shareToMessenger(activity, text, subject, imgUrl);
                } else {
                    // Tells the integration service the share did not happen, the same report used
                    // by each WhatsApp failure branch below.
                    DispatcherUtils.callIntegrationService("isShared", false);
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_messenger));
                }

                break;
            case "share_whatsapp":

                if (AppInstall.isAppInstalled(activity, "com.whatsapp")) {
                    // The success event is logged before checking that an activity resolves the
                    // intent, so it is counted even when the resolve check fails.
                    AnalysisProxy.onEvent(activity, "share_success_w");

                    Intent intent = new Intent();
                    intent.setPackage("com.whatsapp");
                    intent.setAction(Intent.ACTION_SEND);
                    // Joins the three values on separate lines, e.g. text "A", subject "B", imgUrl
                    // "C" gives "A\nB\nC"; a null value is written as "null".
                    intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", text, subject, imgUrl));
                    intent.setType("text/plain");
                    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                        // Request code 1003 comes back through handleActivityResult, whose
                        // branches do not match "share_whatsapp", so unless a login type is still
                        // stored it only clears the fields.
                        activity.startActivityForResult(intent, 1003);
                    } else {
                        DispatcherUtils.callIntegrationService("isShared", false);
                        ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                    }
                } else {
                    DispatcherUtils.callIntegrationService("isShared", false);
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same channel handling as share, except the news item and source are passed to the Facebook
     * share and attached to the WhatsApp analytics event.
     */
    public void shareNews(Activity activity, String what, String text, String subject, String imgUrl, List<String> list,FlowNewsinfo newsinfo,String from) {

        if (activity == null || activity.isFinishing()) return;
        String firstImage = list != null && list.size() != 0 ? list.get(0) : "";

        shareType = what;
        switch (what) {
            case "share_recommendation":

                openRecommendTask();
                break;

            case "share_facebook":
                facebookUtil.shareNews(activity, what, text, subject, imgUrl, firstImage, handler, newsinfo,from);
                break;

            case "share_twitter":

                URL url = null;
                try {
                    url = new URL(imgUrl);
                } catch (Exception e) {
                    log.e(e.toString());
                }
                if (url != null) {
                    new TweetComposer.Builder(activity).text(text).url(url).show();
                }
                break;

            case "share_messenger":

                if (AppInstall.isAppInstalled(activity, "com.facebook.orca")) {
                    facebookUtil.shareToMessenger(activity, text, subject, imgUrl);
                } else {
                    DispatcherUtils.callIntegrationService("isShared", false);
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_messenger));
                }

                break;
            case "share_whatsapp":

                if (AppInstall.isAppInstalled(activity, "com.whatsapp")) {
                    // Analytics parameters are attached only when both a news item and a non-empty
                    // source are given; otherwise the plain event is sent.
                    if(newsinfo!=null && !TextUtils.isEmpty(from)) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("from", from);
                            param.put("content_id", newsinfo.content_id);
                            // The numeric content type is sent in the form
                            // StringUtils.intToHexString produces, not as a number.
                            param.put("content_type", StringUtils.intToHexString(newsinfo.content_type, 8));
                            param.put("scenario", newsinfo.scenario);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogFactory.createLog("tj").i("统计成功与否 ："+ "share_success_w");
                        AnalysisProxy.onEvent(activity, "share_success_w",param);
                    }else {
                        AnalysisProxy.onEvent(activity, "share_success_w");
                    }

                    Intent intent = new Intent();
                    intent.setPackage("com.whatsapp");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", text, subject, imgUrl));
                    intent.setType("text/plain");
                    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                        activity.startActivityForResult(intent, 1003);
                    } else {
                        DispatcherUtils.callIntegrationService("isShared", false);
                        ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                    }
                } else {
                    DispatcherUtils.callIntegrationService("isShared", false);
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlike share, this variant turns null text and imgUrl into "" and reports no isShared
     * failures to the integration service.
     */
    public void shareText(Activity activity, String what, String text, String subject, String imgUrl, String czhichangliang) {
        if (activity == null || activity.isFinishing()) return;
        if (text == null) {
            text = "";
        }

        if (imgUrl == null) {
            // With imgUrl defaulted to "", the Twitter branch's URL parse fails, so a missing
            // image URL means no composer is shown.
            imgUrl = "";
        }
        shareType = what;
        switch (what) {
            case "share_recommendation":

                openRecommendTask();
                break;

            case "share_facebook":
                // The last argument is passed through unchanged to the Facebook link share.
                facebookUtil.shareLink(activity, text, subject, imgUrl, czhichangliang);


                break;

            case "share_twitter":
                URL url = null;
                try {
                    url = new URL(imgUrl);
                } catch (Exception e) {
                    log.e(e.toString());
                }
                if (url != null) {
                    String tweetText = text;
                    // Long text is cut to 250 characters plus "...", e.g. a 300-character text
                    // becomes 253 characters; 254 characters are kept as they are.
                    if (tweetText.length() >= 255) {
                        tweetText = tweetText.substring(0, 250) + "...";
                    }
                    new TweetComposer.Builder(activity).text(tweetText).url(url).show();
                }
                break;

            case "share_messenger":
                if (AppInstall.isAppInstalled(activity, "com.facebook.orca")) {
                    facebookUtil.shareToMessenger(activity, text, subject, imgUrl);
                } else {
                    // No integration-service report here, in contrast to share and shareNews.
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_messenger));
                }
                break;
            case "share_whatsapp":
                if (AppInstall.isAppInstalled(activity, "com.whatsapp")) {
                    Intent intent = new Intent();
                    intent.setPackage("com.whatsapp");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", text, subject, imgUrl));
                    intent.setType("text/plain");
                    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                        activity.startActivityForResult(intent, 1003);
                    } else {
                        ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                    }
                } else {
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in order, Facebook first, so loginType 1 or a Facebook share wins even if another
     * condition also holds; loginType 3 alone selects Twitter.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if ((1 == loginType) || "share_facebook".equals(shareType)) {
            facebookUtil.onActivityResult(requestCode, resultCode, data);
        } else if ((2 == loginType) || "share_google".equals(shareType)) {
            googleUtil.onActivityResult(requestCode, resultCode, data);
        } else if (3 == loginType) {
            twitterUtil.handleActivityResult(requestCode, resultCode, data);
        }

        // Both fields are cleared after every call, so a later unrelated result is not routed to a
        // stale helper; a flow expects exactly one result.
        loginType = 0;
        shareType = null;
    }

    public void logout() {

        facebookUtil.logout();
        // The Google helper's onPause is what runs for Google on logout.
        googleUtil.onPause();
        twitterUtil.logout();

    }

    @Override
    public void onLoginSuccess(final Activity activity, final int loginType, String userId, String userName, String headPic, final JSONObject others) {

        // The dialog is created on the UI thread because helper callbacks may arrive on another
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogFactory.createNewLoadingDialog(activity, activity.getString(R.string.app_load));
                if (loadingDialog != null) loadingDialog.show();
            }
        });

        if (loginType == 3) { //拿不到头像url

                // Twitter authorization gives only id and name, so the profile is fetched
                // asynchronously, with the third argument asking for the email.
                TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, false, true)
                        .enqueue(new Callback<com.twitter.sdk.android.core.models.User>() {
                            @Override
                            public void success(Result<User> result) {
                                String userId = String.valueOf(result.data.id);
                                String userName = result.data.name;
                                String url = result.data.profileImageUrl; //头像
                                String email = result.data.email;
                                String followersCount = String.valueOf(result.data.followersCount);
                                boolean geoEnabled = result.data.geoEnabled;
                                String location = result.data.location;

                                // Optional profile fields are packed by buildUserJson, and the
                                // profile's id, name and image replace those from the helper.
                                JSONObject otherInfo = TwitterkUtil.buildUserJson(email, geoEnabled, location, followersCount);
                                loginToServer(activity, loginType, userId, userName, url, otherInfo);
                            }

                            @Override
                            public void failure(TwitterException e) {
                                // If the activity is gone this returns before dismissing, so
                                // loadingDialog stays set until another path clears it.
                                if (activity == null || activity.isFinishing()) return;
                                DialogFactory.dismissDialog(loadingDialog);
                                loadingDialog = null;
                                log.e(e);
                                ToastUtils.showShort(activity, R.string.login_fail);
                            }
                        });

        } else {
                // Facebook, Google and unknown types send the helper's values to the server
                // unchanged.
                loginToServer(activity, loginType, userId, userName, headPic, others);
        }
    }

    private void loginToServer(final Activity activity, final int loginType, String userId, String userName, String headPic, JSONObject others) {
        accountManager.request(loginType, userId, userName, headPic, others, new IRequestCallback() {
            @Override
            public void onError(int code, JSONObject result, String msg) {
                onLoginFinished(activity, false);
            }

            @Override
            public void onResult(com.alnedex.datasdk.model.entity.common.Result result) {
                JSONObject object = (JSONObject) result.getData();
                // Success needs a JSON body whose "code" reads as "200"; optString also turns a
                // numeric 200 into "200", while 500 or a missing body leads to the failure toast.
                if (object == null || !("200".equals(object.optString("code")))) {
                    onLoginFinished(activity, false);
                    return;
                }
                try {
                    // One analytics event per provider; other types log nothing but still store
                    // the user.
                    switch (loginType) {
                        case 1:
                            AnalysisProxy.onEvent(activity, "login_success_f");
                            break;
                        case 2:
                            AnalysisProxy.onEvent(activity, "login_success_g");
                            break;
                        case 3:
                            AnalysisProxy.onEvent(activity, "login_success_t");
                            break;
                        default:
                            break;
                    }
                    // fromJson can throw JSONException, which the catch below turns into a failed
                    // login.
                    com.module.base.user.model.User user = com.module.base.user.model.User.fromJson(object);
                    user.thirdLoginType = loginType;
                    // The user is stored before the notifications so observers reading the account
                    // see the new login.
                    accountManager.setUser(user, activity);
                    //用户信息变动
                    EventEye.notifyObservers("LOGIN_STATE_CHANGE", null, null);
                    NotificationMgr.notify("LOGIN_STATE_CHANGE", null);
                    NotificationMgr.notify("LOGIN_SUC_STATU", null);
                    onLoginFinished(activity, true);
                } catch (JSONException e) {
                    onLoginFinished(activity, false);
                    log.e(e);
                }
            }

            @Override
            public Object parseResponse(JSONObject response) {
                // The raw response is handed on without conversion.
                return response;
            }
        });

    }

    @Override
    public void onLoginFailed(Activity activity, Throwable e) {
        if (activity == null || activity.isFinishing()) return;
        log.e(e);
        ToastUtils.showShort(activity, R.string.login_fail);
    }


    /**
     * Runs on both outcomes: it always dismisses and clears the dialog, and shows the failure
     * toast only when success is false.
     */
    private void onLoginFinished(Activity activity, boolean success) {
        if (!success) {
            ToastUtils.showShort(activity, R.string.login_fail);
        }
        DialogFactory.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    public void connectGoogle(FragmentActivity activity) {

        if (googleUtil != null) {
            // Delegates to the Google helper's release with the given activity.
            googleUtil.release(activity);
        }
    }

    public void openRecommendTask() {
        // A signed-out user is routed to the third-party login page with the task URL; a signed-in
        // user gets the web page with an empty title and hidden top bar.
        if (accountManager.getUser() == null) {
            ARouter.getInstance().build("/news/third_login").withString("url", "http://point.news.example/recommendTask.html").navigation(context);
        } else {
            ARouter.getInstance().build("/news/web_common").withString("url", "http://point.news.example/recommendTask.html").withString("title", "").withBoolean("hideTopBar", true).navigation(context);
        }
    }


    @Override
    protected void release() {
        if (handler != null) {
            // Dropping queued callbacks stops pending work from running after release.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        loadingDialog = null;
        // Clearing the static instance makes the next getInstance build a fresh manager with new
        // helpers.
        instance = null;
    }
}
