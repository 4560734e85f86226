package com.module.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.module.base.circle.util.CircleUserUtil;
import com.module.im.message.im.IMFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The messages tab lists the signed-in user's chat sessions with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void messagesTabShowsSessionsWithUnreadCounts() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "messages-reader-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        // three other users write to the signed-in one, Pat twice
        for (String name : new String[] {"Pat", "Kim", "Lea"}) {
            String ltk = Host.post("gateweb/usercenter/login", "openid", "messages-" + name + System.nanoTime(), "opentype", "2",
                    "username", name).get("ltk").getAsString();
            String chatId = Host.post("gateweb/circle/getPersonChatId", "ltk", ltk, "userId", me).get("chatId").getAsString();
            Host.post("gateweb/circle/addMessage", "ltk", ltk, "chatId", chatId, "msgType", "1", "msg", "Hello Mia");
            if (name.equals("Pat")) {
                Host.post("gateweb/circle/addMessage", "ltk", ltk, "chatId", chatId, "msgType", "1", "msg", "Are you there?");
            }
        }

        home.findViewById(com.module.base.R.id.tab_rb_message).performClick();
        boolean shown = Host.idleUntil(() -> row(home, "Lea") != null && row(home, "Kim") != null && row(home, "Pat") != null);
        Host.screenshot(home);
        assertTrue("session rows for Pat, Kim and Lea", shown);
        TextView badge = row(home, "Pat").findViewById(R.id.im_main_prompt);
        assertTrue(badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));
        // the rows stand one below another where they are drawn (laid out, and no animation left under way)
        View[] rows = {row(home, "Pat"), row(home, "Kim"), row(home, "Lea")};
        Arrays.sort(rows, Comparator.comparingDouble(View::getY));
        assertTrue(rows[0].getY() + rows[0].getHeight() <= rows[1].getY()
                && rows[1].getY() + rows[1].getHeight() <= rows[2].getY());
    }

    /** The session row whose name is the given one, or null. */
    private static View row(Activity home, String name) {
        View page = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            page = f instanceof IMFragment ? f.getView() : page;
        }
        View found = page == null ? null : Host.find(page, name);
        return found == null ? null : Host.rowOf(found);
    }
}
