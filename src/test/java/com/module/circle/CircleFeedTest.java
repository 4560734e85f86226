package com.module.circle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** C1: the circle tab's second page lists the recommended posts of all circles, each under its circle's name. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void postFeedShowsPostsWithTheirCircles() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "c1-reader", "Rae");
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.findViewById(R.id.circle_fragment_vp);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView list = ((CirclePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.circle_list_rv);
        // the list is short on the host's screen: each row is scrolled into view and read
        boolean shown = Host.idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                String row = String.join("|", Host.texts(list));
                if (row.contains("Sunday walk to the lighthouse") && row.contains("Island Walkers")) return true;
            }
            return false;
        }, Duration.ofSeconds(5));
        Host.screenshot(home);
        assertTrue("a circle's post and the circle's name on the feed", shown);
    }
}
