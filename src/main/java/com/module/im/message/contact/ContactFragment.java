/*
 * Shows the user's friend list in a pull-to-refresh recycler view. On first view creation the list
 * is filled from the local database, and a server refresh is then started at most once every 10
 * seconds. A pull-down fetches friends from the server, and a reusable PullResponseRunnable,
 * handed to recyclerView.postPullResult, merges the reply into the shared friends list. EventEye
 * broadcasts for contact changes, new-friend counts, deletions and confirmations edit the same
 * list. The observers are registered in setupRecyclerView and removed in onDestroy, and the list
 * and timestamps survive recreation through ISaveState.
 */
package com.module.im.message.contact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.MyFriendDBSource;
import com.module.im.message.contact.data.local.NewFriendDBSource;
import com.module.im.message.contact.data.remote.MyFriendServerSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as the adapter's click handler, the event observer, the divider referee and the pull
 * listener, so all of these paths land in this one object.
 */
public class ContactFragment extends NewsBaseFragment implements View.OnClickListener, EventEye.IObserver, CommonDividerLinearItemDecoration.IDrawLineReferee, IPullCallBacks.IPullCallBackListener {
    private FrameLayout rootView;
    private IRecyclerView recyclerView;
    private FriendAdapter adapter;
    /**
     * The one list behind the adapter. It is passed to FriendAdapter when created and from then on
     * edited in place by the local load, pull results, events and divider logic.
     */
    private ArrayList<Friend> friends;
    /**
     * Set only in showEmptyView's empty-with-network case; otherwise only saved and restored.
     */
    private int emptyState;

    // 好友列表由保存的状态恢复时为 true
    private boolean restored = false;

    /**
     * Never changed here; only carried through save and restore.
     */
    private long refreshTime = 0L;
    private long pullDownTime = 0L;      // 保存 - 最后一次下拉刷新的时间戳
    private long pullUpTime = 0L;        // 保存 - 最后一次上拉加载更多的时间戳

    private LinearLayoutManager layoutManager;
    private CommonDividerLinearItemDecoration dividerDecoration;
    /**
     * One instance is reused for every pull-down. Its fields are overwritten before each post, and
     * run() clears its friends reference at the end.
     */
    private PullResponseRunnable pullDownResponse = new PullResponseRunnable();
    private PullResponseRunnable pullUpResponse = new PullResponseRunnable();
    private MyFriendDBSource friendDbSource = new MyFriendDBSource(
            BaseMainApplication.getInstance());
    private MyFriendServerSource friendServerSource = new MyFriendServerSource(
            BaseMainApplication.getInstance());
    /**
     * Throttle for refreshIfStale. Starting at 0 means the first call always passes the 10-second
     * gate.
     */
    private long lastAutoRefreshTime = 0L;

    @Nullable
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater,
                             @Nullable ViewGroup viewGroup,
                             @Nullable Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // The inflated root is kept for the fragment's lifetime. When the view is created again,
        // the cached layout is returned and setup is skipped, so the four observers are registered
        // only once.
        if (rootView == null) {
            rootView = (FrameLayout) layoutInflater.inflate(R.layout.im_tab_message_contact,
                    viewGroup, false);
            // Order matters here: initAdapter creates layoutManager, which addDivider in
            // setupRecyclerView reads through canScrollVertically.
            initAdapter();
            findViews(rootView);
            setupRecyclerView();
            bindAdapter();
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created.
        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }

        // Removes the same four actions, under the same tag, that setupRecyclerView registered.
        EventEye.unRegisterObserver(
                "ACTION_CONTACT_CHANGED",
                "ContactFragment", this);

        // 【新的朋友】更新
        EventEye.unRegisterObserver(
                "ACTION_GET_NEW_FRIEND",
                "ContactFragment", this);

        // 【好友确认】更新
        EventEye.unRegisterObserver(
                "ACTION_FRIEND_CONFIRM_2",
                "ContactFragment", this);

        // 【好友删除】更新
        EventEye.unRegisterObserver(
                "ACTION_FRIEND_DELETE",
                "ContactFragment", this);
    }

    // ======================================================================
    // Region: UI
    // ======================================================================

    private void initAdapter() {
        // A non-null list here can only have come from onRestoreState, so it is marked restored.
        if (friends == null) {
            friends = new ArrayList<>();
        } else {
            restored = true;
        }

        adapter = new FriendAdapter(getActivity(), friends, this);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void findViews(ViewGroup rootView) {
        recyclerView = rootView.findViewById(R.id.search_list);
    }

    private void setupRecyclerView() {
        addDivider();

        recyclerView.setLayoutManager(layoutManager);
        // No item animator, so the full notifyDataSetChanged redraws and inserts below appear
        // without animation.
        recyclerView.setItemAnimator(null);

        //设置下拉刷新行为。
        recyclerView.setPullCallBackListener(this);

        EventEye.registerObserver(
                "ACTION_CONTACT_CHANGED",
                "ContactFragment", this);

        EventEye.registerObserver(
                "ACTION_GET_NEW_FRIEND",
                "ContactFragment", this);

        EventEye.registerObserver(
                "ACTION_FRIEND_CONFIRM_2",
                "ContactFragment", this);

        EventEye.registerObserver(
                "ACTION_FRIEND_DELETE",
                "ContactFragment", this);
    }

    private void bindAdapter() {
        recyclerView.setAdapter(adapter);

        // When the list was restored, the list state is set from its size before the local load,
        // which fills the list only when it is empty.
        if (restored) {
            // 恢复好友列表。
            if (friends.size() > 0) {
                recyclerView.showContent();
            } else {
                recyclerView.showEmptyView();
            }
        }

        // Runs for restored lists too; its callback fills the list only while it is empty, so
        // restored entries are not duplicated.
        loadLocalFriends();
    }

    @Override // com.module.base.application.NewsBaseFragment, com.module.base.application.AbstractFragment
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    // ======================================================================
    // Region: Pull
    // ======================================================================

    @Override
    public void onPullDown() {
        // Mode 1 tells run() to prepend and sort; any other mode appends.
        int scenario = 1;

        // A logged-out user gets a result with no friends. The action field is not set here, so
        // showEmptyView receives whatever value the runnable last held, which is 0 before any
        // server reply. For an empty list with the network up, 0 takes the network-error branch.
        if (!CircleUserUtil.isLoggedIn()) {
            // 【未登录】
            pullDownResponse.mode = scenario;
            pullDownResponse.friends = null;
            recyclerView.postPullResult(scenario, pullDownResponse);
            return;
        }

        // Kept only for the saved state.
        pullDownTime = System.currentTimeMillis();
        loadRemoteFriends();
    }

    @Override
    public void onPullUp() {
        // Only records the time, which is saved with the state.
        pullUpTime = System.currentTimeMillis();
    }

    private void loadLocalFriends() {
        // The parameter shadows the field, hence ContactFragment.this.friends. Both callbacks end
        // in refreshIfStale, so a server refresh follows the local read whether it succeeds or
        // fails, subject to the 10-second throttle.
        friendDbSource.loadFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
            @Override // com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack
            public void onSuccess(ArrayList<Friend> friends) {
                // 加载到好友列表。
                if (friends != null && friends.size() > 0
                        && ContactFragment.this.friends.isEmpty()) {
                    ContactFragment.this.friends.addAll(friends);
                    adapter.refreshAll(recyclerView);
                }
                refreshIfStale();
            }

            @Override // com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack
            public void onError(int code, JSONObject json, String message) {
                refreshIfStale();
            }
        });
    }

    private void loadRemoteFriends() {
        int scenario = 1;

        friendServerSource.fetchFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
            @Override // com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack
            public void onSuccess(ArrayList<Friend> friends) {
                // action 1 marks a successful reply and 3 a failed one. run() passes it to
                // showEmptyView and uses 1 to decide the pull-up state.
                pullDownResponse.mode = scenario;
                pullDownResponse.friends = friends;
                pullDownResponse.action = 1;
                recyclerView.postPullResult(scenario, pullDownResponse);
            }

            @Override // com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack
            public void onError(int code, JSONObject json, String message) {
                pullDownResponse.mode = scenario;
                pullDownResponse.friends = null;
                pullDownResponse.action = 3;
                recyclerView.postPullResult(scenario, pullDownResponse);
            }
        });
    }

    /**
     * Merges an incoming friend list into the displayed one, then updates the adapter, the empty
     * view and the pull-up state. Its fields must be set before each post.
     */
    private class PullResponseRunnable implements Runnable {
        ArrayList<Friend> friends = null;
        int mode;
        int action;

        private PullResponseRunnable() {
        }

        // ======================================================================
        // Region: Runnable
        // ======================================================================

        @Override // java.lang.Runnable
        public void run() {
            int requestCount;
            if (friends != null) {
                requestCount = friends.size();
            } else {
                requestCount = 0;
            }
            int listSize;
            if (ContactFragment.this.friends != null) {
                listSize = ContactFragment.this.friends.size();
            } else {
                listSize = 0;
            }
            boolean dataChanged = false;
            // When both lists have entries, each incoming friend is looked up by userId. A match
            // with state 5 is removed from the display, and any other match replaces the displayed
            // entry. Matched entries leave the incoming list, so only new friends remain, and
            // unmatched state-5 entries are dropped. Example: displayed [A, B] and incoming [B
            // state 5, C] leave displayed [A], incoming [C] and dataChanged true.
            if (requestCount > 0 && listSize > 0) {
                Iterator<Friend> itr = friends.iterator();

                // 从本地好友列表中删除删去的好友。
                while (itr.hasNext()) {
                    Friend friend = itr.next();

                    boolean existing = false;
                    for (int i = 0; i < listSize; i++) {
                        Friend friendInList = ContactFragment.this.friends.get(i);
                        if (friendInList.userId.equals(friend.userId)) {
                            if (friend.state == 5) {
                                // 好友被删除。
                                ContactFragment.this.friends.remove(i);
                                // Keeps the bound current after a removal, so searches for later
                                // incoming friends never index past the shortened list.
                                listSize = ContactFragment.this.friends.size();
                            } else {
                                ContactFragment.this.friends.set(i, friend);
                            }
                            itr.remove();

                            existing = true;
                            dataChanged = true;
                            break;
                        }
                    }
                    if (!existing && friend.state == 5) {
                        itr.remove();
                    }
                }

                // Recounts after the removals, so requestCount now means only the new friends.
                if (friends != null) {
                    requestCount = friends.size();
                } else {
                    requestCount = 0;
                }
            } else if (requestCount > 0) {
                // 从请求的新好友列表中，删去自己删去的好友。
                Iterator<Friend> itr = friends.iterator();
                while (itr.hasNext()) {
                    Friend friend = itr.next();
                    if (friend.state == 5) {
                        itr.remove();
                    }
                }
            }

            if (mode == 1) {
                // 下拉刷新。
                if (requestCount > 0) {
                    // Insert position does not matter because the sort sets the final order. In
                    // the example above, [A] plus C sorts into [A, C], using Friend's natural
                    // ordering.
                    ContactFragment.this.friends.addAll(0, friends);
                    if (ContactFragment.this.friends.size() > 1) {
                        Collections.sort(ContactFragment.this.friends);
                    }
                    adapter.notifyDataSetChanged();
                } else if (dataChanged) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // 上拉加载更多。
                if (requestCount > 0) {
                    // Appends at the end and inserts only the new range: 10 existing plus 3 new
                    // gives newSize 13, so the insert starts at 13 - 3 = 10 with count 3.
                    ContactFragment.this.friends.addAll(friends);
                    int newSize = ContactFragment.this.friends.size();
                    int addedCount = friends.size();
                    adapter.insertItems(recyclerView, newSize - addedCount, addedCount);
                }
                if (dataChanged) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Judged against the displayed list, not the incoming one.
            showEmptyView(action);
            if (action == 1) {
                // requestCount counts only new friends, so a successful reply that merely updated
                // existing entries also disables pull-up and shows no more data.
                if (requestCount == 0) {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.showNoMoreData();
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.showHasMoreData();
                }
            }

            // Drops the incoming list so the next post starts without leftovers.
            friends = null;
        }
    }

    /**
     * Reads the fragment's displayed list. For an empty list the message depends first on the
     * network and then on action: no network shows a timeout, action 1 shows no results, and
     * anything else shows a timeout with the no-data image. A non-empty list sends the content
     * message. Each empty case re-attaches this fragment as the pull listener.
     */
    private void showEmptyView(int action) {
        recyclerView.setVisibility(View.VISIBLE);

        if (friends.size() == 0) {
            if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                // 没有网络，显示网络错误
                recyclerView.sendMessage(2, 4002, R.string.network_out_time,
                        R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            } else {
                emptyState = action;
                if (action == 1) {
                    // 无列表数据。
                    recyclerView.sendMessage(2, 4002, R.string.message_no_result,
                            R.drawable.message_no_result);
                    recyclerView.setPullCallBackListener(this);
                } else {
                    // 下拉刷新失败, 显示网络错误。
                    recyclerView.sendMessage(2, 4002, R.string.network_out_time,
                            R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(this);
                }
            }
        } else {
            recyclerView.sendMessage(2, 4003);
        }
    }

    // ======================================================================
    // Region: IDrawLineReferee
    // ======================================================================

    @Override // CommonDividerLinearItemDecoration.IDrawLineReferee
    public boolean isDisableLine(int position) {
        // Returns true to turn the divider off at a position. Example with 2 header rows: position
        // 0 gives false and position 1, the last header, gives true. Position 2 maps to friend 0
        // and gives true only if its group letter is non-empty and differs from friend 1's. The
        // last friend gives false, and positions past the friends give true. With no friends,
        // every position gives false.
        int count = adapter.getFriendCount();
        if (count == 0) {
            return false;
        }

        int topCount = adapter.getHeaderCount();
        int topLineIndex = topCount - 1;
        if (position < topLineIndex) {
            return false;
        } else if (position == topLineIndex) {
            return true;
        }

        int realPosition = position - topCount;
        if (realPosition >= 0) {
            // The count comes from the adapter, but the indexing uses this fragment's list; both
            // must describe the same rows.
            if (realPosition < friends.size() - 1) {
                if (!TextUtils.isEmpty(friends.get(realPosition).groupLetter)
                        && !friends.get(realPosition).groupLetter.equals(
                        friends.get(realPosition + 1).groupLetter)) {
                    return true;
                }
                return false;
            } else if (realPosition == friends.size() - 1) {
                return false;
            }
        }

        return true;
    }

    // ======================================================================
    // Region: Utils
    // ======================================================================

    public void refreshIfStale() {
        // Starts at most one automatic refresh per 10,000 ms, and only once the view exists. The
        // timestamp moves only when a refresh actually starts: after a refresh at t = 0, a call at
        // t = 5000 does nothing and one at t = 10001 refreshes.
        if (System.currentTimeMillis() - lastAutoRefreshTime > 10000
                && isFragmentViewCreated()
                && recyclerView != null) {
            recyclerView.startRefresh(50L);
            lastAutoRefreshTime = System.currentTimeMillis();
        }
    }

    // ======================================================================
    // Region: View.OnClickListener
    // ======================================================================

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The Friend is read from the clicked view's tag. This handler does not change the list;
        // it only reports a failed or rejected delete.
        Friend friend = (Friend) view.getTag(R.id.channel_item_tag);
        friendServerSource.deleteFriend(friend.userId, new OnDataLoadCallBack<Boolean>() {
            @Override // com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack
            public void onSuccess(Boolean success) {
                Activity activity = getActivity();
                // Skips the toast when the fragment is detached or its activity is finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (!success) {
                    CircleUtil.showFailedToast(activity);
                }
            }

            @Override // com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack
            public void onError(int code, JSONObject json, String message) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    CircleUtil.showFailedToast(activity);
                }
            }
        });
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {
    }

    // ======================================================================
    // Region: IObserver
    // ======================================================================

    @Override // com.alnedex.core.event.EventEye.IObserver
    public void onUpdate(String action,
                         EventEye.CustomObservable customObservable,
                         Bundle bundle) {
        if ("ACTION_GET_NEW_FRIEND".equals(action)) {
            if (bundle != null) {
                // A missing bundle leaves the count and the list untouched.
                long count = bundle.getLong("data");
                adapter.setNewFriendCount(count);
                adapter.refreshAll(recyclerView);
            }
        } else if ("ACTION_CONTACT_CHANGED".equals(action)) {
            // The argument 1L here differs from the 50L used by refreshIfStale.
            recyclerView.startRefresh(1L);
        } else if ("ACTION_FRIEND_DELETE".equals(action)) {
            if (bundle != null) {
                String userId = bundle.getString("data");

                // Removes only the first entry with that userId and stops, so the removal never
                // shifts an index still being read.
                for (int i = 0; i < friends.size(); i++) {
                    Friend f = friends.get(i);
                    if (f.userId.equals(userId)) {
                        friends.remove(i);
                        adapter.refreshAll(recyclerView);
                        break;
                    }
                }

                NewFriendDBSource newFriendDBSource = new NewFriendDBSource(
                        BaseMainApplication.getInstance());
                // The user's row is also deleted from the new-friend table.
                newFriendDBSource.deleteNewFriend(userId);
            }
            // Runs even without a bundle, so a server refresh follows every delete event.
            recyclerView.startRefresh(1L);
        } else if ("ACTION_FRIEND_CONFIRM_2".equals(action)) {
            if (bundle != null) {
                // Applies the same merge rules as PullResponseRunnable.run, but it always prepends
                // and sorts, and it leaves the empty view and pull-up state unchanged.
                ArrayList<Friend> requests = bundle.getParcelableArrayList("data");

                int requestCount;
                if (requests != null) {
                    requestCount = requests.size();
                } else {
                    requestCount = 0;
                }
                int listCount;
                if (friends != null) {
                    listCount = friends.size();
                } else {
                    listCount = 0;
                }
                boolean listChanged = false;
                // When either list is empty, nothing can match, so only state-5 requests are
                // filtered out.
                if (requestCount <= 0 || listCount <= 0) {
                    if (requestCount > 0) {
                        // 从【好友确认】过来的新好友列表中，删去自己删去的好友。
                        Iterator<Friend> it = requests.iterator();
                        while (it.hasNext()) {
                            Friend r = it.next();
                            if (r.state == 5) {
                                it.remove();
                            }
                        }
                    }
                } else {
                    Iterator<Friend> itr = requests.iterator();

                    // 从请求的的好友列表中，删去本机已经存在的好友。
                    while (itr.hasNext()) {
                        Friend request = itr.next();
                        boolean existed = false;
                        for (int i = 0; i < listCount; i++) {
                            Friend friend = friends.get(i);
                            if (friend.userId.equals(request.userId)) {
                                if (request.state == 5) {
                                    // 好友被删除。
                                    friends.remove(i);
                                    listCount = friends.size();
                                } else {
                                    friends.set(i, request);
                                }
                                itr.remove();
                                existed = true;
                                listChanged = true;
                                break;
                            }
                        }

                        if (!existed) {
                            if (request.state == 5) {
                                itr.remove();
                            }
                        }
                    }

                    // Recounts so that only requests not already in the list are added below.
                    requestCount = requests.size();
                }

                if (requestCount > 0) {
                    // Prepended and then sorted, so the final order comes from Friend's
                    // comparison, not from the request order.
                    friends.addAll(0, requests);
                    if (friends.size() > 1) {
                        Collections.sort(friends);
                    }
                    adapter.notifyDataSetChanged();
                } else if (listChanged) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // ======================================================================
    // Region: Draw Line
    // ======================================================================

    private void addDivider() {
        boolean drawTop = false;
        boolean drawBottom = false;
        // 70 dp is converted to pixels, so each divider starts indented from the left edge.
        int leftOffset = DensityUtils.dp2px(getActivity(), 70);
        int rightOffset = 0;
        // The orientation code comes from layoutManager, which must already exist.
        int orientation = layoutManager.canScrollVertically() ? 2 : 1;
        // The night or day drawable is picked once, when the view is built; this fragment is
        // passed as the referee, so isDisableLine decides each line.
        dividerDecoration = new CommonDividerLinearItemDecoration(
                orientation,
                ContextCompat.getDrawable(getActivity(),
                        SkinHelper.isNightMode() ?
                                R.drawable.linear_itemdecoration_night :
                                R.drawable.linear_itemdecoration),
                drawTop,
                drawBottom,
                leftOffset,
                rightOffset,
                this);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    // ======================================================================
    // Region: SaveInstanceState
    // ======================================================================

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // The saved key is read back from "scenario" and used to look up the stored state. A null
        // state leaves every field at its default.
        ISaveState state = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(
                savedInstanceState, savedInstanceState.getString("scenario"));
        if (state != null) {
            // When this runs before the view is first created, initAdapter finds a non-null list
            // and marks it restored.
            friends = state.friends;
            refreshTime = state.refreshTime;
            pullDownTime = state.pullDownTime;
            pullUpTime = state.pullUpTime;
            emptyState = state.emptyState;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);

        ISaveState saveInstanceState = new ISaveState();
        saveInstanceState.friends = friends;
        saveInstanceState.refreshTime = refreshTime;
        saveInstanceState.pullDownTime = pullDownTime;
        saveInstanceState.pullUpTime = pullUpTime;
        saveInstanceState.emptyState = emptyState;

        // Stores the lookup key under "scenario" so onRestoreState can find the same entry passed
        // to the async save.
        outState.putString("scenario", "ContactFragment");
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState,
                "ContactFragment", saveInstanceState);
    }

    /**
     * Parcelable holder for the fields that survive recreation. The list travels inside a Bundle
     * under "data", followed by three longs and an int.
     */
    static final class ISaveState implements Parcelable {
        private long refreshTime;
        private ArrayList<Friend> friends;
        private long pullDownTime;
        private long pullUpTime;
        private int emptyState;

        ISaveState() {
        }

        protected ISaveState(Parcel source) {
            // Reads in exactly the order writeToParcel writes; a change to one side must be
            // mirrored on the other. The Bundle uses this class's loader to rebuild the Friend
            // entries.
            friends = source.readBundle(getClass().getClassLoader()).getParcelableArrayList("data");
            refreshTime = source.readLong();
            pullDownTime = source.readLong();
            pullUpTime = source.readLong();
            emptyState = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", friends);
            dest.writeBundle(bundle);
            dest.writeLong(refreshTime);
            dest.writeLong(pullDownTime);
            dest.writeLong(pullUpTime);
            dest.writeInt(emptyState);
        }

        /**
         * The CREATOR that Parcelable requires; both methods hand off to the helpers below.
         */
        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return readFrom(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return createArray(size);
            }

            public ISaveState readFrom(Parcel source) {
                return new ISaveState(source);
            }

            public ISaveState[] createArray(int size) {
                return new ISaveState[size];
            }
        };
    }

    // ======================================================================
    // Region: IListReport
    // ======================================================================

    @Override
    public String getListReportScenario() {
        return "";
    }
}
