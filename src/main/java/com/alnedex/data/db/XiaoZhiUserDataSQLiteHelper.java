/*
 * Per-user SQLite helper at schema version 1 that gives each identity string its own file named
 * user_<identity>.db, so different identities never share tables. It keeps a process-wide static
 * set of DAO classes, and XiaoZhiDatabaseFactory registers them on every user helper it creates.
 */
package com.alnedex.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.BasicSQLiteHelper;
import com.alnedex.core.db.IDatabaseDao;

import java.util.HashSet;

/**
 * 用户数据库助手
 */
public class XiaoZhiUserDataSQLiteHelper extends BasicSQLiteHelper {
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 1;
    private static HashSet<Class<? extends IDatabaseDao>> daoClasses = new HashSet<>();

    private XiaoZhiUserDataSQLiteHelper(Context context, String name,
                                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, DATABASE_VERSION);
    }

    /**
     * With "42a" the file is user_42a.db.
     */
    XiaoZhiUserDataSQLiteHelper(Context context, String databaseName) {
        this(context, String.format("user_%s.db", databaseName), null, DATABASE_VERSION);
    }

    public static HashSet<Class<? extends IDatabaseDao>> getDaoClasses() {
        return daoClasses;
    }

    public static void addDaoClass(Class<? extends IDatabaseDao> daoClass) {
        XiaoZhiUserDataSQLiteHelper.daoClasses.add(daoClass);
    }

}
