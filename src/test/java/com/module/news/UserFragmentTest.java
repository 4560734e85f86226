package com.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnedex.common.LanguageSetting;
import com.module.news.setting.LanguageActivity;
import com.module.news.setting.UserSettingActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * The home screen's "Me" tab shows the routed user tab ("/news/me") with the signed-out account; its language row
 * shows the current language and opens the language screen; its entries show their titles (Settings opens the
 * settings).
 */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void meTabShowsTheUserPage() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        RadioGroup tabs = home.findViewById(com.module.base.R.id.menu_tabs);
        View me = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("Me".contentEquals(((android.widget.TextView) tabs.getChildAt(i)).getText())) {
                me = tabs.getChildAt(i);
            }
        }
        me.performClick();
        View root = home.getWindow().getDecorView();
        boolean shown = Host.idleUntil(() -> Host.texts(root).contains("Sign in to comment and collect"), Duration.ofSeconds(5));
        Host.screenshot(home);
        assertTrue("shown: " + Host.texts(root), shown);
        boolean userTabShown = false;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            userTabShown |= f instanceof UserFragment && f.isVisible();
        }
        assertTrue(userTabShown);

        // the language row holds its title and the current language, and opens the language screen
        View row = home.findViewById(R.id.languageLayout);
        assertEquals(Arrays.asList(home.getString(R.string.setting_language), LanguageSetting.getLanguageName(home)),
                Host.texts(row));
        row.performClick();
        assertEquals(LanguageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the entries the tab binds show their titles; the one titled Settings opens the settings
        for (int id : new int[]{R.id.user_history, R.id.user_offline_layout, R.id.user_message_layout, R.id.user_appwall,
                R.id.user_comics_collect_rel, R.id.user_collect_rel, R.id.user_feedback_rel}) {
            assertFalse(Host.texts(home.findViewById(id)).isEmpty());
        }
        ((View) Host.find(root, home.getString(R.string.setting)).getParent()).performClick();
        assertEquals(UserSettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
