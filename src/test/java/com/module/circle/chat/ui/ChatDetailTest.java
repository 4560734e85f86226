package com.module.circle.chat.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.circle.CircleController;
import com.module.circle.R;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** A private chat opened from a user shows the other's messages, sends one, and polls in a new one. */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void privateChatSendsAndReceives() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "chat-user-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        JsonObject peer = Host.post("gateweb/usercenter/login", "openid", "chat-peer-" + System.nanoTime(), "opentype", "2", "username", "Pat");
        String ltk = peer.get("ltk").getAsString();
        String chatId = Host.post("gateweb/circle/getPersonChatId", "ltk", ltk, "userId", me).get("chatId").getAsString();
        Host.post("gateweb/circle/addMessage", "ltk", ltk, "chatId", chatId, "msgType", "1", "msg", "Hello Mia");

        com.module.base.router.IMRouter.openChatSession(home, peer.get("userid").getAsString(), "Pat", "");
        Activity chat = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("earlier message shown", waitForText(chat, "Hello Mia"));

        EditText input = chat.findViewById(R.id.et_chat_message_content);
        input.setText("Hi Pat");
        chat.findViewById(R.id.iv_chat_send).performClick();
        assertTrue("sent message shown", waitForText(chat, "Hi Pat"));
        assertTrue("stored by the server", Host.post("gateweb/circle/getMessage", "ltk", ltk, "chatId", chatId)
                .toString().contains("Hi Pat"));

        Host.post("gateweb/circle/addMessage", "ltk", ltk, "chatId", chatId, "msgType", "1", "msg", "Lunch today?");
        assertTrue("new message polled in", waitForText(chat, "Lunch today?"));
        Host.screenshot(chat);
    }

    /** An open chat page given another chat's intent (as a notification's tap brings it to the top) shows that chat. */
    @Test
    public void openChatTurnsToTheNextChat() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "chat-user-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        ActivityController<? extends Activity> chat = null;
        for (String name : new String[]{"Pat", "Quinn"}) {
            JsonObject peer = Host.post("gateweb/usercenter/login", "openid", "chat-peer-" + System.nanoTime(), "opentype", "2", "username", name);
            String ltk = peer.get("ltk").getAsString();
            String chatId = Host.post("gateweb/circle/getPersonChatId", "ltk", ltk, "userId", me).get("chatId").getAsString();
            Host.post("gateweb/circle/addMessage", "ltk", ltk, "chatId", chatId, "msgType", "1", "msg", "Hello from " + name);
            com.module.base.router.IMRouter.openChatSession(home, peer.get("userid").getAsString(), name, "");
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (chat == null) {
                chat = Host.start(open);
            } else {
                chat.newIntent(open);
            }
            assertTrue(name + "'s message shown", waitForText(chat.get(), "Hello from " + name));
        }
    }

    /** The owner removes a member from the group's member list; the server drops the member from the group. */
    @Test
    public void groupOwnerRemovesAMember() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "chat-user-" + System.nanoTime(), "Mia");
        String ltk = CircleUserUtil.getCurrentUser().loginToken;
        JsonObject peer = Host.post("gateweb/usercenter/login", "openid", "chat-peer-" + System.nanoTime(), "opentype", "2", "username", "Pat");
        String groupId = Host.post("gateweb/circle/createChatRooms", "ltk", ltk, "userIds", peer.get("userid").getAsString())
                .getAsJsonObject("data").get("groupId").getAsString();

        CircleController.openGroupMembers(home, CirCircleModel.forSetting(groupId, 1));
        Activity members = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("member listed", waitForText(members, "Pat"));
        Host.rowOf(Host.find(members.getWindow().getDecorView(), "Pat")).findViewById(R.id.iv_chat_member_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_circle_setting_removed).performClick();
        assertTrue("removed from the group", Host.idleUntil(() -> !groupMembers(ltk, groupId).contains("Pat")));
    }

    private static String groupMembers(String ltk, String groupId) {
        try {
            return Host.post("gateweb/circle/getCircleGroupUserList", "ltk", ltk, "groupId", groupId).toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in 250 ms steps of simulated time (up to 20 s) until a shown TextView has the text. */
    private static boolean waitForText(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            if (hasText(root, text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
