package com.module.circle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.module.base.circle.util.CircleUserUtil;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** The circle tab's Discover page lists the circles' posts; Following lists the posts of the circles joined. */
@RunWith(RobolectricTestRunner.class)
public class CircleTabTest {
    static final String WALK = "Sunday walk to the lighthouse, who is coming?";
    static final String SOUP = "Tried the readers' favourite soup recipe. Worth it.";

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    /** Runs the main looper until the activity (laid out on a 1080x1920 screen) shows exactly this text; its view, or null. */
    public static View waitForText(Activity a, String text) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        Host.idleUntil(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return Host.find(root, text) != null;
        });
        return Host.find(root, text);
    }

    /** Turns the pager to the page and waits until the text shows on it. */
    static boolean shownOn(ViewPager pager, int page, String text) throws InterruptedException {
        pager.setCurrentItem(page);
        View view = ((CirclePagerAdapter) pager.getAdapter()).getItem(page).getView();
        return Host.idleUntilAdvancing(() -> {
            View found = Host.find(view, text);
            return found != null && found.isShown();
        }, Duration.ofSeconds(10));
    }

    /** The texts of all rows of the page's list (the list is short on the host's screen: each row is scrolled into view). */
    static String rows(ViewPager pager, int page) {
        RecyclerView list = ((CirclePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.circle_list_rv);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            texts.append(String.join("|", Host.texts(list))).append('|');
        }
        list.scrollToPosition(0);
        return texts.toString();
    }

    /** Lays the screen out again (rows were read at other places) and writes it. */
    static void screenshot(Activity home) {
        home.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Host.screenshot(home);
    }

    @Test
    public void discoverListsPostsAndFollowingTheJoinedCirclesPosts() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "circles-reader", "Rae");
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.findViewById(R.id.circle_fragment_vp);
        assertTrue("both circles' posts on Discover", Host.idleUntil(() -> rows(pager, 0).contains(WALK) && rows(pager, 0).contains(SOUP)));
        screenshot(home);
        View discover = ((CirclePagerAdapter) pager.getAdapter()).getItem(0).getView();
        java.util.function.BooleanSupplier postShown = () -> Host.onScreen(Host.find(discover, SOUP)) || Host.onScreen(Host.find(discover, WALK));
        // Cards go in as the posts load if the increment config has come by then (InitiateTask fetches it on its own
        // thread): the seed's "Recommended people" (offset 0) then stands above the hot circles; the user swipes down
        for (int swipe = 0; swipe < 2 && !postShown.getAsBoolean(); swipe++) {
            ((RecyclerView) discover.findViewById(R.id.circle_list_rv)).scrollBy(0, discover.getHeight() / 2);
            screenshot(home);
        }
        assertTrue("a post's text on the host's screen, under the top bar and the hot circles (and cards: a swipe away)", postShown.getAsBoolean());

        assertTrue("in no circle yet, Following offers circles to follow", shownOn(pager, 1, "Follow more circles"));
        View following = ((CirclePagerAdapter) pager.getAdapter()).getItem(1).getView();
        screenshot(home);
        assertFalse("no post on Following", rows(pager, 1).contains(WALK));

        Host.post("gateweb/circle/manageCircleUserStatus", "ltk", CircleUserUtil.getCurrentUser().loginToken,
                "circleId", CircleMembershipTest.circleId("Island Walkers"), "status", "1");
        // a circle of the reader's own with a video cover, as CircleCreateActivity sends it: the video, its picture in image
        String host = Host.hostSetting();
        Host.post("gateweb/circle/saveUpdateCircle", "ltk", CircleUserUtil.getCurrentUser().loginToken, "title", "Film Nights",
                "description", "Short films by the harbour", "coverType", "2", "cover", "{\"url\":\"" + host + "files/video/films.mp4\","
                        + "\"duration\":30,\"fileSize\":0,\"image\":{\"url\":\"" + host + "img/films.png\",\"width\":320,\"height\":180}}");
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick(); // a second tap refreshes the page
        assertTrue("the joined circle's post on Following", Host.idleUntilAdvancing(
                () -> rows(pager, 1).contains(WALK), Duration.ofSeconds(10)));
        screenshot(home);
        assertTrue("the post's text on the host's screen", Host.onScreen(Host.find(following, WALK)));
        assertFalse("no post of a circle not joined on Following", rows(pager, 1).contains(SOUP));
        View myCircles = Host.rowOf(Host.find(following, "My circles"));
        ImageView cover = Host.rowOf(Host.find(myCircles, "Island Walkers")).findViewById(R.id.circle_hot_circle_cover);
        assertTrue("My circles' tile shows its circle's cover: " + cover.getDrawable(), Host.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable));
        ImageView video = Host.rowOf(Host.find(myCircles, "Film Nights")).findViewById(R.id.circle_hot_circle_cover);
        assertTrue("a video-covered circle's tile shows the video's picture: " + video.getDrawable(), Host.idleUntil(() -> video.getDrawable() instanceof BitmapDrawable));
        screenshot(home);
    }
}
