package com.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.module.news.detail.ui.NewsDetailVideoPlayerActivity;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** The video tab lists the video channel's items; tapping one opens its player on the item's stream. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void videoTabOpensThePlayerOnTheItemsStream() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        // the backend's remote config (tabbarConfig) turns the video tab on
        assertTrue("no video tab", Host.idleUntil(() -> home.findViewById(R.id.tab_rb_video).isShown(), Duration.ofSeconds(8)));
        home.findViewById(R.id.tab_rb_video).performClick();
        ShadowLooper.idleMainLooper();
        View root = ((FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoFragment).findFirst().get().getView();
        RecyclerView list = root.findViewById(R.id.channel_listView);
        String title = "Highlights of the spring cup final";
        assertTrue("shown: " + seen(list), Host.idleUntil(() -> seen(list).contains("Harbour lights at dusk"), Duration.ofSeconds(8)));
        assertFalse(seen(list).contains("City library opens on Sundays"));
        list.scrollToPosition(0);
        Host.texts(list);
        Host.screenshot(home);

        View row = Host.rowOf(Host.find(root, title));
        int like = Host.screenRect(row.findViewById(R.id.news_praise)).centerY();
        assertTrue("Like, Comments and Share in one row", like == Host.screenRect(row.findViewById(R.id.news_comment)).centerY()
                && like == Host.screenRect(row.findViewById(R.id.news_share)).centerY());
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", open);
        assertEquals(NewsDetailVideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull("not in the manifest", open.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0));
        String stream = ((FlowNewsinfo) open.getParcelableExtra("extra_info")).list_video.url;
        assertTrue(stream, stream.startsWith(Host.hostSetting()) && stream.endsWith("/files/video/cupfinal.mp4"));

        ActivityController<? extends Activity> controller = Host.start(open);
        Activity detail = controller.get();
        PlayerView playerView = detail.findViewById(R.id.player_view);
        assertTrue(Host.idleUntil(() -> playerView.getPlayer() != null, Duration.ofSeconds(5)));
        Player player = playerView.getPlayer();
        assertEquals(stream, player.getCurrentMediaItem().playbackProperties.uri.toString());
        // the page reads from the top: title bar, player, the item's title and related list, then the comment bar
        View page = detail.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.texts(page).contains(title), Duration.ofSeconds(8)));
        View body = detail.findViewById(R.id.news_detail_native_recyclerView);
        View foot = detail.findViewById(R.id.news_detail_native_foot_view);
        assertTrue("title bar, player, list, comment bar", detail.findViewById(R.id.news_detail_native_header).getBottom()
                <= playerView.getTop() && playerView.getBottom() <= body.getTop() && body.getBottom() <= foot.getTop());
        Host.screenshot(detail);

        // full screen: the player's control asks for landscape and the screen turns; the same page keeps its player
        // and gives it the whole screen below the title bar
        playerView.findViewById(R.id.exo_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        Host.turnToLandscape(controller);
        assertSame("the page was rebuilt", detail, controller.get());
        assertSame(player, playerView.getPlayer());
        Rect screen = Host.screenRect(detail.findViewById(android.R.id.content));
        assertEquals("player over the page", new Rect(0, Host.screenRect(detail.findViewById(R.id.news_detail_native_header)).bottom,
                screen.right, screen.bottom), Host.screenRect(playerView));
        assertFalse(body.isShown() || foot.isShown());
        Host.screenshot(detail);
    }

    /** The texts of every row of the list, scrolled through. */
    private static Set<String> seen(RecyclerView list) {
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            out.addAll(Host.texts(list));
        }
        return out;
    }
}
