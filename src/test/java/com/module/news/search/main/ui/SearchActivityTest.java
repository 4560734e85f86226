package com.module.news.search.main.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.module.news.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * N7: the home screen's search box (found by its word) opens the search page, which sends the typed words to the backend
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
}
