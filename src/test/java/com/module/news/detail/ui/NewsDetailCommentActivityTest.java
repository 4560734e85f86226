package com.module.news.detail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** Comments on a news item: the list, posting a comment, replying to one and liking one, kept by the backend. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailCommentActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void listPostReplyAndLike() throws Exception {
        Host.post("gateweb/comment/addComment", "uid", "comments-reader", "contentId", "100002", "contentType", "1",
                "commContent", "Sundays at last!");
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = "100002";
        item.title = "City library opens on Sundays";
        item.link_type = 2;
        item.display = 1;
        item.scenario = "0x010101";
        NewsDetailController.openNewsDetailFromPage(Robolectric.buildActivity(Activity.class).setup().get(), item, 0,
                "ChannelFragment_0x010101", false, 1);
        Activity detail = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView body = detail.findViewById(R.id.news_detail_native_recyclerView);
        assertTrue("detail: " + seen(body), Host.idleUntil(() -> seen(body).contains("Sundays at last!"), Duration.ofSeconds(8)));

        // post: the foot view's comment box opens the dialog; once posted, the comment page opens
        detail.findViewById(R.id.detail_footer_comment_edittext).performClick();
        send("I will go this Sunday.");
        assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, Duration.ofSeconds(5)));
        ActivityController<? extends Activity> pageController = Robolectric.buildActivity(NewsDetailCommentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity page = pageController.get();
        RecyclerView comments = page.findViewById(R.id.comment_listView);
        assertTrue("page: " + seen(comments), Host.idleUntil(() -> seen(comments).containsAll(
                java.util.Arrays.asList("Sundays at last!", "I will go this Sunday.")), Duration.ofSeconds(8)));

        Host.screenshot(page);
        View row = Host.rowOf(Host.find(comments, "Sundays at last!"));
        assertReadsInOrder(row);

        // like the reader's comment, then reply to it on the reply page
        row.findViewById(R.id.praiseView).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.comment_praise_num)).getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        Host.screenshot(page);
        page.findViewById(R.id.news_reply_fragmentcontainer).findViewById(R.id.bottom_view).performClick();
        send("See you there.");
        RecyclerView replies = page.findViewById(R.id.reply_list);
        assertTrue("reply: " + seen(replies), Host.idleUntil(() -> seen(replies).contains("See you there."), Duration.ofSeconds(5)));
        Host.screenshot(page);
        assertReadsInOrder(Host.rowOf(Host.find(replies, "See you there.")));
        // the reply page is opaque and covers the comment list under it
        View cover = replies;
        while (cover.getId() != R.id.news_reply_fragmentcontainer && !cover.isOpaque()) {
            cover = (View) cover.getParent();
        }
        assertTrue(cover.getId() != R.id.news_reply_fragmentcontainer && Host.screenRect(cover).contains(Host.screenRect(comments)));
        pageController.pause().stop().destroy();

        // the backend keeps both comments, the like (sent when the page closes) and the reply
        assertTrue(Host.idleUntil(() -> reader().get("commLike").getAsInt() == 1, Duration.ofSeconds(5)));
        JsonObject all = Host.post("gateweb/comment/queryCommentByPage", "uid", "comments-reader", "contentId", "100002");
        assertEquals(2, all.get("totalCnt").getAsInt());
        assertEquals(1, reader().get("childCommentCount").getAsInt());
    }

    @Test
    public void backClosesThePageAfterTurning() throws Exception {
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = "100002";
        item.title = "City library opens on Sundays";
        NewsDetailController.openCommentPage(Robolectric.buildActivity(Activity.class).setup().get(), item,
                new java.util.ArrayList<>(), new java.util.ArrayList<>(), null, false);
        ActivityController<? extends Activity> page = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Host.turnToLandscape(page);
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.get().isFinishing());
    }

    private static JsonObject reader() {
        try {
            for (JsonElement c : Host.post("gateweb/comment/queryCommentByPage", "uid", "comments-reader", "contentId", "100002")
                    .getAsJsonArray("commentList")) {
                if ("Sundays at last!".equals(c.getAsJsonObject().get("commContent").getAsString())) {
                    return c.getAsJsonObject();
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("comment gone");
    }

    /** Avatar left of the text; name, time, text and then the Reply and like controls, in reading order, none over another. */
    private static void assertReadsInOrder(View row) {
        Rect avatar = Host.screenRect(row.findViewById(R.id.comment_nick_img)), name = Host.screenRect(row.findViewById(R.id.comment_nick_text)),
                time = Host.screenRect(row.findViewById(R.id.comment_time)), text = Host.screenRect(row.findViewById(R.id.comment_content)),
                reply = Host.screenRect(row.findViewById(R.id.reply_flag)), like = Host.screenRect(row.findViewById(R.id.praiseView));
        assertTrue(avatar + " " + name + " " + time + " " + text + " " + reply + " " + like, avatar.right <= text.left
                && (name.right <= time.left || name.bottom <= time.top) && time.bottom <= text.top
                && text.bottom <= Math.min(reply.top, like.top) && (reply.right <= like.left || reply.bottom <= like.top));
    }

    /** Types the text into the latest comment dialog and sends it. */
    private static void send(String text) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.comment_edit)).setText(text);
        dialog.findViewById(R.id.post_view).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of every row of the list, scrolled through. */
    private static java.util.Set<String> seen(RecyclerView list) {
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            out.addAll(Host.texts(list.getRootView()));
        }
        return out;
    }
}
