/*
 * Parses a raw push JSON string into a command, a version and a data payload, then routes it.
 * handlePushResponse checks the command range and the push setting. dispatchCommand handles
 * commands 302, 401 and 402 itself and hands 501–511 and 601–602 to MessageHelper. deliverMessage
 * validates a news push, drops repeats of the same content within a day, and then shows either an
 * in-app dialog with a rounded image or a system notification. Integer return codes report the
 * outcome, where 1 means a news push was shown or notified.
 */
package com.module.base.push.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.ad.push.preload.AdPreloadManager;
import com.misadex.ad.push.preload.AdPreloadModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.common.NotificationUtil;
import com.module.base.push.gcm.model.PushConfig;
import com.module.base.push.gcm.model.PushMessage;
import com.module.base.update.PushUpdateData;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    private static CommonLog log = LogFactory.createLog();

    /**
     * Return codes: -11 for null input, -12 for unparsable JSON, -13 for a command outside 0–998
     * that is not 2001, -14 for command 302 while pushes are switched off, 0 for the update
     * command 2001, and otherwise whatever dispatchCommand returns. Missing cmd or ver keys read
     * as 0 through optInt, so a payload without cmd reaches dispatchCommand as command 0 and ends
     * as -101.
     */
    public static final int handlePushResponse(Context context, String rawPush) {
        AnalysisProxy.onEvent(context, "push_arrive_all");
        int retCode = -1;
        String data = "";
        int cmd = -1;
        int ver = -1;

        if (rawPush == null) {
            retCode = -11;
        } else {
            try {
                JSONObject json = new JSONObject(rawPush);
                cmd = json.optInt("cmd");
                ver = json.optInt("ver");
                data = json.optString("data");
                retCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
                retCode = -12;
            }
        }

        if ( retCode == 0 ) {
            if (cmd >= 0 && cmd < 999) {
                AnalysisProxy.onEvent(context, "push_arrive_hotoday");
                // Only news pushes (302) honour the user's push switch; other commands in range
                // are dispatched regardless of it.
                if ( cmd == 302 && !SettingManager.isPush(context)) {
                    retCode = -14;
                } else {
                    retCode = dispatchCommand(context, cmd, ver, data);
                }
            } else if (cmd == 2001) {
                // retCode stays 0 here, and the update data is parsed from the data string and
                // shown as a notification.
                NotificationUtil.showUpdateNotification(context, PushUpdateData.fromJsonString(data));
            } else {
                retCode = -13;
                log.v("cmd:" + cmd + " unknown !");
            }
        }

        log.v("onPushResponse() retCode:" + retCode);
        return retCode;
    }

    /**
     * Returns -1 for the handled commands 401 and 402 and for commands forwarded to MessageHelper,
     * deliverMessage's code for 302, and -101 for any command with no handler.
     */
    private static final int dispatchCommand(Context context, int cmd, int ver, String data) {
        // 该次push是否被处理
        boolean isProcessed = true;
        int retCode = -1;

        switch (cmd) {
            case 302: {
                // Ad preloading runs before the message is parsed and before any check in
                // deliverMessage, so ads are preloaded even for pushes later rejected as expired
                // or repeated.
                preloadAds(BaseMainApplication.getInstance(), data);
                PushMessage message = PushMessage.Parser.parseString(data);
                buildNewsInfo(context, message);
                retCode = deliverMessage(context, cmd, ver, message);
                break;
            }
            case 401: {
                PushConfig config = PushConfig.Parser.parseString(data);
                // A null config, a missing section or an interval of 0 leaves the source-card
                // timer untouched.
                if (config != null && config.sourceCardConfig != null && config.sourceCardConfig.interval != 0) {
                    ServiceDispatcher.dispatch("/news/NewsService", "timingRequestSourceCardConfig", context,
                            config.sourceCardConfig.interval);
                }
                break;
            }
            case 402:
                preloadAds(BaseMainApplication.getInstance(), data);
                break;
            default:
                isProcessed = false;
        }

        // Only unhandled commands reach this point; the ranges 501–511 and 601–602, bounds
        // inclusive, go to MessageHelper with the raw data string.
        if ( !isProcessed) {
            /**
             * 其它cmd不是自己处理的push，交给外部处理
             */
            if (cmd >= 501 && cmd <= 511
                    || cmd >= 601 && cmd <= 602) {

                MessageHelper.dispatchPushMessage(context, data, cmd);

            } else {
                // 根本没有处理该次push的机会，就不玩了吧~~~
                retCode = -101;
                log.v("can not handle the cmd:" + cmd + " and we will drop this notification , app is [not running] !");
            }
        }

        return retCode;
    }

    /**
     * Runs the same steps as command 302 but without the push-switch check, calls deliverMessage
     * before buildNewsInfo, and discards the return code.
     */
    public static void handleRawPush(Context context, int cmd, int ver, String data){
        preloadAds(BaseMainApplication.getInstance(), data);
        PushMessage message = PushMessage.Parser.parseString(data);
        deliverMessage(context, cmd, ver, message);
        buildNewsInfo(context, message);
    }

    /**
     * The share URL and the list image are taken only when the push has an image.
     */
    private static void buildNewsInfo(Context context, PushMessage message){
        if(null == message){
            return;
        }
        // Fills a local FlowNewsinfo from the message; link_type comes from the hex string
        // linkTypeName and publish_time from the numeric pushTime as text.
        FlowNewsinfo newsinfo = new FlowNewsinfo();
        newsinfo.scenario = "0x0308ff";
        newsinfo.content_id = message.contentId;
        newsinfo.title = message.pushTitle;
        newsinfo.source = message.publisher;
        newsinfo.link = message.link;
        newsinfo.ifread = 0;
        newsinfo.content_type= message.contentType;
        newsinfo.link_type = parseHexInt(message.linkTypeName);
        newsinfo.publish_time = String.valueOf(message.pushTime);
        newsinfo.cpack = message.cpack;
        if(message.image != null){
            newsinfo.share_url = message.image.surl;
            newsinfo.list_images = new ArrayList<>();
            newsinfo.list_images.add(message.image);
        }
    }

    /**
     * Removes every "0x" or "0X" and parses the rest as base 16, so "0x1A" gives 26 and "-1F"
     * gives -31. Empty, null or non-hex input prints the stack trace and returns 0.
     */
    public static int parseHexInt(String hex){
        if(!TextUtils.isEmpty(hex)){
            try {
                hex = hex.replace("0x", "");
                hex = hex.replace("0X", "");
                return Integer.valueOf(hex,16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static final int deliverMessage(final Context context, int cmd, final int ver, final PushMessage message) {
        // The checks run in order and the first failure decides the code: -1000 for a null
        // message, -1001 for a version other than 1, -1002 for an empty push title, -1003 for an
        // empty description, -1004 for an expired push, and -1005 for a repeat within a day.
        int retCode = -1000;
        if (message == null) {
            retCode = -1000;
        } else if (ver != 1) {
            retCode = -1001;
        } else if (TextUtils.isEmpty(message.pushTitle)) {
            retCode = -1002;
        } else if (TextUtils.isEmpty(message.pushDesc)) {
            retCode = -1003;
        } else {
            // offlineTime is compared in seconds against the current epoch seconds.
            long now = System.currentTimeMillis() / 1000;
            long expire = message.offlineTime;
            // An offlineTime of 0 or below is rejected just like a past one; for example,
            // offlineTime 1000 with now at 2000 gives -1004.
            if (expire <= 0 || (expire > 0 && expire < now)) {
                retCode = -1004;
                log.v("invalid：" + expire + " now:" + now);
            } else {
                final FlowNewsinfo newsinfo = new FlowNewsinfo();
                try {
                    // A numeric contentId becomes the id; anything else falls back to the string's
                    // hashCode.
                    newsinfo.id = Long.valueOf(message.contentId);
                } catch (Exception e) {
                    e.printStackTrace();
                    newsinfo.id = message.contentId.hashCode();
                }
                newsinfo.content_id = message.contentId;
                newsinfo.link_type = message.linkType;
                newsinfo.title = !TextUtils.isEmpty(message.title)? message.title : message.pushTitle;
                newsinfo.desc = message.pushDesc;
                newsinfo.scenario = message.scenario;
                newsinfo.content_type = message.contentType;
                newsinfo.cpack = message.cpack;
                newsinfo.server_time = message.serverTime;
                newsinfo.scenarioTarget = message.scenarioTarget;
                newsinfo.list_images = new ArrayList<>(1);
                // The image is attached only when it has a non-empty image URL or share URL, while
                // the list itself is always created, possibly empty.
                if (message.image != null && (message.image.img_url.length() > 0 || message.image.surl.length() > 0)) {
                    newsinfo.list_images.add(message.image);
                }
                newsinfo.publish_time = "";
                newsinfo.source = message.publisher;
                newsinfo.url = message.link;
                newsinfo.loading_list_page = message.loadingListPage;
                newsinfo.is_folded = message.isFolded;
                newsinfo.isPush = true;
                FlowNewsinfo.Parser.fillDefaults(newsinfo);

                CommonParams.getInstance().setUpack(message.upack);

                // 1.过滤同一天出现两次相同的push
                SharedPreferences pushPreference = context.getSharedPreferences("sdk_push_record_file",Context.MODE_PRIVATE);
                // Each content_id maps to a "count_timestamp" string in this preference file,
                // where the timestamp is the millisecond start of the current 24-hour window.
                String countStampString = pushPreference.getString(newsinfo.content_id, "");
                long oldTimeStamp = 0;
                long count = 0;
                boolean isRepeatPush = false;

                // For one content_id, the first arrival stores "1_T". A second arrival within 24
                // hours reads count 1, raises it to 2, marks a repeat and stores "2_T" with T
                // unchanged. An arrival more than 24 hours after T resets to "1_now", and a
                // malformed or short entry also resets to count 1.
                if(!TextUtils.isEmpty(countStampString)){
                    String[] countStamp = countStampString.split("_");
                    if(null != countStamp && countStamp.length >= 2){
                        try {
                            count = Long.valueOf(countStamp[0]);
                            oldTimeStamp = Long.valueOf(countStamp[1]);
                            count += 1;
                            //是否已经过了一天
                            if(Math.abs(System.currentTimeMillis() - oldTimeStamp)>24*60*60*1000){
                                oldTimeStamp = System.currentTimeMillis();
                                count = 1;
                            }else{
                                if(count > 1){
                                    isRepeatPush = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            oldTimeStamp = System.currentTimeMillis();
                            count = 1;
                        }
                    }else{
                        oldTimeStamp = System.currentTimeMillis();
                        count = 1;
                    }
                }else{
                    count = 1;
                    oldTimeStamp = System.currentTimeMillis();
                }

                //最终消息更新
                SharedPreferences.Editor editor = pushPreference.edit();
                // The record is written before the repeat decision is acted on, so repeats keep
                // raising the stored count.
                editor.putString(newsinfo.content_id, count+"_"+oldTimeStamp);
                editor.apply();

                if(isRepeatPush){
                    log.v("repeat push content_id："+newsinfo.content_id+" count:"+count);
                    AnalysisProxy.onEvent(context, "push_repeat", newsinfo.title);
                    retCode = -1005;
                }else{

                    // The dialog path needs the app in the foreground, isBackgroundTimeout(60000)
                    // to hold, a current activity, and shouldShowPush to pass; failing any of
                    // these posts a system notification instead.
                    Activity currentActivity = BaseMainApplication.getInstance().getCurrentActivityUnchecked();

                    // 满足弹窗条件时显示push弹窗，否则发通知
                    if (BaseMainApplication.getInstance().isForeground()
                            && BaseMainApplication.getInstance().isBackgroundTimeout(1000 * 60)
                            && currentActivity != null
                            && PushMessageHandler.shouldShowPush(message.pushTime)) {
                        // The show time is recorded as soon as the dialog path is chosen and
                        // before the image loads. The 10-minute spacing in shouldShowPush
                        // therefore starts now, even if a notification ends up shown instead.
                        SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), "push_show_time", System.currentTimeMillis());
                        String url = message.image != null ? message.image.img_url:"";
                        // The image is requested at 270x152 dp, converted to pixels.
                        int width = DensityUtils.dp2px(context, 270f);
                        int height = DensityUtils.dp2px(context, 152f);
                        RequestOptions options = new RequestOptions();
                        options.override(width, height);
                        options.transform(new BitmapTransformation() {

                            @Override
                            public void updateDiskCacheKey(MessageDigest messageDigest) {

                            }

                            @Override
                            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                                int width = toTransform.getWidth();
                                int height = toTransform.getHeight();
                                // A pooled bitmap is reused when one is available; otherwise a new
                                // ARGB_8888 bitmap is made so the undrawn corners can hold
                                // transparency.
                                Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
                                if (bitmap == null){
                                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                }
                                Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint();
                                paint.setAntiAlias(true);
                                BitmapShader bitmapShader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                paint.setShader(bitmapShader);
                                int r = DensityUtils.dp2px(context,7);
                                RectF rectF = new RectF(0,r,width,height);
                                canvas.drawRect(rectF,paint);
                                RectF rectF2 = new RectF(r,0,width-r,r);
                                canvas.drawRect(rectF2,paint);
                                RectF rectF3 = new RectF(0, 0, 2 * r, 2 * r);
                                canvas.drawArc(rectF3, 180, 90, true, paint);
                                rectF3.left = width - 2 * r;
                                rectF3.right = width;
                                canvas.drawArc(rectF3, 270, 90, true, paint);
                                return bitmap;
                            }
                        });
                        Glide.with(context).asBitmap().load(url).apply(options).into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                                showBitmap((Bitmap) resource,transition);
                            }

                            // The current activity is read again once the image is ready, since it
                            // may differ from the one checked before the request; if none is
                            // current, the push falls back to a notification.
                            public void showBitmap(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                Activity currentActivity = BaseMainApplication.getInstance().getCurrentActivityUnchecked();
                                if (currentActivity != null) {
                                    PushDialogUtil.getInstance().showPushDialog(context, currentActivity, resource, newsinfo, message);
                                    AnalysisProxy.reportNewsShow(newsinfo, null, null);
                                } else {
                                    NotificationUtil.showNewsPush(context, newsinfo, message);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A failed image load still shows the dialog, with a null bitmap,
                                // so the image view is hidden.
                                super.onLoadFailed(errorDrawable);
                                Activity currentActivity = BaseMainApplication.getInstance().getCurrentActivityUnchecked();
                                if (currentActivity != null) {
                                    PushDialogUtil.getInstance().showPushDialog(context, currentActivity, null, newsinfo, message);
                                    AnalysisProxy.reportNewsShow(newsinfo, null, null);
                                } else {
                                    NotificationUtil.showNewsPush(context, newsinfo, message);
                                }
                            }
                        });

                    } else {
                        NotificationUtil.showNewsPush(context, newsinfo, message);
                    }
                    // Set right away, before the image request completes, so the caller sees 1
                    // whether a dialog or a notification ends up shown.
                    retCode = 1;
                    AnalysisProxy.onEvent(context, "push_arrive", newsinfo.title);

                    String contentID = newsinfo.content_id;

                    // The routed call receives only the content id and runs for every push that is
                    // not a repeat, whether a dialog or a notification was chosen.
                    ServiceDispatcher.dispatch("/news/NewsService", "PushActivity.startActivity", context, contentID);
                }

            }
        }
        return retCode;
    }

    /**
     * Reads an "ad_preload" array from the same data JSON; data that is not JSON is printed and
     * ignored, and a missing key does nothing.
     */
    private static void preloadAds(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            LogFactory.createLog().i("PUSH_AD_PRELOAD", jsonObject);
            if (jsonObject.has("ad_preload")) {
                JSONArray array = jsonObject.optJSONArray("ad_preload");
                PushMessageHandler.startAdPreload(context, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void startAdPreload(Context context, JSONArray array) {
        // A null value, which includes a non-array value from optJSONArray, or an empty array is
        // skipped before parsing.
        if (array == null || array.length() == 0) {
            return;
        }
        List<AdPreloadModel> list = AdPreloadModel.parseList(array);
        AdPreloadManager.getInstance()
                .preload(context, list);
    }
    /**
     * pushTime is in seconds and the stored show time is in milliseconds. Both checks must hold:
     * at least 10 minutes since the last dialog, and a push time within 2 hours of now in either
     * direction. A last dialog 5 minutes ago gives false, while one 20 minutes ago with a pushTime
     * 90 minutes old gives true. With no stored time, the default 0 passes the first check.
     */
    private static boolean shouldShowPush(long pushTime) {
        Long currentTime = System.currentTimeMillis();
        long lastTimeShowPush = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "push_show_time", 0L);
        LogFactory.createLog().i("PushTime : " + pushTime + "\tCurrentTime: " + currentTime + "\tLastTime:" + lastTimeShowPush);
        // 1.弹出Push的时间间隔要求大于10min
        if (Math.abs(currentTime - lastTimeShowPush) >= 10 * 60 * 1000
                // 2.判断当前push是不是2小时内的push
                && Math.abs(pushTime * 1000 - currentTime) <= 2 * 60 * 60 * 1000) {
            LogFactory.createLog().i("Rowan show the push");
            return true;
        } else {
            LogFactory.createLog().i("Rowan do not show the push");
            return false;
        }
    }
}
