package com.module.base.message2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.module.base.push.gcm.MyInstanceIDListenerService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** Pushed comment, like and circle notices raise notifications, are listed in the notices screen, and open their targets. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void pushedNoticesAreNotifiedAndListed() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject reply = new JSONObject().put("commId", "c702").put("commContent", "I agree").put("userName", "Pat")
                .put("uid", "u-pat").put("userId", "12").put("commInsertTime", now);
        JSONObject mine = new JSONObject().put("commId", "c701").put("commContent", "Good news").put("userName", "Mia")
                .put("uid", "u-mia").put("userId", "11").put("commInsertTime", now - 60).put("replyComment", reply);
        JSONObject news = new JSONObject().put("contentId", "90021").put("display", "1").put("link", "http://127.0.0.1/n")
                .put("link_type", "2").put("title", "Bridge reopens");
        push(501, new JSONObject().put("content", news).put("comment", mine));
        String kimIcon = Host.hostSetting() + "img/notices-kim.png";
        push(506, new JSONObject().put("circle", new JSONObject().put("circleId", "7").put("userName", "Kim").put("userIcon", kimIcon)
                .put("pushTime", now)).put("report", new JSONObject().put("cpack", "c1").put("upack", "u1")));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String circleNotice = RuntimeEnvironment.getApplication().getString(com.module.base.R.string.push_who_post_in_circle, "Kim");
        assertTrue("circle notice notified", Host.idleUntil(() -> notification(manager, circleNotice) != null));
        assertTrue("reply notified", Host.idleUntil(() -> notification(manager, "I agree") != null));
        Activity notices = Host.show(shadowOf(notification(manager, "I agree").contentIntent).getSavedIntent());
        assertTrue("reply listed", Host.idleUntil(() -> Host.texts(notices.getWindow().getDecorView())
                .stream().anyMatch(t -> t.contains("Pat") && t.contains("I agree"))));
        assertTrue("circle notice listed", Host.texts(notices.getWindow().getDecorView()).contains(circleNotice));
        assertFalse("no empty text over the notices", Host.texts(notices.getWindow().getDecorView())
                .contains(notices.getString(com.module.news.R.string.user_message_empty_text)));
        Host.screenshot(notices);

        // a tap on the circle notice opens that circle
        notification(manager, circleNotice).contentIntent.send();
        ShadowLooper.idleMainLooper();
        boolean circleOpened = false;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            circleOpened |= next.getComponent() != null && next.getComponent().getClassName()
                    .equals("com.module.circle.detail.CircleDetailActivity") && "7".equals(next.getStringExtra("circle_id"));
        }
        assertTrue("circle opened", circleOpened);
    }

    @Test
    public void likesOfOneCommentMakeOneNoticeAndNotifyOnTheThird() throws Exception {
        JSONObject like = new JSONObject().put("content", new JSONObject().put("contentId", "90022"))
                .put("comment", new JSONObject().put("commId", "c801").put("commContent", "Nice bridge"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 1; i <= 3; i++) {
            push(502, like);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            int expected = i < 3 ? 0 : 1;
            Host.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == expected, Duration.ofMillis(i < 3 ? 300 : 5000));
            assertEquals("notifications after like " + i, expected, shadowOf(manager).getAllNotifications().size());
        }
        Activity notices = Host.show(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertTrue("one like notice", Host.idleUntil(() -> Host.texts(notices.getWindow().getDecorView()).stream()
                .filter(t -> t.contains("Nice bridge")).count() == 1));
    }

    private static void push(int cmd, JSONObject data) throws Exception {
        String message = new JSONObject().put("cmd", cmd).put("ver", 1).put("data", data.toString()).toString();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", message).build());
    }

    /** The shown notification whose text has the given part, or null. */
    private static Notification notification(NotificationManager manager, String part) {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        for (Notification n : all) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().contains(part)) {
                return n;
            }
        }
        return null;
    }
}
