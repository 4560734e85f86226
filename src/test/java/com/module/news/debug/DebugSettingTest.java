package com.module.news.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.datasdk.module.debug.XZDebug;
import com.alnedex.datasdk.ui.log_window.LogWindowManager;
import com.module.news.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/**
 * In the debug build seven taps on the Me tab open the log window, which shows logged events; the debug settings
 * (settings, About tapped twice) switch the debug flags, show the uid and open a news item by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void debugSwitchesAndLogWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        // a debug build: seven taps on the Me tab open the log window, which shows logged events
        View me = home.findViewById(com.module.base.R.id.tab_rb_user);
        for (int i = 0; i < 6; i++) {
            me.performClick();
        }
        assertFalse(LogWindowManager.isShowing());
        me.performClick();
        assertTrue(LogWindowManager.isShowing());
        XZDebug.logDebug(new JSONObject().put("event", "news_debug_probe"));
        Field window = LogWindowManager.class.getDeclaredField("logWindow");
        window.setAccessible(true);
        View logWindow = (View) window.get(null);
        assertTrue(Host.idleUntil(() -> String.join("|", Host.texts(logWindow)).contains("news_debug_probe"),
                Duration.ofSeconds(3)));

        // Me > settings > About, tapped twice quickly, opens the debug settings
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.user_setting_rel).performClick();
        Activity settings = Host.show(shadowOf(app).getNextStartedActivity());
        settings.findViewById(R.id.about_layout).performClick();
        settings.findViewById(R.id.about_layout).performClick();
        Activity debug = Host.show(shadowOf(app).getNextStartedActivity());
        assertTrue(((TextView) debug.findViewById(R.id.uidButton)).getText().toString().startsWith("UID:"));
        debug.findViewById(R.id.debugSwitch).performClick();
        assertTrue(Debug.newIdEnabled && Debug.detailIdEnabled && Debug.cpackEnabled && Debug.detailCpackEnabled
                && Debug.detailFeedbackEnabled && Debug.translatorEnabled);
        debug.findViewById(R.id.debugSwitch).performClick();
        assertFalse(Debug.newIdEnabled || Debug.detailIdEnabled || Debug.translatorEnabled);

        // detail by id: a real id opens its detail page, an empty one opens nothing
        Activity detail = Host.show(detailById(debug, "100001"));
        assertTrue(Host.idleUntil(() -> Host.texts(detail.getWindow().getDecorView())
                .contains("New ferry line links the two islands"), Duration.ofSeconds(5)));
        assertNull(detailById(debug, ""));
    }

    private static Intent detailById(Activity debug, String id) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens started before
        }
        debug.findViewById(R.id.detailButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        Host.texts(dialog.getWindow().getDecorView()); // measured and laid out, as shown
        ((EditText) dialog.findViewById(R.id.debug_content_id)).setText(id);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
