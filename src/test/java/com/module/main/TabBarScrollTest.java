package com.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** Scrolling the feed on slides the home tab bar out of sight; scrolling back brings it in again. */
@RunWith(RobolectricTestRunner.class)
public class TabBarScrollTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    /** Lets the slide animation run for a second of simulated time, drawing each frame. */
    private static void animate(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void feedScrollSlidesTheTabBar() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        View root = home.getWindow().getDecorView();
        String title = "New ferry line links the two islands";
        assertTrue("no feed", Host.idleUntil(() -> Host.texts(root).contains(title), Duration.ofSeconds(8)));
        Host.screenshot(home);
        RecyclerView list = home.findViewById(R.id.channel_listView);
        View tabs = home.findViewById(R.id.tab_container);

        list.scrollBy(0, 900);
        list.scrollBy(0, 300);
        animate(root);
        assertEquals(-tabs.getHeight(), ((ViewGroup.MarginLayoutParams) tabs.getLayoutParams()).bottomMargin);

        list.scrollBy(0, -300);
        animate(root);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) tabs.getLayoutParams()).bottomMargin);
    }
}
