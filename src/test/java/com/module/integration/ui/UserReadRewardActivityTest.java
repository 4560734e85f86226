package com.module.integration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.module.base.circle.util.CircleUserUtil;
import com.module.integration.R;
import com.module.news.detail.controller.NewsDetailController;

import java.io.IOException;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/**
 * The read-reward page ("/integration/readreward") sends the reader to the feed; an article read for the task's
 * read time (the backend's rule, 30 s) earns the beginner reading task's gold (task 4) from the backend, not before;
 * once that is done, reads count for the daily reading task (6).
 */
@RunWith(RobolectricTestRunner.class)
public class UserReadRewardActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void readingAnArticleEarnsTheReadTaskGold() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "reward-" + System.nanoTime(), "Rita");
        String ltk = CircleUserUtil.getCurrentUser().loginToken;
        home.findViewById(com.module.base.R.id.tab_rb_integration).performClick();
        assertTrue("task 4 offered", Host.idleUntil(() -> {
            try {
                TaskInfoInitial read = TaskInfo.getInstance().findInitialTask("4");
                return read != null && !read.isFinish;
            } catch (ConcurrentModificationException stillLoading) { // the tasks are filled in off the main thread
                return false;
            }
        }, Duration.ofSeconds(8)));
        NewsDetailController.openReadReward(home);
        Activity reward = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Host.texts(reward.getWindow().getDecorView()).contains(reward.getString(R.string.read_reward_dialog_title)));
        reward.findViewById(R.id.read_reward_activity_eran_point_tv).performClick();
        Intent toFeed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.module.main.MainHomeActivity", toFeed.getComponent().getClassName());
        assertEquals(1, toFeed.getIntExtra("target_radio_id", 0));

        readFor20s(home, "100004", "Five tips for a faster home network");
        assertTrue("nothing before the read time", goldRecords(ltk, "Read your first article").isEmpty());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue("gold", Host.idleUntil(() -> goldRecords(ltk, "Read your first article").contains("+50"), Duration.ofSeconds(8)));
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null
                && String.join("|", Host.texts(ShadowToast.getLatestToast().getView())).contains("50")));

        // the beginner task pays once (the tasks tab learns it is done); from then on a read counts for the daily task
        assertTrue(Host.idleUntil(() -> TaskInfo.getInstance().findInitialTask("4").isFinish, Duration.ofSeconds(8)));
        readFor20s(home, "100008", "An app that plans the week's meals");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue("daily", Host.idleUntil(() -> goldRecords(ltk, "Read articles").contains("+10"), Duration.ofSeconds(8)));
        assertEquals(1, goldRecords(ltk, "Read your first article").size());
    }

    /** Opens the article as a feed item does, then scrolls through it for 20 s (the backend's rule asks for 30 s). */
    private static void readFor20s(Activity home, String contentId, String title) throws Exception {
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = contentId;
        item.title = title;
        item.link_type = 2;
        item.display = 2;
        item.scenario = "0x010102";
        NewsDetailController.openNewsDetailFromPage(home, item, 0, "ChannelFragment_0x010102", false, 1);
        Activity detail = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View root = detail.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("Circuit Weekly"), Duration.ofSeconds(8)));
        RecyclerView list = detail.findViewById(com.module.news.R.id.news_detail_native_recyclerView);
        for (int i = 0; i < 8; i++) {
            list.smoothScrollBy(0, list.getHeight() / 3);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Host.idleUntil(() -> false, Duration.ofSeconds(1)); // a request sent now would have been answered
    }

    /** The user's gold records of the task of this name, as "+gold". */
    private static java.util.List<String> goldRecords(String ltk, String task) {
        java.util.List<String> out = new java.util.ArrayList<>();
        try {
            for (com.google.gson.JsonElement e : Host.post("gateweb/task/getUserIncomeDetail", "ltk", ltk).getAsJsonArray("goldList")) {
                if (task.equals(e.getAsJsonObject().get("desc").getAsString())) {
                    out.add("+" + e.getAsJsonObject().get("gold").getAsInt());
                }
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
