/*
 * Runs reads and writes of the group table as tasks on the shared TaskCenterPool, handing each
 * result to an OnDataLoadCallBack. Saving keeps groups whose roleId is not 0, and removing deletes
 * those whose roleId is 0, so one list from elsewhere can be split between the two calls. Each
 * method puts a new main-looper Handler on the pool singleton before it submits its single task.
 */
package com.module.im.message.contact.data.local;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.contact.data.local.daoImpl.MyGroupDao;

import java.util.ArrayList;
import java.util.Collections;

public class MyGroupDBSource {

    /**
     * Bound at construction to the database chosen by the current user id, through MyGroupDao's
     * context constructor.
     */
    MyGroupDao dao;

    public MyGroupDBSource(Context context) {
        dao = new MyGroupDao(context);
    }

    public void saveGroups(final ArrayList<Group> groupList) {
        saveGroups(groupList, null);
    }

    /**
     * Reports onError(-1, null, "") without submitting when the list is null or empty, or when
     * every group has roleId 0. Example: roleIds 2, 0, 1 save two groups. The task returns true
     * even if the DAO transaction failed, since MyGroupDao.saveGroups only prints its exception.
     */
    public void saveGroups(final ArrayList<Group> groupList, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        if (groupList == null || groupList.size() == 0) {
            if (onDataLoadCallBack != null) {
                onDataLoadCallBack.onError(-1, null, "");
            }
            return;
        }

        // Puts the same Group objects into a new list, so the caller's list is left unchanged.
        final ArrayList<Group> filtered = new ArrayList<Group>();
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).roleId != 0) {
                filtered.add(groupList.get(i));
            }
        }

        if (filtered.size() == 0) {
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
                        dao.saveGroups(filtered);
                        return true;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

    /**
     * The SQL query already orders rows by groupName. The list is then sorted again by Group's
     * natural ordering, which is skipped for null or single-element results. The callback can
     * receive null when no cursor came back.
     */
    public void loadGroups(OnDataLoadCallBack<ArrayList<Group>> onDataLoadCallBack) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<ArrayList<Group>>() {
                    @Override
                    public ArrayList<Group> call() {
                        return loadInBackground();
                    }

                    public ArrayList<Group> loadInBackground() {
                        ArrayList<Group> groupList = dao.queryGroups();
                        if (groupList != null && groupList.size() > 1) {
                            Collections.sort(groupList);
                        }
                        return groupList;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);

    }

    /**
     * Deletes one group row by id with no callback attached. The task's value is null.
     */
    public void deleteGroup(final String groupId) {
        TaskCenterPool tasks = TaskCenterPool.getInstance();
        tasks.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));

        new TaskCenterPool.Task()
                .setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
                    @Override
                    public Boolean call() {
                        return deleteInBackground();
                    }

                    public Boolean deleteInBackground() {
                        dao.deleteGroup(groupId);
                        return null;
                    }
                })
                .setCallback((OnDataLoadCallBack<Boolean>)null)
                .submitTo(tasks);
    }

    public void removeGroups(ArrayList<Group> groupList) {
        removeGroups(groupList, null);
    }

    /**
     * Deletes each group whose roleId is 0, one at a time in one task and without a transaction.
     * If none match, it reports onError(-1, null, "") and submits nothing. A null list throws at
     * size().
     */
    public void removeGroups(ArrayList<Group> groupList, OnDataLoadCallBack<Boolean> onDataLoadCallBack) {
        final ArrayList<String> groupIds = new ArrayList<String>();
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).roleId == 0) {
                groupIds.add(groupList.get(i).groupId);
            }
        }

        if (groupIds.size() == 0) {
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
                        for (int i = 0; i < groupIds.size(); i++) {
                            dao.deleteGroup(groupIds.get(i));
                        }
                        return true;
                    }
                })
                .setCallback(onDataLoadCallBack)
                .submitTo(tasks);
    }

}
