package com.module.news.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.google.gson.JsonElement;
import com.module.news.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** The channel editor adds, removes (never below three) and reorders channels; the home tabs and the backend follow. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void addRemoveReorderAndTheTabsFollow() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        View tabs = home.findViewById(R.id.main_channel_add).getRootView();
        assertTrue(Host.idleUntil(() -> Host.texts(tabs).contains("Technology"), Duration.ofSeconds(8)));
        ArrayList<View> add = new ArrayList<>();   // the add control, found by its word
        tabs.findViewsWithText(add, home.getString(R.string.channel_add_entry), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
        ChannelActivity editor = Robolectric.buildActivity(ChannelActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        GridView mine = editor.findViewById(R.id.userGridView);
        GridView other = editor.findViewById(R.id.otherGridView);
        assertEquals(Arrays.asList("World", "Technology"), names(mine));
        assertEquals(Arrays.asList("Sport", "Food", "GIFs"), names(other));
        ImageView mark = mine.getChildAt(0).findViewById(R.id.channel_delete_icon);   // whole, clear of the row's edge
        assertTrue("remove mark cut", mark.getWidth() >= mark.getDrawable().getIntrinsicWidth()
                && mark.getRight() < mine.getChildAt(0).getWidth());

        click(editor, mine, 0);                        // refused: at least three channels stay
        assertEquals(Arrays.asList("World", "Technology"), names(mine));
        assertEquals(editor.getString(R.string.channel_at_least_3), ShadowToast.getTextOfLatestToast());
        click(editor, other, 0);                       // add Sport
        click(editor, other, 0);                       // add Food
        click(editor, mine, 0);                        // remove World
        assertEquals(Arrays.asList("Technology", "Sport", "Food"), names(mine));
        assertEquals(Arrays.asList("World", "GIFs"), names(other));
        // drag Food onto Technology's place
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(2), 2, 2);
        View target = mine.getChildAt(0);
        touch(mine, MotionEvent.ACTION_MOVE, target);
        touch(mine, MotionEvent.ACTION_UP, target);
        assertEquals(Arrays.asList("Food", "Technology", "Sport"), names(mine));

        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertTrue("tabs: " + Host.texts(tabs), Host.idleUntil(() -> {
            List<String> shown = Host.texts(tabs);
            return !shown.contains("World") && shown.indexOf("Food") >= 0
                    && shown.indexOf("Food") < shown.indexOf("Technology") && shown.indexOf("Technology") < shown.indexOf("Sport");
        }, Duration.ofSeconds(5)));
        assertTrue("backend: " + backendChannels(), Host.idleUntil(() -> backendChannels().equals(Arrays.asList("Food", "Technology", "Sport")), Duration.ofSeconds(5)));
    }

    private static List<String> names(GridView grid) {
        grid.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.getRootView().layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getVisibility() == View.VISIBLE) {
                out.add(((TextView) grid.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
            }
        }
        return out;
    }

    /** Taps a channel and lets its move animation run to its end. */
    private static void click(Activity editor, GridView grid, int position) {
        names(grid);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.screenshot(editor);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(GridView grid, int action, View at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        grid.onTouchEvent(e);
        e.recycle();
    }

    private static List<String> backendChannels() {
        List<String> out = new ArrayList<>();
        try {
            for (JsonElement c : Host.post("gateweb/profile/getUserChannel", "uid", CommonParams.getInstance().getUid())
                    .getAsJsonArray("data")) {
                out.add(c.getAsJsonObject().get("name").getAsString());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
