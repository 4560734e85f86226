package com.module.news.detail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.ui.view.NewsDetailContent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import uk.co.senab.photoview.PhotoView;

/** A picture in a news item's detail opens the photo viewer on it; the large-photo page shows a picture from the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics: the detail sizes its pictures in lines of text
public class PhotosViewActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void detailPictureOpensTheViewer() throws Exception {
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = "100001";
        item.title = "New ferry line links the two islands";
        item.link_type = 2;
        item.display = 2;
        item.scenario = "0x010101";
        NewsDetailController.openNewsDetailFromPage(Robolectric.buildActivity(Activity.class).setup().get(), item, 0,
                "ChannelFragment_0x010101", false, 1);
        Activity detail = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView body = detail.findViewById(R.id.news_detail_native_recyclerView);
        assertTrue(Host.idleUntil(() -> picture(body) != null, Duration.ofSeconds(8)));

        picture(body).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotosViewActivity.class.getName(), open.getComponent().getClassName());
        Activity viewer = Host.show(open);
        ViewPager pager = viewer.findViewById(R.id.photos_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.photo_page)).getText().toString());
        assertTrue(((FlowNewsinfo) open.getParcelableExtra("extra_info")).list_images.get(0).img_url.endsWith("/img/ferry.png"));

        // a tap on the picture closes the viewer
        PhotoView photo = pager.findViewById(R.id.image);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void largePhotoShowsThePicture() throws Exception {
        FlowNewsinfo item = itemWithPicture("100003", "0x010102", "img/pocket.png");
        Imgs picture = item.list_images.get(0);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDetailController.openPhotoLarge(from, item, picture);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoLargeActivity.class.getName(), open.getComponent().getClassName());
        Activity large = Host.show(open);
        ImageView shown = large.findViewById(R.id.pv_large);
        assertTrue(Host.idleUntil(() -> large.findViewById(R.id.downLoadProgress).getVisibility() == View.GONE, Duration.ofSeconds(8)));
        assertTrue("shown: " + shown.getDrawable(), shown.getDrawable() instanceof BitmapDrawable); // the picture, not the failure shape

        // saving the picture, then another picture of the same item, keeps both
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageUtils.release();
        File saved = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        large.findViewById(R.id.photos_down_iv).performClick();
        assertTrue(Host.idleUntil(() -> saved.list() != null && saved.list().length == 1, Duration.ofSeconds(8)));
        Imgs other = new Imgs();
        other.img_url = Host.hostSetting() + "img/ferry.png";
        item.list_images.add(other);
        NewsDetailController.openPhotoLarge(from, item, other);
        Activity second = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Host.idleUntil(() -> second.findViewById(R.id.downLoadProgress).getVisibility() == View.GONE, Duration.ofSeconds(8)));
        second.findViewById(R.id.photos_down_iv).performClick();
        assertTrue("saved: " + java.util.Arrays.toString(saved.list()),
                Host.idleUntil(() -> saved.list().length == 2, Duration.ofSeconds(8)));
    }

    @Test
    public void pictureThatFailsShowsTheFailureImage() throws Exception {
        FlowNewsinfo item = itemWithPicture("100001", "0x010101", "img/gone.jpg");
        NewsDetailController.openPhotoViewer(Robolectric.buildActivity(Activity.class).setup().get(), item, 0, false, false);
        Activity viewer = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ImageView shown = viewer.findViewById(R.id.image);
        assertTrue(Host.idleUntil(() -> shown.getVisibility() == View.VISIBLE, Duration.ofSeconds(8)));
        assertNotNull("no failure image", shown.getDrawable());
    }

    /** An item of this scenario with one picture at this path of the backend. */
    private static FlowNewsinfo itemWithPicture(String contentId, String scenario, String path) throws Exception {
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = contentId;
        item.scenario = scenario;
        Imgs picture = new Imgs();
        picture.img_url = Host.hostSetting() + path;
        item.list_images = new ArrayList<>(Collections.singletonList(picture));
        return item;
    }

    /** The picture of the article's content, once shown. */
    private static ImageView picture(RecyclerView body) {
        for (int i = 0; i < body.getAdapter().getItemCount(); i++) {
            body.scrollToPosition(i);
            Host.texts(body.getRootView());
            ImageView found = clickable(body);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ImageView clickable(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners() && hasContentParent(view)) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasContentParent(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof NewsDetailContent) {
                return true;
            }
        }
        return false;
    }
}
