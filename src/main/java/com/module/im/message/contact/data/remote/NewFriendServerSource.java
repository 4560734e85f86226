/*
 * Loads pending friend invitations and answers them on the server, stores the results in
 * NewFriendDBSource and keeps observers informed through events. fetchNewFriends sends the update
 * time saved under updateTime_new_friend, saves the returned invitations and hands them to the
 * caller. respondNewFriend sends a status and updates the local entry only on a true result.
 * refreshNewFriendCount counts the local entries and broadcasts the number as
 * ACTION_GET_NEW_FRIEND. It follows every fetch outcome, and it follows a response except when the
 * server returns false.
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
import com.module.base.application.BaseMainApplication;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.NewFriendDBSource;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewFriendServerSource {

    private Context context;

    public NewFriendServerSource(Context context) {
        this.context = context;
    }

    public void fetchNewFriends(final OnDataLoadCallBack<ArrayList<Friend>> callback) {
        XZDataAgent.loadInviteFriendList(SharedPreferenceStorage.getString(context, "updateTime_new_friend"), new IRequestCallback() {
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
                // As in the other sources, an empty updateTime never replaces the stored marker.
                if (!TextUtils.isEmpty(updateTime)) {
                    SharedPreferenceStorage.putString(context, "updateTime_new_friend", updateTime);
                }

                ArrayList<Friend> friends = (ArrayList<Friend>) result.getData();

                NewFriendDBSource dbSource = new NewFriendDBSource(context);
                // The count is refreshed whether the save succeeds or fails, but
                // ACTION_GET_NEW_FRIEND_INSERT is broadcast only after a successful save.
                dbSource.saveNewFriends(friends, new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        refreshNewFriendCount();
                        EventEye.notifyObservers("ACTION_GET_NEW_FRIEND_INSERT", null, null);
                    }

                    @Override
                    public void onError(int errorCode, JSONObject json, String reason) {
                        refreshNewFriendCount();
                    }
                });

                // Unlike the friend and group sources, the list is saved whether or not a callback
                // was given. The caller's onSuccess is not tied to the save's callback, so it does
                // not tell the caller whether saving worked.
                if (callback != null) {
                    callback.onSuccess(friends);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                // An error response carrying code 200 is reported as a success without data
                boolean handled = json != null && json.optInt("code") == 200;
                if (callback != null) {
                    if (handled) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(errorCode, json, reason);
                    }
                }
                // Runs on every error after the caller is told, so observers get a count of the
                // local entries even when the fetch failed.
                refreshNewFriendCount();
            }
        });
    }

    /**
     * A false server result reaches the caller as onSuccess(false), with no local change and no
     * count refresh.
     */
    public void respondNewFriend(final String userId, final int status, final OnDataLoadCallBack<Boolean> callback) {
        XZDataAgent.confirmInviteFriend(userId, status, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                boolean handled = result;
                if (handled) {
                    new NewFriendDBSource(context).updateNewFriendStatus(userId, status, new OnDataLoadCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            refreshNewFriendCount();
                        }

                        @Override
                        public void onError(int errorCode, JSONObject json, String reason) {
                            refreshNewFriendCount();
                        }
                    });
                    // Only status 1 also broadcasts ACTION_CONTACT_CHANGED. It is sent right after
                    // the status update is started, not from that update's callback.
                    if (status == 1) {
                        EventEye.notifyObservers("ACTION_CONTACT_CHANGED", null, null);
                    }
                }

                if (callback != null) {
                    callback.onSuccess(handled);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                if (callback != null) {
                    callback.onError(errorCode, json, reason);
                }
                refreshNewFriendCount();
            }
        });
    }

    /**
     * Static and built on the application instance rather than a field, so it runs without a
     * NewFriendServerSource. A failed count is broadcast as 0 so that observers still receive a
     * value.
     */
    public static void refreshNewFriendCount() {
        new NewFriendDBSource(BaseMainApplication.getInstance()).countNewFriends(new OnDataLoadCallBack<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                Bundle bundle = new Bundle();
                bundle.putLong("data", aLong);
                EventEye.notifyObservers("ACTION_GET_NEW_FRIEND", null, bundle);
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                Bundle bundle = new Bundle();
                bundle.putLong("data", 0L);
                EventEye.notifyObservers("ACTION_GET_NEW_FRIEND", null, bundle);
            }
        });
    }
}
