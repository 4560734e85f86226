package com.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.module.arouter.ServiceDispatcher;
import com.module.base.widget.recyclerview.IRecyclerView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** A post's detail page shows the post and the comments others wrote on it, a pull shows new ones, and a comment takes a reply. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostDetailTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void postDetailShowsPostAndComments() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "post-reader", "Rae");
        String circleId = CircleMembershipTest.circleId("Island Walkers");
        JsonObject post = Host.post("gateweb/circle/getPostList", "circleId", circleId).getAsJsonArray("data")
                .get(0).getAsJsonObject();
        String postId = post.get("postId").getAsString();
        String ltk = Host.post("gateweb/usercenter/login", "openid", "post-peer", "opentype", "2", "username", "Pat",
                "uid", "post-peer-device").get("ltk").getAsString();
        String commId = Host.post("gateweb/comment/addComment", "ltk", ltk, "postId", postId, "contentType", "131072",
                "commContent", "Lovely view from the top").getAsJsonObject("data").get("commId").getAsString();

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

        // a pull on the post shows a comment added since it opened
        Host.post("gateweb/comment/addComment", "ltk", ltk, "postId", postId, "contentType", "131072",
                "commContent", "Bring a jacket");
        ((IRecyclerView) detail.findViewById(R.id.post_list_rv)).startRefresh();
        assertNotNull("new comment after a pull", CircleTabTest.waitForText(detail, "Bring a jacket"));

        // a tap on the comment opens its reply page; a reply sent there reaches the backend
        View row = Host.rowOf(CircleTabTest.waitForText(detail, "Lovely view from the top"));
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull("the reply page opens", detail.findViewById(R.id.reply_list));
        detail.findViewById(R.id.bottom_view).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.comment_edit)).setText("Thanks, see you there");
        dialog.cancel(); // a cancelled reply comes back when the reply box opens again
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.bottom_view).performClick();
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("draft kept", "Thanks, see you there", ((TextView) dialog.findViewById(R.id.comment_edit)).getText().toString());
        dialog.findViewById(R.id.post_view).performClick();
        assertTrue("reply kept", Host.idleUntil(() -> replies(commId).contains("Thanks, see you there")));
        assertNotNull("reply shown", CircleTabTest.waitForText(detail, "Thanks, see you there"));
        CircleTabTest.screenshot(detail);
        View cover = detail.findViewById(R.id.reply_list);
        while (((View) cover.getParent()).getId() != android.R.id.content) cover = (View) cover.getParent();
        assertTrue("the reply page covers the post", Host.screenRect(cover).contains(Host.screenRect(detail.findViewById(R.id.post_list_rv))));
        detail.findViewById(R.id.left_btn).performClick();
        assertNull("reply page closed", detail.findViewById(R.id.reply_list));

        ImageView back = detail.findViewById(R.id.navigation_left_item_iv);
        assertTrue("back shows its mark", back.isShown() && back.getDrawable() != null);
        back.performClick();
        assertTrue("back closes the page", detail.isFinishing());

        // a full page that repeats a liked (hot) comment still pages on to the older comments
        String liked = null;
        for (int i = 1; i <= 11; i++) {
            liked = Host.post("gateweb/comment/addComment", "ltk", ltk, "postId", postId, "contentType", "131072",
                    "commContent", "Trail note " + i).getAsJsonObject("data").get("commId").getAsString();
        }
        Host.post("gateweb/comment/batchUpdComment", "ltk", ltk, "updComments", "[{\"commId\":\"" + liked + "\",\"optType\":1}]");
        Activity again = Host.show((Intent) ServiceDispatcher.dispatch("/circle/CircleController",
                "getPostDetailIntent_Context_String_String", home, circleId, postId));
        assertNotNull("newest comment", CircleTabTest.waitForText(again, "Trail note 11"));
        IRecyclerView list = again.findViewById(R.id.post_list_rv);
        list.loadMore();
        assertTrue("older comment on the next page", Host.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return Host.find(list, "Trail note 1") != null;
        }));
    }

    @Test
    public void refusedCommentTellsTheUserAndStaysInTheInput() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "post-reader", "Rae");
        String circleId = CircleMembershipTest.circleId("Island Walkers");
        String ltk = Host.post("gateweb/usercenter/login", "openid", "post-peer", "opentype", "2", "username", "Pat",
                "uid", "post-peer-device").get("ltk").getAsString();
        Host.post("gateweb/circle/manageCircleUserStatus", "ltk", ltk, "circleId", circleId, "status", "1");
        String postId = Host.post("gateweb/circle/savePost", "ltk", ltk, "circleId", circleId, "text", "Short loop today")
                .get("postId").getAsString();
        Activity detail = Host.show((Intent) ServiceDispatcher.dispatch("/circle/CircleController",
                "getPostDetailIntent_Context_String_String", home, circleId, postId));
        assertNotNull("post text", CircleTabTest.waitForText(detail, "Short loop today"));

        // the author takes the post down before the reader's comment reaches the server, which refuses it
        Host.post("gateweb/circle/setPostState", "ltk", ltk, "postId", postId, "operate", "5");
        detail.findViewById(R.id.detail_footer_comment_edittext).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.comment_edit)).setText("Is it muddy?");
        dialog.findViewById(R.id.post_view).performClick();
        String failed = detail.getString(com.module.base.R.string.circle_common_failed_toast);
        assertTrue("the user is told", Host.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        Thread.sleep(500); // the comment bar takes one tap each half second
        detail.findViewById(R.id.detail_footer_comment_edittext).performClick();
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("the comment comes back", "Is it muddy?", ((TextView) dialog.findViewById(R.id.comment_edit)).getText().toString());
    }

    private static String replies(String commId) {
        try {
            return Host.post("gateweb/comment/queryChildCommentByPage", "commId", commId).toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
