package com.module.news.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.subscription.channel.SubRecommendActivity;
import com.module.news.subscription.channel.SubscriptionActivity;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.Host;

/** Recommended sources, a source's page with its items, subscribe there (listed in my subscriptions), unsubscribe; a second source's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubscriptionTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void subscribeFromSourcePageAndUnsubscribe() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SubRecommendActivity.start(from);
        ActivityController<? extends Activity> recommend = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View recRoot = recommend.get().getWindow().getDecorView();
        assertTrue(Host.idleUntilAdvancing(() -> Host.texts(recRoot).contains("Harbour Post"), Duration.ofSeconds(5)));
        // turned, the list goes on from the next page: the sources shown are not added again
        Host.turnToLandscape(recommend);
        View turned = recommend.get().getWindow().getDecorView();
        Host.find(turned, IRecyclerView.class).loadMore();
        Host.idleUntilAdvancing(() -> false, Duration.ofSeconds(2));
        assertEquals("sources after turning: " + Host.texts(turned), 1, Collections.frequency(Host.texts(turned), "Harbour Post"));

        SubscriptionMediaPageActivity.start(from, "Harbour Post");
        Activity page = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View pageRoot = page.getWindow().getDecorView();
        boolean items = Host.idleUntilAdvancing(() -> Host.texts(pageRoot).contains("New ferry line links the two islands"), Duration.ofSeconds(5));
        assertTrue("source page: " + Host.texts(pageRoot), items);
        assertEquals("one source card", 1, java.util.Collections.frequency(Host.texts(pageRoot), "Local and world news from the harbour town."));
        // a story's page reports back at a list position that no longer holds it (the card's): the card stays
        Bundle back = new Bundle();
        back.putString("extra_class", "SubscriptionMediaPageFragment");
        back.putInt("extra_position", 0);
        back.putParcelable("extra_info", (FlowNewsinfo) Host.rowOf(Host.find(pageRoot, "New ferry line links the two islands")).getTag(R.id.channel_item_tag));
        EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, back);
        Host.idleUntilAdvancing(() -> false, Duration.ofMillis(300));
        assertEquals("source card after a story's update", 1, Collections.frequency(Host.texts(pageRoot), "Local and world news from the harbour town."));
        page.findViewById(R.id.subscriptionFollowTV).performClick();
        assertTrue(Host.idleUntilAdvancing(() -> mine(from).contains("Harbour Post"), Duration.ofSeconds(5)));

        Host.idleUntilAdvancing(() -> page.findViewById(R.id.subscriptionFollowingTV).isShown(), Duration.ofSeconds(3));
        page.findViewById(R.id.subscriptionFollowingTV).performClick();
        assertTrue(Host.idleUntilAdvancing(() -> !mine(from).contains("Harbour Post"), Duration.ofSeconds(5)));

        // a second source's page, opened after the first, lists its own items
        SubscriptionMediaPageActivity.start(from, "Circuit Weekly");
        Activity second = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View secondRoot = second.getWindow().getDecorView();
        assertTrue("second page: " + Host.texts(secondRoot), Host.idleUntilAdvancing(
                () -> Host.texts(secondRoot).contains("Five tips for a faster home network"), Duration.ofSeconds(5)));
    }

    /** The texts "my subscriptions" shows, once it has loaded. */
    private static java.util.List<String> mine(Activity from) {
        try {
            Activity list = Host.show(new Intent(from, SubscriptionActivity.class));
            View root = list.getWindow().getDecorView();
            Host.idleUntilAdvancing(() -> false, Duration.ofMillis(800));
            java.util.List<String> texts = Host.texts(root);
            list.finish();
            return texts;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
