package com.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** The application from the manifest starts, the launcher activity reaches the home screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void launcherReachesHomeWithItsTabs() throws Exception {
        assertEquals("com.module.main.MainApplication", RuntimeEnvironment.getApplication().getClass().getName());
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        assertEquals("com.module.main.MainHomeActivity", home.getClass().getName());
        RadioGroup tabs = home.findViewById(com.module.base.R.id.menu_tabs);
        int shown = 0;
        RadioButton other = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
                if (tabs.getChildAt(i).getId() != tabs.getCheckedRadioButtonId()) {
                    other = (RadioButton) tabs.getChildAt(i);
                }
            }
        }
        assertTrue("tabs shown: " + shown, shown >= 2);
        RadioButton checked = tabs.findViewById(tabs.getCheckedRadioButtonId());
        assertNotEquals("the checked tab looks like the others", other.getCurrentTextColor(), checked.getCurrentTextColor());

        // the circle red dot is polled from the start: after joining a circle with others' posts, the next poll lights it
        Host.signIn(home, "home-dot-" + System.nanoTime(), "Dot");
        String circle = Host.post("gateweb/circle/getHotCircleList", "count", "50").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("circleId").getAsString();
        Host.post("gateweb/circle/manageCircleUserStatus", "ltk",
                com.module.base.circle.util.CircleUserUtil.getCurrentUser().loginToken, "circleId", circle, "status", "1");
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        View dot = home.findViewById(com.module.base.R.id.circle_new_prompt);
        assertTrue("circle red dot", Host.idleUntil(() -> dot.getVisibility() == View.VISIBLE));
    }
}
