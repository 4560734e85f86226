package com.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.exoplayer.view.gif.GifPlayerItemView;
import com.module.news.detail.ui.NewsDetailVideoPlayerIFrameYoutubeActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.Host;

/** The players of list items: the YouTube player of a link_type 64 item, the GIF player of a GIF row. */
@RunWith(RobolectricTestRunner.class)
public class VideoListPlayersTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Before
    public void wifi() {
        // on Wi-Fi the players play at once (on mobile data YouTube pauses behind a tip and GIFs wait for a tap)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void gifRowOfTheGifChannelStartsItsPlayerByItself() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        View page = home.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.texts(page).contains("Technology"), Duration.ofSeconds(8)));
        // the GIF channel is added in the channel editor; back home, its tab is the one shown
        home.findViewById(R.id.main_channel_add).performClick();
        Activity editor = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        GridView other = editor.findViewById(R.id.otherGridView);
        Host.texts(editor.getWindow().getDecorView()); // lays the grids out
        View cell = Host.find(other, "GIFs");
        while (cell.getParent() != other) {
            cell = (View) cell.getParent();
        }
        other.performItemClick(cell, other.indexOfChild(cell), 0);
        editor.findViewById(R.id.channel_edit_bar_back).performClick();
        // the list's autoplay starts the row's player, which puts its video surface over the cover
        assertTrue("the GIF row did not start playing", Host.idleUntilAdvancing(() -> {
            GifPlayerItemView gif = Host.find(page, GifPlayerItemView.class);
            return gif != null && Host.find(gif, GifPlayerItemView.RoundSurfaceView.class) != null;
        }, Duration.ofSeconds(10)));
        ImageView cover = Host.find(page, GifPlayerItemView.class).findViewById(R.id.exo_gif_thumb);
        assertTrue("the GIF row shows no cover: " + cover.getDrawable(), Host.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable));
        Host.screenshot(home);
    }

    @Test
    public void youtubeItemHandsItsVideoIdToTheYoutubePlayer() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        // the backend's remote config (tabbarConfig) turns the video tab on
        assertTrue("no video tab", Host.idleUntil(() -> home.findViewById(R.id.tab_rb_video).isShown(), Duration.ofSeconds(8)));
        home.findViewById(R.id.tab_rb_video).performClick();
        ShadowLooper.idleMainLooper();
        View root = ((FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoFragment).findFirst().get().getView();
        String title = "Training day with the cup winners";
        RecyclerView list = root.findViewById(R.id.channel_listView);
        Set<String> seen = new LinkedHashSet<>();
        boolean shown = Host.idleUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount() && Host.find(root, title) == null; i++) {
                list.scrollToPosition(i);
                seen.addAll(Host.texts(list));
            }
            return Host.find(root, title) != null;
        }, Duration.ofSeconds(8));
        assertTrue(seen.toString(), shown);
        View row = Host.rowOf(Host.find(root, title));
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", open);
        assertEquals(NewsDetailVideoPlayerIFrameYoutubeActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull("not in the manifest", open.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0));

        ActivityController<? extends Activity> controller = Host.start(open);
        Activity detail = controller.get();
        View page = detail.getWindow().getDecorView();
        WebView web = Host.find(page, WebView.class);
        assertNotNull("no YouTube player view", web);
        // the system's sticky connectivity broadcast, on which the player view starts its page
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // the player page reports the IFrame API and the player ready, as its script does; the id comes from the detail
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), Host.idleUntil(() -> String.valueOf(
                shadowOf(web).getLastLoadedUrl()).startsWith("javascript:loadVideo('Tr4nDay2cUp'"), Duration.ofSeconds(10)));

        // the user turns the phone: the same page keeps its player and gives it the whole screen below the title bar
        Host.turnToLandscape(controller);
        assertSame("the page was rebuilt", detail, controller.get());
        assertSame(web, Host.find(page, WebView.class));
        Rect screen = Host.screenRect(detail.findViewById(android.R.id.content));
        assertEquals("player over the page", new Rect(0, Host.screenRect(detail.findViewById(R.id.news_detail_native_header)).bottom,
                screen.right, screen.bottom), Host.screenRect(detail.findViewById(R.id.youtube_player_view_parent)));
        assertFalse(detail.findViewById(R.id.news_detail_native_recyclerView).isShown());
        Host.screenshot(detail);
    }
}
