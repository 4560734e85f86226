package com.module.base.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.module.base.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** "Not interested" on a feed item with a chosen reason removes the item and the backend stops serving it. */
@RunWith(RobolectricTestRunner.class)
public class ContentFeedbackTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void notInterestedRemovesTheItemForGood() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        View root = home.getWindow().getDecorView();
        String title = "New ferry line links the two islands";
        assertTrue("shown: " + Host.texts(root), Host.idleUntil(() -> Host.texts(root).contains(title), Duration.ofSeconds(8)));
        View row = Host.rowOf(Host.find(root, title));
        View dislike = row.findViewById(R.id.news_delete);
        assertTrue("'not interested' cannot be seen", dislike.isShown() && dislike.getWidth() > 0 && dislike.getHeight() > 0);
        FlowNewsinfo item = (FlowNewsinfo) dislike.getTag(R.id.channel_item_tag);
        dislike.performClick();
        assertTrue("no reasons offered", Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.feedback_reasons) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView reasons = dialog.findViewById(R.id.feedback_reasons);
        assertTrue("reasons listed", reasons.getAdapter().getCount() > 0);
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        TextView submit = dialog.findViewById(R.id.feedback_submit);
        assertEquals(home.getString(R.string.negative_feedback_remove), submit.getText().toString());
        submit.performClick();
        assertEquals(home.getString(R.string.negative_feedback_delete_toast_txt), ShadowToast.getTextOfLatestToast());
        assertTrue("item still listed", Host.idleUntil(() -> !Host.texts(root).contains(title)));

        // The backend leaves the item out even when it serves the channel's whole list again.
        JsonObject page = null;
        for (int i = 0; i < 5 && (page == null || !"1".equals(page.get("reset").getAsString())); i++) {
            page = Host.post("gate/info/list", "uid", CommonParams.getInstance().getUid(), "scenario", item.scenario,
                    "operation", "1", "count", "100");
        }
        assertNotNull(page);
        assertTrue("list not served again", page.getAsJsonArray("data").size() > 0);
        for (JsonElement e : page.getAsJsonArray("data")) {
            assertFalse("served again", item.content_id.equals(e.getAsJsonObject().get("content_id").getAsString()));
        }
    }
}
