package com.module.news.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.module.base.R;
import com.module.base.application.SettingManager;
import com.module.base.config.ConfigMgr;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.recyclerview.IRecyclerView;

import host.Host;

/** The settings screen switches night mode, which darkens the page, the home screen's tabs and the feed's circle card and brings them back, and the font page stores the chosen text size. */
@RunWith(RobolectricTestRunner.class)
public class NightModeAndFontTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void nightModeRowSwitchesTheSkinAndFontPageStoresTheSize() throws Exception {
        // a row on each of the home screen's Messages, Circles, Tasks and Me tabs, and the feed's circle card
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        int[] tabs = {R.id.tab_rb_message, R.id.tab_rb_circle, R.id.tab_rb_integration, R.id.tab_rb_user};
        String[] rowTexts = {"New friends", "Home Cooks", "Sign in for the first time", "Favourites", "The circle card"};
        TextView[] rows = new TextView[tabs.length + 1];
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            String text = rowTexts[i];
            assertTrue(text, Host.idleUntil(() -> Host.find(home.getWindow().getDecorView(), text) != null));
            rows[i] = (TextView) Host.find(home.getWindow().getDecorView(), text);
        }
        // the circle card joins the first channel on a refresh once the config came
        home.findViewById(R.id.tab_rb_home).performClick();
        assertTrue(Host.idleUntil(() -> ConfigMgr.getInstance(home).getCardType2() != null, Duration.ofSeconds(15)));
        IRecyclerView feed = Host.find(home.getWindow().getDecorView(), IRecyclerView.class);
        feed.startRefresh();
        assertTrue("circle card", Host.idleUntilAdvancing(() -> feed.findViewById(R.id.circle_list_title_tv) != null
                && ((TextView) feed.findViewById(R.id.circle_list_title_tv)).length() > 0, Duration.ofSeconds(10)));
        rows[tabs.length] = feed.findViewById(R.id.circle_list_title_tv);
        int[] rowColours = colours(rows);
        Activity settings = Host.show(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        View page = (View) settings.findViewById(R.id.content_layout).getParent();
        int colour = ((ColorDrawable) page.getBackground()).getColor();
        boolean wasNight = SkinHelper.isNightMode();
        TextView textOnly = settings.findViewById(R.id.user_text_only_switch);
        int textColour = textOnly.getCurrentTextColor();
        // the row titled with the mode holds its switch
        View row = (View) Host.find(settings.getWindow().getDecorView(),
                settings.getString(wasNight ? R.string.setting_day_mode : R.string.setting_night_mode)).getParent();
        assertEquals(row, settings.findViewById(R.id.user_day_night_mode_switch).getParent());
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!wasNight, SkinHelper.isNightMode());
        assertNotEquals("the page follows the mode", colour, ((ColorDrawable) page.getBackground()).getColor());
        assertNotEquals("so do the titles", textColour, textOnly.getCurrentTextColor());
        for (int i = 0; i < rows.length; i++) {
            assertNotEquals(rowTexts[i] + " follows the mode", rowColours[i], colours(rows)[i]);
        }
        TextView label = settings.findViewById(R.id.user_day_night_mode_tv);
        assertEquals(settings.getString(wasNight ? R.string.setting_night_mode : R.string.setting_day_mode), label.getText().toString());
        Host.screenshot(home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the quick-click guard
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("and back", colour, ((ColorDrawable) page.getBackground()).getColor());
        assertArrayEquals("the rows too", rowColours, colours(rows));

        android.view.View fontTitle = Host.find(settings.getWindow().getDecorView(), "Font size");
        assertNotNull("the font row shows its title", fontTitle);
        ((android.view.View) fontTitle.getParent()).performClick();
        Intent fontIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingFontActivity.class.getName(), fontIntent.getComponent().getClassName());
        Activity font = Host.show(fontIntent);
        ListView list = font.findViewById(R.id.setting_list);
        assertTrue(list.getAdapter().getCount() >= 4);
        shadowOf(list).performItemClick(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, SettingManager.getFontSizeType(font));
        assertEquals(21, SettingManager.getFontSize(font));
    }

    private static int[] colours(TextView[] views) {
        return java.util.Arrays.stream(views).mapToInt(TextView::getCurrentTextColor).toArray();
    }
}
