package com.module.im.message.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.router.IMRouter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.detail.adapter.CircleListPlusAdapter.CircleRecommendPersonAdapter;
import com.module.circle.home.model.CirclePersonCard;
import com.module.im.R;
import com.module.im.message.contact.apply.AddFriendActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * M3: contacts - Discover's person card opens "/im/add_friend", a friend request sent from "/im/add_friend", one received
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
        Host.signIn(home, "m3-me-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        JsonObject pat = login("m3-pat-", "Pat");
        JsonObject kim = login("m3-kim-", "Kim");
        Host.post("gateweb/circle/inviteFriend", "ltk", kim.get("ltk").getAsString(), "userId", me, "mgs", "Kim here");

        // Discover's person card (the config's card type 4), shown once Discover is refreshed after the config came,
        // lists recommended people; a person's add button opens "/im/add_friend" for that person
        home.findViewById(com.module.base.R.id.tab_rb_circle).performClick();
        assertTrue("config", Host.idleUntil(() -> ConfigMgr.getInstance(home).getCardType4() != null
                && home.findViewById(com.module.circle.R.id.circle_list_rv) != null, Duration.ofSeconds(15)));
        IRecyclerView discover = home.findViewById(com.module.circle.R.id.circle_list_rv);
        discover.startRefresh();
        assertTrue("person card", Host.idleUntilAdvancing(() -> people(discover) != null
                && people(discover).getChildCount() > 1, Duration.ofSeconds(10)));
        Host.screenshot(home);
        View addButton = people(discover).getChildAt(0).findViewById(R.id.circle_recommend_circle_join_tv);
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
        ((ViewPager) home.findViewById(R.id.message_viewpager)).setCurrentItem(1);
        assertTrue("contacts shown", Host.idleUntil(() -> row(home, R.string.message_new_friends) != null));
        row(home, R.string.message_new_friends).performClick();
        Activity invitations = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("invitation listed", Host.idleUntilAdvancing(() -> row(invitations, "Kim") != null, Duration.ofSeconds(10)));
        row(invitations, "Kim").findViewById(R.id.friend_permit).performClick();
        assertTrue("accepted", Host.idleUntil(() -> friendsOf(kim.get("ltk").getAsString()).contains("\"Mia\"")));
        invitations.finish();
        assertTrue("Kim among the contacts", Host.idleUntil(() -> row(home, "Kim") != null));
        Host.screenshot(home);
    }

    @Test
    public void userWithNoFriendsReachesTheEntriesAndSeesInvitationCount() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        // Kim and Pat invite Noa, who then signs in here with no friends; the sign-in fetches the invitations
        String openId = "m3-noa-" + System.nanoTime();
        String me = Host.post("gateweb/usercenter/login", "openid", openId, "opentype", "2", "username", "Noa")
                .get("userid").getAsString();
        for (String name : new String[] {"Kim", "Pat"}) {
            Host.post("gateweb/circle/inviteFriend", "ltk", login("m3-" + name, name).get("ltk").getAsString(), "userId", me);
        }
        Host.signIn(home, openId, "Noa");

        home.findViewById(com.module.base.R.id.tab_rb_message).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.message_viewpager) != null);
        ((ViewPager) home.findViewById(R.id.message_viewpager)).setCurrentItem(1);
        View empty = (View) ((IRecyclerView) home.findViewById(R.id.search_list)).getEmptyerView();
        assertTrue("empty view shown", Host.idleUntilAdvancing(() -> empty.isShown(), Duration.ofSeconds(10)));
        assertTrue("invitations counted", Host.idleUntilAdvancing(() -> row(home, R.string.message_new_friends) != null
                && "2".contentEquals(((TextView) row(home, R.string.message_new_friends).findViewById(R.id.new_friend_count))
                .getText()) && row(home, R.string.message_new_friends).findViewById(R.id.new_friend_count).isShown(),
                Duration.ofSeconds(10)));
        assertTrue("entries above the empty view", row(home, R.string.message_chatroom) != null
                && row(home, R.string.message_groups) != null);
        Host.screenshot(home);
    }

    @Test
    public void groupChatsListTheUsersGroups() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "m3-me-" + System.nanoTime(), "Mia");
        String me = CircleUserUtil.getCurrentUser().userId;
        JsonObject pat = login("m3-pat-", "Pat");
        Host.post("gateweb/circle/createChatRooms", "ltk", pat.get("ltk").getAsString(), "userIds", me,
                "groupName", "Lunch club");

        home.findViewById(com.module.base.R.id.tab_rb_message).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.message_viewpager) != null);
        ((ViewPager) home.findViewById(R.id.message_viewpager)).setCurrentItem(1);
        assertTrue("contacts shown", Host.idleUntil(() -> row(home, R.string.message_chatroom) != null));
        row(home, R.string.message_chatroom).performClick();
        Activity groups = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue("group listed", Host.idleUntil(() -> Host.texts(groups.findViewById(R.id.group_chat_list))
                .contains("Lunch club")));
        Host.screenshot(groups);
    }

    @Test
    public void requestToAFriendClosesAsAlreadyFriends() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "m3-me-" + System.nanoTime(), "Mia");
        JsonObject kim = login("m3-kim-", "Kim");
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

    /** The shown list of Discover's person card under the view, or null. */
    private static RecyclerView people(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof CircleRecommendPersonAdapter) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = people(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject login(String openId, String name) throws Exception {
        return Host.post("gateweb/usercenter/login", "openid", openId + System.nanoTime(), "opentype", "2", "username", name);
    }

    private static View row(Activity activity, int nameRes) {
        return row(activity, activity.getString(nameRes));
    }

    /** A row (of a list R.id.search_list under the window) whose name is the given one, or null. */
    private static View row(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Host.texts(root);
        return findRow(root, name);
    }

    private static View findRow(View v, String name) {
        if (v instanceof RecyclerView && v.getId() == R.id.search_list) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView n = list.getChildAt(i).findViewById(R.id.group_chat_name);
                if (n != null && n.getVisibility() == View.VISIBLE && name.contentEquals(n.getText())) {
                    return list.getChildAt(i);
                }
            }
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View r = findRow(((android.view.ViewGroup) v).getChildAt(i), name);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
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
