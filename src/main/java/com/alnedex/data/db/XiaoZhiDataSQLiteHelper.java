/*
 * Shared SQLite helper for the fixed hotoday.db file at schema version 6. It holds a static
 * registry of DAO classes, and XiaoZhiDatabaseFactory registers those classes on each helper it
 * builds for an empty identity. A class must be added before the factory runs to appear on that
 * helper.
 */
package com.alnedex.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.BasicSQLiteHelper;
import com.alnedex.core.db.IDatabaseDao;

import java.util.HashSet;

/**
 * 公共数据库助手
 */
public class XiaoZhiDataSQLiteHelper extends BasicSQLiteHelper {
    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "hotoday.db";
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * One set serves the whole process; adding the same class twice keeps one entry.
     */
    private static HashSet<Class<? extends IDatabaseDao>> daoClasses = new HashSet<>();

    private XiaoZhiDataSQLiteHelper(Context context, String name,
                                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    XiaoZhiDataSQLiteHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static HashSet<Class<? extends IDatabaseDao>> getDaoClasses() {
        return daoClasses;
    }

    public static void addDaoClass(Class<? extends IDatabaseDao> daoClass) {
        XiaoZhiDataSQLiteHelper.daoClasses.add(daoClass);
    }
}
