package com.module.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.task.TaskInfo;
import com.module.arouter.DispatcherUtils;
import com.module.base.circle.util.CircleUserUtil;
import com.module.integration.util.IntegrationUtil;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * On the tasks tab the signed-in user signs in for the day and the backend grants the day's gold; a task's button
 * leads where its link says (Read: the news feed).
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTabTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void signInForGoldOnTasksTab() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "tasks-user-" + System.nanoTime(), "Gil");
        String ltk = CircleUserUtil.getCurrentUser().loginToken;
        home.findViewById(com.module.base.R.id.tab_rb_integration).performClick();
        assertTrue("sign button shown", Host.idleUntil(() -> signButton(home) != null
                && home.getString(R.string.integration_unsign).contentEquals(signButton(home).getText())));
        assertFalse("no loading circle over the tasks", Host.onScreen(home.findViewById(R.id.task_load_view)));
        int before = Host.post("gateweb/task/getUserWallet", "ltk", ltk).get("gold").getAsInt();

        signButton(home).performClick();
        assertTrue("shown as signed", Host.idleUntil(() ->
                home.getString(R.string.integration_signed).contentEquals(signButton(home).getText())));
        Host.screenshot(home);
        // day one of the streak pays the first amount of the backend's sign-in table (10)
        assertEquals(before + 10, Host.post("gateweb/task/getUserWallet", "ltk", ltk).get("gold").getAsInt());
    }

    @Test
    public void readTaskOpensTheNewsFeed() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "tasks-reader-" + System.nanoTime(), "Rea");
        home.findViewById(com.module.base.R.id.tab_rb_integration).performClick();
        assertTrue("read task listed", Host.idleUntil(() -> taskButton(home, "Read articles") != null));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the launch started
        }

        taskButton(home, "Read articles").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the Read button opened nothing", next);
        assertEquals("com.module.main.MainHomeActivity", next.getComponent().getClassName());
        assertEquals("the news tab", 1, next.getIntExtra("target_radio_id", -1));
        assertEquals("the news feed's scenario", "0x010100", next.getStringExtra("target_Scenario"));
        Host.screenshot(Host.show(next));
    }

    @Test
    public void sharedAndCommentedArticleCountOnceWithTaskToastsOff() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "tasks-sharer-" + System.nanoTime(), "Sha");
        home.findViewById(com.module.base.R.id.tab_rb_integration).performClick();
        assertTrue("share task listed", Host.idleUntil(() -> TaskInfo.getInstance().findDailyTask("8") != null));
        IntegrationUtil.setTaskToastEnabled(false);

        DispatcherUtils.callIntegrationService("share", "news-1");
        DispatcherUtils.callIntegrationService("shareTaskSuccess");
        assertTrue("the shared article still counts today",
                Host.idleUntil(() -> !IntegrationUtil.isTaskAvailable("task_share", "news-1")));
        DispatcherUtils.callIntegrationService("commentTask", "A fair and useful report", "Comment sent", "news-1");
        assertTrue("the commented article still counts today",
                Host.idleUntil(() -> !IntegrationUtil.isTaskAvailable("task_commend", "news-1")));
    }

    /** The action button of the task row with this title. */
    private static View taskButton(Activity home, String title) {
        View name = signButton(home) == null ? null : Host.find(home.findViewById(R.id.task_recycler), title);
        return name == null ? null : Host.rowOf(name).findViewById(R.id.task_action_tv);
    }

    private static TextView signButton(Activity home) {
        RecyclerView list = home.findViewById(R.id.task_recycler);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewById(R.id.task_sign_tv);
    }
}
