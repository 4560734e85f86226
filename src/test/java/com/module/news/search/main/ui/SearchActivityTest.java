package com.module.news.search.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * The home screen's search box (found by its word) opens the search page, which sends the typed words to the backend
 * and lists the matching news only.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void searchListsTheMatchingNews() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.find(home.getWindow().getDecorView(), home.getString(R.string.search_hint)).performClick();
        Activity search = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.search_edit)).setText("ferry");
        search.findViewById(R.id.search_btn).performClick();
        View root = search.getWindow().getDecorView();
        boolean found = Host.idleUntil(() -> Host.texts(root).contains("New ferry line links the two islands"), Duration.ofSeconds(8));
        Host.screenshot(search);
        assertTrue("shown: " + Host.texts(root), found);
        assertFalse(Host.texts(root).contains("City library opens on Sundays"));
        // a video result is found and shown too
        ((EditText) search.findViewById(R.id.search_edit)).setText("dusk");
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("Harbour lights at dusk"), Duration.ofSeconds(8)));
        Host.screenshot(search);
    }

    @Test
    public void pullingTheSourcesDownShowsEachSourceOnce() throws Exception {
        Activity search = Host.show(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) search.findViewById(R.id.search_edit)).setText("harbour");
        search.findViewById(R.id.search_btn).performClick();
        search.findViewById(R.id.search_tab_source).performClick();
        View sources = ((FragmentActivity) search).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.search_pager + ":1").getView();
        String desc = "Local and world news from the harbour town.";
        assertTrue(Host.idleUntil(() -> Host.texts(sources).contains(desc), Duration.ofSeconds(8)));
        // the user pulls the found sources down to refresh them
        IRecyclerView list = sources.findViewById(R.id.search_list);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 700, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 700, 0));
        assertTrue(list.isRefreshing());
        assertTrue(Host.idleUntil(() -> !list.isRefreshing(), Duration.ofSeconds(8)));
        assertEquals(1, Collections.frequency(Host.texts(sources), desc));
    }
}
