package com.module.base.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.se.config.MustParam;
import com.module.base.R;

import host.Host;

/** The first-run guide stores the chosen language, applies it and goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageGuideTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void choosingHindiAppliesItAndOpensHome() throws Exception {
        Activity guide = Host.show(new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class));
        guide.findViewById(R.id.btn_select_hindi).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("hi", SharedPreferenceStorage.getString(guide, "language"));
        assertEquals("Hindi", MustParam.getInstance(guide).getLan());
        assertEquals("hi", guide.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened after the choice", next);
        assertEquals("com.module.main.MainHomeActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromGuide", false));
        assertTrue(guide.isFinishing());
    }
}
