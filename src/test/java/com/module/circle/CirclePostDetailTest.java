package com.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.module.arouter.ServiceDispatcher;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** C5: a post's detail page shows the post and the comments others wrote on it. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostDetailTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void postDetailShowsPostAndComments() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "c5-reader", "Rae");
        String circleId = CircleMembershipTest.circleId("Island Walkers");
        JsonObject post = Host.post("gateweb/circle/getPostList", "circleId", circleId).getAsJsonArray("data")
                .get(0).getAsJsonObject();
        String postId = post.get("postId").getAsString();
        String ltk = Host.post("gateweb/usercenter/login", "openid", "c5-peer", "opentype", "2", "username", "Pat",
                "uid", "c5-peer-device").get("ltk").getAsString();
        Host.post("gateweb/comment/addComment", "ltk", ltk, "postId", postId, "contentType", "131072",
                "commContent", "Lovely view from the top");

        Intent intent = (Intent) ServiceDispatcher.dispatch("/circle/CircleController",
                "getPostDetailIntent_Context_String_String", home, circleId, postId);
        Activity detail = Host.show(intent);
        View text = CircleTabTest.waitForText(detail, post.get("text").getAsString());
        assertNotNull("post text", text);
        assertNotNull("comment", CircleTabTest.waitForText(detail, "Lovely view from the top"));
        CircleTabTest.screenshot(detail); // laid out again on the host's screen
        View bar = detail.findViewById(R.id.post_list_footer_bar);
        View content = detail.findViewById(android.R.id.content);
        assertTrue("post text above the comment bar", Host.screenRect(text).bottom <= Host.screenRect(bar).top);
        assertEquals("comment bar at the bottom", Host.screenRect(content).bottom, Host.screenRect(bar).bottom);

        ImageView back = detail.findViewById(R.id.navigation_left_item_iv);
        assertTrue("back shows its mark", back.isShown() && back.getDrawable() != null);
        back.performClick();
        assertTrue("back closes the page", detail.isFinishing());
    }
}
