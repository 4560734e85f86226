package com.module.circle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.module.base.circle.util.CircleUserUtil;
import com.module.circle.post.ui.CirclePostActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** C4: a member writes a post in the circle's editor and sends it; the circle then holds the post. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    static boolean circleHasPost(String circleId, String text) {
        try {
            for (JsonElement p : Host.post("gateweb/circle/getPostList", "circleId", circleId, "count", "50")
                    .getAsJsonArray("data")) {
                if (p.getAsJsonObject().toString().contains(text)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void memberPostsTextToCircle() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "c4-writer", "Wen");
        String id = CircleMembershipTest.circleId("Home Cooks");
        Host.post("gateweb/circle/manageCircleUserStatus", "ltk", CircleUserUtil.getCurrentUser().loginToken,
                "circleId", id, "status", "1");

        Activity editor = Host.show(new Intent(home, CirclePostActivity.class).putExtra("circle_id", id));
        ((EditText) editor.findViewById(R.id.circle_post_edit)).setText("Pancakes for everyone");
        editor.findViewById(R.id.top_confirm).performClick();
        // the upload progress animates from here on, so the backend is polled without running the main looper
        boolean saved = false;
        for (int i = 0; i < 100 && !saved; i++) {
            saved = circleHasPost(id, "Pancakes for everyone");
            Thread.sleep(50);
        }
        assertTrue("post saved in the circle", saved);
    }
}
