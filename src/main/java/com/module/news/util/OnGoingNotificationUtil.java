/*
 * Posts the app's status-bar notifications on the default and ongoing channels: news pushes, a
 * persistent ongoing news card, and an offline-download notice. For a news push,
 * showPushNotification picks the plain builder style or one of three custom RemoteViews layouts
 * from pushMessage.layout, loads the image with Glide at a size that matches the layout, and then
 * calls the matching style method from the Glide callback. Each news push opens PushHandleService
 * with the news item as an extra, and its notification id is newsinfo.id cast to int, so a later
 * push for the same item replaces the earlier one. The ongoing card always uses id 1024, which
 * cancelOngoingNotification removes, and the offline notice always uses id 2017.
 */
package com.module.news.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.ResourceUtils;
import com.module.base.push.gcm.model.PushMessage;
import com.module.news.R;
import com.module.news.service.KeepAliveService;
import com.module.news.service.PushHandleService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods and keeps no state of its own; notifications are tied together only by
 * the fixed ids and channel ids "CHANNEL_ID_DEFAULT" and "CHANNEL_ID_ONGOING".
 */
public class OnGoingNotificationUtil {

    /**
     * 创建默认的消息通道
     */
    public static void createDefaultChannel(Context context) {
        // Channels exist only from Android 8.0; on older releases the builder's channel id is
        // ignored, so nothing is needed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets pushes on this channel make sound and show as heads-up;
            // creating a channel that already exists keeps the settings the user changed, so
            // calling this before every push costs little.
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID_DEFAULT", context.getString(R.string.channel_id_default), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建保持驻留的消息通道
     */
    public static void createOngoingChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the persistent card silent, and private lockscreen visibility
            // hides its content on a locked screen.
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID_ONGOING", context.getString(R.string.channel_id_ongoing), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 显示新闻推送的消息
     */
    public static void showPushNotification(final Context context, final FlowNewsinfo newsinfo, final PushMessage pushMessage) {
        // The channel must exist before notify() on Android 8.0+, or the post is dropped, so it is
        // created first on every push.
        createDefaultChannel(context);
        if (context == null || newsinfo == null) {
            return;
        }

        // Any layout value other than 1, 2 or 3 (for example 0) gets the plain builder style with
        // no image load.
        if (pushMessage.layout != 1 && pushMessage.layout != 2 && pushMessage.layout != 3) {
            showPlainNotification(context, newsinfo, pushMessage);
            AnalysisProxy.reportNewsShow(newsinfo, null, null);
        } else {
            // Target sizes match each custom layout's image slot: a square for style 1, a 64x46 dp
            // box for style 2, and full screen width by 247 dp for style 3.
            int w = 128, h = 128;
            if (pushMessage.layout == 1) {
                w = DensityUtils.dp2px(context, 41.33F);
                h = DensityUtils.dp2px(context, 41.33F);
            } else if (pushMessage.layout == 2) {
                w = DensityUtils.dp2px(context, 64.0F);
                h = DensityUtils.dp2px(context, 46.0F);
            } else if (pushMessage.layout == 3) {
                w = ScreenUtils.getScreenWidth(context);
                h = DensityUtils.dp2px(context, 247.0F);
            }

            // Falls back to 128x128 if a conversion gives a non-positive size, for example a
            // screen width of 0, since Glide's target needs positive dimensions.
            if (w <= 0 || h <= 0) {
                w = 128;
                h = 128;
            }

            // A message without an image passes an empty URL, which makes Glide report a load
            // failure and takes the onLoadFailed path below.
            String url = pushMessage.image != null ? pushMessage.image.img_url : "";

            // The rest happens asynchronously in this target's callbacks, so showPushNotification
            // returns before anything is posted.
            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>(w, h) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Color.parseColor in the style methods throws on a bgColor it cannot parse;
                    // the catch then posts the plain notification so the push still appears.
                    try {
                        if (pushMessage.layout == 1) {
                            showStyle1Notification(context, newsinfo, pushMessage, resource);
                        } else if (pushMessage.layout == 2) {
                            showStyle2Notification(context, newsinfo, pushMessage, resource);
                        } else if (pushMessage.layout == 3) {
                            showStyle3Notification(context, newsinfo, pushMessage, resource);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPlainNotification(context, newsinfo, pushMessage);
                    }
                    // Reported once per push whichever branch posted it.
                    AnalysisProxy.reportNewsShow(newsinfo, null, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    try {
                        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "push_loadimage_failed", String.format("layout_%d", pushMessage.layout));
                        // Only the large-image layout is retried. Layout 1 or 2 failures go to
                        // style 1 with a null bitmap, which shows the launcher icon instead.
                        if (pushMessage.layout == 3) {
                            // 大图加载失败时降级为样式2重新显示
                            pushMessage.layout = 2;
                            if (pushMessage.image != null) {
                                pushMessage.image.img_url = ImageUtils.composeSmallImgUrl(pushMessage.image.img_url, DensityUtils.dp2px(BaseMainApplication.getInstance(), 64.0F), DensityUtils.dp2px(BaseMainApplication.getInstance(), 46.0F));
                            }

                            // The retry makes a new Glide request at the style-2 size. Returning
                            // here skips the report below, so the news is reported only by the
                            // retried call.
                            showPushNotification(context, newsinfo, pushMessage);
                            return;
                        } else {
                            showStyle1Notification(context, newsinfo, pushMessage, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPlainNotification(context, newsinfo, pushMessage);
                    }
                    AnalysisProxy.reportNewsShow(newsinfo, null, null);
                }
            });
        }
    }

    /**
     * 显示默认样式的消息
     */
    private static void showPlainNotification(Context context, FlowNewsinfo newsinfo, PushMessage pushMessage) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        //点击消息栏
        Intent intentClick = new Intent(context, PushHandleService.class);
        intentClick.putExtra("FlowNewsinfo", (Parcelable) newsinfo);
        // With the news id as request code and FLAG_UPDATE_CURRENT, a second push for the same
        // item reuses this PendingIntent and replaces its extras with the newest news object.
        PendingIntent pi = PendingIntent.getService(context, (int) newsinfo.id, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

        // The icon and app-name lookups below run between this call and applyAppLanguage at the
        // end, so keep the two calls paired around them.
        ResourceUtils.applySystemLanguage(context);
        // 设置通知栏显示内容
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_launcher_small);
        builder.setContentIntent(pi);
        builder.setTicker(context.getResources().getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentTitle(pushMessage.pushTitle);
        builder.setContentText(pushMessage.pushDesc);
        // Expanded, the notification shows the news item's own desc rather than pushDesc, under
        // the push title.
        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(pushMessage.pushTitle).bigText(newsinfo.desc));
        builder.setPriority(pushMessage.priority);
        Notification push_notify = builder.build();
        // Plain assignment replaces any defaults the builder set, leaving only the default sound.
        push_notify.defaults = Notification.DEFAULT_SOUND;
        nm.notify((int) newsinfo.id, push_notify);
        ResourceUtils.applyAppLanguage(context);
    }

    /**
     * 显示样式1的消息
     */
    private static void showStyle1Notification(Context context, FlowNewsinfo newsinfo, PushMessage pushMessage, Bitmap bitmap) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        //点击消息栏
        Intent intentClick = new Intent(context, PushHandleService.class);
        intentClick.putExtra("FlowNewsinfo", (Parcelable) newsinfo);
        PendingIntent pi = PendingIntent.getService(context, (int) newsinfo.id, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

        // Style 1 is a custom layout: image, background, title, description and send time.
        RemoteViews pushContent = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);
        if (bitmap != null) {
            pushContent.setImageViewBitmap(R.id.push_img, bitmap);
        } else {
            ResourceUtils.applySystemLanguage(context);
            pushContent.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            ResourceUtils.applyAppLanguage(context);
        }

        // A 1x1 bitmap filled with bgColor is set into the push_bg ImageView, which stretches it
        // into a solid background; a bitmap is used because RemoteViews cannot take an arbitrary
        // colored view here.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.parseColor(pushMessage.bgColor));
        pushContent.setImageViewBitmap(R.id.push_bg, b);

        pushContent.setTextViewText(R.id.push_title, pushMessage.pushTitle);
        pushContent.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
        // Only this exact bgColor string (compared case-insensitively) switches the text to light
        // colors; any other background keeps the layout's own text colors.
        if ("#E63A3A3A".equalsIgnoreCase(pushMessage.bgColor)) {
            pushContent.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
            pushContent.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // pushTime is in seconds; the L suffix makes the product a long, so for example
        // 1,700,000,000 becomes 1,700,000,000,000 ms for Date without int overflow.
        String str_time = simpleDateFormat.format(new Date(pushMessage.pushTime * 1000L));
        pushContent.setTextViewText(R.id.push_time, str_time);

        // 设置通知栏显示内容
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        // setContent installs the custom view on the builder before build(), so the notification
        // is built with it.
        builder.setContentText(pushMessage.pushTitle).setContentText(pushMessage.pushDesc).setContent(pushContent);
        builder.setContentIntent(pi);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(context.getResources().getString(R.string.app_name));
        builder.setPriority(pushMessage.priority);
        builder.setSmallIcon(R.drawable.ic_launcher_small);
        builder.setAutoCancel(true);
        Notification push_notify = builder.build();
        builder.setCustomContentView(pushContent);
        push_notify.defaults = Notification.DEFAULT_SOUND;
        // The same id as the PendingIntent request code, so a repeat push for this news item
        // updates the existing notification.
        nm.notify((int) newsinfo.id, push_notify);
    }

    /**
     * 显示样式2的消息
     */
    private static void showStyle2Notification(Context context, FlowNewsinfo newsinfo, PushMessage pushMessage, Bitmap bitmap) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        //点击消息栏
        Intent intentClick = new Intent(context, PushHandleService.class);
        intentClick.putExtra("FlowNewsinfo", (Parcelable) newsinfo);
        PendingIntent pi = PendingIntent.getService(context, (int) newsinfo.id, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

        // Style 2 is a compact layout with only image, background and description; title and time
        // are not set.
        RemoteViews pushContent = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_2);
        if (bitmap != null) {
            pushContent.setImageViewBitmap(R.id.push_img, bitmap);
        } else {
            ResourceUtils.applySystemLanguage(context);
            pushContent.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            ResourceUtils.applyAppLanguage(context);
        }

        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.parseColor(pushMessage.bgColor));
        pushContent.setImageViewBitmap(R.id.push_bg, b);

        // Here the special dark bgColor only turns the description white.
        pushContent.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
        if ("#E63A3A3A".equalsIgnoreCase(pushMessage.bgColor)) {
            pushContent.setTextColor(R.id.push_desc, Color.parseColor("#FFFFFF"));
        }

        // 设置通知栏显示内容
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        builder.setContentText(pushMessage.pushTitle).setContentText(pushMessage.pushDesc).setContent(pushContent);
        builder.setContentIntent(pi);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(context.getResources().getString(R.string.app_name));
        builder.setPriority(pushMessage.priority);
        builder.setSmallIcon(R.drawable.ic_launcher_small);
        builder.setAutoCancel(true);
        Notification push_notify = builder.build();
        builder.setCustomContentView(pushContent);
        push_notify.defaults = Notification.DEFAULT_SOUND;
        nm.notify((int) newsinfo.id, push_notify);
    }

    /**
     * 显示样式3的消息
     */
    private static void showStyle3Notification(Context context, FlowNewsinfo newsinfo, PushMessage pushMessage, Bitmap bitmap) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        //点击消息栏
        Intent intentClick = new Intent(context, PushHandleService.class);
        intentClick.putExtra("FlowNewsinfo", (Parcelable) newsinfo);
        PendingIntent pi = PendingIntent.getService(context, (int) newsinfo.id, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

        // The collapsed view reuses the style-1 layout and shows the launcher icon in its image
        // slot; the loaded bitmap goes only into the expanded view built below.
        RemoteViews pushContent = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);
        if (bitmap != null) {
            pushContent.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
        } else {
            ResourceUtils.applySystemLanguage(context);
            pushContent.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            ResourceUtils.applyAppLanguage(context);
        }

        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.parseColor(pushMessage.bgColor));
        pushContent.setImageViewBitmap(R.id.push_bg, b);

        pushContent.setTextViewText(R.id.push_title, pushMessage.pushTitle);
        pushContent.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
        if ("#E63A3A3A".equalsIgnoreCase(pushMessage.bgColor)) {
            pushContent.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
            pushContent.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String str_time = simpleDateFormat.format(new Date(pushMessage.pushTime * 1000L));
        pushContent.setTextViewText(R.id.push_time, str_time);

        // 设置通知栏显示内容
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        builder.setContentText(pushMessage.pushTitle).setContentText(pushMessage.pushDesc).setContent(pushContent);
        builder.setContentIntent(pi);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(context.getResources().getString(R.string.app_name));
        builder.setPriority(pushMessage.priority);
        builder.setSmallIcon(R.drawable.ic_launcher_small);
        builder.setAutoCancel(true);
        Notification push_notify = builder.build();
        builder.setCustomContentView(pushContent);
        push_notify.defaults = Notification.DEFAULT_SOUND;
        // bigContentView, the expanded layout, is used from Android 4.1 (JELLY_BEAN) onward; older
        // releases show only the collapsed view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews bigPushContent = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_3);

            // Same 1x1 background trick as the collapsed view, repeated because each RemoteViews
            // needs its own bitmap action.
            Bitmap bBigPush = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas cBigPush = new Canvas(bBigPush);
            cBigPush.drawColor(Color.parseColor(pushMessage.bgColor));
            bigPushContent.setImageViewBitmap(R.id.push_bg, bBigPush);

            if (bitmap != null) {
                bigPushContent.setImageViewBitmap(R.id.push_img, bitmap);
            } else {
                ResourceUtils.applySystemLanguage(context);
                bigPushContent.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
                ResourceUtils.applyAppLanguage(context);
            }

            bigPushContent.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
            // Bit value 2 of contentType controls the extra push_icon: contentType 3 gives 3 & 2 =
            // 2 and shows it, while 1 gives 0 and hides it.
            bigPushContent.setViewVisibility(R.id.push_icon, (pushMessage.contentType & 2) == 2 ? View.VISIBLE : View.GONE);

            // Assigned on the built Notification after build(), so it is the version that notify()
            // posts.
            push_notify.bigContentView = bigPushContent;
        }

        nm.notify((int) newsinfo.id, push_notify);
    }

    /**
     * 显示保持驻留的消息
     */
    public static void showOngoingNotification(final Context context, final ArrayList<FlowNewsinfo> currentNewsInfoList, final int currentNewsIndex) {
        // The ongoing channel must exist before the card is posted on Android 8.0+.
        createOngoingChannel(context);
        // The caller must pass a valid index; an out-of-range one throws here before any image is
        // requested.
        final FlowNewsinfo newsinfo = currentNewsInfoList.get(currentNewsIndex);

        // 解析大图URL
        int bigImgWidth = (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.width_onelarge);
        int bigImgHeight = (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.height_onelarge);
        // Width and height are scaled by the same factor, so the requested image keeps the ratio
        // of the width_onelarge by height_onelarge dimensions.
        double kBigImg = ImageUtils.Geometric(200, bigImgWidth);
        String paramBigImg = new StringBuilder(35).
                append("&width=").append((int) (bigImgWidth * kBigImg)).
                append("&height=").append((int) (bigImgHeight * kBigImg)).toString();
        String url = "";
        // The URL stays empty unless the first image has a non-empty img_url; then surl is
        // preferred when non-empty.
        if (newsinfo.list_images != null && newsinfo.list_images.size() > 0 && newsinfo.list_images.get(0).img_url.length() > 0) {
            String imgUrl = newsinfo.list_images.get(0).surl.length() > 0 ? newsinfo.list_images.get(0).surl : newsinfo.list_images.get(0).img_url;
            url = ImageUtils.composeImgUrl(imgUrl, paramBigImg);
        }

        // Only onResourceReady is overridden, so when the image fails to load, including an empty
        // URL, no ongoing card is posted or reported.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm == null) {
                    return;
                }

                // Saves the index of the item now on display in PushDataHelper before the card is
                // built.
                PushDataHelper.getInstance().setCount(currentNewsIndex);

                //点击消息栏
                Intent intentClick = new Intent(context, PushHandleService.class);
                intentClick.putExtra("FlowNewsinfo", (Parcelable) newsinfo);
                // The flag value 5 marks this click as coming from the ongoing card, separating it
                // from ordinary push clicks handled by the same service.
                intentClick.putExtra("extra_news_notification_ongoing_flag", 5);
                PendingIntent pi = PendingIntent.getService(context, (int) newsinfo.id, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteViews pushContent = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_4);
                if (resource != null) {
                    pushContent.setImageViewBitmap(R.id.push_img, resource);
                } else {
                    ResourceUtils.applySystemLanguage(context);
                    pushContent.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
                    ResourceUtils.applyAppLanguage(context);
                }

                pushContent.setTextViewText(R.id.push_title, newsinfo.title);

                // 点击非消息栏（刷新）
                Intent refreshClick = KeepAliveService.createPushIntent(context, currentNewsInfoList, currentNewsIndex);
                // Request code 1024 and FLAG_UPDATE_CURRENT make every refresh reuse one
                // PendingIntent whose extras carry the latest list and index for KeepAliveService.
                PendingIntent refreshPendingIntent = PendingIntent.getService(context, 1024, refreshClick, PendingIntent.FLAG_UPDATE_CURRENT);
                pushContent.setOnClickPendingIntent(R.id.refresh_btn, refreshPendingIntent);

                // 设置通知栏显示内容
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_ONGOING");
                builder.setContent(pushContent);
                builder.setContentIntent(pi);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(context.getResources().getString(R.string.app_name));
                // Maximum priority keeps the card near the top of the shade on releases before
                // Android 8.0; from 8.0 on, the low-importance channel decides instead.
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setSmallIcon(R.drawable.ic_launcher_small);
                builder.setAutoCancel(true);
                Notification push_notify = builder.build();
                builder.setCustomContentView(pushContent);
                // Plain assignment replaces every flag the builder set, so the card ends with only
                // FLAG_NO_CLEAR and "clear all" cannot remove it.
                push_notify.flags = Notification.FLAG_NO_CLEAR;

                // The fixed id 1024 means each refresh replaces the previous card instead of
                // adding one.
                nm.notify(1024, push_notify);

                AnalysisProxy.reportNewsShow(newsinfo, null, null);
            }
        });
    }

    /**
     * 删除保持驻留的消息通知
     */
    public static void cancelOngoingNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        // Uses the same fixed id 1024 as showOngoingNotification; if no card is showing, the call
        // does nothing.
        nm.cancel(1024);
    }

    public static void showOfflineDownloadNotification(String title, String content, Bitmap bitmap) {
        try {
            // Uses the application context because no caller context is passed; any exception in
            // the whole body is only printed, so a failure just leaves the notice unposted.
            Context context = BaseMainApplication.getInstance();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return;
            }

            createDefaultChannel(context);

            Intent intentClick = new Intent(context, PushHandleService.class);
            // The click goes to PushHandleService; this extra and the action string tell it the
            // tap came from the offline-download notice.
            intentClick.putExtra("push_offline_download_aci", true);
            intentClick.setAction("com.module.news.offline.activity.OfflineDownloadActivity");
            // The fixed request code and id 2017 mean a new offline notice always replaces the
            // previous one.
            PendingIntent pi = PendingIntent.getService(context, 2017, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews pushContent = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);
            if (bitmap != null) {
                pushContent.setImageViewBitmap(R.id.push_img, bitmap);
            } else {
                ResourceUtils.applySystemLanguage(context);
                pushContent.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
                ResourceUtils.applyAppLanguage(context);
            }

            Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // This notice always uses a white background with black title and grey description,
            // whatever the push background rules are.
            c.drawColor(Color.parseColor("#FFFFFFFF"));
            pushContent.setImageViewBitmap(R.id.push_bg, b);

            pushContent.setTextViewText(R.id.push_title, title);
            pushContent.setTextViewText(R.id.push_desc, content);
            pushContent.setTextColor(R.id.push_title, Color.parseColor("#000000"));
            pushContent.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Unlike the news styles, the displayed time is the moment of posting.
            String str_time = simpleDateFormat.format(System.currentTimeMillis());
            pushContent.setTextViewText(R.id.push_time, str_time);

            // 设置通知栏显示内容
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
            builder.setContentText(title).setContentText(content).setContent(pushContent);
            builder.setContentIntent(pi);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(context.getResources().getString(R.string.app_name));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setSmallIcon(R.drawable.ic_launcher_small);
            builder.setAutoCancel(true);
            Notification push_notify = builder.build();
            builder.setCustomContentView(pushContent);
            push_notify.defaults = Notification.DEFAULT_SOUND;
            // The default sound is the only default kept, as with news pushes.
            nm.notify(2017, push_notify);

            AnalysisProxy.onEvent(context, "offlinereading_push_imp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
