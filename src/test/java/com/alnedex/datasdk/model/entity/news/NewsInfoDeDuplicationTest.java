package com.alnedex.datasdk.model.entity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsInfoDeDuplicationTest {

    @Test
    public void sameItemOfAScenarioIsADuplicateWhateverItsPlace() {
        assertEquals(new NewsInfoDeDuplication("home", "c1", 3), new NewsInfoDeDuplication("home", "c1", 9));
        assertNotEquals(new NewsInfoDeDuplication("home", "c1", 3), new NewsInfoDeDuplication("home", "c2", 3));
        assertNotEquals(new NewsInfoDeDuplication("home", "c1", 3), new NewsInfoDeDuplication("video", "c1", 3));
        assertNotEquals(new NewsInfoDeDuplication("", "c1", 3), new NewsInfoDeDuplication("", "c1", 3));
        assertEquals(-2, new NewsInfoDeDuplication("home", "c1", 3).compareTo(new NewsInfoDeDuplication("home", "c2", 5)));
    }
}
