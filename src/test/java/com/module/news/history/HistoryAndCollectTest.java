package com.module.news.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.guides.UserCollectActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Host;

/** A read item shows in the history; collected from its detail page it is listed in the favourites, until uncollected. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndCollectTest {
    private static final String TITLE = "Five tips for a faster home network";

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void readItemInHistoryCollectedInFavourites() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = "100004";
        item.title = TITLE;
        item.link_type = 2;
        item.display = 2;
        item.scenario = "0x010102";
        NewsDetailController.openNewsDetailFromPage(from, item, 0, "ChannelFragment_0x010102", false, 1);
        Activity detail = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View root = detail.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("Circuit Weekly"), Duration.ofSeconds(8)));
        ImageView collect = detail.findViewById(com.module.news.R.id.detail_footer_collect);
        int normal = centre(collect);
        collect.performClick();
        settle();
        assertTrue("the collected icon looks like the normal one", Host.idleUntil(() -> centre(collect) != normal, Duration.ofSeconds(5)));

        Activity history = Host.show(new Intent(from, UserHistoryActivity.class));
        View historyRoot = history.getWindow().getDecorView();
        assertTrue("history: " + Host.texts(historyRoot),
                Host.idleUntil(() -> Host.texts(historyRoot).contains(TITLE), Duration.ofSeconds(5)));
        // its title bar (Back, title, Edit) stands above the tabs and the list
        View back = history.findViewById(com.module.news.R.id.left_btn);
        assertTrue("title bar not above the tabs",
                Host.screenRect(back).bottom <= Host.screenRect(history.findViewById(com.module.news.R.id.pager_tab_strip)).top);

        ActivityController<UserCollectActivity> favourites = Robolectric.buildActivity(UserCollectActivity.class).setup();
        View favRoot = favourites.get().getWindow().getDecorView();
        assertTrue("favourites: " + Host.texts(favRoot),
                Host.idleUntil(() -> Host.texts(favRoot).contains(TITLE), Duration.ofSeconds(5)));
        Host.screenshot(favourites.get());

        // in edit mode the uncollected item leaves the open favourites; Delete then leaves edit mode
        favourites.get().findViewById(com.module.news.R.id.right_btn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        collect.performClick();
        settle();
        favourites.get().findViewById(com.module.news.R.id.user_center_delete_btn).performClick();
        settle();
        assertFalse("favourites after delete: " + Host.texts(favRoot), Host.texts(favRoot).contains(TITLE));
        favourites.destroy();
        UserCollectActivity again = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
        View againRoot = again.getWindow().getDecorView();
        assertTrue("favourites after uncollect: " + Host.texts(againRoot),
                Host.idleUntil(() -> Host.texts(againRoot).contains("No favourites yet"), Duration.ofSeconds(5)));
        assertFalse(Host.texts(againRoot).contains(TITLE));
    }

    /** The colour at the middle of the view as drawn. */
    private static int centre(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void settle() throws InterruptedException {
        Host.idleUntil(() -> false, Duration.ofMillis(500));
    }
}
