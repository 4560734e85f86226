/*
 * Adds the push, offline and history news DAO classes to the shared SQLite helper;
 * NewsProviderImpl calls it for the "register" method id.
 */
package com.module.news;

import com.alnedex.data.db.XiaoZhiDataSQLiteHelper;
import com.module.news.history.HistoryNewsDao;
import com.module.news.offline.OfflineNewsDBDao;
import com.module.news.push.PushNewsDao;

public class AppDaoRegistry {

    public static void registerDaos() {
        XiaoZhiDataSQLiteHelper.addDaoClass(PushNewsDao.class);
        XiaoZhiDataSQLiteHelper.addDaoClass(OfflineNewsDBDao.class);
        XiaoZhiDataSQLiteHelper.addDaoClass(HistoryNewsDao.class);
    }

}
