package com.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigCircle;
import com.module.circle.create.ui.CircleCreateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** A new user may create two circles; create one with a picture cover and a tag, then rename it, edit its description and change its cover from its settings. */
@RunWith(RobolectricTestRunner.class)
public class CircleCreateTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    static JsonObject ownedCircle(String title) {
        try {
            for (JsonElement c : Host.post("gateweb/circle/getAttentionCircleList", "ltk",
                    CircleUserUtil.getCurrentUser().loginToken, "type", "2").getAsJsonArray("data")) {
                if (title.equals(c.getAsJsonObject().get("title").getAsString())) return c.getAsJsonObject();
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the cover's album picker and returns a picture from it, as the picker does. */
    static void pickCover(Activity screen, String name) throws Exception {
        screen.findViewById(R.id.circle_cover_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.circle_album).performClick();
        File picture = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia chosen = new LocalMedia(picture.getPath(), 0, 1, "image/jpeg", 96, 48);
        shadowOf(screen).receiveResult(CircleMembershipTest.next(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(chosen)));
    }

    @Test
    public void createWithCoverAndTagThenRenameDescribeAndChangeCover() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "creator-owner", "Oli");
        // Following's "My circles" card: the user's own circles (none yet), and how many they created
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.findViewById(R.id.circle_fragment_vp);
        assertTrue("My circles loaded", CircleTabTest.shownOn(pager, 1, "My circles"));
        assertFalse("no circle the user is not in under My circles", CircleTabTest.rows(pager, 1).contains("Island Walkers"));
        CircleController.openMyCircle(home);
        Activity mine = Host.show(CircleMembershipTest.next());
        ProgressBar bar = mine.findViewById(R.id.circle_list_progress_bar);
        assertFalse("a bar that shows the creation's progress", bar.isIndeterminate());
        mine.findViewById(R.id.top_filter).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("a new user may create two circles", mine.getString(R.string.circle_create_circle_two),
                ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_confirm).performClick();
        Activity create = Host.show(CircleMembershipTest.next());
        ((EditText) create.findViewById(R.id.circle_name)).setText("Night Sky Watchers");
        ((EditText) create.findViewById(R.id.circle_desc)).setText("Stars and planets.");
        android.view.ViewGroup tags = create.findViewById(R.id.circle_tags);
        tags.getChildAt(2).performClick();

        pickCover(create, "sky.jpg");
        assertTrue("name, description, tag and cover given", create.findViewById(R.id.circle_create_next_step).isEnabled());
        create.findViewById(R.id.circle_create_next_step).performClick();
        assertTrue("created, and my circles' progress bar run to its end and hidden", Host.idleUntilAdvancing(
                () -> ownedCircle("Night Sky Watchers") != null && bar.getLayoutParams().height == 0, Duration.ofSeconds(10)));
        assertTrue("Following's My circles lists the new circle", CircleTabTest.shownOn(pager, 1, "Night Sky Watchers"));
        CircleTabTest.screenshot(home);
        JsonObject made = ownedCircle("Night Sky Watchers");
        assertEquals("[\"3\"]", made.get("tags").getAsString());
        assertTrue("the uploaded cover", made.get("cover").toString().contains("127.0.0.1"));

        String id = made.get("circleId").getAsString();
        CircleController.openCircleDetail(home, id);
        Activity detail = Host.show(CircleMembershipTest.next());
        assertNotNull(CircleTabTest.waitForText(detail, "Night Sky Watchers"));
        assertTrue("its creator is not asked to join", Host.idleUntil(
                () -> detail.findViewById(R.id.circle_list_join_tv).getVisibility() == View.GONE));
        detail.findViewById(R.id.navigation_right_item_iv).performClick();
        Activity settings = Host.show(CircleMembershipTest.next());
        CircleMembershipTest.clickRow(settings, "Name");
        Activity notice = Host.show(CircleMembershipTest.next());
        ((EditText) notice.findViewById(R.id.et_circle_setting_content)).setText("Night Sky Club");
        notice.findViewById(R.id.top_confirm).performClick();
        assertTrue("renamed", Host.idleUntil(() -> ownedCircle("Night Sky Club") != null));

        CircleMembershipTest.clickRow(settings, "Description");
        Intent describe = CircleMembershipTest.next();
        Activity desc = Host.show(describe);
        ((EditText) desc.findViewById(R.id.et_circle_setting_content)).setText("Comets and meteors.");
        desc.findViewById(R.id.top_confirm).performClick();
        // the page sets its result once the app has the backend's answer (the backend holds the text a moment sooner)
        assertTrue("described", Host.idleUntil(desc::isFinishing)
                && "Comets and meteors.".equals(ownedCircle("Night Sky Club").get("description").getAsString()));
        shadowOf(settings).receiveResult(describe, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        assertNotNull("new description shown", CircleTabTest.waitForText(settings, "Comets and meteors."));

        CircleMembershipTest.clickRow(settings, "Cover");
        Activity cover = Host.show(CircleMembershipTest.next());
        pickCover(cover, "moon.jpg");
        cover.findViewById(R.id.top_confirm).performClick();
        assertTrue("new cover", Host.idleUntil(() -> ownedCircle("Night Sky Club").get("cover").toString().contains("moon.jpg")));
    }

    /** A preset cover picked before the screen turns is the one the circle is created with, as a picture. */
    @Test
    public void presetCoverKeptWhenTheScreenTurns() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "creator-preset", "Pia");
        ActivityController<? extends Activity> controller = Host.start(new Intent(home, CircleCreateActivity.class));
        Activity create = controller.get();
        ((EditText) create.findViewById(R.id.circle_name)).setText("Harbour Lights");
        ((EditText) create.findViewById(R.id.circle_desc)).setText("Boats at night.");
        ((android.view.ViewGroup) create.findViewById(R.id.circle_tags)).getChildAt(2).performClick();
        create.findViewById(R.id.circle_cover_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.circle_system_default).performClick();
        ConfigCircle.Image preset = new ConfigCircle.Image(320, 180, 0, Host.hostSetting() + "img/films.png");
        shadowOf(create).receiveResult(CircleMembershipTest.next(), Activity.RESULT_OK,
                new Intent().putExtra("res_system_cover", new ConfigCircle.Cover(1, 1, preset, null)));
        Host.turnToLandscape(controller);
        controller.get().findViewById(R.id.circle_create_next_step).performClick();
        assertTrue("created with the preset picture as its cover", Host.idleUntilAdvancing(() -> {
            JsonObject made = ownedCircle("Harbour Lights");
            return made != null && made.get("coverType").getAsInt() == 1 && made.get("cover").toString().contains("films.png");
        }, Duration.ofSeconds(10)));
    }
}
