package com.module.news.list.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.google.gson.JsonElement;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.detail.ui.NewsDetailH5Activity;
import com.module.news.detail.ui.NewsDetailSmartActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/**
 * The home tab's first channel loads its items from the backend, shows them (a picture beside its title) with a
 * circle card, and a tap opens the item; a three-picture story shows its pictures; web items open their pages.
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
        // the row's served picture stands at its own size beside the title
        Rect picture = Host.screenRect(row.findViewById(com.module.news.R.id.news_oneimg));
        Rect titleRect = Host.screenRect(Host.find(root, title));
        assertTrue("picture " + picture + ", title " + titleRect, picture.width() >= 100 && picture.height() >= 50
                && picture.right <= titleRect.left && picture.top < titleRect.bottom && titleRect.top < picture.bottom);
        row.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no detail opened", detail);
        assertEquals("com.module.news.detail.ui.NewsDetailNativeActivity", detail.getComponent().getClassName());
        assertEquals("100001", ((FlowNewsinfo) detail.getExtras().get("extra_info")).content_id);

        // the config's circle card (type 2) joins the first channel's feed on a refresh (a finger pulls the list down
        // from its top) once the config came, with a backend circle
        List<String> circles = new ArrayList<>();
        for (JsonElement c : Host.post("gateweb/circle/getHotCircleList", "count", "50").getAsJsonArray("data")) {
            circles.add(c.getAsJsonObject().get("title").getAsString());
        }
        assertTrue("config", Host.idleUntil(() -> ConfigMgr.getInstance(home).getCardType2() != null, Duration.ofSeconds(15)));
        IRecyclerView list = Host.find(root, IRecyclerView.class);
        pullDown(list);
        assertTrue("the pull started no refresh", list.isRefreshing());
        assertTrue("circle card: " + Host.texts(root), Host.idleUntilAdvancing(() -> Host.texts(root).stream()
                .anyMatch(circles::contains), Duration.ofSeconds(10)));
        Host.screenshot(home);

        // the World channel's three-picture story: its pictures side by side
        Host.find(root, "World").performClick();
        String ships = "Tall ships fill the harbour for the weekend";
        assertTrue("shown: " + Host.texts(root), Host.idleUntilAdvancing(() -> Host.texts(root).contains(ships), Duration.ofSeconds(8)));
        ImageView first = Host.rowOf(Host.find(root, ships)).findViewById(com.module.news.R.id.news_img1);
        ImageView third = Host.rowOf(Host.find(root, ships)).findViewById(com.module.news.R.id.news_img3);
        assertTrue("pictures not served", Host.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable && third.getDrawable() instanceof BitmapDrawable));
        Rect left = Host.screenRect(first), right = Host.screenRect(third);
        assertTrue("pictures " + left + ", " + right, left.width() >= 50 && right.left > left.right && left.top == right.top);
        Host.screenshot(home);

        // the Technology channel's web items: the H5 page opens once on the item's page, the smart page on it too
        ShadowApplication shell = shadowOf(RuntimeEnvironment.getApplication());
        Host.find(root, "Technology").performClick();
        String h5 = "A web guide to repairing old radios";
        String smart = "The harbour's new tide gauge goes online";
        assertTrue("shown: " + Host.texts(root), Host.idleUntilAdvancing(() -> Host.texts(root).containsAll(Arrays.asList(h5, smart)), Duration.ofSeconds(8)));
        Thread.sleep(700); // past the list's (real time) and the controller's (simulated) double-tap guards
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.screenshot(home);
        shell.clearNextStartedActivities();
        Host.rowOf(Host.find(root, h5)).performClick();
        List<Intent> opened = new ArrayList<>();
        for (Intent next; (next = shell.getNextStartedActivity()) != null; ) {
            opened.add(next);
        }
        assertEquals("opened: " + opened, 1, opened.size());
        Activity page = Host.show(opened.get(0));
        assertEquals(NewsDetailH5Activity.class, page.getClass());
        assertEquals(Host.hostSetting() + "share/100013", shadowOf(Host.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        Thread.sleep(700);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.rowOf(Host.find(root, smart)).performClick();
        page = Host.show(shell.getNextStartedActivity());
        assertEquals(NewsDetailSmartActivity.class, page.getClass());
        assertEquals(Host.hostSetting() + "share/100014", shadowOf(Host.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /** A finger puts down near the list's top, moves down its height in steps and lifts. */
    private static void pullDown(View list) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 16L, action, list.getWidth() / 2f, 10 + Math.min(i, 10) * list.getHeight() / 11f, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
