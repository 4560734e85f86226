package com.module.circle;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** C1: the circle tab of the home screen shows the discover feed with the backend's circles. */
@RunWith(RobolectricTestRunner.class)
public class CircleTabTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    static TextView findText(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static TextView waitForText(Activity a, String part) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            TextView t = findText(root, part);
            if (t != null) return t;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void circleTabShowsDiscoverFeed() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick();
        ShadowLooper.idleMainLooper();
        TextView circle = null;
        for (JsonElement c : Host.post("gateweb/circle/getHotCircleList", "count", "50").getAsJsonArray("data")) {
            circle = circle != null ? circle : waitForText(home, c.getAsJsonObject().get("title").getAsString());
        }
        Host.screenshot(home);
        assertNotNull("a backend circle's card shown in the discover feed", circle);
    }
}
