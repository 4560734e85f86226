/*
 * Runs reads and writes of the friend table as tasks on the shared TaskCenterPool, handing each
 * task's result to an OnDataLoadCallBack. Saving keeps only friends whose state is not 5, and
 * removing takes only those whose state is 5, so the same list can be passed to both to split it
 * into rows to keep and rows to drop. Each asynchronous method first puts a new main-looper
 * Handler on the pool singleton and then submits one task. getPushState is the only method here
 * that reads the database directly on the caller's thread.
 */
package com.module.im.message.contact.data.local;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.daoImpl.MyFriendDao;

import java.util.ArrayList;
import java.util.Collections;

public class MyFriendDBSource {

    /**
     * Bound when this source is built, through MyFriendDao's context constructor, to the database
     * chosen by the user id that is current at that moment.
     */
    MyFriendDao dao;

    public MyFriendDBSource(Context context) {
        dao = new MyFriendDao(context);
    }

    /**
     * Form with no callback: neither the early rejection nor the task's result reaches anything
     * here.
     */
    public void saveFriends(final ArrayList<Friend> friendList) {
        saveFriends(friendList, null);
    }

    /**
     * Reports onError(-1, null, "") and submits nothing when the list is null or empty, or when
     * every entry has state 5. Otherwise one background task writes the remaining friends and
     * returns true. That value stays true even if the DAO's transaction failed, because
     * MyFriendDao.saveFriends only prints its exception.
     */
    public void saveFriends(final ArrayList<Friend> friendList, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        if (friendList == null || friendList.size() == 0) {
            if (onDataLoadCallBack != null) {
                onDataLoadCallBack.onError(-1, null, "");
            }
            return;
        }

        // Builds a new list of the same Friend objects, so the caller's list is not changed.
        // Example: states 1, 5, 0 give two rows to save.
        final ArrayList<Friend> filtered = new ArrayList<Friend>();
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i).state != 5) {
                filtered.add(friendList.get(i));
            }
        }

        if (filtered.size() == 0) {
            if (onDataLoadCallBack != null) {
                onDataLoadCallBack.onError(-1, null, "");
            }
            return;
        }

        // The handler is set on the singleton before every submit, so the last method called
        // decides the pool's handler. Every method in this class sets the same kind of main-looper
        // handler.
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
                    @Override
                    public Boolean call() {
                        return saveInBackground();
                    }

                    public Boolean saveInBackground() {
                        dao.saveFriends(filtered);
                        return true;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

    /**
     * The DAO already returns the rows ordered by userName in SQL. The list is then sorted again
     * by Friend's natural ordering, which is skipped for a null list or one with a single element.
     * The callback receives null when the query gave no cursor.
     */
    public void loadFriends(OnDataLoadCallBack<ArrayList<Friend>> onDataLoadCallBack) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<ArrayList<Friend>>() {
                    @Override
                    public ArrayList<Friend> call() {
                        return loadInBackground();
                    }

                    public ArrayList<Friend> loadInBackground() {
                        ArrayList<Friend> friendList = dao.queryFriends();
                        if (friendList != null && friendList.size() > 1) {
                            Collections.sort(friendList);
                        }
                        return friendList;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);

    }

    /**
     * Deletes one row by user id with no callback attached. The task's value is null rather than a
     * Boolean.
     */
    public void deleteFriend(final String userId) {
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

    public void removeFriends(ArrayList<Friend> friendList) {
        removeFriends(friendList, null);
    }

    /**
     * Collects the ids of friends whose state is 5 and deletes them one by one in a single
     * background task, without a transaction. If none qualify, it reports onError(-1, null, "")
     * and submits nothing. A null list throws NullPointerException at size().
     */
    public void removeFriends(ArrayList<Friend> friendList, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        final ArrayList<String> friendIds = new ArrayList<String>();
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i).state == 5) {
                friendIds.add(friendList.get(i).userId);
            }
        }

        if (friendIds.size() == 0) {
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
                        return removeInBackground();
                    }

                    public Boolean removeInBackground() {
                        for (int i = 0; i < friendIds.size(); i++) {
                            dao.deleteFriend(friendIds.get(i));
                        }
                        return true;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

    /**
     * Runs synchronously on the calling thread and returns 0 when the user id has no row.
     */
    public int getPushState(String userId) {
        return dao.getPushState(userId);
    }

    /**
     * Writes the isPush column for one user id in the background. The task returns true whether or
     * not a row matched.
     */
    public void updatePushState(final String userId, final int state, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
                    @Override
                    public Boolean call() {
                        return updateInBackground();
                    }

                    public Boolean updateInBackground() {
                        dao.updatePushState(userId, state);
                        return true;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

}
