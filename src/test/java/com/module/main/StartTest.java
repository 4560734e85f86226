package com.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** S1-S3: the application from the manifest starts, the launcher activity reaches the home screen and its tabs. */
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
    }
}
