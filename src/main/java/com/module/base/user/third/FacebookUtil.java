/*
 * Wraps the Facebook SDK for login and sharing. login asks for profile and email read permissions;
 * on success it fetches the user's profile and friends with a Graph request and passes the id,
 * name, picture URL and an extra JSON object to the listener. shareNews and shareLink open a share
 * dialog that prompts for a rating on success, and shareNews also logs analytics. shareToMessenger
 * sends plain text to the Messenger app. One CallbackManager, created lazily and shared by these
 * calls, only sees results when the host activity forwards them through onActivityResult.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.RateManager;
import com.module.base.setting.ui.DialogFactory;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil extends BaseThirdUtil {

    /**
     * Stays null until login or a share call runs; until then onActivityResult forwards nothing.
     */
    private CallbackManager callbackManager;
    private Activity activity;

    public void login(final Activity activity, final int loginType, final IThirdLoginListener listener) {

        // A null activity makes login return without calling the listener.
        if (activity == null) {
            return;
        }

        this.activity = activity;

        // The SDK is initialised on each call, before the callback manager and login manager are
        // used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        final LoginManager loginManager = LoginManager.getInstance();
        Set<String> scopes = new HashSet<>();
        scopes.add("public_profile");
        scopes.add("email");

        // The login result comes back later through onActivityResult and the callback manager, so
        // the callback registered on the next line still receives it.
        loginManager.logInWithReadPermissions(activity, scopes);
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {

                GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // A missing profile object is reported as a failure with no cause.
                                if (object == null) {
                                    listener.onLoginFailed(activity, null);
                                    return;
                                }

                                String uniId = object.optString("id");
                                String name = object.optString("name");
                                // The picture URL is built from the id rather than read from the
                                // response; for id 123 it addresses the large picture of profile
                                // 123.
                                String photoUrl = "https://graph.facebook.com/" + uniId + "/picture?type=large&redirect=true";
                                String email = object.optString("email");
                                JSONObject friends = object.optJSONObject("friends");

                                // An empty id fails the login even when a profile object came
                                // back.
                                if (StringUtils.isNotEmpty(uniId)) {
                                    listener.onLoginSuccess(activity, loginType, uniId, name, photoUrl, buildUserInfo(email, friends, object));
                                } else {
                                    listener.onLoginFailed(activity, null);
                                }
                            }
                        });
                Bundle bundle = new Bundle();
                // These are the fields requested from the Graph API, including nested fields for
                // each friend. The callback reads only id, name, email and friends directly and
                // passes the whole object on.
                bundle.putString(
                        "fields",
                        "id,name,first_name,last_name,age_range,link,gender,locale,picture,timezone,updated_time,verified,email,friends{id,name,first_name," +
                                "last_name,age_range,link,gender,locale,picture,timezone,updated_time,verified,email}");
                request.setParameters(bundle);
                // The request runs asynchronously; the listener is called later from the Graph
                // callback.
                request.executeAsync();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onLoginFailed(activity, error);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shares news to Facebook. If the URL contains recommendReward and carries a code query
     * parameter, it shares a photo made from a bundled image with the code drawn on it. Otherwise,
     * or when photo sharing cannot show, it falls back to a link share.
     */
    public void shareNews(final Activity activity, String nid, String title, String summary, String url, String imgurl, Handler mHandler, final
                          FlowNewsinfo newsInfo, final String from) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Analytics gets the news details only when both the item and the source are
                // given; otherwise a bare success event is logged.
                if (newsInfo != null && !TextUtils.isEmpty(from)) {
                    JSONObject jObj = new JSONObject();
                    try {

                        jObj.put("from", from);
                        jObj.put("content_id", newsInfo.content_id);
                        jObj.put("content_type", StringUtils.intToHexString(newsInfo.content_type, 8));
                        jObj.put("scenario", newsInfo.scenario);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AnalysisProxy.onEvent(activity, "share_success_f", jObj);
                } else {
                    AnalysisProxy.onEvent(activity, "share_success_f");
                }
                // The rating prompt follows every successful share, with or without details.
                RateManager.promptRate(activity);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

                // A failure shows an error dialog on the UI thread; a cancel shows nothing.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DialogFactory.showLoadingResult(activity, activity.getString(R.string.share_failed), DialogFactory.Result.FAIL);
                    }
                });
            }
        });

        // For example, a URL ending in recommendReward?code=AB12 yields code AB12, which is drawn
        // onto the shared image.
        if (!TextUtils.isEmpty(url) && url.contains("recommendReward")) {
            //转发裂变连接
            String code = Uri.parse(url).getQueryParameter("code");
            // An absent code, or no photo support, drops to the link share below; if that cannot
            // show either, nothing opens.
            if (ShareDialog.canShow(SharePhotoContent.class) && !TextUtils.isEmpty(code)) {
                // Image loading is started from the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        RequestOptions options = new RequestOptions();
                        // The transformation draws the code onto the image. Disk caching is off,
                        // so the drawn result is not stored.
                        options.transform(new FBShareTransformation(BaseMainApplication.getInstance(), code));
                        options.diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(activity).asBitmap().load("file:///android_asset/fb_share.png").apply(options).into(
                                new SimpleTarget(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                                    @Override
                                    public void onResourceReady(Object resource, Transition transition) {
                                        sharePhoto((Bitmap) resource, transition);
                                    }

                                    public void sharePhoto(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                        SharePhoto photo = new SharePhoto.Builder().setBitmap(resource).build();
                                        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                                        // The dialog opens only once the bitmap is ready, which
                                        // may be after shareNews has returned.
                                        shareDialog.show(content);
                                    }
                                });
                    }
                });
            } else if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(summary).setContentUrl(Uri.parse(url))
                        .setImageUrl(StringUtils.isEmpty(imgurl) ? null : Uri.parse(imgurl)).build();
                shareDialog.show(content);
            }
        } else if (ShareDialog.canShow(ShareLinkContent.class)) {
            // A URL without recommendReward goes straight to a link share, and the image is left
            // unset when imgurl is empty.
            ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(summary).setContentUrl(Uri.parse(url))
                    .setImageUrl(StringUtils.isEmpty(imgurl) ? null : Uri.parse(imgurl)).build();
            shareDialog.show(content);
        }
    }

    /**
     * A plain link share with the same failure dialog as shareNews but no analytics; success only
     * prompts for a rating. Nothing opens if the link dialog cannot show.
     */
    public void shareLink(final Activity activity, String title, String summary, String url, String imgurl) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                RateManager.promptRate(activity);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DialogFactory.showLoadingResult(activity, activity.getString(R.string.share_failed), DialogFactory.Result.FAIL);
                    }
                });
            }
        });

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(summary).setContentUrl(Uri.parse(url))
                    .setImageUrl(StringUtils.isEmpty(imgurl) ? null : Uri.parse(imgurl)).build();
            shareDialog.show(content);
        }
    }

    /**
     * Sends the title, summary and URL on three lines as plain text to the Messenger package; if
     * no activity handles that intent, a toast reports the missing client instead.
     */
    public void shareToMessenger(Activity context, String title, String summary, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.orca");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", title, summary, url));

        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolvedInfo = packageManager.resolveActivity(intent, 0);

        if (resolvedInfo != null) {
            context.startActivityForResult(intent, 1);
        } else {
            ToastUtils.showShort(context, context.getString(R.string.share_no_client_messenger));
        }
    }

    /**
     * The host must call this from its own onActivityResult for login and share callbacks to fire;
     * before any login or share there is nothing to forward to.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        // Clears the SDK's login state without notifying any listener.
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds the extra JSON for the login listener: the email only when non-empty, plus the
     * friends and full profile objects under userFriends and publicProfie. A null friends value
     * leaves that key out.
     */
    private JSONObject buildUserInfo(String email, JSONObject friends, JSONObject profie) {
        JSONObject userInfo = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(email)) {
                userInfo.put("email", email);
            }

            //添加好友列表
            userInfo.put("userFriends", friends);

            //个人资料信息
            userInfo.put("publicProfie", profie);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
}
