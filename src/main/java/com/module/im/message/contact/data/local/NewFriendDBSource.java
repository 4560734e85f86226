/*
 * Runs the new-friend table's operations as tasks on the shared TaskCenterPool and passes each
 * result to an OnDataLoadCallBack. Unlike the friend and group sources, saving does no filtering,
 * and its task returns the DAO's own success flag. Several methods work on the status column:
 * countNewFriends counts rows at status 0, and updatePendingStatus moves every status-0 row to a
 * new value. Each method puts a new main-looper Handler on the pool singleton before it submits.
 */
package com.module.im.message.contact.data.local;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.daoImpl.NewFriendDao;

import java.util.ArrayList;

public class NewFriendDBSource {

    /**
     * Bound at construction to the database of the user id current at that moment, through
     * NewFriendDao's context constructor.
     */
    NewFriendDao dao;

    public NewFriendDBSource(Context context) {
        dao = new NewFriendDao(context);
    }

    /**
     * Reports onError(-1, null, "") without submitting when the list is null or empty. Otherwise
     * every entry is saved, and the task returns false if the DAO's transaction threw.
     */
    public void saveNewFriends(final ArrayList<Friend> friendList, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        if (friendList == null || friendList.size() == 0) {
            if (onDataLoadCallBack != null) {
                onDataLoadCallBack.onError(-1, null, "");
            }
            return;
        }

        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
                    @Override
                    public Boolean call() {
                        return saveInBackground();
                    }

                    public Boolean saveInBackground() {
                        return dao.saveFriends(friendList);
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

    /**
     * Sorts nothing: the order is the DAO's, which is _id descending with status-2 rows left out.
     * The callback can receive null when no cursor came back.
     */
    public void loadNewFriends(OnDataLoadCallBack<ArrayList<Friend>> onDataLoadCallBack) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<ArrayList<Friend>>() {
                    @Override
                    public ArrayList<Friend> call() {
                        return loadInBackground();
                    }

                    public ArrayList<Friend> loadInBackground() {
                        return dao.queryFriends();
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

    /**
     * Counts the rows whose status is 0. Example: statuses 0, 0, 1 give 2.
     */
    public void countNewFriends(OnDataLoadCallBack<Long> onDataLoadCallBack) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Long>() {
                    @Override
                    public Long call() {
                        return countInBackground();
                    }

                    public Long countInBackground() {
                        return dao.countByStatus(0);
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

    /**
     * Deletes one row by user id with no callback attached. The task's value is null.
     */
    public void deleteNewFriend(final String userId) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
                    @Override
                    public Boolean call() {
                        return deleteInBackground();
                    }

                    public Boolean deleteInBackground() {
                        dao.deleteFriend(userId);
                        return null;
                    }
                })
                .setCallback((OnDataLoadCallBack<Boolean>)null)
                .submitTo(tasks);
    }

    /**
     * Sets status for one user id. The task returns true whether or not a row matched.
     */
    public void updateNewFriendStatus(final String userId, final int status, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
                    @Override
                    public Boolean call() {
                        return updateInBackground();
                    }

                    public Boolean updateInBackground() {
                        dao.updateStatus(userId, status);
                        return true;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

    /**
     * Rewrites every row currently at status 0 to the given value. Example: status 1 turns rows 0,
     * 0, 2 into 1, 1, 2, after which countNewFriends gives 0.
     */
    public void updatePendingStatus(final int status, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
                    @Override
                    public Boolean call() {
                        return updateInBackground();
                    }

                    public Boolean updateInBackground() {
                        dao.updatePendingStatus(status);
                        return true;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

}
