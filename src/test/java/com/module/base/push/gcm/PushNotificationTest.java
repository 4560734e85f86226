package com.module.base.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import com.alnedex.datasdk.module.uid.UidManger;
import com.google.firebase.messaging.RemoteMessage;
import com.module.news.service.InitiateTask;
import com.module.news.service.PushHandleService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/**
 * The Firebase service registers a new token; a news message pushed through it shows a notification, whose click
 * opens the news item; a push missed offline comes with the next fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void pushedNewsShowsNotificationThatOpensTheItem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject news = new JSONObject().put("content_id", "90017").put("link_type", "2").put("content_type", "1")
                .put("push_title", "Storm warning").put("push_desc", "Heavy rain expected tonight")
                .put("scenario", "0x0308ff").put("push_time", System.currentTimeMillis() / 1000)
                .put("offline_time", System.currentTimeMillis() / 1000 + 3600);
        String message = new JSONObject().put("cmd", 302).put("ver", 1).put("data", news.toString()).toString();

        assertTrue("no uid", Host.idleUntil(() -> !TextUtils.isEmpty(UidManger.getInstance(app).getUid())));
        MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        // a new token is registered with the backend (which then holds one for this device) and subscribed to the app's topic
        service.onNewToken("push-token");
        assertTrue("token not registered", Host.idleUntil(() ->
                PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false)));
        assertEquals(1, Host.post("gateweb/push/offlinePush", "uid", UidManger.getInstance(app).getUid())
                .get("token_status").getAsInt());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", message).build());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification", Host.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Storm warning", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));

        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushHandleService.class.getName(), click.getComponent().getClassName());
        Robolectric.buildService(PushHandleService.class, click).create().startCommand(0, 1);
        Intent opened = null;
        java.util.List<Intent> started = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next);
            // the detail page for the pushed news: its own action (the content id), not the home screen
            if ("90017".equals(next.getAction()) && next.getComponent() != null
                    && !next.getComponent().getClassName().endsWith("MainHomeActivity")) {
                opened = next;
            }
        }
        assertNotNull("the item was not opened: " + started, opened);

        // a push missed while offline comes with the next fetch, sent to the bound token
        InitiateTask.getInstance().requestOfflinePush(); // as KeepAliveService asks
        assertTrue("no notification", Host.idleUntil(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                "Cup final: a late winner".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))));

        // a pushed web link (602, link type 2) shows a notification; the link opens only from it
        String link = new JSONObject().put("custData", new JSONObject().put("title", "Open day").put("content", "Doors at nine")
                .put("link", "https://example.org/open-day").put("linkType", "2")).toString();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message",
                new JSONObject().put("cmd", 602).put("ver", 1).put("data", link).toString()).build());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue("no notification for the link", Host.idleUntil(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                "Open day".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))));

        // a source card config push sets an alarm that reaches its declared receiver
        String config = "{\"config\":[{\"pushName\":\"sourceCardConfig\",\"pushData\":{\"interval\":600}}]}";
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message",
                new JSONObject().put("cmd", 401).put("ver", 1).put("data", config).toString()).build());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull("no alarm", shadowOf(alarms).peekNextScheduledAlarm());
        Intent fired = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertTrue("alarm's receiver not declared", app.getPackageManager().queryBroadcastReceivers(fired, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals("com.module.news.lock.receiver.LockSourceCardBroadcastReceiver")));
    }
}
