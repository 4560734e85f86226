package com.module.circle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.module.arouter.ServiceDispatcher;
import com.google.gson.JsonElement;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** C2: a signed-in user opens a circle's page from its id and sees its posts. */
@RunWith(RobolectricTestRunner.class)
public class CircleJoinTest {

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

    @Test
    public void openCircleDetailShowsPosts() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "c2-joiner", "Jo");
        String id = circleId("Island Walkers");

        ServiceDispatcher.dispatch("/circle/CircleController", "openCircleDetail_Context_String", home, id);
        Activity detail = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull("the circle's post is listed", CircleTabTest.waitForText(detail, "Sunday walk to the lighthouse"));
        Host.screenshot(detail);
    }
}
