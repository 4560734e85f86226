package com.module.news.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.module.debug.XZDebug;
import com.alnedex.datasdk.ui.log_window.LogWindowManager;
import com.module.news.R;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** N14: the debug settings switch the debug flags and show the uid; in debug mode seven taps open the log window, which shows logged events. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void debugSwitchesAndLogWindow() throws Exception {
        Activity debug = Host.show(new Intent(RuntimeEnvironment.getApplication(), DebugSettingActivity.class));
        assertTrue(((TextView) debug.findViewById(R.id.uidButton)).getText().toString().startsWith("UID:"));
        debug.findViewById(R.id.debugSwitch).performClick();
        assertTrue(Debug.newIdEnabled && Debug.detailIdEnabled && Debug.cpackEnabled && Debug.detailCpackEnabled
                && Debug.detailFeedbackEnabled && Debug.translatorEnabled);
        debug.findViewById(R.id.debugSwitch).performClick();
        assertFalse(Debug.newIdEnabled || Debug.detailIdEnabled || Debug.translatorEnabled);

        CommonLog.isDebug = true;
        try {
            for (int i = 0; i < 6; i++) {
                XZSDKManager.countLogClick();
            }
            assertFalse(LogWindowManager.isShowing());
            XZSDKManager.countLogClick();
            assertTrue(LogWindowManager.isShowing());
            XZDebug.logDebug(new JSONObject().put("event", "news_debug_probe"));
            Field window = LogWindowManager.class.getDeclaredField("logWindow");
            window.setAccessible(true);
            View logWindow = (View) window.get(null);
            assertTrue(Host.idleUntil(() -> String.join("|", Host.texts(logWindow)).contains("news_debug_probe"),
                    java.time.Duration.ofSeconds(3)));
        } finally {
            CommonLog.isDebug = false;
        }
    }
}
