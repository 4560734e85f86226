package com.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.module.arouter.ServiceDispatcher;
import com.module.circle.post.ui.CirclePostActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** Join a circle from its page's join button, find it under my circles, hot circles and its members; leave it. */
@RunWith(RobolectricTestRunner.class)
public class CircleMembershipTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    /** The id of the backend's circle with this title. */
    public static String circleId(String title) throws Exception {
        for (JsonElement c : Host.post("gateweb/circle/getHotCircleList", "count", "50").getAsJsonArray("data")) {
            if (title.equals(c.getAsJsonObject().get("title").getAsString())) {
                return c.getAsJsonObject().get("circleId").getAsString();
            }
        }
        throw new IllegalStateException("no circle " + title);
    }

    static int roleOf(String circleId, String name) throws Exception {
        for (JsonElement m : Host.post("gateweb/circle/getCircleUserList", "circleId", circleId).getAsJsonArray("data")) {
            if (name.equals(m.getAsJsonObject().get("userName").getAsString())) return m.getAsJsonObject().get("roleId").getAsInt();
        }
        return 0;
    }

    /** Clicks the settings row that shows the text. */
    static void clickRow(Activity settings, String text) throws InterruptedException {
        android.view.View row = CircleTabTest.waitForText(settings, text);
        while (row.getParent() != settings.findViewById(R.id.circle_users)) row = (android.view.View) row.getParent();
        row.performClick();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void joinShowInMyCirclesAndLeave() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "membership-member", "Mia");
        String id = circleId("Island Walkers");
        ServiceDispatcher.dispatch("/circle/CircleController", "openCircleDetail_Context_String", home, id);
        Activity detail = Host.show(next());
        assertNotNull(CircleTabTest.waitForText(detail, CircleTabTest.WALK));
        assertNotNull("the circle's title in the bar", CircleTabTest.waitForText(detail, "Island Walkers"));
        assertNotNull("its follower count", CircleTabTest.waitForText(detail, "1 followers"));
        assertNotNull("its post count", CircleTabTest.waitForText(detail, "1 posts"));
        View join = CircleTabTest.waitForText(detail, "Join");
        CircleTabTest.screenshot(detail); // laid out again on the host's screen
        assertTrue("the join button on the screen", Host.onScreen(join));
        assertTrue("the bar's back shows its mark", ((ImageView) detail.findViewById(R.id.navigation_left_item_iv)).getDrawable() != null);

        join.performClick();
        assertTrue("joined as a member", Host.idleUntil(() -> {
            try {
                return roleOf(id, "Mia") == 3 && !join.isShown();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        detail.findViewById(R.id.circle_create_icon).performClick();
        assertEquals("a member's post button opens the editor", CirclePostActivity.class.getName(), next().getComponent().getClassName());

        CircleController.openMyCircle(home);
        Activity myCircles = Host.show(next());
        assertNotNull("listed under my circles", CircleTabTest.waitForText(myCircles, "Island Walkers"));
        assertTrue("the filter button shows its mark", ((ImageView) myCircles.findViewById(R.id.top_filter)).getDrawable() != null);
        CircleController.openHotCircle(home);
        assertNotNull("listed under hot circles", CircleTabTest.waitForText(Host.show(next()), "Home Cooks"));

        detail.findViewById(R.id.navigation_right_item_iv).performClick();
        Activity settings = Host.show(next());
        assertNotNull("a member is shown in settings", CircleTabTest.waitForText(settings, "Mia"));
        clickRow(settings, "All members");
        Activity members = Host.show(next());
        assertNotNull("the owner in the members list", CircleTabTest.waitForText(members, "Ana"));
        assertNotNull("the new member in the members list", CircleTabTest.waitForText(members, "Mia"));
        // a member who does not own the circle has a "leave" row
        clickRow(settings, "Leave circle");
        android.view.View leave = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull("the confirmation asks: " + Host.texts(leave), Host.find(leave, "Leave this circle?"));
        Host.find(leave, "OK").performClick();
        assertTrue("left the circle", Host.idleUntil(() -> settings.isFinishing()));
        assertEquals(0, roleOf(id, "Mia"));
    }
}
