package com.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.circle.util.CircleUserUtil;
import com.module.circle.post.ui.CirclePostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** A member sends a text post, a short video post, a picture post and a video over 5 MiB (chosen in the picker) from the circle's editor; the circle then holds them. */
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

    /** A picture (JPEG) in the cache. */
    static File picture(Activity home, String name) throws Exception {
        File file = new File(home.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's gallery (the media store), holding the pictures (64x48) and videos (480x270, 2 s) put here, as the picker queries it. */
    public static class Gallery extends ContentProvider {
        static final ArrayList<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection); // data, mime type, width, height, duration, size
            for (File f : files) cursor.addRow(f.getName().endsWith(".mp4") ? new Object[] {f.getPath(), "video/mp4", 480, 270, 2000, f.length()}
                    : new Object[] {f.getPath(), "image/jpeg", 64, 48, 0, f.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void memberPostsTextShortVideoAndPictureToCircle() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "poster-writer", "Wen");
        String id = CircleMembershipTest.circleId("Home Cooks");
        Host.post("gateweb/circle/manageCircleUserStatus", "ltk", CircleUserUtil.getCurrentUser().loginToken,
                "circleId", id, "status", "1");
        CircleController.openCircleDetail(home, id);
        Activity detail = Host.show(CircleMembershipTest.next());
        ProgressBar bar = detail.findViewById(R.id.circle_detail_progress_bar);
        assertFalse("a bar that shows the upload's progress", bar.isIndeterminate());

        send(home, id, "Pancakes for everyone");
        assertTrue("post saved in the circle, its progress bar run to its end and hidden",
                Host.idleUntilAdvancing(() -> postOf(id, "Pancakes for everyone") != null && bar.getLayoutParams().height == 0, Duration.ofSeconds(10)));
        // the member looks in at Following, whose My circles card lists the circle, then writes again in the circle
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.findViewById(R.id.circle_fragment_vp);
        assertTrue(CircleTabTest.shownOn(pager, 1, "My circles"));
        View myCircles = Host.rowOf(Host.find(((CirclePagerAdapter) pager.getAdapter()).getItem(1).getView(), "My circles"));
        assertTrue("My circles lists the circle", Host.idleUntilAdvancing(() -> Host.find(myCircles, "Home Cooks") != null, Duration.ofSeconds(10)));
        while (CircleMembershipTest.next() != null) { } // what the Circles tab started
        detail.findViewById(R.id.navigation_right_item_iv).performClick();
        assertNotNull("the circle's settings keep its description",
                CircleTabTest.waitForText(Host.show(CircleMembershipTest.next()), "Share what you cooked today."));
        detail.findViewById(R.id.circle_create_icon).performClick();
        Intent write = CircleMembershipTest.next();
        assertTrue("the member's post button opens the editor (not 'Join this circle to post in it?')", write != null
                && CirclePostActivity.class.getName().equals(write.getComponent().getClassName()));

        send(home, id, "Dinner without a picture", clip(home, "dark.mp4", false));
        assertTrue("a clip with no frame for a cover fails", Host.idleUntilAdvancing(
                () -> "Failed, please try again".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertEquals(0, bar.getLayoutParams().height);

        send(home, id, "Our picnic by the river", clip(home, "picnic.mp4", true));
        assertTrue("video post saved", Host.idleUntilAdvancing(() -> postOf(id, "Our picnic by the river") != null, Duration.ofSeconds(10)));
        JsonObject video = postOf(id, "Our picnic by the river").getAsJsonObject("video");
        assertTrue("the clip and its first frame as the cover uploaded: " + video, video.get("url").getAsString().endsWith("picnic.mp4")
                && video.getAsJsonObject("image").get("url").getAsString().endsWith("picnic.mp4.jpg"));

        // with a picture chosen, the editor's "+" opens the album/camera choice; the album goes on to the picker
        Gallery.files.add(picture(home, "river.jpg"));
        Robolectric.buildContentProvider(Gallery.class).create("media");
        File bridge = picture(home, "bridge.jpg");
        Activity editor = Host.show(new Intent(home, CirclePostActivity.class).putExtra("circle_id", id)
                .putParcelableArrayListExtra("selectResourceList", new ArrayList<>(Arrays.asList(
                        new LocalMedia(bridge.getPath(), 0, 1, "image/jpeg", 64, 48)))));
        assertTrue("the editor's back shows its mark", ((ImageView) editor.findViewById(R.id.top_left)).getDrawable() != null);
        Host.rowOf(Host.find(editor.getWindow().getDecorView(), "+ Add picture")).performClick();
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue("the choice offers: " + Host.texts(choice), Host.texts(choice).contains("Camera"));
        Host.find(choice, "Album").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity picker = Host.show(pick.intent);
        View river = Host.find(picker.getWindow().getDecorView(), "river.jpg");
        Host.find(picker.getWindow().getDecorView(), ListView.class).performItemClick(river, 0, 0);
        Host.find(picker.getWindow().getDecorView(), Button.class).performClick(); // done
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) editor.findViewById(R.id.circle_post_edit)).setText("Sunset by the river");
        editor.findViewById(R.id.top_confirm).performClick();
        assertTrue("picture post saved with both pictures", Host.idleUntilAdvancing(() -> postOf(id, "Sunset by the river") != null
                && postOf(id, "Sunset by the river").getAsJsonArray("images").size() == 2, Duration.ofSeconds(10)));

        // a video over 5 MiB, chosen in the album of an empty editor, is compressed (by ffmpeg) and sent with its cover
        File field = new File(home.getCacheDir(), "field.mp4");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=480x270:rate=25:duration=2",
                "-vf", "noise=alls=100:allf=t", "-c:v", "libx264", "-qp", "0", field.getPath()).inheritIO().start().waitFor());
        assertTrue(field.length() > 5 * 1024 * 1024);
        Gallery.files.set(0, field); // in the river picture's place
        Activity empty = Host.show(new Intent(home, CirclePostActivity.class).putExtra("circle_id", id));
        empty.findViewById(R.id.circle_post_from_album).performClick();
        pick = shadowOf(empty).getNextStartedActivityForResult();
        picker = Host.show(pick.intent);
        Host.find(picker.getWindow().getDecorView(), ListView.class)
                .performItemClick(Host.find(picker.getWindow().getDecorView(), "field.mp4"), 0, 0);
        Host.find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(empty).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) empty.findViewById(R.id.circle_post_edit)).setText("Across the field");
        empty.findViewById(R.id.top_confirm).performClick();
        assertTrue("big video post saved", Host.idleUntilAdvancing(() -> postOf(id, "Across the field") != null, Duration.ofSeconds(10)));
        video = postOf(id, "Across the field").getAsJsonObject("video");
        byte[] held = new URL(video.get("url").getAsString()).openStream().readAllBytes();
        assertTrue("the backend holds the compressed video: " + video, held.length > 0 && held.length < field.length()
                && new String(held, 4, 4, StandardCharsets.US_ASCII).equals("ftyp"));
        byte[] cover = new URL(video.getAsJsonObject("image").get("url").getAsString()).openStream().readAllBytes();
        Bitmap frame = BitmapFactory.decodeByteArray(cover, 0, cover.length);
        assertEquals("its cover: a frame of the compressed video (480x270 scaled down by 1.5)", "320x180", frame.getWidth() + "x" + frame.getHeight());
    }
}
