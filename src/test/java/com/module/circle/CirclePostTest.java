package com.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.circle.util.CircleUserUtil;
import com.module.circle.post.ui.CirclePostActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** C4: a member sends a text post and a short video post from the circle's editor; the circle then holds them. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    /** The circle's post with this text, as the backend holds it, or null. */
    static JsonObject postOf(String circleId, String text) {
        try {
            for (JsonElement p : Host.post("gateweb/circle/getPostList", "circleId", circleId, "count", "50")
                    .getAsJsonArray("data")) {
                if (text.equals(p.getAsJsonObject().get("text").getAsString())) return p.getAsJsonObject();
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the circle's post editor with the chosen media, writes the text and sends it. */
    static void send(Activity home, String circleId, String text, LocalMedia... media) throws Exception {
        Activity editor = Host.show(new Intent(home, CirclePostActivity.class).putExtra("circle_id", circleId)
                .putParcelableArrayListExtra("selectResourceList", new ArrayList<>(Arrays.asList(media))));
        ((EditText) editor.findViewById(R.id.circle_post_edit)).setText(text);
        editor.findViewById(R.id.top_confirm).performClick();
    }

    /** A short clip (under 5 MiB, so it is not compressed) in the cache; with a frame, the host's decoder gives it. */
    static LocalMedia clip(Activity home, String name, boolean withFrame) throws Exception {
        File clip = new File(home.getCacheDir(), name);
        Files.write(clip.toPath(), new byte[4096]);
        if (withFrame) ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        return new LocalMedia(clip.getPath(), 3000, 2, "video/mp4", 64, 36);
    }

    @Test
    public void memberPostsTextAndShortVideoToCircle() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "c4-writer", "Wen");
        String id = CircleMembershipTest.circleId("Home Cooks");
        Host.post("gateweb/circle/manageCircleUserStatus", "ltk", CircleUserUtil.getCurrentUser().loginToken,
                "circleId", id, "status", "1");
        CircleController.openCircleDetail(home, id);
        ProgressBar bar = Host.show(CircleMembershipTest.next()).findViewById(R.id.circle_detail_progress_bar);
        assertFalse("a bar that shows the upload's progress", bar.isIndeterminate());

        send(home, id, "Pancakes for everyone");
        assertTrue("post saved in the circle, its progress bar run to its end and hidden",
                Host.idleUntilAdvancing(() -> postOf(id, "Pancakes for everyone") != null && bar.getLayoutParams().height == 0, Duration.ofSeconds(10)));

        send(home, id, "Dinner without a picture", clip(home, "dark.mp4", false));
        assertTrue("a clip with no frame for a cover fails", Host.idleUntilAdvancing(
                () -> "Failed, please try again".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertEquals(0, bar.getLayoutParams().height);

        send(home, id, "Our picnic by the river", clip(home, "picnic.mp4", true));
        assertTrue("video post saved", Host.idleUntilAdvancing(() -> postOf(id, "Our picnic by the river") != null, Duration.ofSeconds(10)));
        JsonObject video = postOf(id, "Our picnic by the river").getAsJsonObject("video");
        assertTrue("the clip and its first frame as the cover uploaded: " + video, video.get("url").getAsString().endsWith("picnic.mp4")
                && video.getAsJsonObject("image").get("url").getAsString().endsWith("picnic.mp4.jpg"));
    }
}
