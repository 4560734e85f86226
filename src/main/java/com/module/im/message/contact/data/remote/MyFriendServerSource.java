/*
 * Talks to the server about the user's friend list, friend deletion and friend-request handling,
 * and mirrors each result locally in MyFriendDBSource, a stored update marker, event broadcasts
 * and notifications. fetchFriends sends the last saved update time. With a caller, it writes the
 * list locally and returns it. With no caller, it runs persistFriends and then
 * notifyFriendsChanged, which end in an ACTION_FRIEND_CONFIRM_2 broadcast. deleteFriend does the
 * same local cleanup on a true result and on error code 323, and handleFriendRequest calls
 * fetchFriends with a null callback when the server answers 324.
 */
package com.module.im.message.contact.data.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.common.NotificationUtil;
import com.module.base.controller.MessageController;
import com.module.im.circle.chat.util.ChatUtils;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.MyFriendDBSource;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFriendServerSource {
    private Context context;

    public MyFriendServerSource(Context context) {
        this.context = context;
    }

    /**
     * Passes the value stored under updateTime_my_friend to loadFriendList. The callback may be
     * null, which sends onResult down the broadcasting persist path and makes onError do nothing.
     */
    public void fetchFriends(final OnDataLoadCallBack<ArrayList<Friend>> callback) {
        XZDataAgent.loadFriendList(SharedPreferenceStorage.getString(context, "updateTime_my_friend"), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return Friend.Parser.parseList(json);
            }

            @Override
            public void onResult(Result result) {
                String updateTime = "";
                if (result.getJson() != null) {
                    updateTime = result.getJson().optString("updateTime");
                }
                // The marker is overwritten only with a non-empty value, so a response lacking
                // updateTime keeps the previous marker for the next request.
                if (!TextUtils.isEmpty(updateTime)) {
                    SharedPreferenceStorage.putString(context, "updateTime_my_friend", updateTime);
                }

                final ArrayList<Friend> friends = (ArrayList<Friend>) result.getData();

                final MyFriendDBSource dbSource = new MyFriendDBSource(context);
                // With a caller, the incoming entries are first removed and then saved through the
                // callback-less overloads, and no event is broadcast. Without a caller,
                // persistFriends does the same two steps through callbacks and broadcasts at the
                // end.
                if (callback != null) {
                    dbSource.removeFriends(friends);
                    dbSource.saveFriends(friends);
                    callback.onSuccess(friends);
                } else {
                    persistFriends(dbSource, friends);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                // An error response carrying code 200 is reported as a success without data
                boolean handled = json != null && json.optInt("code") == 200;
                // With no callback, errors are dropped, including code 200. With a callback, code
                // 200 gives onSuccess(null), so callers must accept a null list.
                if (callback != null) {
                    if (handled) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(errorCode, json, reason);
                    }
                }
            }
        });
    }

    /**
     * The outcome of the removal is ignored: notifyFriendsChanged runs on success and on error
     * alike, so the save follows the remove either way.
     */
    private void persistFriends(final MyFriendDBSource dbSource, final ArrayList<Friend> friends) {
        dbSource.removeFriends(friends, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                notifyFriendsChanged(dbSource, friends);
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                notifyFriendsChanged(dbSource, friends);
            }
        });
    }

    /**
     * Saves the list, then broadcasts it under data. Both branches build the same bundle, so
     * observers are told even when the save fails.
     */
    private void notifyFriendsChanged(final MyFriendDBSource dbSource, final ArrayList<Friend> friends) {
        dbSource.saveFriends(friends, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", friends);
                EventEye.notifyObservers("ACTION_FRIEND_CONFIRM_2", null, bundle);
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", friends);
                EventEye.notifyObservers("ACTION_FRIEND_CONFIRM_2", null, bundle);
            }
        });
    }

    /**
     * Local cleanup runs only on a true result or on error code 323. It removes the database entry
     * and the chat session, broadcasts ACTION_FRIEND_DELETE with the id under data, and cancels
     * two notifications.
     */
    public void deleteFriend(final String userId, final OnDataLoadCallBack<Boolean> callback) {
        XZDataAgent.deleteFriend(userId, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                boolean handled = result;
                if (handled) {
                    new MyFriendDBSource(context).deleteFriend(userId);
                    ChatUtils.removeChatSession(context, userId);

                    Bundle bundle = new Bundle();
                    bundle.putString("data", userId);
                    EventEye.notifyObservers("ACTION_FRIEND_DELETE", null, bundle);

                    // The two notifications are keyed by computeKeyHash of 509 and of 510 combined
                    // with the same user id.
                    NotificationUtil.cancelNotification(context, MessageController.computeKeyHash(509, userId));
                    NotificationUtil.cancelNotification(context, MessageController.computeKeyHash(510, userId));
                }
                // A false result skips cleanup and reaches the caller as onSuccess(false), not as
                // onError.
                if (callback != null) {
                    callback.onSuccess(handled);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                // Code 323 is handled like a successful delete
                boolean handled = json != null && json.optInt("code") == 323;
                // This cleanup duplicates the success branch, so keep the two in step.
                if (handled) {
                    new MyFriendDBSource(context).deleteFriend(userId);
                    ChatUtils.removeChatSession(context, userId);

                    Bundle bundle = new Bundle();
                    bundle.putString("data", userId);
                    EventEye.notifyObservers("ACTION_FRIEND_DELETE", null, bundle);

                    NotificationUtil.cancelNotification(context, MessageController.computeKeyHash(509, userId));
                    NotificationUtil.cancelNotification(context, MessageController.computeKeyHash(510, userId));
                }
                if (callback != null) {
                    if (handled) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(errorCode, json, reason);
                    }
                }
            }
        });
    }

    /**
     * Passes status unchanged to inviteFriend. parseResponse checks for code 200, but onResult
     * does not read that value and reports true.
     */
    public void handleFriendRequest(final String userId, String status, final OnDataLoadCallBack<Boolean> callback) {
        XZDataAgent.inviteFriend(userId, status, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json != null && json.optInt("code") == 200;
            }

            @Override
            public void onResult(Result result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                // Code 324 triggers a reload of the friend list
                boolean handled = json != null && json.optInt("code") == 324;
                // A 324 error reloads and re-saves the friend list and broadcasts
                // ACTION_FRIEND_CONFIRM_2, and the caller still receives onError.
                if (handled) {
                    fetchFriends(null);
                }

                if (callback != null) {
                    callback.onError(errorCode, json, reason);
                }
            }
        });
    }
}
