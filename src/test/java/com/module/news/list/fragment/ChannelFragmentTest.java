package com.module.news.list.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.google.gson.JsonElement;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * N1: the home tab's first channel loads its items from the backend, shows them with a circle card (C7), and a tap opens
 * the item.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void homeTabShowsTheFeedAndOpensAnItem() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        View root = home.getWindow().getDecorView();
        String title = "New ferry line links the two islands";
        assertTrue("shown: " + Host.texts(root), Host.idleUntil(() -> Host.texts(root).contains(title), Duration.ofSeconds(8)));
        Host.screenshot(home);

        View row = Host.rowOf(Host.find(root, title));
        row.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no detail opened", detail);
        assertEquals("com.module.news.detail.ui.NewsDetailNativeActivity", detail.getComponent().getClassName());
        assertEquals("100001", ((FlowNewsinfo) detail.getExtras().get("extra_info")).content_id);

        // the config's circle card (type 2) joins the first channel's feed on a refresh once the config came, with a
        // backend circle
        List<String> circles = new ArrayList<>();
        for (JsonElement c : Host.post("gateweb/circle/getHotCircleList", "count", "50").getAsJsonArray("data")) {
            circles.add(c.getAsJsonObject().get("title").getAsString());
        }
        assertTrue("config", Host.idleUntil(() -> ConfigMgr.getInstance(home).getCardType2() != null, Duration.ofSeconds(15)));
        Host.find(root, IRecyclerView.class).startRefresh();
        assertTrue("circle card: " + Host.texts(root), Host.idleUntilAdvancing(() -> Host.texts(root).stream()
                .anyMatch(circles::contains), Duration.ofSeconds(10)));
        Host.screenshot(home);
    }
}
