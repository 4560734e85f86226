package com.module.circle.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.module.circle.CircleMembershipTest;
import com.module.circle.CircleTabTest;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** A poster's circle account page ("/circle/account") shows the user's name and posts. */
@RunWith(RobolectricTestRunner.class)
public class CircleAccountTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void accountPageShowsUsersPosts() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        JsonObject post = Host.post("gateweb/circle/getPostList", "circleId", CircleMembershipTest.circleId("Island Walkers"))
                .getAsJsonArray("data").get(0).getAsJsonObject();
        AccountController.start(home, post.get("userId").getAsString(), post.get("userName").getAsString(),
                post.get("icon").getAsString());
        Activity account = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull("user's post listed", CircleTabTest.waitForText(account, post.get("text").getAsString()));
        assertNotNull("user's name", CircleTabTest.waitForText(account, "Ana"));
        Host.screenshot(account);
    }
}
