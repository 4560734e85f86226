/*
 * Database helper that hands table creation and upgrades to registered DAO classes. Callers
 * register each class with registerDao. When SQLiteOpenHelper runs onCreate or onUpgrade, the
 * helper builds a fresh instance of every registered class through its no-argument constructor and
 * calls createDao or upgradeDao with the database.
 */
package com.alnedex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 基础数据库
 */
public class BasicSQLiteHelper extends SQLiteOpenHelper {
    private CommonLog log = LogFactory.createLog();

    /**
     * Being a set, registering a class twice has no effect. The iteration order is not defined, so
     * DAOs cannot rely on the order in which they are created.
     */
    private HashSet<Class<? extends IDatabaseDao>> mDaoClasssSet = new HashSet<Class<? extends IDatabaseDao>>();

    /**
     * Classes must be registered before the database is first opened, because onCreate and
     * onUpgrade run during that open and see only what is in the set at that moment.
     */
    public void registerDao(Class<? extends IDatabaseDao> cls) {
        mDaoClasssSet.add(cls);
    }
    /**
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public BasicSQLiteHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDaos(db);
    }

    protected void createDaos(SQLiteDatabase db) {
        Iterator<Class<? extends IDatabaseDao>> it = mDaoClasssSet.iterator();
        log.i("mDaoClasssSet.size(): " + mDaoClasssSet.size());
        while (it.hasNext()) {
            createDao(it.next(), db);
        }
    }

    /**
     * A DAO that cannot be instantiated, or whose createDao throws, is logged and skipped, and the
     * remaining DAOs still run.
     */
    private void createDao(Class<? extends IDatabaseDao> cls, SQLiteDatabase db) {
        try {
            IDatabaseDao instance = cls.newInstance();
            instance.createDao(db);
            log.d("createDao: " + cls);
        } catch (Exception e) {
            log.e("createDao: "+e.toString());
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDaos(db, oldVersion, newVersion);
    }

    protected void upgradeDaos(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<? extends IDatabaseDao> cls : mDaoClasssSet) {
            upgradeDao(cls, db, oldVersion, newVersion);
        }
    }
    
    private void upgradeDao(Class<? extends IDatabaseDao> cls, SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            IDatabaseDao instance = cls.newInstance();
            instance.upgradeDao(db, oldVersion, newVersion);
            log.d("upgradeDao: " + cls);
        } catch (Exception e) {
            log.e("createDao: " + e.toString());
        }
    }
}
