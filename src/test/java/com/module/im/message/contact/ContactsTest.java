package com.module.im.message.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.router.IMRouter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.home.model.CirclePersonCard;
import com.module.im.R;
import com.module.im.message.contact.apply.AddFriendActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/**
 * Contacts - Discover's person card opens "/im/add_friend", a friend request sent from "/im/add_friend", one received
 * accepted in "/im/new_friend", the entries and the invitation count with no friends, and groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void friendRequestSentAndInvitationAccepted() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "contacts-me-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        JsonObject pat = login("contacts-pat-", "Pat");
        JsonObject kim = login("contacts-kim-", "Kim");
        Host.post("gateweb/circle/inviteFriend", "ltk", kim.get("ltk").getAsString(), "userId", me, "mgs", "Kim here");

        // Discover's person card (the config's card type 4), shown once Discover is refreshed after the config came,
        // lists recommended people; a person's add button opens "/im/add_friend" for that person
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick();
        assertTrue("config", Host.idleUntil(() -> ConfigMgr.getInstance(home).getCardType4() != null
                && home.findViewById(com.module.circle.R.id.circle_list_rv) != null, Duration.ofSeconds(15)));
        IRecyclerView discover = home.findViewById(com.module.circle.R.id.circle_list_rv);
        discover.startRefresh();
        String addFriendText = home.getString(R.string.message_add_friend_title);
        assertTrue("person card", Host.idleUntilAdvancing(() -> Host.find(discover, addFriendText) != null,
                Duration.ofSeconds(10)));
        Host.screenshot(home);
        View addButton = Host.find(discover, addFriendText);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        addButton.performClick();
        Intent addFriend = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), addFriend.getComponent().getClassName());
        assertEquals(((CirclePersonCard) addButton.getTag(R.id.circle_recommend_person_item)).userId,
                addFriend.getStringExtra("user_id"));

        // Mia asks Pat to be friends; Pat's invitations then hold Mia's request
        IMRouter.openAddFriend(home, pat.get("userid").getAsString());
        Activity add = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        add.findViewById(R.id.top_confirm).performClick();
        assertTrue("request sent", Host.idleUntil(add::isFinishing));
        JsonObject patInvites = Host.post("gateweb/circle/inviteFriendList", "ltk", pat.get("ltk").getAsString());
        assertEquals(me, patInvites.getAsJsonArray("data").get(0).getAsJsonObject().get("userId").getAsString());

        // Mia opens Messages > Contacts > New friends and accepts Kim's invitation
        home.findViewById(com.module.base.R.id.tab_rb_message).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.message_viewpager) != null);
        ViewPager pager = home.findViewById(R.id.message_viewpager);
        pager.setCurrentItem(1);
        View root = home.getWindow().getDecorView();
        String newFriends = home.getString(R.string.message_new_friends);
        assertTrue("contacts shown", Host.idleUntil(() -> Host.texts(root).contains(newFriends)));
        Host.rowOf(Host.find(pager, newFriends)).performClick();
        ActivityController<? extends Activity> shown = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View listed = shown.get().getWindow().getDecorView();
        assertTrue("invitation listed", Host.idleUntilAdvancing(() -> Host.texts(listed).contains("Kim"),
                Duration.ofSeconds(10)));
        // turned, the page is recreated and still lists Kim's invitation once
        Host.turnToLandscape(shown);
        Activity invitations = shown.get();
        View invitationsRoot = invitations.getWindow().getDecorView();
        Host.idleUntilAdvancing(() -> Collections.frequency(Host.texts(invitationsRoot), "Kim") > 1, Duration.ofSeconds(3));
        assertEquals("Kim listed once", 1, Collections.frequency(Host.texts(invitationsRoot), "Kim"));
        Host.rowOf(Host.find(invitationsRoot, "Kim")).findViewById(R.id.friend_permit).performClick();
        assertTrue("accepted", Host.idleUntil(() -> friendsOf(kim.get("ltk").getAsString()).contains("\"Mia\"")));
        invitations.finish();
        assertTrue("Kim among the contacts", Host.idleUntil(() -> Host.texts(root).contains("Kim")
                && Host.find(pager, "Kim") != null));
        Host.screenshot(home);

        // a long press on Kim's row opens the delete menu only, not also Kim's chat
        View kimRow = Host.rowOf(Host.find(pager, "Kim"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        long down = SystemClock.uptimeMillis();
        kimRow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        kimRow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue("menu shown", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void userWithNoFriendsReachesTheEntriesAndSeesInvitationCount() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        // Kim and Pat invite Noa, who then signs in here with no friends; the sign-in fetches the invitations
        String openId = "contacts-noa-" + System.nanoTime();
        String me = Host.post("gateweb/usercenter/login", "openid", openId, "opentype", "2", "username", "Noa")
                .get("userid").getAsString();
        for (String name : new String[] {"Kim", "Pat"}) {
            Host.post("gateweb/circle/inviteFriend", "ltk", login("contacts-" + name, name).get("ltk").getAsString(), "userId", me);
        }
        Host.signIn(home, openId, "Noa");

        home.findViewById(com.module.base.R.id.tab_rb_message).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.message_viewpager) != null);
        ViewPager pager = home.findViewById(R.id.message_viewpager);
        pager.setCurrentItem(1);
        View empty = (View) ((IRecyclerView) home.findViewById(R.id.search_list)).getEmptyerView();
        assertTrue("empty view shown", Host.idleUntilAdvancing(() -> empty.isShown(), Duration.ofSeconds(10)));
        View root = home.getWindow().getDecorView();
        String newFriends = home.getString(R.string.message_new_friends);
        assertTrue("invitations counted", Host.idleUntilAdvancing(() -> Host.texts(root).contains(newFriends)
                && "2".contentEquals(((TextView) Host.rowOf(Host.find(pager, newFriends)).findViewById(R.id.new_friend_count))
                .getText()) && Host.rowOf(Host.find(pager, newFriends)).findViewById(R.id.new_friend_count).isShown(),
                Duration.ofSeconds(10)));
        assertTrue("entries above the empty view", Host.find(pager, home.getString(R.string.message_chatroom)) != null
                && Host.find(pager, home.getString(R.string.message_groups)) != null);
        Host.screenshot(home);
    }

    @Test
    public void groupChatsListTheUsersGroups() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "contacts-me-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        JsonObject pat = login("contacts-pat-", "Pat");
        Host.post("gateweb/circle/createChatRooms", "ltk", pat.get("ltk").getAsString(), "userIds", me,
                "groupName", "Lunch club");

        home.findViewById(com.module.base.R.id.tab_rb_message).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.message_viewpager) != null);
        ViewPager pager = home.findViewById(R.id.message_viewpager);
        pager.setCurrentItem(1);
        String groupChats = home.getString(R.string.message_chatroom);
        assertTrue("contacts shown", Host.idleUntil(() -> Host.texts(home.getWindow().getDecorView()).contains(groupChats)));
        Host.rowOf(Host.find(pager, groupChats)).performClick();
        Activity groups = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("group listed", Host.idleUntil(() -> Host.texts(groups.findViewById(R.id.group_chat_list))
                .contains("Lunch club")));
        Host.screenshot(groups);

        // the group's chat, its settings, then all its members: the title shows whole under the status bar, Back says so
        Host.rowOf(Host.find(groups.findViewById(R.id.group_chat_list), "Lunch club")).performClick();
        Activity chat = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        chat.findViewById(R.id.top_right).performClick();
        Activity settings = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String all = settings.getString(R.string.circle_setting_all_user);
        assertTrue("all members row", Host.idleUntil(() -> Host.find(settings.getWindow().getDecorView(), all) != null));
        Host.rowOf(Host.find(settings.getWindow().getDecorView(), all)).performClick();
        Activity members = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String count = members.getString(R.string.circle_setting_total, "2");
        assertTrue("member count", Host.idleUntil(() -> Host.texts(members.getWindow().getDecorView()).contains(count)));
        View bar = members.findViewById(R.id.toolbar);
        TextView title = members.findViewById(R.id.top_title);
        assertTrue("title cut", title.getTop() >= bar.getPaddingTop() && title.getBottom() <= bar.getHeight());
        Host.screenshot(members);
    }

    @Test
    public void requestToAFriendClosesAsAlreadyFriends() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "contacts-me-" + System.nanoTime(), "Mia");
        JsonObject kim = login("contacts-kim-", "Kim");
        Host.post("gateweb/circle/inviteFriend", "ltk", kim.get("ltk").getAsString(),
                "userId", CircleUserUtil.getCurrentUser().userId);
        Host.post("gateweb/circle/confirmInviteFriend", "ltk", CircleUserUtil.getCurrentUser().loginToken,
                "userId", kim.get("userid").getAsString(), "type", "1");

        IMRouter.openAddFriend(home, kim.get("userid").getAsString());
        Activity add = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        add.findViewById(R.id.top_confirm).performClick();
        assertTrue("closed", Host.idleUntil(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("status", 0));
    }

    private static JsonObject login(String openId, String name) throws Exception {
        return Host.post("gateweb/usercenter/login", "openid", openId + System.nanoTime(), "opentype", "2", "username", name);
    }

    /** The friends list the backend keeps for the user of the sign-in token, as text. */
    private static String friendsOf(String ltk) {
        try {
            return Host.post("gateweb/circle/getFriendList", "ltk", ltk).toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
