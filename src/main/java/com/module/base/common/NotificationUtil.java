/*
 * Posts news-push and app-update notifications on one high-importance channel, and cancels them by
 * id. A news push enters through showNewsPush. For layouts 1 to 3, it loads the article image with
 * Glide at a size that suits the layout, then hands the bitmap to the matching custom RemoteViews
 * builder. It posts a plain big-text notification when that builder throws, or at once for any
 * other layout value. When the image fails, layout 3 is rewritten to 2 on the shared PushMessage
 * and the flow reruns, while layouts 1 and 2 show style 1 with the launcher icon. Each
 * notification built from a FlowNewsinfo is posted under the article id cast to int, and its tap
 * starts a routed service that carries the article.
 */
package com.module.base.common;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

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
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.router.CommonRouter;
import com.module.base.update.NotificationStyle;
import com.module.base.update.PushUpdateData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationUtil
{

    /**
     * Registers the channel id that every builder in this class posts to, since on API 26 and up a
     * notification on an unregistered channel is not shown. Calling it again for an id that
     * already exists keeps the user's settings for that channel, so entry points call it each
     * time.
     */
    public static void createChannel(Context context) {
        // Channels exist only from API 26; on older versions each builder's setPriority takes
        // their place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "CHANNEL_ID_DEFAULT",
                    context.getString(R.string.channel_id_default),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Entry point for news pushes, and it requires a non-null pushMessage. Layouts 1, 2 and 3 are
     * posted only once the image request finishes, so they appear asynchronously; every other
     * layout value is posted at once as a simple notification. Each path reports a news-show event
     * after posting, except the layout-3 failure path, which returns early and leaves the report
     * to its rerun.
     */
    public static void showNewsPush(final Context context, final FlowNewsinfo newsinfo, final com.module.base.push.gcm.model.PushMessage pushMessage) {
        createChannel(context);
        if(context == null || newsinfo == null) {
            return;
        }

        if(pushMessage.layout == 1 ||
                pushMessage.layout == 2 ||
                pushMessage.layout == 3)
        {
            //展示Style1 or Style2 or Style3通知
            int width;
            int height;
            // Picks the target pixel size for Glide to match each layout's image slot; layout 3
            // asks for the full screen width by 247dp, because it fills the expanded view.
            if(pushMessage.layout == 1) {
                //Style1 图片宽高41.33*41.33dp
                width = DensityUtils.dp2px(context, 41.33F);
                height = DensityUtils.dp2px(context, 41.33F);
            } else if(pushMessage.layout == 2) {
                //Style2 图片宽高64*46dp
                width = DensityUtils.dp2px(context, 64);
                height = DensityUtils.dp2px(context, 46);
            } else if(pushMessage.layout == 3) {
                //Style3展开通知的宽度为屏宽
                width = ScreenUtils.getScreenWidth(context);
                height = DensityUtils.dp2px(context, 247);
            } else {
                width = 128;
                height = 128;
            }
            //宽高无效时使用默认尺寸
            if(width <= 0 || height <= 0) {
                width = 128;
                height = 128;
            }

            String url = pushMessage.image != null ? pushMessage.image.img_url : "";
            // Fixed-size anonymous target. Glide calls exactly one of its two callbacks on the
            // main thread, and the notification is built there.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Any exception while filling the custom view, such as a null or malformed
                    // bgColor reaching Color.parseColor, drops to the plain notification so the
                    // push still shows.
                    try {
                        if(pushMessage.layout == 1) {
                            showStyle1Notification(context, newsinfo, pushMessage, resource);
                        } else if(pushMessage.layout == 2) {
                            showStyle2Notification(context, newsinfo, pushMessage, resource);
                        } else if(pushMessage.layout == 3) {
                            showStyle3Notification(context, newsinfo, pushMessage, resource);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSimpleNotification(context, newsinfo, pushMessage);
                    }

                    // Reported after whichever notification was posted, the custom one or the
                    // fallback.
                    AnalysisProxy.reportNewsShow(newsinfo, null, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    try {
                        // Records the failed layout as, for example, "layout_3" before choosing
                        // the fallback.
                        AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                                "push_loadimage_failed",
                                String.format("layout_%d", pushMessage.layout));

                        // Layout 3 is retried as layout 2. The shared PushMessage is changed so
                        // the rerun takes the style-2 branch and requests a 64 by 46dp thumbnail
                        // URL built by ImageUtils. If that load also fails, layout is now 2 and
                        // lands in the style-1 branch below, so there is at most one retry.
                        if(pushMessage.layout == 3) {
                            //style3图片加载失败时改用style2重新展示
                            pushMessage.layout = 2;
                            if(pushMessage.image != null) {//style2支持前端加载微缩图
                                pushMessage.image.img_url = ImageUtils.composeSmallImgUrl(pushMessage.image.img_url,
                                        DensityUtils.dp2px(BaseMainApplication.getInstance(), 64),
                                        DensityUtils.dp2px(BaseMainApplication.getInstance(), 46));
                            }
                            showNewsPush(context, newsinfo, pushMessage);
                            // Returns so this failed attempt does not also report a show; the
                            // rerun reports its own.
                            return;
                        } else {
                            // Layouts 1 and 2 fall back to style 1 with no bitmap, which puts the
                            // launcher icon in the image slot.
                            showStyle1Notification(context, newsinfo, pushMessage, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSimpleNotification(context, newsinfo, pushMessage);
                    }

                    AnalysisProxy.reportNewsShow(newsinfo, null, null);
                }
            };

            // Starts the asynchronous load; nothing is posted until one of the target's callbacks
            // runs.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(target);
        } else  {
            //展示默认简单通知栏
            showSimpleNotification(context, newsinfo, pushMessage);

            AnalysisProxy.reportNewsShow(newsinfo, null, null);
        }
    }

    /**
     * Standard big-text notification. The collapsed text is the push's pushDesc, while the
     * expanded text is the article's own desc. No image is loaded, so it also serves as the
     * fallback when a custom view fails.
     */
    private static void showSimpleNotification(Context context, FlowNewsinfo newsinfo, com.module.base.push.gcm.model.PushMessage pushMessage) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Tapping starts a service resolved through the router path, and the article goes to it as
        // a Parcelable extra.
        Intent notificationIntent = new Intent(context,CommonRouter.getDestinationClass("/news/service_message_handle"));
        notificationIntent.putExtra("FlowNewsinfo", (Parcelable) newsinfo);

        // The article id, cast to int, is both request code and notification id. With
        // FLAG_UPDATE_CURRENT, a second push for the same article refreshes the extras of the
        // existing pending intent and replaces the shown notification.
        PendingIntent contentIntent = PendingIntent.getService(context, (int) newsinfo.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //采用系统语言
        ResourceUtils.applySystemLanguage(context);

        // Resources read from here until the language is restored, such as the ticker's app name
        // and the large icon, resolve in the system locale instead of the app's own language.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_launcher_small).setContentIntent(contentIntent)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(pushMessage.pushTitle)
                .setContentText(pushMessage.pushDesc)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(pushMessage.pushTitle).bigText(newsinfo.desc))
                .setPriority(pushMessage.priority);

        Notification noti = notification.build();
        // The value 1 is Notification.DEFAULT_SOUND, the same flag the custom styles set by name.
        noti.defaults = 1;
        notificationManager.notify((int) newsinfo.id, noti);
        //发送完通知后,应用回原语言
        ResourceUtils.applyAppLanguage(context);
    }

    /**
     * Builds custom layout 1 with the image or launcher icon, a background in the push's bgColor,
     * the title, the description and the push time. Layout 2's failure path also calls it with a
     * null bitmap.
     */
    private static void showStyle1Notification(Context context, FlowNewsinfo newsinfo, com.module.base.push.gcm.model.PushMessage pushMessage, @Nullable Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Same tap target and extra as the simple notification, so every news style opens the
        // article through the same service.
        Intent notificationIntent = new Intent(context,CommonRouter.getDestinationClass("/news/service_message_handle"));
        notificationIntent.putExtra("FlowNewsinfo", (Parcelable) newsinfo);

        PendingIntent contentIntent = PendingIntent.getService(context, (int) newsinfo.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);

        if(bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.push_img, bitmap);
        } else { //如果图片加载为空，采用应用图标
            //采用系统语言
            ResourceUtils.applySystemLanguage(context);
            remoteViews.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            //发送完通知后,应用回原语言
            ResourceUtils.applyAppLanguage(context);
        }

        // A one-pixel bitmap filled with bgColor paints the background slot, because RemoteViews
        // sets images here and has no direct colour setter for it. parseColor throws on a null or
        // malformed value such as "red1", and showNewsPush catches that and posts the simple
        // notification instead.
        Bitmap bgImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgImg);
        canvas.drawColor(Color.parseColor(pushMessage.bgColor));
        remoteViews.setImageViewBitmap(R.id.push_bg, bgImg);
        remoteViews.setTextViewText(R.id.push_title, pushMessage.pushTitle);
        remoteViews.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
        // Only this exact dark grey, compared without regard to case, switches the text to light
        // colours; every other background keeps the layout's default text colours.
        if("#E63A3A3A".equalsIgnoreCase(pushMessage.bgColor)) {
            remoteViews.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
        }
        // pushTime is in seconds, and the 1000L factor makes the multiply run in long arithmetic
        // so large second counts do not overflow int before becoming milliseconds.
        String pushTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(pushMessage.pushTime * 1000L));
        remoteViews.setTextViewText(R.id.push_time, pushTime);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        notification.setContentText(pushMessage.pushTitle)
                .setContentText(pushMessage.pushDesc)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getResources().getString(R.string.app_name))
                .setPriority(pushMessage.priority)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setAutoCancel(true);

        // The custom view and the pending intent are fixed at build time. The sound flag is then
        // set directly on the built Notification, which takes effect when it is posted.
        Notification noti = notification.build();
        notification.setCustomContentView(remoteViews);
        noti.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify((int) newsinfo.id, noti);

    }

    /**
     * Public version of the layout-1 view for callers who supply their own id, pending intent and
     * fields instead of a news item. It registers the channel itself, keeps the layout's
     * background when bgColor is empty, and posts under mMsgID, so reusing an id replaces the
     * earlier notification.
     */
    public static void showCustomNotification(Context context, int mMsgID, PendingIntent contentIntent,
                                              @Nullable Bitmap bitmap, int pushTime, String bgColor,
                                              String pushTitle, String pushDesc, int priority)
    {
        createChannel(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);

        if(bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.push_img, bitmap);
        } else { //如果图片加载为空，采用应用图标
            //采用系统语言
            ResourceUtils.applySystemLanguage(context);
            remoteViews.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            //发送完通知后,应用回原语言
            ResourceUtils.applyAppLanguage(context);

        }

        // A null or empty bgColor leaves the layout's own background, so parseColor never sees an
        // empty string here; a malformed non-empty value still throws to the caller, because
        // nothing in this method catches it.
        if(!TextUtils.isEmpty(bgColor)) {
            Bitmap bgImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgImg);
            canvas.drawColor(Color.parseColor(bgColor));
            remoteViews.setImageViewBitmap(R.id.push_bg, bgImg);
        }
        remoteViews.setTextViewText(R.id.push_title, pushTitle);
        remoteViews.setTextViewText(R.id.push_desc, pushDesc);
        // A null bgColor simply fails this comparison, so the default text colours stay.
        if("#E63A3A3A".equalsIgnoreCase(bgColor)) {
            remoteViews.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
        }
        // Uses the default locale, and the int seconds are widened to long milliseconds by the
        // 1000L factor.
        String pushTimeStr = new SimpleDateFormat("HH:mm").format(new Date(pushTime * 1000L));
        remoteViews.setTextViewText(R.id.push_time, pushTimeStr);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        notification.setContentText(pushTitle)
                .setContentText(pushDesc)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getResources().getString(R.string.app_name))
                .setPriority(priority)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setAutoCancel(true);

        Notification noti = notification.build();
        notification.setCustomContentView(remoteViews);
        noti.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify(mMsgID, noti);


    }

    /**
     * Layout 2 shows only the image and the description, with no title or time on the view. On the
     * dark grey background, the description turns white instead of the grey used by styles 1 and
     * 3.
     */
    private static  void showStyle2Notification(Context context, FlowNewsinfo newsinfo, com.module.base.push.gcm.model.PushMessage pushMessage, @Nullable Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        Intent notificationIntent = new Intent(context,CommonRouter.getDestinationClass("/news/service_message_handle"));
        notificationIntent.putExtra("FlowNewsinfo", (Parcelable) newsinfo);

        PendingIntent contentIntent = PendingIntent.getService(context, (int) newsinfo.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses the layout 2 resource, whose image slot matches the 64 by 46dp size requested in
        // showNewsPush.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_2);

        if(bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.push_img, bitmap);
        } else { //如果图片加载为空，采用应用图标
            //采用系统语言
            ResourceUtils.applySystemLanguage(context);
            remoteViews.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            //发送完通知后,应用回原语言
            ResourceUtils.applyAppLanguage(context);
        }


        Bitmap bgImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgImg);
        canvas.drawColor(Color.parseColor(pushMessage.bgColor));
        remoteViews.setImageViewBitmap(R.id.push_bg, bgImg);
        remoteViews.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
        if("#E63A3A3A".equalsIgnoreCase(pushMessage.bgColor)) {
            remoteViews.setTextColor(R.id.push_desc, Color.parseColor("#FFFFFF"));
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        notification.setContentText(pushMessage.pushTitle)
                .setContentText(pushMessage.pushDesc)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getResources().getString(R.string.app_name))
                .setPriority(pushMessage.priority)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setAutoCancel(true);

        Notification noti = notification.build();
        notification.setCustomContentView(remoteViews);
        noti.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify((int) newsinfo.id, noti);
    }

    /**
     * Layout 3 posts two views. The collapsed view is built from the layout-1 resource and always
     * shows the launcher icon in its image slot. On API 16 and up, an expanded view from the
     * layout-3 resource carries the full-width loaded image, which is the only place that bitmap
     * is used.
     */
    private static void showStyle3Notification(Context context, FlowNewsinfo newsinfo, com.module.base.push.gcm.model.PushMessage pushMessage, @Nullable Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        Intent notificationIntent = new Intent(context,CommonRouter.getDestinationClass("/news/service_message_handle"));
        notificationIntent.putExtra("FlowNewsinfo", (Parcelable) newsinfo);

        PendingIntent contentIntent = PendingIntent.getService(context, (int) newsinfo.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_1);

        // Both branches set the launcher icon; the branch only decides whether the system-language
        // switch wraps it.
        if(bitmap != null) {
            //样式3在收起时设置为app图标
            remoteViews.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
        } else { //如果图片加载为空，采用应用图标
            //采用系统语言
            ResourceUtils.applySystemLanguage(context);
            remoteViews.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
            //发送完通知后,应用回原语言
            ResourceUtils.applyAppLanguage(context);
        }

        Bitmap bgImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgImg);
        canvas.drawColor(Color.parseColor(pushMessage.bgColor));
        remoteViews.setImageViewBitmap(R.id.push_bg, bgImg);
        remoteViews.setTextViewText(R.id.push_title, pushMessage.pushTitle);
        remoteViews.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
        if("#E63A3A3A".equalsIgnoreCase(pushMessage.bgColor)) {
            remoteViews.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
        }
        String pushTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(pushMessage.pushTime * 1000L));
        remoteViews.setTextViewText(R.id.push_time, pushTime);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        notification.setContentText(pushMessage.pushTitle)
                .setContentText(pushMessage.pushDesc)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getResources().getString(R.string.app_name))
                .setPriority(pushMessage.priority)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setAutoCancel(true);

        Notification noti = notification.build();
        notification.setCustomContentView(remoteViews);
        noti.defaults = Notification.DEFAULT_SOUND;
        // bigContentView, the expanded layout, exists from API 16; it is assigned on the built
        // Notification before notify, so it is posted along with it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.push_notification_style_3);

            // The expanded view needs its own background bitmap, because it is a separate
            // RemoteViews and does not share the collapsed view's slots.
            Bitmap bigBgImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBgImg);
            bigCanvas.drawColor(Color.parseColor(pushMessage.bgColor));
            bigView.setImageViewBitmap(R.id.push_bg, bigBgImg);

            if(bitmap != null) {
                bigView.setImageViewBitmap(R.id.push_img, bitmap);
            } else { //如果图片加载为空，采用应用图标
                //采用系统语言
                ResourceUtils.applySystemLanguage(context);
                bigView.setImageViewResource(R.id.push_img, R.drawable.ic_launcher);
                //发送完通知后,应用回原语言
                ResourceUtils.applyAppLanguage(context);
            }

            bigView.setTextViewText(R.id.push_desc, pushMessage.pushDesc);
            //contentType处理
            if((pushMessage.contentType & 2) == 2) {
                bigView.setViewVisibility(R.id.push_icon, View.VISIBLE);
            } else {
                bigView.setViewVisibility(R.id.push_icon, View.GONE);
            }
            noti.bigContentView = bigView;
        }
        notificationManager.notify((int) newsinfo.id, noti);
    }


    /**
     * Shows the app-update prompt only for layout 4; invalid data, an invalid style or any other
     * layout posts nothing. The notification and its pending intent are keyed by targetVercode, so
     * a later push for the same target version replaces the earlier one. After posting, it reports
     * a show event with the target version and promotion.
     */
    public static void showUpdateNotification(Context context, PushUpdateData updateData) {
        if (context == null || updateData == null || !updateData.isValid()) {
            return;
        }

        // The channel is registered only after the null and validity checks, so a null context
        // returns before it is used.
        createChannel(context);
        NotificationStyle notificationStyle = updateData.notificationStyle;
        if (notificationStyle == null || !notificationStyle.isValid()) {
            return;
        }
        int style = notificationStyle.getLayout();
        if (style == 4) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_update);
            Bitmap bgImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgImg);
            // A malformed background colour throws here, and this method does not catch it.
            canvas.drawColor(Color.parseColor(notificationStyle.getBgColor()));
            remoteViews.setImageViewBitmap(R.id.push_bg, bgImg);
            remoteViews.setTextViewText(R.id.push_title, updateData.title);
            remoteViews.setTextViewText(R.id.push_desc, updateData.desc);
            remoteViews.setTextViewText(R.id.updateBtn, context.getString(R.string.version_push_update_yes));
            if ("#E63A3A3A".equalsIgnoreCase(notificationStyle.getBgColor())) {
                remoteViews.setTextColor(R.id.push_title, Color.parseColor("#FFFFFF"));
                remoteViews.setTextColor(R.id.push_desc, Color.parseColor("#A0A0A0"));
            }
            Intent notificationIntent = new Intent(context, CommonRouter.getDestinationClass("/news/service_message_handle"));
            // The update data travels under "push_update_data" rather than "FlowNewsinfo", so the
            // same routed service receives either kind of extra.
            notificationIntent.putExtra("push_update_data", updateData);

            // targetVercode serves as the request code and, below, as the notification id, so
            // cancelNotification with that code removes it.
            PendingIntent intent = PendingIntent.getService(context, updateData.targetVercode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
            notification.setContentText(updateData.title)
                    .setContentText(updateData.desc)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setContent(remoteViews)
                    .setContentIntent(intent)
                    .setPriority(notificationStyle.getPriority())
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(updateData.targetVercode, notification.build());

            //显示推送事件上报
            JSONObject object = new JSONObject();
            // JSONObject.put throws the checked JSONException, so the event is sent only when both
            // fields were added.
            try {
                object.put("target_version", updateData.targetVersion);
                object.put("target_promotion", updateData.targetPromotion);
                AnalysisProxy.onEvent(context, "update_push_show",
                        object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes a posted notification by the id it was posted under, such as a news id cast to int
     * or an update's targetVercode. A null context or a missing manager makes it do nothing.
     */
    public static void cancelNotification(Context context, int id) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(id);
    }

}
