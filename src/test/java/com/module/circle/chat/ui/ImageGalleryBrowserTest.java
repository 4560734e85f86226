package com.module.circle.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.module.base.circle.model.CirImg;
import com.module.base.router.CircleRouter;
import com.module.circle.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** A post's pictures open in the gallery ("/circle/image_gallery_browser") at the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryBrowserTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void galleryPagesThroughPicturesFromTappedOne() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        CirImg first = new CirImg();
        first.setUrl(Host.hostSetting() + "img/walk.png");
        CirImg second = new CirImg();
        second.setUrl(Host.hostSetting() + "img/cook.png");
        CircleRouter.openImageGallery(home, Arrays.asList(first, second), 1, null);
        Activity gallery = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ImageGalleryBrowserUI.class, gallery.getClass());
        assertFalse(gallery.isFinishing());
        ViewPager pager = gallery.findViewById(R.id.nvp_gallery_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
