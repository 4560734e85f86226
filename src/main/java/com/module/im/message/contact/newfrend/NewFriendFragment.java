/*
 * Lists friend requests, filled first from the local store and then from the server, and lets the
 * user accept, reject, delete or open a chat with each one. The friends list is shared with
 * NewFriendAdapter, so every change here is followed by refreshAll, notifyDataSetChanged or
 * insertItems. A pull-down calls loadFromServer, whose callback posts a PullResponseRunnable
 * through the list view; its run merges new entries without duplicates and updates the empty view
 * and paging. An ACTION_GET_NEW_FRIEND_INSERT event reloads the list from the local store. The
 * list and pull times are saved and restored through ISaveState.
 */
package com.module.im.message.contact.newfrend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.NotificationUtil;
import com.module.base.controller.MessageController;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.router.AccountRouter;
import com.module.base.router.IMRouter;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.NewFriendDBSource;
import com.module.im.message.contact.data.remote.NewFriendServerSource;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class NewFriendFragment extends NewsBaseFragment
  implements View.OnClickListener, EventEye.IObserver, IPullCallBacks.IPullCallBackListener {

  private FrameLayout container;

  /**
   * True when friends was already set before the adapter was built, for example by onRestoreState;
   * attachAdapter then shows the cached rows at once.
   */
  private boolean hasCachedData = false;

  private IRecyclerView recyclerView;
  private NewFriendAdapter adapter;
  private LinearLayoutManager layoutManager;
  private CommonDividerLinearItemDecoration dividerDecoration;

  private long lastPullDownTime;
  private long lastPullUpTime;

  /**
   * Set by updateEmptyView only when the list is empty and the network is up; it is saved and
   * restored with the state.
   */
  private int requestType;

  private ArrayList<Friend> friends;

  /**
   * One runnable per pull direction, reused for each response. Its fields are overwritten before
   * every post, and newFriends is cleared after it runs.
   */
  private PullResponseRunnable pullDownRunnable = new PullResponseRunnable();
  private PullResponseRunnable pullUpRunnable = new PullResponseRunnable();

  private NewFriendDBSource localSource = new NewFriendDBSource(BaseMainApplication.getInstance());
  private NewFriendServerSource serverSource = new NewFriendServerSource(BaseMainApplication.getInstance());

  /**
   * Passed to the adapter as its action listener, so it handles the delete menu's choice. It
   * removes the Friend held in the view's channel_item_tag tag from the local store and from the
   * list, then redraws.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      final Friend friend = (Friend) v.getTag(R.id.channel_item_tag);
      localSource.deleteNewFriend(friend.userId);
      friends.remove(friend);
      adapter.refreshAll(recyclerView);
    }
  };

  @Override public View onCreateView(LayoutInflater inflater,
    @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // The root view is kept across view recreation, so setup and the first load happen only once
    // per fragment instance; later calls return the same container.
    if (this.container == null) {
      this.container = (FrameLayout) inflater.inflate(R.layout.im_tab_message_contact,
        container, false);
      initAdapter();
      bindViews(this.container);
      initRecyclerView();
      attachAdapter();
    }

    setFragmentViewCreated(true);

    return this.container;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Detaching the pull listener and releasing the list stops further pull callbacks into this
    // fragment. The observer is removed with the same action and name it was registered with.
    if (recyclerView != null) {
      recyclerView.setPullCallBackListener(null);
      recyclerView.release();
    }

    EventEye.unRegisterObserver("ACTION_GET_NEW_FRIEND_INSERT",
      "NewFriendFragment", this);
  }

  private void initAdapter() {
    if (friends == null) {
      friends = new ArrayList<>();
    } else {
      hasCachedData = true;
    }
    // this receives avatar, button and row clicks, while itemClickListener handles the delete
    // menu.
    adapter = new NewFriendAdapter(getActivity(), friends, this, itemClickListener);
    layoutManager = new LinearLayoutManager(getActivity());
  }

  private void bindViews(ViewGroup rootView) {
    recyclerView = (IRecyclerView) rootView.findViewById(R.id.search_list);
  }

  private void initRecyclerView() {
    initDecoration();
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(null);
    recyclerView.setPullCallBackListener(this);
    EventEye.registerObserver("ACTION_GET_NEW_FRIEND_INSERT",
      "NewFriendFragment", this);
  }

  private void attachAdapter() {
    recyclerView.setAdapter(adapter);
    // With no cached data, the list stays invisible until loadFriends decides whether it has rows.
    recyclerView.setVisibility(hasCachedData ? View.VISIBLE : View.INVISIBLE);
    if (hasCachedData) {
      if (friends.size() > 0) {
        recyclerView.showContent();
      } else {
        recyclerView.showEmptyView();
      }
    }

    loadFriends();
  }

  @Override protected void onLazyLoad() {
    super.onLazyLoad();
  }

  @Override public String getListReportScenario() {
    return "";
  }

  @Override public void onPullDown() {
    lastPullDownTime = System.currentTimeMillis();
    loadFromServer();
  }

  @Override public void onOfflineModeChanged(boolean mode) {
  }

  @Override public void onPullUp() {
    lastPullUpTime = System.currentTimeMillis();
  }

  private void loadFriends() {
    localSource.loadNewFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
      @Override public void onSuccess(ArrayList<Friend> result) {
        // Only local entries whose userId is not already listed are added, so cached rows are not
        // doubled. For example, 2 cached and 3 stored with one shared userId gives 4 rows.
        if (result != null && result.size() > 0) {
          for (Friend stored : result) {
            if (!containsFriend(stored)) {
              friends.add(stored);
            }
          }
          adapter.refreshAll(recyclerView);
          // Each stored request's notification is cancelled by the key computeKeyHash builds from
          // 509 and its userId.
          for (int i = 0; i < result.size(); i++) {
            NotificationUtil.cancelNotification(getActivity(),
              MessageController.computeKeyHash(509, result.get(i).userId));
          }
        }

        recyclerView.setVisibility(friends.size() > 0 ? View.VISIBLE : View.GONE);
        // The refresh starts on success and on error alike, so the list still moves on when the
        // local read fails.
        recyclerView.startRefresh(50L);
      }

      @Override public void onError(int error, JSONObject response, String msg) {
        recyclerView.startRefresh(50L);
      }
    });

    // Pending status is set to -1, and the new-friend count is refreshed whatever the outcome.
    localSource.updatePendingStatus(-1, new OnDataLoadCallBack<Boolean>() {
      @Override public void onSuccess(Boolean result) {
        NewFriendServerSource.refreshNewFriendCount();
      }

      @Override public void onError(int error, JSONObject response, String msg) {
        NewFriendServerSource.refreshNewFriendCount();
      }
    });
  }

  /**
   * Matches by userId, not by object identity, with a linear scan over the current list.
   */
  private boolean containsFriend(Friend friend) {
    for (int i = 0; i < friends.size(); i++) {
      if (friends.get(i).userId.equals(friend.userId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces the list with what the local store now holds instead of merging; an error leaves the
   * list untouched.
   */
  private void reloadFriends() {
    localSource.loadNewFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
      @Override public void onSuccess(ArrayList<Friend> result) {
        int oldSize = friends.size();
        int newSize = result != null ? result.size() : 0;
        // A redraw is skipped only when the list was empty and stays empty (old 0, new 0). Old 3
        // and new 0 still redraws so the rows are cleared.
        boolean dataChanged = oldSize > 0 || newSize > 0;
        if (oldSize > 0) {
          friends.clear();
        }

        if (newSize > 0) {
          friends.addAll(result);
          for (int i = 0; i < result.size(); i++) {
            NotificationUtil.cancelNotification(getActivity(),
              MessageController.computeKeyHash(509, result.get(i).userId));
          }
        }

        if (dataChanged) {
          adapter.refreshAll(recyclerView);
        }
        recyclerView.setVisibility(friends.size() > 0 ? View.VISIBLE : View.GONE);
        recyclerView.refreshContent();
      }

      @Override public void onError(int error, JSONObject response, String msg) {
      }
    });

    localSource.updatePendingStatus(-1, new OnDataLoadCallBack<Boolean>() {
      @Override public void onSuccess(Boolean result) {
        NewFriendServerSource.refreshNewFriendCount();
      }

      @Override public void onError(int error, JSONObject response, String msg) {
        NewFriendServerSource.refreshNewFriendCount();
      }
    });
  }

  /**
   * Both outcomes go through the pull-down runnable with pullType 1: resultCode 1 with the server
   * list on success, and resultCode 3 with no list on error.
   */
  private void loadFromServer() {
    serverSource.fetchNewFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
      @Override public void onSuccess(ArrayList<Friend> result) {
        pullDownRunnable.pullType = 1;
        pullDownRunnable.newFriends = result;
        pullDownRunnable.resultCode = 1;
        recyclerView.postPullResult(1, pullDownRunnable);
      }

      @Override public void onError(int error, JSONObject response, String msg) {
        pullDownRunnable.pullType = 1;
        pullDownRunnable.newFriends = null;
        pullDownRunnable.resultCode = 3;
        recyclerView.postPullResult(1, pullDownRunnable);
      }
    });
  }

  /**
   * With rows present, message 4003 is sent. With none, the text and image depend on the network
   * and on resultCode: no results for code 1, timeout with the no-data image for other codes, and
   * timeout with the network-error image when offline. Each empty case sets the pull listener
   * again.
   */
  private void updateEmptyView(int resultCode) {
    recyclerView.setVisibility(friends.size() > 0 ? View.VISIBLE : View.GONE);
    if (friends.size() == 0) {
      if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
        requestType = resultCode;
        if (resultCode == 1) {
          recyclerView.sendMessage(2, 4002,
            R.string.message_no_result,
            R.drawable.message_no_result);
          recyclerView.setPullCallBackListener(this);
        } else {
          recyclerView.sendMessage(2, 4002,
            R.string.network_out_time,
            R.drawable.lib_listview_emptyer_nodata);
          recyclerView.setPullCallBackListener(this);
        }
      } else {
        recyclerView.sendMessage(2, 4002,
          R.string.network_out_time,
          R.drawable.lib_listview_network_error);
        recyclerView.setPullCallBackListener(this);
      }
    } else {
      recyclerView.sendMessage(2, 4003);
    }
  }

  private class PullResponseRunnable implements Runnable {

    int pullType;
    int resultCode;
    ArrayList<Friend> newFriends = null;

    @Override public void run() {
      int newResultSize = newFriends != null ? newFriends.size() : 0;
      int oldSize = friends != null ? friends.size() : 0;

      // Drops any fetched request whose userId is already listed, removing through the iterator so
      // the fetched list can shrink during the loop. For example, 3 listed and 2 fetched with 1
      // shared leaves 1 to add.
      if (newResultSize > 0 && oldSize > 0) {
        Iterator<Friend> iterator = newFriends.iterator();
        while (iterator.hasNext()) {
          Friend friend = iterator.next();
          for (int i = 0; i < oldSize; i++) {
            if (friends.get(i).userId.equals(friend.userId)) {
              iterator.remove();
              break;
            }
          }
        }
        newResultSize = newFriends != null ? newFriends.size() : 0;
      }

      if (pullType == 1) {
        if (newResultSize > 0) {
          // Pull-down results go to the top of the list; any other pull type is appended at the
          // end.
          friends.addAll(0, newFriends);
          adapter.notifyDataSetChanged();
        }
      } else {
        if (newResultSize > 0) {
          friends.addAll(newFriends);
          // The insert starts at the old end of the list: 5 rows plus 2 new gives size 7, so
          // insertItems gets start 5 and count 2.
          oldSize = friends.size();
          newResultSize = newFriends.size();
          adapter.insertItems(recyclerView, oldSize - newResultSize, newResultSize);
        }
      }

      updateEmptyView(resultCode);

      // Paging changes only on success. A success that adds nothing turns off pull-up and shows no
      // more data; otherwise all pulls are enabled again. A failure leaves paging as it was.
      if (resultCode == 1) {
        if (newResultSize == 0) {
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

      // Clearing the list keeps the reused runnable from holding on to the last response.
      newFriends = null;
    }
  }

  /**
   * Dispatches adapter clicks by view id, using the Friend in the channel_item_tag tag. The avatar
   * opens the profile, and permit or deny sends status 1 or 2. Any other view, such as the row,
   * opens a chat only for a request with sortOrder 1.
   */
  @Override public void onClick(View v) {
    final Friend friend = (Friend) v.getTag(R.id.channel_item_tag);
    final int id = v.getId();
    if (id == R.id.group_chat_avatar) {
      AccountRouter.navigateToAccount(getActivity(), friend.userId, friend.userName, friend.icon);
    } else if (id == R.id.friend_permit || id == R.id.friend_deny) {
      final int newStatus = v.getId() == R.id.friend_permit ? 1 : 2;
      serverSource.respondNewFriend(friend.userId, newStatus, new OnDataLoadCallBack<Boolean>() {
        @Override public void onSuccess(Boolean result) {
          Activity activity = getActivity();
          // The response arrives later, so nothing touches the screen if the activity is gone or
          // finishing.
          if (activity != null && !activity.isFinishing()) {
            if (result) {
              // An accepted request stays in the list with sortOrder 1, which the adapter shows as
              // already a friend. A rejected one is removed from the list.
              friend.sortOrder = newStatus;
              if (v.getId() == R.id.friend_permit) {
                int index = friends.indexOf(friend);
                if (index >= 0) {
                  adapter.refreshAll(recyclerView);
                }
              } else {
                friends.remove(friend);
                adapter.refreshAll(recyclerView);
              }
            } else {
              CircleUtil.showFailedToast(activity);
            }
          }
        }

        @Override public void onError(int error, JSONObject response, String msg) {
          Activity activity = getActivity();
          if (activity != null && !activity.isFinishing()) {
            CircleUtil.showFailedToast(activity);
          }
        }
      });
    } else {
      if (friend.sortOrder == 1) {
        IMRouter.openChatSession(getActivity(), friend.userId, friend.userName, friend.icon);
      }
    }
  }

  @Override public void onUpdate(String action, EventEye.CustomObservable data, Bundle bundle) {
    if ("ACTION_GET_NEW_FRIEND_INSERT".equals(action)) {
      reloadFriends();
    }
  }

  /**
   * Swaps the divider for one built with the current night-mode drawable. A non-null adapter means
   * onCreateView's setup has run, so recyclerView and layoutManager are set.
   */
  public void refreshDecoration() {
    if (adapter != null) {
      recyclerView.removeItemDecoration(dividerDecoration);
      initDecoration();
    }
  }

  private void initDecoration() {
    // Dividers are indented 70 dp from the left, and the orientation argument follows whether the
    // layout scrolls vertically.
    int leftOffset = DensityUtils.dp2px(getActivity(), 70);
    dividerDecoration = new CommonDividerLinearItemDecoration(
      layoutManager.canScrollVertically() ? 2 : 1,
      ContextCompat.getDrawable(getActivity(),
        SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration),
      false, false, leftOffset, 0, null);
    recyclerView.addItemDecoration(dividerDecoration);
  }

  /**
   * Parcelable snapshot of the list and pull state. The constructor must read in the exact order
   * writeToParcel writes: a Bundle holding the list under "data", two longs, then an int.
   */
  static final class ISaveState implements Parcelable {

    private int requestType;
    private long lastPullDownTime;
    private long lastPullUpTime;
    private ArrayList<Friend> friends;

    ISaveState() {
    }

    protected ISaveState(Parcel in) {
      Bundle bundle = in.readBundle(getClass().getClassLoader());
      friends = bundle.getParcelableArrayList("data");
      lastPullDownTime = in.readLong();
      lastPullUpTime = in.readLong();
      requestType = in.readInt();
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("data", friends);
      dest.writeBundle(bundle);
      dest.writeLong(lastPullDownTime);
      dest.writeLong(lastPullUpTime);
      dest.writeInt(requestType);
    }

    public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
      public ISaveState parseParcel(Parcel in) {
        return new ISaveState(in);
      }

      @Override public ISaveState createFromParcel(Parcel source) {
        return parseParcel(source);
      }

      @Override public ISaveState[] newArray(int size) {
        return new ISaveState[size];
      }
    };
  }

  @Override protected void onRestoreState(Bundle savedInstanceState) {
    super.onRestoreState(savedInstanceState);
    // The scenario name saved by onSaveState is the key for fetching the saved ISaveState. A null
    // result leaves the current fields as they are.
    String scenario = savedInstanceState.getString("scenario");
    ISaveState data = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, scenario);

    if (data != null) {
      friends = data.friends;
      lastPullDownTime = data.lastPullDownTime;
      lastPullUpTime = data.lastPullUpTime;
      requestType = data.requestType;
    }
  }

  @Override protected void onSaveState(Bundle outState) {
    super.onSaveState(outState);
    ISaveState data = new ISaveState();
    data.friends = friends;
    data.lastPullDownTime = lastPullDownTime;
    data.lastPullUpTime = lastPullUpTime;
    data.requestType = requestType;

    String scenario = "NewFriendFragment";
    outState.putString("scenario", scenario);
    // Only the scenario name goes into outState; the data itself is handed to
    // IssueTransactionTooLargeException under that name.
    IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, scenario, data);
  }

}
