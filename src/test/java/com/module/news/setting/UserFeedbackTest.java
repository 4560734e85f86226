package com.module.news.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.module.base.R;
import com.module.base.setting.model.FkHistoryBean;

import host.Host;

/** A message sent from the feedback form reaches the backend, gets its automatic reply and is listed when the form opens again. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    private static boolean lists(Activity form, String message) {
        ListAdapter adapter = ((ListView) form.findViewById(R.id.fb_reply_list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FkHistoryBean && message.equals(((FkHistoryBean) item).getMessage())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sentFeedbackIsStoredAndListed() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserFeedbackNewActivity.class);
        Activity form = Host.show(open);
        View list = form.findViewById(R.id.fb_reply_list), field = form.findViewById(R.id.fb_send_content);
        android.graphics.Rect back = Host.screenRect(form.findViewById(R.id.title_left_btn));
        assertTrue("back and title not in one row",
                back.contains(back.centerX(), Host.screenRect(form.findViewById(R.id.title_tv)).centerY()));
        assertTrue("field and Send not under the list", Host.screenRect(field).top >= Host.screenRect(list).bottom
                && Host.screenRect(form.findViewById(R.id.fb_send_btn)).left >= Host.screenRect(field).right);
        String message = "The video tab stops after two items";
        ((EditText) form.findViewById(R.id.fb_send_content)).setText(message);
        form.findViewById(R.id.fb_send_btn).performClick();
        assertTrue("sent message not shown", Host.idleUntil(() -> lists(form, message)));
        // the row's portrait stands beside its text
        View root = form.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.find(root, message) != null));
        View text = Host.find(root, message);
        View portrait = ((View) text.getParent().getParent()).findViewById(R.id.user_portrait);
        assertTrue("portrait not beside the text", Host.screenRect(portrait).right <= Host.screenRect(text).left);
        // the first message gets the backend's automatic reply in a row of its own
        String reply = "Thanks for your message. We read every one and will answer you here.";
        assertTrue("no reply row", Host.idleUntil(() -> Host.find(root, reply) != null));
        // the automatic reply is the app's own row: it shows the app's icon as portrait
        ImageView replyPortrait = ((View) Host.find(root, reply).getParent().getParent()).findViewById(R.id.user_portrait);
        assertEquals("reply row without the app's portrait", R.drawable.ic_launcher,
                shadowOf(replyPortrait.getDrawable()).getCreatedFromResId());
        Host.screenshot(form);

        Activity again = Host.show(open);
        assertTrue("message not listed from the backend", Host.idleUntil(() -> lists(again, message)));
    }
}
