package com.module.news.detail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.ui.view.NewsDetailContent;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/**
 * A feed item opens the native detail page, which shows the article (title, picture, text) from the backend and
 * related items, and takes the item's comment setting from it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailNativeActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void nativeDetailShowsContentAndRelated() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = "100003";
        item.title = "A pocket computer that runs for a week";
        item.link_type = 2;
        item.display = 2;
        item.scenario = "0x010102";
        NewsDetailController.openNewsDetailFromPage(from, item, 0, "ChannelFragment_0x010102", false, 1);
        Activity detail = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View root = detail.getWindow().getDecorView();
        assertTrue("shown: " + Host.texts(root), Host.idleUntil(() -> Host.texts(root).contains("Circuit Weekly"), Duration.ofSeconds(8)));
        RecyclerView list = detail.findViewById(com.module.news.R.id.news_detail_native_recyclerView);
        // the article is laid out in sight: the paragraphs under the picture get a width, the title bar sits above the list
        View text = Host.find(Host.find(list, NewsDetailContent.class), TextView.class);
        assertTrue("paragraphs " + text.getWidth() + "x" + text.getHeight(), text.getWidth() > 0 && text.getHeight() > 0);
        assertTrue("title bar over the article", detail.findViewById(com.module.news.R.id.news_detail_native_header).getBottom() <= list.getTop());
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            seen.addAll(Host.texts(root));
        }
        Host.screenshot(detail);
        assertTrue("content: " + seen, String.join("|", seen).contains("a slow but frugal processor"));
        assertTrue("related: " + seen, seen.contains("Five tips for a faster home network"));

        // the backend's answer closes comments for this item (allow_comment 1): the comment box says so
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the quick-click guard
        FlowNewsinfo other = new FlowNewsinfo();
        other.content_id = "100006";
        other.title = "Marathon route changes this year";
        other.link_type = 2;
        other.scenario = "0x010103";
        NewsDetailController.openNewsDetailFromPage(from, other, 0, "ChannelFragment_0x010103", false, 1);
        Activity closed = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View closedRoot = closed.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.texts(closedRoot).contains("Field Notes"), Duration.ofSeconds(8)));
        closed.findViewById(R.id.detail_footer_comment_edittext).performClick();
        assertEquals(closed.getString(R.string.news_detail_not_comment), ShadowToast.getTextOfLatestToast());
    }
}
