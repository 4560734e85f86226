package com.module.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.module.base.circle.util.CircleUserUtil;
import com.module.im.message.im.IMFragment;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** M1: the messages tab lists the signed-in user's chat sessions with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void messagesTabShowsSessionWithUnreadCount() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "m1-reader-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        // another user writes to the signed-in one twice
        JsonObject peer = Host.post("gateweb/usercenter/login", "openid", "m1-peer-" + System.nanoTime(), "opentype", "2", "username", "Pat", "uid", "m1-peer-device");
        String ltk = peer.get("ltk").getAsString();
        String chatId = Host.post("gateweb/circle/getPersonChatId", "ltk", ltk, "userId", me).get("chatId").getAsString();
        Host.post("gateweb/circle/addMessage", "ltk", ltk, "chatId", chatId, "msgType", "1", "msg", "Hello Mia");
        Host.post("gateweb/circle/addMessage", "ltk", ltk, "chatId", chatId, "msgType", "1", "msg", "Are you there?");

        home.findViewById(com.module.base.R.id.tab_rb_message).performClick();
        boolean shown = Host.idleUntil(() -> row(home, "Pat") != null);
        Host.screenshot(home);
        assertTrue("session row for Pat", shown);
        View row = row(home, "Pat");
        TextView badge = row.findViewById(R.id.im_main_prompt);
        assertTrue(badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));
    }

    /** The shown session row whose name is the given one, or null. */
    private static View row(Activity home, String name) {
        View page = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            page = f instanceof IMFragment ? f.getView() : page;
        }
        RecyclerView list = page == null ? null : page.findViewById(R.id.search_list);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.im_main_username);
            if (n != null && name.contentEquals(n.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
