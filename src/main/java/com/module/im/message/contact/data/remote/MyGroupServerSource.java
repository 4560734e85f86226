/*
 * Talks to the server about the user's group list and group deletion, and mirrors the results in
 * MyGroupDBSource, a stored update marker, session stores and event broadcasts. fetchGroups sends
 * the update time saved under updateTime_my_group. With a caller, it writes the list locally and
 * returns it. With no caller, it chains persistGroups and notifyGroupsChanged, which end in an
 * ACTION_GROUP_ADD_REMOVED broadcast. deleteGroup clears the local group and its session entries
 * on a true result or on error code 323.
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
import com.module.base.message.data.IMDataSourceCache;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.contact.data.local.MyGroupDBSource;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyGroupServerSource {

    private Context context;

    public MyGroupServerSource(Context context) {
        this.context = context;
    }

    /**
     * The callback may be null, which sends onResult down the broadcasting path and makes onError
     * report nothing.
     */
    public void fetchGroups(final OnDataLoadCallBack<ArrayList<Group>> callback) {
        XZDataAgent.loadGroupList(SharedPreferenceStorage.getString(context, "updateTime_my_group"), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return Group.Parser.parseList(json);
            }

            @Override
            public void onResult(Result result) {
                String updateTime = "";
                if (result.getJson() != null) {
                    updateTime = result.getJson().optString("updateTime");
                }
                // A missing or empty updateTime leaves the stored marker untouched for the next
                // request.
                if (!TextUtils.isEmpty(updateTime)) {
                    SharedPreferenceStorage.putString(context, "updateTime_my_group", updateTime);
                }

                ArrayList<Group> groups = (ArrayList<Group>) result.getData();

                final MyGroupDBSource dbSource = new MyGroupDBSource(context);
                // With a caller, the groups are removed and then saved through the callback-less
                // overloads, and no event fires. With none, the callback-chained path below runs
                // and ends in a broadcast.
                if (callback != null) {
                    dbSource.removeGroups(groups);
                    dbSource.saveGroups(groups);
                    callback.onSuccess(groups);
                } else {
                    persistGroups(dbSource, groups);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                // An error response carrying code 200 is reported as a success without data
                boolean handled = json != null && json.optInt("code") == 200;
                // Without a callback, errors are dropped. With one, code 200 gives
                // onSuccess(null), so callers must handle a null list.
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
     * Runs notifyGroupsChanged whatever the removal reports, so the save follows the remove in
     * both cases.
     */
    private void persistGroups(final MyGroupDBSource dbSource, final ArrayList<Group> groups) {
        dbSource.removeGroups(groups, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                notifyGroupsChanged(dbSource, groups);
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                notifyGroupsChanged(dbSource, groups);
            }
        });
    }

    /**
     * Saves the list, then broadcasts it under data. Observers are notified even when the save
     * fails, since both branches build the same bundle.
     */
    private void notifyGroupsChanged(final MyGroupDBSource dbSource, final ArrayList<Group> groups) {
        dbSource.saveGroups(groups, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", groups);
                EventEye.notifyObservers("ACTION_GROUP_ADD_REMOVED", null, bundle);
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", groups);
                EventEye.notifyObservers("ACTION_GROUP_ADD_REMOVED", null, bundle);
            }
        });
    }

    /**
     * Cleanup deletes the database entry, the IMDataSourceCache session for 2 and groupId, and the
     * IMSessionsUseCase session. Unlike friend deletion, no event is broadcast and no notification
     * is cancelled.
     */
    public void deleteGroup(final String groupId, final OnDataLoadCallBack<Boolean> callback) {
        XZDataAgent.deleteGroup(groupId, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                boolean handled = result;
                if (handled) {
                    new MyGroupDBSource(context).deleteGroup(groupId);
                    IMDataSourceCache.getInstance().removeSession(2, groupId);
                    IMSessionsUseCase.getInstance(context).deleteSession(groupId);
                }
                // A false result skips cleanup and reaches the caller as onSuccess(false).
                if (callback != null) {
                    callback.onSuccess(handled);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json, String reason) {
                // Code 323 is handled like a successful delete
                boolean handled = json != null && json.optInt("code") == 323;
                // Code 323 runs the same three removals as a true result and then reports
                // onSuccess(true), so keep both blocks in step.
                if (handled) {
                    new MyGroupDBSource(context).deleteGroup(groupId);
                    IMDataSourceCache.getInstance().removeSession(2, groupId);
                    IMSessionsUseCase.getInstance(context).deleteSession(groupId);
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
}
